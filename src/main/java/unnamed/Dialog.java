package unnamed;

import java.awt.Color;
import java.awt.Font;

/**
 * The window a dialog or popup takes its look and its input path from (BrowserFrame is one).
 */
public interface Dialog {

    Font getFont();

    boolean isLoading();

    Color getForegroundColor();

    Color getResultColor();

    ChatArea getRootPanel();

    String getTitle();

    boolean processInput(String text, boolean toHistory, boolean forced);
}
