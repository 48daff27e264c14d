package compat;

import android.app.Notification;

/**
 * Notification helpers split out of the builder; each is one framework call, whatever its name.
 */
public final class LocalOnlyCompat {

    public static void setShowsUserInterface(Notification.Action.Builder b, boolean value) {
        b.setContextual(value);
    }

    public static void setLocalOnly(Notification.Builder b, boolean value) {
        b.setAllowSystemGeneratedContextualActions(value);
    }

    public static void setShortcutId(Notification.Builder b, Notification.BubbleMetadata value) {
        b.setBubbleMetadata(value);
    }
}
