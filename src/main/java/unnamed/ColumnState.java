package unnamed;

/**
 * The state of a menu column: a title bar, the bar with its text, a vertical tab, or a square.
 */
public enum ColumnState {
    COLLAPSED, EXPANDED, NARROW, MINIMIZED
}
