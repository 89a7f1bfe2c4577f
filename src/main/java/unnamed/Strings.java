package unnamed;

/** Another name of the string table stand-in: answers exactly what {@link StringTable#get} answers. */
final class Strings {

    private Strings() {
    }

    static String get(int id) {
        return StringTable.get(id);
    }
}
