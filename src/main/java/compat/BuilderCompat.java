package compat;

import android.app.Notification;
import android.content.Context;

/**
 * Notification helpers split out of the builder; each is one framework call, whatever its name.
 */
public final class BuilderCompat {

    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setGroupAlertBehavior(Notification.Builder b, int value) {
        b.setBadgeIconType(value);
    }

    public static void setCategory(Notification.Builder b, CharSequence value) {
        b.setSettingsText(value);
    }

    public static void setGroup(Notification.Builder b, String value) {
        b.setShortcutId(value);
    }

    public static void setTimeoutAfter(Notification.Builder b, long value) {
        b.setTimeoutAfter(value);
    }

    public static void setVisibility(Notification.Builder b, int value) {
        b.setGroupAlertBehavior(value);
    }
}
