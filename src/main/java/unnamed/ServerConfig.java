/*
 * Holds one server entry built from a Hashtable of options plus a channel id and flags. Host,
 * path, port and label come from the table with defaults, and the display host and path fall back
 * to the real ones. One marker string in path, or in host when path is absent, replaces path with
 * a fixed value; the same marker in host replaces host. selected is the only field that changes
 * after construction.
 */
package unnamed;

import java.util.Hashtable;

public class ServerConfig {

	private String host;
	private int level;
	private int port;
	private int channelId;
	private short flags;
	private String path;
	private boolean selected;
	private boolean enabled = true;
	private String label;
	private String displayPath;
	private String displayHost;

	public ServerConfig(final int channelId, final short flags, final ChatArea.ControllerHolder info, final Hashtable table) {
		this.channelId = channelId;
		this.flags = flags;
		host = stringOption(table, StringTable.get(9450), null);
		path = stringOption(table, StringTable.get(9456), null);
		port = intOption(table, StringTable.get(9463), -1);
		label = stringOption(table, StringTable.get(9477), "");

		// && binds tighter than ||, so this reads: path equals the marker, or path is null and
		// host equals the marker.
		if (StringTable.get(9493).equals(path) || path == null
						&& StringTable.get(9493).equals(host)) {
			path = StringTable.get(9499);
		}

		// This runs after the path check, which must see the host before substitution.
		if (StringTable.get(9493).equals(host)) {
			host = StringTable.get(9523);
		}

		// The display defaults are read after substitution, so they fall back to the substituted
		// host and path.
		displayHost = stringOption(table, StringTable.get(9539), host);
		displayPath = stringOption(table, StringTable.get(9546), path);
		// Only the exact value 1 enables the entry; a missing or unparsable key also counts as
		// enabled.
		enabled = intOption(table, StringTable.get(7596), 1) == 1;
		level = intOption(table, StringTable.get(9554), 0);
	}

	private final int intOption(final Hashtable props, final String key,
					final int def) {
		try {
			// A missing key or a non-numeric value falls back to def; toString lets non-String
			// values parse too.
			return Integer.parseInt(props.get(key).toString());
		} catch (Exception e) {
		}

		return def;
	}

	private final String stringOption(final Hashtable props, final String key,
					final String def) {
		// A non-String value throws ClassCastException here, unlike intOption, which falls back to
		// def.
		String value = (String) props.get(key);
		return value != null ? value : def;
	}

	public int getLevel() {
		return level;
	}

	public int getChannelId() {
		return channelId;
	}

	public short getFlags() {
		return flags;
	}

	public String getHost() {
		return host;
	}

	public String getDisplayHost() {
		return displayHost;
	}

	public String getLabel() {
		return label;
	}

	public int getPort() {
		return port;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
