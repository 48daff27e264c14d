package app.mouse;

import packets.Command;

/**
 * Mouse event, sent as command type 9.
 */
public final class MouseEvent implements Command {
    // Button press and release bits, 1024 for the vertical wheel and 2048 for the horizontal one
    public int flags;
    public short wheelDelta;
    // 1: x and y are 0..1 of the view; 0: x and y are relative deltas
    public byte absolute;
    public double x;
    public double y;
}
