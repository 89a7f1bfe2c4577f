package unnamed;

/**
 * A key filter a BrowserFrame keeps (setKeyFilter/getKeyFilter).
 */
public interface KeyFilter {
}
