package app.keys;

import app.gamepad.CursorPosition;

/**
 * One device slot of DeviceStates, plus the captions of the on-screen keys.
 */
public final class MultiHolder {
    // Id of the device that owns the slot; 0 means free
    public int mode;
    public Object state;

    /**
     * Kind 3 holds a gamepad state. mode stays 0, so a fresh slot is free.
     */
    public MultiHolder(int kind) {
        if (kind == 3) {
            state = new CursorPosition();
        }
    }

    /**
     * Caption of the on-screen key with the given Windows virtual-key code. shifted gives the
     * Shift form, e.g. ":" for ";" and "A" for "a". Unknown codes show as hex.
     */
    public static String lookupKeyLabel(short vkCode, boolean shifted) {
        if (vkCode >= 'A' && vkCode <= 'Z') {
            return shifted ? String.valueOf((char) vkCode) : String.valueOf((char) (vkCode + 32));
        }
        if (vkCode >= '0' && vkCode <= '9') {
            return String.valueOf((shifted ? ")!@#$%^&*(" : "0123456789").charAt(vkCode - '0'));
        }
        // F1 to F12
        if (vkCode >= 112 && vkCode <= 123) {
            return "F" + (vkCode - 111);
        }
        switch (vkCode) {
            case 0:
                return "";
            case 8:
                return "Bksp";
            case 9:
                return "Tab";
            case 13:
                return "Enter";
            case 16:
                return "Shift";
            case 17:
                return "Ctrl";
            case 18:
                return "Alt";
            case 20:
                return "Caps";
            case 27:
                return "Esc";
            case 32:
                return "Space";
            case 46:
                return "Del";
            case 91:
                return "Win";
            case 186:
                return shifted ? ":" : ";";
            case 187:
                return shifted ? "+" : "=";
            case 188:
                return shifted ? "<" : ",";
            case 189:
                return shifted ? "_" : "-";
            case 190:
                return shifted ? ">" : ".";
            case 191:
                return shifted ? "?" : "/";
            case 192:
                return shifted ? "~" : "`";
            case 219:
                return shifted ? "{" : "[";
            case 220:
                return shifted ? "|" : "\\";
            case 221:
                return shifted ? "}" : "]";
            case 222:
                return shifted ? "\"" : "'";
            // Shows or hides the F-key row
            case 224:
                return "Fn";
            // Pastes the clipboard
            case 232:
                return "Paste";
        }
        return "0x" + Integer.toHexString(vkCode & 0xffff);
    }
}
