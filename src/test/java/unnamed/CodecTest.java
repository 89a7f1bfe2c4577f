package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {

    /** Symbols a..j with code lengths 1..9 (two of 9 bits): a complete prefix code. */
    static String table() {
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            table.append((char) Math.min(i + 1, 9)).append((char) ('a' + i));
        }
        return table.toString();
    }

    @Test
    public void compressorOutputDecodesBack() {
        String text = "abcabjihgfedcbaaab";
        byte[] packed = new Compressor(table()).encode(text, 0);
        assertEquals(text, new Codec(table()).decode(packed));
        assertEquals(text, new Codec(table()).decode(new Compressor(table()).encode(text, 64)));
    }

    @Test(expected = RuntimeException.class)
    public void duplicateKeyIsRejected() {
        new Compressor("\u0001a\u0001a");
    }
}
