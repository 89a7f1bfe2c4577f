/*
 * Reads big-endian primitives and length-prefixed modified UTF-8 strings from a byte array, or
 * from a String whose chars are treated as bytes, starting at a given offset. Every read advances
 * one shared position. Only readUnsignedByte checks for the end and returns -1 there; other reads
 * that run past the end throw an index exception.
 */
package unnamed;

public class DataReader {
	
	private final byte[] bytes;
	private final String text;
	private int position = 0;
	private final int length;

	DataReader(String text, int offset) {
		this.text = text;
		bytes = null;
		position = offset;
		length = text.length();
	}

	DataReader(byte data[], int offset) {
		bytes = data;
		text = null;
		position = offset;
		length = data.length;
	}

	public int readUnsignedByte() {
		return position == length ? -1 : readByte() & 0xff;
	}

	public byte readByte() {
		return (byte) (bytes == null ? text.charAt(position++) : bytes[position++]);
	}

	public char readChar() {
		// In String mode one char is one unit; in byte mode a char takes two big-endian bytes.
		return bytes == null ? text.charAt(position++) : (char) readShort();
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public void readFully(byte[] buffer, int offset, int size) {
		for (int i = 0; i < size; i++)
			buffer[offset + i] = readByte();
	}

	public int readInt() {
		return ((readByte() & 0xff) << 24) + ((readByte() & 0xff) << 16) + ((readByte() & 0xff) << 8) + (readByte() & 0xff);
	}

	public long readLong() {
		// The top byte needs no mask because shifting left by 56 pushes its sign-extended bits out
		// of the long.
		return ((long) readByte() << 56) + ((long) (readByte() & 0xff) << 48) + ((long) (readByte() & 0xff) << 40) + ((long) (readByte() & 0xff) << 32) + ((long) (readByte() & 0xff) << 24)
				+ ((readByte() & 0xff) << 16) + ((readByte() & 0xff) << 8) + (readByte() & 0xff);
	}

	public short readShort() {
		// Bytes 0x12 0x34 give 0x1234, and bytes 0xFF 0xFE give the short -2.
		return (short) ((readUnsignedByte() << 8) + readUnsignedByte());
	}

	public String readUTF() {
		// The prefix counts encoded bytes, not chars, so chars is sized to that upper bound and
		// charCount trims the result.
		int count = readUnsignedShort();
		byte[] raw = new byte[count];
		char[] chars = new char[count];
		int index = 0;
		int charCount = 0;

		readFully(raw, 0, count);

		// This fast path copies leading ASCII bytes one-to-one until the first byte above 127.
		while (index < count) {
			int unit = raw[index] & 0xff;

			if (unit > 127)
				break;

			index++;
			chars[charCount++] = (char) unit;
		}

		while (index < count) {
			int unit = raw[index] & 0xff;

			switch (unit >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				index++;
				chars[charCount++] = (char) unit;
				break;
			// Two-byte form 110xxxxx 10xxxxxx: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
			case 12:
			case 13: {
				index += 2;

				if (index > count) {
					throw new RuntimeException(StringTable.get(-14177));
				}

				byte trail = raw[index - 1];

				if ((trail & 0xC0) != 128) {
					throw new RuntimeException(StringTable.get(-14135) + index);
				}

				chars[charCount++] = (char) (((unit & 0x1F) << 6) | (trail & 0x3F));
				break;
			}
			// Three-byte form: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
			case 14: {
				index += 3;

				if (index > count) {
					throw new RuntimeException(StringTable.get(-14177));
				}

				byte mid = raw[index - 2];
				byte last = raw[index - 1];

				if (((mid & 0xC0) != 128) || ((last & 0xC0) != 128)) {
					throw new RuntimeException(StringTable.get(-14135) + (index - 1));
				}

				chars[charCount++] = (char) (((unit & 0xF) << 12) | ((mid & 0x3F) << 6) | (last & 0x3F));
				break;
			}
			// High nibbles 8 to 11 (a continuation byte with no lead byte) and 15 are rejected,
			// and the message includes the byte index.
			default:
				throw new RuntimeException(StringTable.get(-14135) + index);
			}
		}

		return new String(chars, 0, charCount);
	}

	public int readByteValue() {
		return readUnsignedByte();
	}

	public int readUnsignedShort() {
		return readShort() & 0xFFFF;
	}
}
