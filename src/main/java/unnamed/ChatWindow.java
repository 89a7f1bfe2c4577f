package unnamed;

/**
 * A top-level chat window, a BrowserFrame or a PopupWindow, that owns an input line (EditField).
 */
public interface ChatWindow {
}
