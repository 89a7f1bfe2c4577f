package unnamed;

/**
 * Stand-in for the program's hidden string table: each id is answered by a placeholder made from the
 * id alone (its decimal text), the same object every time for the same id. No text is stored or decoded.
 */
public final class StringTable {

    private StringTable() {
    }

    public static String get(int id) {
        return String.valueOf(id).intern();
    }

    /** A text block: the prefix followed by the block's placeholder. */
    public static String getChars(String prefix, int id) {
        return prefix.concat(get(id));
    }
}
