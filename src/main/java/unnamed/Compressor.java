/*
 * Encodes a string into a compact bit stream using a prefix-code table parsed from the
 * constructor's string. buildDictionary gives each table phrase a code in table order and stores
 * the phrase in a trie of nested Hashtables. encode walks that trie to find the longest phrase at
 * each position and hands its packed code to writeBits, which fills bytes least significant bit
 * first. A character with no phrase goes out as the clear code followed by 16 raw bits. The buffer
 * and bit position are shared state, so encode is synchronized.
 */
package unnamed;

import java.util.Hashtable;

public class Compressor {

	private byte[] buffer;
	private int bitsPending;
	private int bufferPos;
	private long totalBytesOut;
	private long totalCharsIn;
	private int clearCode;
	private int escapeCode;
	/**
	 * Trie root. A Character key maps to the code of the phrase ending at that character. A Short
	 * key for the same character maps to the child table for longer phrases, so both kinds of
	 * entry can sit in one table.
	 */
	private Hashtable dictionary;
	private Character[] charKeys;
	private Short[] shortKeys;

	public Compressor(String encoded) {
		buffer = new byte[65535 * 4];
		bitsPending = 0;
		bufferPos = 0;
		totalBytesOut = 0;
		totalCharsIn = 0;
		dictionary = new Hashtable(1, 1.0f);
		initTables();
		buildDictionary(encoded);
	}

	/**
	 * The top byte of value is the bit count and the low bits are the code. Example: with 5 bits
	 * pending, writing 6 bits shifts the code left by 5 and adds its low 3 bits into the partial
	 * byte. The remaining 3 bits then go into a new byte, which becomes the partial byte with
	 * bitsPending 3.
	 */
	private final void writeBits(int value) {
		int count = value >> 24;
		int num = value - (count << 24);
		if (bitsPending != 0 && count > 0) {
			count += bitsPending - 8;
			num <<= bitsPending;
			buffer[bufferPos++] += (byte) num;
			num >>= 8;
			bitsPending = 0;
		}
		while (count > 0) {
			buffer[bufferPos++] = (byte) num;
			num >>= 8;
			count -= 8;
		}
		if (count < 0) {
			bufferPos--;
			bitsPending = count + 8;
		}
	}

	private final int reverseBits(int value, int length) {
		int result = 0;
		for (int mask = 1, targetMask = 1 << length - 1; length > 0; length--) {
			if ((value & mask) != 0) {
				result += targetMask;
			}
			mask <<= 1;
			targetMask >>= 1;
		}
		return result;
	}

	public synchronized byte[] encode(String text, int bufferSize) {
		byte[] savedBuffer = null;
		if (bufferSize > 0) {
			savedBuffer = buffer;
			buffer = new byte[bufferSize];
		}
		bitsPending = 0;
		bufferPos = 0;
		int length = text.length();
		totalCharsIn += length;
		int index = 0;
		// Greedy longest match: the inner loop follows child tables and remembers where the last
		// phrase ended. With phrases a and abc, the text abd matches a, the walk fails at d, and
		// encoding resumes at b.
		while (index < length) {
			Integer encoding = null;
			int matchEnd = index + 1;
			Hashtable table = dictionary;
			while (index < length) {
				char c = text.charAt(index);
				Integer entry = (Integer) table
						.get(charKey(c));
				if (entry != null) {
					matchEnd = index + 1;
					encoding = entry;
				}
				if ((table = (Hashtable) table
						.get(shortKey(c))) == null) {
					index++;
					break;
				}
				index++;
			}
			index = matchEnd;
			if (encoding == null) {

				writeBits(clearCode);

				// 268435456 is 16 << 24, so the character is written as 16 raw bits.
				writeBits(268435456 + text.charAt(index - 1));
			} else {
				writeBits(encoding.intValue());
			}
		}

		flushBits();

		byte[] result = new byte[bufferPos];
		System.arraycopy(buffer, 0, result, 0, bufferPos);
		totalBytesOut += bufferPos;
		if (bufferSize > 0) {
			buffer = savedBuffer;
		}
		return result;
	}

	/**
	 * Each entry is a header char followed by the phrase. A header of 255 takes the length minus
	 * one and the bit count from the next two chars. Otherwise 65, for example, gives length 65 /
	 * 21 + 1 = 4 and bit count 65 % 21 = 2.
	 */
	private final void buildDictionary(String table) {
		int i = 0;
		int len = table.length();
		int code = 1;
		int codeLength = -33;

		while (i < len) {
			char lengthByte = table.charAt(i);
			int length;
			int bitCount;

			if (lengthByte == 255) {
				length = table.charAt(i + 1) + 1;
				bitCount = table.charAt(i + 2);
				i += 2;
			} else {
				length = lengthByte / 21 + 1;
				bitCount = lengthByte % 21;
			}
			// An even code is incremented. An odd code first drops its trailing 1 bits and is then
			// incremented. In both cases it is padded with zeros up to the new bit count: 00
			// followed by bit count 2 gives 01, and 01 followed by bit count 3 becomes 0, then 1,
			// then 100.
			if ((code & 1) == 0) {
				code++;
				while (codeLength < bitCount) {
					code <<= 1;
					codeLength++;
				}
			} else {
				while ((code & 1) == 1) {
					code >>= 1;
					codeLength--;
				}
				code++;
				while (codeLength < bitCount) {
					code <<= 1;
					codeLength++;
				}
			}

			Integer value = new Integer(reverseBits(code, bitCount)
					+ (bitCount << 24));
			String key = table.substring(++i, i + length);
			if (escapeCode == 0 && bitCount > 8) {
				escapeCode = 134217728
						+ reverseBits(code >> bitCount - 8, 8);
			}
			if (length == 3 && key.equals(StringTable.get(-32419))) {
				clearCode = value.intValue();
			} else {
				addEntry(key, value);
			}
			i += length;
		}
	}

	private final void initTables() {
		charKeys = new Character[256];
		shortKeys = new Short[256];
		for (int i = 0; i < charKeys.length; i++) {
			charKeys[i] = new Character((char) i);
			shortKeys[i] = new Short((short) i);
		}
	}

	private final void addEntry(String key, Object value) {
		addEntryAt(dictionary, key, 0, value);
	}

	private final void addEntryAt(Hashtable table, String key, int index,
			Object value) {
		char c = key.charAt(index);
		if (index + 1 >= key.length()) {
			if (table.get(charKey(c)) != null)
				throw new RuntimeException(StringTable.get(-32450)
						+ key);
			table.put(charKey(c), value);
		} else {
			Hashtable nested = (Hashtable) table.get(shortKey(c));
			if (nested == null) {
				nested = new Hashtable(1, 1.0f);
				table.put(shortKey(c), nested);
			}
			addEntryAt(nested, key, index + 1, value);
		}
	}

	private final Character charKey(int ch) {
		ch &= 65535;
		return ch < 256 ? charKeys[ch] : new Character((char) ch);
	}

	private final Short shortKey(int s) {
		s &= 65535;
		return s < 256 ? shortKeys[s] : new Short((short) s);
	}

	private final void flushBits() {
		int pos = bufferPos;
		if (bitsPending != 0) {
			while (pos == bufferPos) {
				writeBits(escapeCode);
			}
		}
	}
}
