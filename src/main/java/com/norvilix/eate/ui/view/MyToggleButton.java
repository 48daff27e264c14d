/*
 * After the normal toggle button drawing, a 2 dp bar is painted over the bottom of the
 * background's hotspot bounds, its width scaled by ratio. setMRatio only stores the value; the new
 * width appears on the next draw.
 */
package com.norvilix.eate.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatToggleButton;

/** Toggle button that draws a green bar along its bottom edge, filled to the given ratio of its width. */
public class MyToggleButton extends AppCompatToggleButton {

    /**
     * Paint and bounds are reused on every draw, so onDraw allocates nothing.
     */
    public final Paint paint = new Paint();
    public final Rect bounds = new Rect();

    /**
     * Fraction of the width to fill: 0.5 draws half, 0 draws nothing.
     */
    public float ratio;

    public void setMRatio(float ratio) {
        this.ratio = ratio;
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 255, 0));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getBackground();
        // With no background there are no bounds to measure, so no bar is drawn.
        if (d != null) {
            d.getHotspotBounds(bounds);
            final int dp = 2;
            final int px = Math.round(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    dp, getResources().getDisplayMetrics()) );
            // At density 3.0 the bar is 6 px tall; a bottom of 144 puts its top at 138.
            bounds.top = bounds.bottom - px;
            // A width of 300 with ratio 0.4 gives right = left + 120.
            bounds.right = bounds.left + (int)((bounds.right - bounds.left) * ratio);
            canvas.drawRect(bounds, paint);
        }
    }
}
