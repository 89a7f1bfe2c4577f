package unnamed;

/**
 * A component whose text the view keeps raw when it is the focused element's component.
 */
public interface RawTextComponent {
}
