package unnamed;

/**
 * A holder for a float value.
 */
public class FloatHolder {
    /** The value of the holder. */
    public float value = -1;
}
