package unnamed;

/**
 * A single-method mapping from one string to another.
 */
public interface StringTransform 
{
	/**
	 * Gets the transformed string.
	 * 
	 * @param input  string to transform
	 * 
	 * @return  the transformed string.
	 */
	public String apply(String input);
}
