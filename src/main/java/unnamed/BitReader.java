/*
 * Reads a byte array bit by bit, starting from each byte's most significant bit, with a cursor
 * that carries over between calls. readBytes packs the requested bits left-aligned into result
 * bytes, and readBits right-aligns a read of at most 8 bits.
 */
package unnamed;

public class BitReader {
	private final byte[] data;
	private final int bitLength;
	private int bitPos;

	public BitReader(byte[] data) {
		this.data = data;
		this.bitPos = 0;
		this.bitLength = data.length << 3;
	}

	public byte readBits(int amt) {
		if (amt > 8) {
			throw new IllegalArgumentException(StringTable.get(-32558));
		} else {
			// Shifts the left-aligned bits down. Reading the 3 bits 101 gives 10100000, which >>>
			// 5 becomes 5.
			return (byte) ((this.readBytes(amt)[0] & 255) >>> 8 - amt);
		}
	}

	public byte[] readBytes(int amt) {
		// Always one byte more than amt/8, so a read of 8 bits returns 2 bytes with the second
		// left 0.
		byte[] result = new byte[amt / 8 + 1];
		byte current = 0;
		int count = amt;
		int offset = 0;
		int idx = 0;
		while (count > 0 && this.bitPos < this.getBitLength()) {
			byte bits = this.data[this.bitPos / 8];
			int bitInByte = this.bitPos % 8;
			// Counts the low bits of this byte that lie past the request, so they are cleared by
			// the shift pair.
			int leadingZeros = count < 8 - bitInByte ? 8 - bitInByte - count : 0;
			current ^= (byte) ((bits & 255) >>> leadingZeros << leadingZeros + bitInByte >>> offset);
			int availableBitsInByte = 8 - bitInByte - leadingZeros;
			count -= availableBitsInByte;
			offset += availableBitsInByte;
			this.bitPos += availableBitsInByte;
			// A result byte is closed when 8 bits are filled, the request is met or the data runs
			// out.
			if (offset >= 8 || count == 0 || this.bitPos == this.getBitLength()) {
				result[idx] = current;
				current = 0;
				offset = 0;
				++idx;
			}
		}
		return result;
	}

	public int getBitLength() {
		return this.bitLength;
	}
}
