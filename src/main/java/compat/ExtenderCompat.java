package compat;

import android.app.Notification;
import android.os.Bundle;

/**
 * Notification helpers split out of the builder; each is one framework call, whatever its name.
 */
public final class ExtenderCompat {

    public static void addExtras(Notification.Action.Builder b, Bundle extras) {
        b.addExtras(extras);
    }

    public static void addAction(Notification.Builder b, Notification.Action action) {
        b.addAction(action);
    }

    public static Notification.Action build(Notification.Action.Builder b) {
        return b.build();
    }

    public static void setShowWhen(Notification.Builder b, boolean value) {
        b.setLocalOnly(value);
    }

    public static void setGroup(Notification.Builder b, String value) {
        b.setGroup(value);
    }

    public static void setSortKey(Notification.Builder b, String value) {
        b.setSortKey(value);
    }

    public static void setGroupSummary(Notification.Builder b, boolean value) {
        b.setGroupSummary(value);
    }
}
