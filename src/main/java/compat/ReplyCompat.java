package compat;

import android.app.Notification;

/**
 * Notification helpers split out of the builder; each is one framework call, whatever its name.
 */
public final class ReplyCompat {

    public static void setAllowGeneratedReplies(Notification.Action.Builder b, boolean value) {
        b.setAllowGeneratedReplies(value);
    }

    public static void setGroupKey(Notification.Builder b, CharSequence[] value) {
        b.setRemoteInputHistory(value);
    }
}
