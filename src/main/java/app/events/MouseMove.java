package app.events;

import packets.Command;

/**
 * Keyboard key event, sent as command type 10. Despite the name it carries a key, not a mouse
 * move.
 */
public final class MouseMove implements Command {
    // Windows virtual-key code
    public short code;
    // 0 = key down, 1 = key up, ORed with 2 for an extended key
    public int flags;
}
