package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;

/**
 * A one-line text input: a chat window's input line (EditField) or a text field in the scene
 * (PlainTextInput, FixedTextInput).
 */
public interface TextInput {
	String getText();

	void setText(String text);

	int getCaretPosition();

	void setCaretPosition(int position);

	boolean isEditable();

	void setEditable(boolean editable);

	void selectAll();

	void requestFocus();

	void setBackground(Color color);

	void setForeground(Color color);

	void setFont(Font font);

	void addKeyListener(KeyListener listener);

	Component asComponent();

	void setOwner(BrowserFrame owner);
}
