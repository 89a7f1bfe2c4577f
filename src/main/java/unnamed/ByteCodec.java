/*
 * Decodes text in which each character stands for one byte, shifted down by 33, while '=' marks an
 * escaped byte whose next character is shifted down by 62. ALL_CHARS holds the 255 characters with
 * codes 1 to 255 in order.
 */
package unnamed;

public class ByteCodec {
    public static final String ALL_CHARS;

    static {
        StringBuilder builder = new StringBuilder(256);

        for(int code = 1; code < 256; ++code) {
            builder.append((char)code);
        }

        ALL_CHARS = builder.toString();
    }

    public static byte[] decode(String text) {
        byte[] bytes = new byte[text.length()];
        int count = 0;

        for(int index = 0; index < text.length(); ++index) {
            char current = text.charAt(index);
            if (current == '=') {
                // escaped byte: the next character carries the value
                bytes[count] = (byte) ((text.charAt(index + 1) - 62) % 255);
                ++index;
            } else {
                bytes[count] = (byte) ((current - 33) % 255);
            }

            ++count;
        }

        // Each escape uses two characters for one byte, so the array is cut down to the bytes
        // actually written.
        if (count < text.length()) {
            byte[] trimmed = new byte[count];
            System.arraycopy(bytes, 0, trimmed, 0, count);
            return trimmed;
        } else {
            return bytes;
        }
    }
}
