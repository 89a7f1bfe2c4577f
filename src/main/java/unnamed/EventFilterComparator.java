package unnamed;

import java.util.Comparator;

/**
 * Orders a MouseRouter's handlers: an Element by its order, anything else (a canvas, a view's
 * controller) at order 0; handlers of equal order are told apart by identity.
 */
public class EventFilterComparator implements Comparator {
	public int compare(Object a, Object b) {
		int oa = a instanceof Element ? ((Element) a).getOrder() : 0;
		int ob = b instanceof Element ? ((Element) b).getOrder() : 0;
		if (oa != ob)
			return oa < ob ? -1 : 1;
		int ha = System.identityHashCode(a);
		int hb = System.identityHashCode(b);
		return ha < hb ? -1 : ha == hb ? 0 : 1;
	}
}
