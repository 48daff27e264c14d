package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * Notification helpers split out of the builder; each is one framework call.
 */
public final class ActionBuilderCompat {

    public static void setStyle(Notification.Builder b, Icon icon) {
        b.setLargeIcon(icon);
    }

    public static Notification.Action.Builder createBuilder(Icon icon, CharSequence title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }
}
