package unnamed;

/** Another name of the string table stand-in: answers exactly what {@link StringTable#get} answers. */
final class ab {

    private ab() {
    }

    static String a(int id) {
        return StringTable.get(id);
    }
}
