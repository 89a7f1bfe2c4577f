/*
 * Holds public settings updated from incoming messages. applyIntSetting compares the key and
 * message against pairs of names that all share one first name, and updates at most one branch.
 * applyStringSetting does nothing.
 */
package unnamed;

import java.awt.Dimension;

/**
 * Times stay -1 until a setting arrives. size defaults to 300 by 114, margin to 0 and interval to 30000.
 */
public class SettingsHolder {
	public long timeA = -1L;
	public long timeB = -1L;
	public long timeC = -1L;
	public Dimension size = new Dimension(300, 114);
	public int margin;
	public int mode = 0;
	public long timeF = -1L;
	public long timeG = -1L;
	public long timeH = -1L;
	public long interval = 30000L;

	public void applyIntSetting(Message msg, byte key, int value) {
		// This is the only key that updates two fields: timeA and timeG both receive the value.
		if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(2938))) {
			this.timeA = value;
			this.timeG = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(2966))) {
			this.timeF = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(3002))) {
			this.timeH = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(3032))) {
			this.timeB = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(3057))) {
			this.timeC = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(3082))) {
			this.mode = value;
		} else if (NodeMatcher.matches(key, msg, StringTable.get(2492), StringTable.get(3107))) {
			// A key matching none of the pairs leaves every field unchanged.
			this.interval = value;
		}
	}

	public void applyStringSetting(Message msg, byte key, String value) {
	}
}
