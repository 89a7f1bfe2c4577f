package unnamed;

/**
 * A section of the settings that the server's settings record fills: each value reaches it with the record
 * holding it and the value's field code, which {@link NodeMatcher#matches} tests against a path.
 */
public interface SettingsSection {
	public void applyIntSetting(Message message, byte field, int value);

	public void applyStringSetting(Message message, byte field, String value);
}
