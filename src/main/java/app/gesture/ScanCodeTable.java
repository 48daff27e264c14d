/*
 * Static lookup tables indexed by Android key code, filled once in the static initializer. vkCodes
 * gives the code sent for a key, with 0 meaning unmapped, and extendedKeys holds 2 for entries
 * that need the extended marker and 0 otherwise, so a caller reads both at the same index. Both
 * arrays have 256 entries, so a key code must stay within 0 to 255. layoutChars is a separate
 * character list.
 */
package app.gesture;

/**
 * Android key code -> Windows virtual-key code.
 */
public abstract class ScanCodeTable {

    /**
     * Letters and digits are stored as their character values, so the letter keys map to 'A'
     * through 'Z' and the digit keys to '0' through '9'; several key codes share one value.
     */
    public static final short[] vkCodes      = new short[256];
    public static final short[] extendedKeys = new short[256];

    static {
        vkCodes[0x03] = 36;
        vkCodes[0x04] = 8;

        vkCodes[0x07] = '0';
        vkCodes[0x08] = '1';
        vkCodes[0x09] = '2';
        vkCodes[0x0a] = '3';
        vkCodes[0x0b] = '4';
        vkCodes[0x0c] = '5';
        vkCodes[0x0d] = '6';
        vkCodes[0x0e] = '7';
        vkCodes[0x0f] = '8';
        vkCodes[0x10] = '9';

        // These four entries carry the extended flag, and some of their values appear elsewhere in
        // the table without it.
        vkCodes[0x13] = 38;  extendedKeys[0x13] = 2;
        vkCodes[0x14] = 40;  extendedKeys[0x14] = 2;
        vkCodes[0x15] = 37;  extendedKeys[0x15] = 2;
        vkCodes[0x16] = 39;  extendedKeys[0x16] = 2;
        vkCodes[0x17] = 32;

        vkCodes[0x1d] = 'A';
        vkCodes[0x1e] = 'B';
        vkCodes[0x1f] = 'C';
        vkCodes[0x20] = 'D';
        vkCodes[0x21] = 'E';
        vkCodes[0x22] = 'F';
        vkCodes[0x23] = 'G';
        vkCodes[0x24] = 'H';
        vkCodes[0x25] = 'I';
        vkCodes[0x26] = 'J';
        vkCodes[0x27] = 'K';
        vkCodes[0x28] = 'L';
        vkCodes[0x29] = 'M';
        vkCodes[0x2a] = 'N';
        vkCodes[0x2b] = 'O';
        vkCodes[0x2c] = 'P';
        vkCodes[0x2d] = 'Q';
        vkCodes[0x2e] = 'R';
        vkCodes[0x2f] = 'S';
        vkCodes[0x30] = 'T';
        vkCodes[0x31] = 'U';
        vkCodes[0x32] = 'V';
        vkCodes[0x33] = 'W';
        vkCodes[0x34] = 'X';
        vkCodes[0x35] = 'Y';
        vkCodes[0x36] = 'Z';
        vkCodes[0x37] = 188;
        vkCodes[0x38] = 190;
        vkCodes[0x39] = 164;
        vkCodes[0x3a] = 165;
        vkCodes[0x3b] = 160;
        vkCodes[0x3c] = 161;
        vkCodes[0x3d] = 9;
        vkCodes[0x3e] = 32;

        vkCodes[0x42] = 13;
        vkCodes[0x43] = 8;

        vkCodes[0x44] = 192;
        vkCodes[0x45] = 189;
        vkCodes[0x46] = 187;
        vkCodes[0x47] = 219;
        vkCodes[0x48] = 221;
        vkCodes[0x49] = 220;
        vkCodes[0x4a] = 186;
        vkCodes[0x4b] = 222;
        vkCodes[0x4c] = 191;

        vkCodes[0x5c] = 33;  extendedKeys[0x5c] = 2;
        vkCodes[0x5d] = 34;  extendedKeys[0x5d] = 2;

        vkCodes[0x6f] = 27;
        vkCodes[0x70] = 46;  extendedKeys[0x70] = 2;
        // Two key codes share the value 17 and differ only in the extended flag, so the pair of
        // tables must be read together.
        vkCodes[0x71] = 17;
        vkCodes[0x72] = 17;  extendedKeys[0x72] = 2;

        vkCodes[0x73] = 20;
        vkCodes[0x74] = 145;

        vkCodes[0x79] = 19;
        vkCodes[0x7a] = 36;  extendedKeys[0x7a] = 2;
        vkCodes[0x7b] = 35;  extendedKeys[0x7b] = 2;
        vkCodes[0x7c] = 45;  extendedKeys[0x7c] = 2;

        vkCodes[0x83] = 112;
        vkCodes[0x84] = 113;
        vkCodes[0x85] = 114;
        vkCodes[0x86] = 115;
        vkCodes[0x87] = 116;
        vkCodes[0x88] = 117;
        vkCodes[0x89] = 118;
        vkCodes[0x8a] = 119;
        vkCodes[0x8b] = 120;
        vkCodes[0x8c] = 121;
        vkCodes[0x8d] = 122;
        vkCodes[0x8e] = 123;

        vkCodes[0x8f] = 144;

        // These entries reuse values that appear elsewhere with the extended flag but leave it
        // clear here, so only extendedKeys tells the two groups apart.
        vkCodes[0x90] = 45;
        vkCodes[0x91] = 35;
        vkCodes[0x92] = 40;
        vkCodes[0x93] = 34;
        vkCodes[0x94] = 37;
        vkCodes[0x95] = 101;
        vkCodes[0x96] = 39;
        vkCodes[0x97] = 36;
        vkCodes[0x98] = 38;
        vkCodes[0x99] = 33;

        // The remaining entries all set the extended flag.
        vkCodes[0x9a] = 191;
        extendedKeys[0x9a] = 2;          // Numpad Divide     -> Slash

        vkCodes[0x9e] = 46;
        extendedKeys[0x9e] = 2;          // Numpad Dot        -> Delete

        vkCodes[0xa0] = 13;
        extendedKeys[0xa0] = 2;          // Numpad Enter      -> Enter
    }

    /**
     * Characters in keyboard-row order, from the top row down to the bottom row.
     */
    public static final char[] layoutChars = "`qwertyuiop[]asdfghjkl;'zxcvbnm,.".toCharArray();

}
