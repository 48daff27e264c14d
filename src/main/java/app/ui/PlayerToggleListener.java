package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;

import audio.AudioThread;

/**
 * Kind 0 shows the target view while checked and hides it otherwise. Kind 1 switches the
 * microphone, target being the activity.
 */
public final class PlayerToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public PlayerToggleListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        switch (kind) {
            case 0:
                ((View) target).setVisibility(checked ? View.VISIBLE : View.GONE);
                break;
            case 1: {
                Activity activity = (Activity) target;
                // Permission is asked for when missing; the recorder follows the toggle either way.
                if (checked && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                }
                AudioThread.microphoneOn.set(checked);
                break;
            }
        }
    }
}
