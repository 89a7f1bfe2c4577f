package unnamed;

/**
 * Tests a record's field code against a path of names.
 */
public class NodeMatcher {

	/**
	 * True when the field with this code in the record's schema is the last name of the path and, for a longer
	 * path, the record holding it is of the type named just before it (its group).
	 */
	public static boolean matches(byte field, Message node, String... path) {
		int code = field & 0xFF;
		if (node == null || path.length == 0 || code >= node.names.size() || !path[path.length - 1].equals(node.names.elementAt(code))) {
			return false;
		}
		return path.length < 2 || node.isType(path[path.length - 2]);
	}
}
