// Stand-in for the virtual-joystick JoystickView (not served by the reachable registries): a circle with a knob, reporting angle and strength.
package io.github.controlwear.virtual.joystick.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Angle is in whole degrees, 0..359, counter-clockwise with 0 pointing right; strength is the knob's
 * distance from the centre in percent of the border radius, 0..100. While pressed, the listener gets
 * the current values on the main looper every loop interval; release re-centres and reports (0, 0).
 */
public class JoystickView extends View {
    public interface OnMoveListener {
        void onMove(int angle, int strength);
    }

    private static final int LOOP_INTERVAL = 50;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMoveListener listener;
    private float centerX;
    private float centerY;
    private float radius;
    private float knobX;
    private float knobY;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, LOOP_INTERVAL);
        }
    };

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.argb(160, 255, 255, 255));
        knobPaint.setColor(Color.argb(200, 255, 255, 255));
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.min(w, h) / 2f * 0.75f;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
        canvas.drawCircle(knobX, knobY, radius / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveKnob(event.getX(), event.getY());
                report();
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, LOOP_INTERVAL);
                break;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                moveKnob(centerX, centerY);
                if (listener != null) {
                    listener.onMove(0, 0);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(repeat);
        super.onDetachedFromWindow();
    }

    private void moveKnob(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > radius) {
            float scale = distance > 0 ? radius / distance : 0f;
            dx *= scale;
            dy *= scale;
        }
        knobX = centerX + dx;
        knobY = centerY + dy;
        invalidate();
    }

    private int getAngle() {
        long degrees = Math.round(Math.toDegrees(Math.atan2(centerY - knobY, knobX - centerX)));
        return (int) ((degrees + 360) % 360);
    }

    private int getStrength() {
        if (radius <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.round(100 * Math.hypot(knobX - centerX, knobY - centerY) / radius));
    }

    private void report() {
        if (listener != null) {
            listener.onMove(getAngle(), getStrength());
        }
    }
}
