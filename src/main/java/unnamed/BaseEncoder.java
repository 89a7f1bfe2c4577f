package unnamed;

import java.math.BigInteger;

/**
 * Encodes bytes as text using an alphabet.
 * <p>
 * The input is read as fixed-width groups of bits, and each group selects one
 * character of the alphabet.
 */
public class BaseEncoder {
    private final BigInteger alphabetSize;
    final char[] alphabet;
    /**
     * Reverse lookup from character to position. Characters not in the alphabet read as 0, and for
     * a repeated character the later position wins.
     */
    int[] charIndex = new int[256];
    private static BigInteger maxValue = BigInteger.valueOf(Long.MAX_VALUE);
    public static final BaseEncoder PRIMARY = new BaseEncoder(StringTable.get(32637));
    public static final BaseEncoder SECONDARY = new BaseEncoder(StringTable.get(32699));
    public static final BaseEncoder TERTIARY = new BaseEncoder(StringTable.get(-32751));

    /**
     * Creates a new encoder using the given alphabet string and builds the
     * reverse lookup from character to position.
     *
     * @param alphabet the alphabet string
     */
    public BaseEncoder(String alphabet) {
        this.alphabetSize = BigInteger.valueOf(alphabet.length());
        this.alphabet = new char[alphabet.length()];

        for (int i = 0; i < alphabet.length(); ++i) {
            char ch = alphabet.charAt(i);
            this.alphabet[i] = ch;

            // Grows by doubling until the character fits: char 300 grows the table from 256 to
            // 512.
            while (ch >= this.charIndex.length) {
                int[] newIndex = new int[this.charIndex.length << 1];
                System.arraycopy(charIndex, 0, newIndex, 0, charIndex.length);
                this.charIndex = newIndex;
            }

            this.charIndex[ch] = i;
        }

    }

    /**
     * Encodes a byte array into a string using this encoder's alphabet.
     * <p>
     * Each symbol uses floor(log2(alphabet size)) bits of the input.
     *
     * @param data the raw bytes to encode
     * @return the encoded string
     */
    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        BitReader bitParser = new BitReader(data);
        // floor(log2(size)): 58 characters give 5 bits and 64 give 6. Characters past position
        // 2^bits - 1 are never chosen.
        int bitsPerSymbol = 31 - Integer.numberOfLeadingZeros(this.alphabet.length);

        int index;

        // Runs bitLength / bitsPerSymbol + 1 times: 16 bits at 5 bits per symbol give 4 symbols.
        for (index = bitParser.getBitLength() / bitsPerSymbol; index >= 0; --index) {
            byte symbol = bitParser.readBits(bitsPerSymbol);
            sb.append(this.alphabet[symbol]);
        }

        return sb.toString();
    }
}
