package unnamed;

public interface ItemFilter {

	/**
	 * Returns true when obj passes the filter.
	 */
	boolean accept(Object obj);
}
