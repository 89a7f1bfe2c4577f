/*
 * Builds a binary prefix-code tree from a packed table string, then decodes byte arrays into text
 * by walking that tree one bit at a time. Bits are taken from each byte starting with the least
 * significant. Leaves hold symbol strings, and the escape leaf reads a raw 16-bit character
 * instead. decode resets the shared cursor fields on each call and is synchronized because of
 * them.
 */
package unnamed;

public class Codec {
	private Object escape;
	private Object[] tree;
	private long totalBytesIn;
	private long totalCharsOut;
	private boolean done;
	private byte[] input;
	private int bitIndex = 0;
	private int byteIndex = 0;

	public Codec(String encoded) {
		totalBytesIn = 0L;
		totalCharsOut = 0L;
		tree = new Object[2];
		buildTree(tree, encoded);
	}

	private final void buildTree(Object[] nodes, String table) {
		int size = table.length();
		int code = 1;
		int codeLength = -33;
		int i = 0;
		while (i < size) {
			char ch = table.charAt(i);
			int symbolLength;
			int bitCount;
			if (ch == '\u00ff') {
				symbolLength = table.charAt(i + 1) + 1;
				bitCount = table.charAt(i + 2);
				i += 2;
			} else {
				symbolLength = ch / 21 + 1;
				bitCount = ch % 21;
			}
			// Steps to the next code in order: an odd code first drops its trailing 1 bits, then
			// either kind is incremented and shifted left until it is bitCount bits long.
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
			// Reversed because insert, like nextBit, consumes the lowest bit first. For example,
			// 110 over 3 bits becomes 011.
			int codeBits = reverseBits(code, bitCount);
			String symbol = table.substring(i + 1, i + symbolLength + 1);
			// The escape leaf is matched later by reference, so this exact String object is kept.
			if (symbolLength == 3 && symbol.equals(StringTable.get(-32419))) {
				escape = symbol;
			}
			insert(nodes, symbol, codeBits, bitCount);
			i += symbolLength + 1;
		}
	}

	public synchronized String decode(byte[] data) {
		if (data == null) {
			return null;
		}
		// Sizes the buffer on the assumption that text is about 1.67 times as long as its byte
		// input.
		StringBuffer buffer = new StringBuffer(data.length * 100 / 60);
		input = data;
		bitIndex = 0;
		byteIndex = 0;
		done = false;
		Object[] node = tree;
		while (!done) {
			node = (Object[]) node[nextBit()];
			// A leaf has no left child, and its second slot holds the symbol.
			if (node[0] == null) {
				if (node[1] == escape) {
					// The escape symbol is followed by a raw 16-bit character.
					int unicode = 0;
					for (int bit = 0; bit < 16; bit++) {
						// The raw character's bits arrive lowest first.
						unicode += nextBit() << bit;
					}
					buffer.append((char) unicode);
				} else {
					buffer.append((String) node[1]);
				}
				node = tree;
			}
		}
		String result = buffer.toString();
		totalCharsOut += result.length();
		totalBytesIn += data.length;
		return result;
	}

	/**
	 * Walks or creates child nodes along the code's bits. It returns false when the path meets an
	 * existing leaf, or when a leaf is placed where children already exist.
	 */
	private final boolean insert(Object[] nodes, String symbol, int bits, int depth) {
		if (depth == 0) {
			nodes[1] = symbol;
			if (nodes[0] != null) {
				return false;
			}
			return true;
		}
		if (nodes[0] == null) {
			if (nodes[1] != null) {
				return false;
			}
			nodes[0] = new Object[2];
			nodes[1] = new Object[2];
		}
		return insert((Object[]) nodes[bits & 1], symbol, bits >> 1, depth - 1);
	}

	private final int nextBit() {
		int bit = 0;
		if ((input[byteIndex] & 1 << bitIndex) != 0) {
			bit = 1;
		}
		bitIndex++;
		if (bitIndex > 7) {
			bitIndex = 0;
			byteIndex++;
			// done turns true only after the last bit of the last byte is read. The loop then
			// stops, and a code left unfinished is not emitted.
			done = byteIndex == input.length;
		}
		return bit;
	}

	private final int reverseBits(int bits, int length) {
		int result = 0;
		int sourceMask = 1;
		int targetMask = 1 << length - 1;
		while (length > 0) {
			if ((bits & sourceMask) != 0) {
				result += targetMask;
			}
			sourceMask <<= 1;
			targetMask >>= 1;
			length--;
		}
		return result;
	}
}
