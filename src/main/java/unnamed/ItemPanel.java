package unnamed;

/**
 * Holder of the canvas filter that picks the elements mouse-wheel events go to.
 */
public class ItemPanel {

	/**
	 * Passes the elements that scroll: text panels and embedded components such as scroll bars.
	 */
	public static class WheelItemFilter implements ItemFilter {
		public boolean accept(Object element) {
			return element instanceof EditorComponent || element instanceof ComponentItem;
		}
	}
}
