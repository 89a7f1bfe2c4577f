package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseEncoderTest {

    @Test
    public void encodesBitGroupsAsAlphabetCharacters() {
        // 8 symbols: 3 bits each, most significant first; 16 bits give 6 symbols.
        BaseEncoder encoder = new BaseEncoder("ABCDEFGH");
        assertEquals("FBHEAA", encoder.encode(new byte[] {(byte) 0xA7, (byte) 0xC0}));
    }

    @Test
    public void charactersPastThePowerOfTwoAreNeverChosen() {
        assertEquals("ABBB", new BaseEncoder("ABC").encode(new byte[] {0x7F}).substring(0, 4));
    }

    @Test(expected = IllegalArgumentException.class)
    public void readsAtMostEightBits() {
        new BitReader(new byte[2]).readBits(9);
    }
}
