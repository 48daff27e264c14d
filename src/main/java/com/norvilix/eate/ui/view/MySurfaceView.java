/*
 * A SurfaceView that turns raw touch streams into taps and scrolls itself, while generic motion
 * and captured pointer events go to app.gesture listeners. Every touch event reloads slop and
 * fling thresholds from ViewConfiguration into a TouchGesture from MyApplication. The same event
 * then updates the shared gesture state kept there: copies of the last, down and up events, a
 * VelocityTracker, the focus point and flags. Results leave through the state's onTap and
 * dispatchScroll with the view's bounds, and timed messages 1, 2 and 3 are queued and removed on
 * the state's Handler. Pointer icon and capture are refreshed each time the window gains focus.
 */
package com.norvilix.eate.ui.view;

import app.gesture.GenericMotionWatcher;
import app.gesture.PointerCapture;
import app.gesture.TapInfo;
import app.gesture.TouchGesture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.norvilix.eate.MyApplication;

public class MySurfaceView extends SurfaceView {

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        /* 31: every InputDevice.SOURCE_CLASS_* bit */
        requestUnbufferedDispatch(31);
        setFocusable(true);
        setFocusableInTouchMode(true);

        getHolder().setFormat(PixelFormat.RGBA_8888);
        setOnGenericMotionListener(new GenericMotionWatcher() );
        setOnCapturedPointerListener(new PointerCapture() );
    }

    /**
     * While the application is not ready, pointer capture is requested. Once it is ready, capture
     * is released and the shared icon, read under MyApplication.lock, is applied outside the lock.
     */
    public final void updatePointerIcon() {
        if ( MyApplication.isReady.get() ) {
            releasePointerCapture();
            PointerIcon icon;
            synchronized(MyApplication.lock) {
                icon = MyApplication.pointerIcon;
            }
            setPointerIcon(icon);
        }
        else requestPointerCapture();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updatePointerIcon();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Each new gesture again asks for its events without batching.
        if ( ev.getAction() == MotionEvent.ACTION_DOWN) requestUnbufferedDispatch(ev);
        TouchGesture gesture = MyApplication.getDeviceState();

        /* Refresh the gesture thresholds from the current view configuration */
        Context WONTLEAK = getContext();
        gesture.cancelled = true;

        ViewConfiguration configuration = ViewConfiguration.get(WONTLEAK);

        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        gesture.buttons = configuration.getScaledMinimumFlingVelocity();
        gesture.wheel = configuration.getScaledMaximumFlingVelocity();
        configuration.getScaledAmbiguousGestureMultiplier();

        // Slops are squared so they can be compared with squared distances without a square root;
        // a touch slop of 16 px gives 256.
        gesture.pressTime = gesture.lastTapTime = (long)touchSlop * (long)touchSlop;
        gesture.releaseTime = (long)doubleTapSlop * (long)doubleTapSlop;

        TouchGesture STATE = MyApplication.getDeviceState();
        Rect view =  new Rect(getLeft(), getTop(), getRight(), getBottom());

        /* Highest number of pointers seen since the last ACTION_DOWN */
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // state holds the most pointers seen since the gesture began. For example, one finger
            // down gives 1, a second finger gives 2, and it stays 2 after that finger lifts.
            STATE.state = 1;
        } else {
            STATE.state = Math.max(STATE.state, ev.getPointerCount());
        }

        // The framework may reuse ev after this call returns, so a copy is kept and the previous
        // copy recycled.
        if (STATE.lastEvent != null) STATE.lastEvent.recycle();
        STATE.lastEvent = MotionEvent.obtain(ev);
        if (STATE.velocityTracker == null) STATE.velocityTracker = VelocityTracker.obtain();
        STATE.velocityTracker.addMovement(ev);

        boolean pointerUp =
                (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // The lifted pointer is left out so the focus is already where the remaining fingers are.
        // With pointers at x 100 and 300 and the second going up, the focus is 100 (sum 100, div
        // 1).
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        /* Focus point: average of all pointers, leaving out one that is going up */
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        /* Message 3 waits out the double-tap timeout */
        final Handler handler = STATE.handler;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean hadTapMessage = handler.hasMessages(3);
                if (hadTapMessage) handler.removeMessages(3);
                // A second down counts as a double tap only when all of these hold: message 3 from
                // the first tap is still queued; the first touch never left the press slop
                // (longPressed still true); the gap since its up is 40 ms to doubleTapTimeout; and
                // the new down is within releaseTime of the old one. With releaseTime 10000, downs
                // at (200,300) and (260,350) give 3600+2500 = 6100, so pending is set. Otherwise
                // message 3 is re-armed for a fresh wait.
                if ((STATE.downEvent != null && STATE.upEvent != null) && hadTapMessage
                       && STATE.longPressed) {
                    final long gap = ev.getEventTime() - STATE.upEvent.getEventTime();
                    if (gap <= TouchGesture.doubleTapTimeout && gap >= 40L) {
                        final int shiftX = (int) STATE.downEvent.getX() - (int) ev.getX();
                        final int shiftY = (int) STATE.downEvent.getY() - (int) ev.getY();
                        final long moveT = shiftX;
                        final long cursorT = shiftY;
                        if (cursorT * cursorT + moveT * moveT < STATE.releaseTime) {
                            STATE.pending = true;
                        } else {
                            handler.sendEmptyMessageDelayed(3,
                                            TouchGesture.doubleTapTimeout);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(3,
                                            TouchGesture.doubleTapTimeout);
                    }
                } else {
                        handler.sendEmptyMessageDelayed(3,
                                            TouchGesture.doubleTapTimeout);
                }
                STATE.startX = focusX;
                STATE.cursorX = focusX;
                STATE.startY = focusY;
                STATE.cursorY = focusY;

                if (STATE.downEvent != null) STATE.downEvent.recycle();
                STATE.downEvent = MotionEvent.obtain(ev);

                // moved stays true while the focus is inside the slop circle, and longPressed
                // while it is inside the press slop; both start true for every new gesture.
                STATE.moved = true;
                STATE.longPressed = true;
                STATE.sent = false;

                if(STATE.cancelled) {
                    handler.removeMessages(2);
                    // Any earlier message 2 is removed so only one is queued. The new one is
                    // delivered 200 ms after the down, carrying 100 in arg1 and the view bounds.
                    handler.sendMessageAtTime(handler.obtainMessage(2,
                        100, 0, view),
                        STATE.downEvent.getDownTime() + 200 );
                }
                // Message 1 fires tapTimeout after the down unless a move, up or cancel removes it
                // first.
                handler.sendEmptyMessageAtTime(1, STATE.downEvent.getDownTime() + TouchGesture.tapTimeout);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The focus is reset whenever the pointer count changes, so the jump in the
                // average does not read as a scroll. For example, fingers at 100 and 300 average
                // 200; a third at 500 moves the average to 300, which would otherwise scroll by
                // 100 px.
                STATE.startX = focusX;
                STATE.cursorX = focusX;
                STATE.startY = focusY;
                STATE.cursorY = focusY;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                STATE.startX = focusX;
                STATE.cursorX = focusX;
                STATE.startY = focusY;
                STATE.cursorY = focusY;

                // Velocities are in pixels per second, capped at wheel.
                STATE.velocityTracker.computeCurrentVelocity(1000, STATE.wheel);
                final int upIndex = ev.getActionIndex();
                final int id1 = ev.getPointerId(upIndex);
                final float x1 = STATE.velocityTracker.getXVelocity(id1);
                final float y1 = STATE.velocityTracker.getYVelocity(id1);
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) continue;

                    final int id2 = ev.getPointerId(i);
                    final float x = x1 * STATE.velocityTracker.getXVelocity(id2);
                    final float y = y1 * STATE.velocityTracker.getYVelocity(id2);

                    /* A remaining pointer moves against the lifted one */
                    final float dot = x + y;
                    // A negative dot product means the two pointers move in opposite directions,
                    // as in a pinch. The tracker is then cleared so that mixed history is not
                    // carried into a later fling.
                    if (dot < 0) {
                        STATE.velocityTracker.clear();
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                MotionEvent upEvent = MotionEvent.obtain(ev);
                // A double tap is reported as two taps. Otherwise, after the sent path, a touch
                // that never left the slop (moved still true) gives one tap.
                if (STATE.pending) {
                    STATE.onTap(new TapInfo(STATE.pressedButton, view));
                    STATE.onTap(new TapInfo(STATE.pressedButton, view));
                }
                else if (STATE.sent) {
                    handler.removeMessages(3);
                    STATE.sent = false;
                    STATE.onTap(new TapInfo(STATE.pressedButton, view));
                } else if (STATE.moved) {
                    STATE.onTap(new TapInfo(STATE.pressedButton, view));
                } else {
                    final float vY;
                    final float vX;
                    final VelocityTracker velocityTracker = STATE.velocityTracker;
                    final int pointerId = ev.getPointerId(0);

                    velocityTracker.computeCurrentVelocity(1000, STATE.wheel);
                    vY = velocityTracker.getYVelocity(pointerId);
                    vX = velocityTracker.getXVelocity(pointerId);

                    /* A fling is measured but not dispatched */
                    if ((Math.abs(vY) > STATE.buttons)
                        || (Math.abs(vX) > STATE.buttons)) {
                    }
                }
                // The up copy is stored after the branch so the next down can measure its gap from
                // it.
                if (STATE.upEvent != null) STATE.upEvent.recycle();
                STATE.upEvent = upEvent;
                // The tracker is dropped here and a new one is obtained on the next event.
                if (STATE.velocityTracker != null) {
                    STATE.velocityTracker.recycle();
                    STATE.velocityTracker = null;
                }
                STATE.pending = false;
                // Messages 1 and 2 must not fire after release. Message 3 stays queued unless the
                // sent path removed it, so the next down can still detect a double tap.
                handler.removeMessages(1);
                handler.removeMessages(2);
                break;

            case MotionEvent.ACTION_MOVE:
                ev.getClassification();
                handler.hasMessages(2);
                // Scroll is start minus focus, so a finger moving 30 px right gives scrollX -30.
                float scrollX = STATE.startX - focusX;
                float scrollY = STATE.startY - focusY;
                // The second touch of a double tap never scrolls.
                if (STATE.pending) {
                    break;
                }

                if (STATE.moved) {
                    float departX = focusX - STATE.cursorX;
                    float departY = focusY - STATE.cursorY;
                    final int deltaX = (int)(departX);
                    final int deltaY = (int)(departY);
                    // Leaving the slop circle dispatches the full distance from the start at once,
                    // re-bases the start and cancels all three timed messages, so the touch can no
                    // longer become a tap. With 256, a move of (10, 13) gives 269 and crosses it.
                    if ((deltaY * deltaY + deltaX * deltaX) > STATE.lastTapTime) {
                        STATE.dispatchScroll(scrollX, scrollY, view);
                        STATE.startX = focusX;
                        STATE.startY = focusY;
                        STATE.moved = false;
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    }
                    // Past pressTime this touch can no longer be the first half of a double tap.
                    if ((deltaY * deltaY + deltaX * deltaX) > STATE.pressTime) {
                        STATE.longPressed = false;
                    }
                } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                    STATE.dispatchScroll(scrollX, scrollY, view);
                    STATE.startX = focusX;
                    STATE.startY = focusY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears every timer and flag, so nothing from it is reported
                // later.
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);

                STATE.pending = false;
                STATE.moved = false;
                STATE.longPressed = false;
                STATE.sent = false;

                STATE.velocityTracker.recycle();
                STATE.velocityTracker = null;
                break;

        }
        // Returning true keeps delivering the rest of the gesture to this view after ACTION_DOWN.
        return true;
    }
}
