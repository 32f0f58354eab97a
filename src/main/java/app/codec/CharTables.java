package app.codec;

/**
 * Two-way mapping between characters and byte codes; out-of-range input yields zero.
 */
public abstract class CharTables {
	
	// characters at or above '~' have no entry in the table
	static public final byte toByte(char c) {
		if (c < 0x7E)
			return CodeTables.charCodes[c];
		else
			return 0;
	}
	
	// codes at or above 117 have no entry in the table
	static public final char toChar(int b) {
		if (b < 117)
			return CodeTables.codeChars[b];
		else
			return 0x00;
	}
	
}
