/*
 * Immutable pair of a button number and view bounds, carried by message 4 from TouchGesture.onTap
 * through the handler back to onTap.
 */
package app.gesture;

import android.graphics.Rect;

public final class TapInfo {

    public final Rect bounds;
    public final int button;

    public TapInfo(int button, Rect bounds) {
        this.bounds = bounds;
        this.button = button;
    }

}
