package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a settings record into its sections (PacketFields is another name of this class).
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

	/**
	 * Hands every text and number value of the record, and of the records inside it, to the section; a flag
	 * is handed on as 1 or 0.
	 */
	public static void read(Message record, SettingsSection section) {
		Hashtable values = record.getValues();
		for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
			Object name = keys.nextElement();
			Object code = record.fieldIndex.get(name);
			Object value = values.get(name);
			Vector items = value instanceof Vector ? (Vector) value : null;
			for (int i = 0; i < (items == null ? 1 : items.size()); i++) {
				Object item = items == null ? value : items.elementAt(i);
				if (item instanceof Message) {
					read((Message) item, section);
				} else if (code instanceof Integer) {
					byte field = ((Integer) code).byteValue();
					if (item instanceof String) {
						section.applyStringSetting(record, field, (String) item);
					} else if (item instanceof Number) {
						section.applyIntSetting(record, field, ((Number) item).intValue());
					} else if (item instanceof Boolean) {
						section.applyIntSetting(record, field, ((Boolean) item).booleanValue() ? 1 : 0);
					}
				}
			}
		}
	}
}
