package unnamed;

/**
 * Resolves a string from the given relative value, search, value and id.
 */
public interface StringResolver
{
	public String resolve(String relative, String search, String value, int id);
}
