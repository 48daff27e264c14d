package app.gamepad;

import packets.Command;

import java.util.Objects;

/**
 * Gamepad state in XInput layout, sent as command type 18. Live states keep changing, so only
 * clones are queued.
 */
public final class CursorPosition implements Command, Cloneable {

    public final Report report = new Report();

    public static final class Report {
        // XInput button bits: up 1, down 2, left 4, right 8, start 16, back 32, L3 64, R3 128,
        // LB 256, RB 512, A 4096, B 8192, X 16384, Y 0x8000
        public short buttons;
        public byte leftTrigger;
        public byte rightTrigger;
        public short thumbLX;
        public short thumbLY;
        public short thumbRX;
        public short thumbRY;
    }

    /**
     * Deep copy, so a queued clone does not follow later changes of this state.
     */
    @Override
    public CursorPosition clone() {
        CursorPosition copy = new CursorPosition();
        copy.report.buttons = report.buttons;
        copy.report.leftTrigger = report.leftTrigger;
        copy.report.rightTrigger = report.rightTrigger;
        copy.report.thumbLX = report.thumbLX;
        copy.report.thumbLY = report.thumbLY;
        copy.report.thumbRX = report.thumbRX;
        copy.report.thumbRY = report.thumbRY;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CursorPosition)) return false;
        Report other = ((CursorPosition) o).report;
        return report.buttons == other.buttons
                && report.leftTrigger == other.leftTrigger
                && report.rightTrigger == other.rightTrigger
                && report.thumbLX == other.thumbLX
                && report.thumbLY == other.thumbLY
                && report.thumbRX == other.thumbRX
                && report.thumbRY == other.thumbRY;
    }

    @Override
    public int hashCode() {
        return Objects.hash(report.buttons, report.leftTrigger, report.rightTrigger,
                report.thumbLX, report.thumbLY, report.thumbRX, report.thumbRY);
    }
}
