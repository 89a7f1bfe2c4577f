package unnamed;

/**
 * Reads the current value of a scene element as text.
 */
public class ComponentText
{
	static public String getComponentText(SceneElement component)
	{
		// Branch order matters. A HiddenItem skips the editable-text branch but can still match
		// the later ones.
		if (component instanceof ComponentItem && !(component instanceof HiddenItem) && ((ComponentItem)component).getComponent() instanceof TextInput)
		{
			return ((TextInput)((ComponentItem)component).getComponent()).getText();
		} else if (component instanceof ComboBox)
		{
			if (((ComboBox)component).isPopupOpen()) {
				return ((ComboBox)component).getSelectedItem();
			} else {
				return String.valueOf(((ComboBox)component).getSelectedIndex());
			}
		} else if (component instanceof ComponentItem && ((ComponentItem)component).getComponent() instanceof PushButton)
		{
			PushButton button = (PushButton)((ComponentItem)component).getComponent();
			
			// A button with no data falls through and yields null.
			if (button.getData() != null) {
				return button.getData().isSelected() ? StringTable.get(32238) : StringTable.get(32243);
			}
		} else if (component instanceof SeekBar)
		{
			return ((SeekBar)component).serialize();
		} else if (component instanceof TextProvider)
		{
			return ((TextProvider)component).getText();
		}
		
		// Unknown element types yield null.
		return null;
	}
}
