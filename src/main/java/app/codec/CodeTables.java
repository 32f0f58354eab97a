/*
 * Builds, once when the class loads, the two lookup tables that CharTables reads to turn
 * characters into codes and codes back into characters.
 */
package app.codec;

/**
 * The tables behind CharTables: charCodes maps each character below '~' to its code, codeChars
 * maps each of the 117 codes back to its character. A character maps to the code of its own
 * value, and characters from 117 up to '~' have no code (0).
 */
final class CodeTables {
    static final byte[] charCodes = new byte[0x7E];
    static final char[] codeChars = new char[117];

    static {
        for (int i = 0; i < codeChars.length; i++) {
            codeChars[i] = (char) i;
            // Both tables are filled from the same index, so codeChars[charCodes[i]] == i for
            // every i below 117, and the cast to byte never overflows because i stays under 127.
            charCodes[i] = (byte) i;
        }
    }

    private CodeTables() {
    }
}
