package ui;

import android.view.View;
import android.widget.CompoundButton;

import app.ui.PlayerToggleListener;

/**
 * Wraps the listener that bindToggle installed, which it replaces. Kind 0 (full keyboard) focuses
 * the first key when shown, so the gamepad can type on it. Kind 1 (left stick pad) drops the focus
 * that the START long-press gave the toggle when unchecked, so gamepad keys reach the stream again.
 */
public final class BindingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PlayerToggleListener inner;
    public final int kind;

    public BindingToggleListener(PlayerToggleListener inner, int kind) {
        this.inner = inner;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        inner.onCheckedChanged(b, checked);
        if (kind == 0 && checked) {
            // Keys have ids counting up from 1.
            ((View) inner.target).findViewById(1).requestFocus();
        } else if (kind == 1 && !checked) {
            b.setFocusable(false);
            b.setFocusableInTouchMode(false);
        }
    }
}
