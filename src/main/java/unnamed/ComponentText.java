package unnamed;

/**
 * Reads the current value of a scene element as text.
 */
public class ComponentText
{
	static public String getComponentText(SceneElement element)
	{
		// Branch order matters. A HiddenItem skips the editable-text branch but can still match
		// the later ones.
		if (element instanceof ComponentItem && !(element instanceof HiddenItem) && ((ComponentItem)element).getComponent() instanceof TextInput)
		{
			return ((TextInput)((ComponentItem)element).getComponent()).getText();
		} else if (element instanceof ComboBox)
		{
			if (((ComboBox)element).isPopupOpen()) {
				return ((ComboBox)element).getSelectedItem();
			} else {
				return String.valueOf(((ComboBox)element).getSelectedIndex());
			}
		} else if (element instanceof ComponentItem && ((ComponentItem)element).getComponent() instanceof PushButton)
		{
			PushButton button = (PushButton)((ComponentItem)element).getComponent();
			
			// A button with no data falls through and yields null.
			if (button.getData() != null) {
				return button.getData().isSelected() ? StringTable.get(32238) : StringTable.get(32243);
			}
		} else if (element instanceof SeekBar)
		{
			return ((SeekBar)element).serialize();
		} else if (element instanceof TextProvider)
		{
			return ((TextProvider)element).getText();
		}
		
		// Unknown element types yield null.
		return null;
	}
}
