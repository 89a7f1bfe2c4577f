package unnamed;

public interface ItemFilter {

	/**
	 * Returns true when the scene element passes the filter.
	 */
	boolean accept(Object element);
}
