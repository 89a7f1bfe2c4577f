package unnamed;

/**
 * A named element with an optional pair of codes decoded from a two character string.
 */
public class CodeSpec implements BusEvent {

	public String name;
	public Short firstCode;
	public Short secondCode;

	public CodeSpec(BrowserFrame owner, String name, String encodedCode) {
		this.owner = owner;
		this.name = name;

		// decode the two-character code into its parts
		if (encodedCode != null && encodedCode.length() > 0) {
			short[] parts = decodePair(encodedCode);
			firstCode = parts[0];
			secondCode = parts[1];
		}
		else {
			firstCode = secondCode = null;
		}
	}

	@Override
	public Object getValue() {
		return Marker.FIRST;
	}

	public final BrowserFrame owner;
	
	private static int[] decodeTable = new int[] {
	};
	
	private static short[] decodePair(final String encoded) {
		final short[] parts = new short[2];
		if (encoded == null || encoded.length() == 0)
			return parts;
		
		final int packed = decodeTable[encoded.charAt(0) - '0'] +
				(decodeTable[encoded.charAt(1) - '0'] << 6);
		
		parts[0] = (short)((packed >> 3) % 128);
		parts[1] = (short)((packed >> 1) % 4);
		return parts;
	}
}
