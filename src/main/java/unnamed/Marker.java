package unnamed;

/**
 * Two fixed instances with a private constructor, so identity comparison distinguishes them.
 */
public class Marker implements BusEvent
{
	public static final Marker FIRST  = new Marker();
	public static final Marker SECOND = new Marker();
	
	private Marker() {}
	
	public Object getValue()
	{
		return this;
	}
}
