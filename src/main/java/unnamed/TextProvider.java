package unnamed;

/**
 * A scene element whose value reads as text (ComponentText).
 */
public interface TextProvider {
	public String getText();
}
