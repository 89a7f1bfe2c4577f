package unnamed;

/**
 * Rewrites a line of input before a BrowserFrame sends it (ViewWindow.addKeyHandler).
 */
public interface TextFilter {

    String filter(String text, boolean toHistory, boolean forced);
}
