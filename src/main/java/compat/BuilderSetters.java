package compat;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Notification helpers split out of the builder; each is one framework call, whatever its name.
 */
public final class BuilderSetters {

    public static void setChannel(Notification.Builder b, String value) {
        b.setCategory(value);
    }

    public static void setColor(Notification.Builder b, int value) {
        b.setColor(value);
    }

    public static void setVisibility(Notification.Builder b, int value) {
        b.setVisibility(value);
    }

    public static void setNumber(Notification.Builder b, Notification value) {
        b.setPublicVersion(value);
    }

    public static void setSound(Notification.Builder b, Uri sound, AudioAttributes attributes) {
        b.setSound(sound, attributes);
    }

    public static void addPerson(Notification.Builder b, String person) {
        b.addPerson(person);
    }
}
