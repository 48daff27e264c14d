package compat;

import android.app.Notification;

/**
 * API 31 action setter; the caller checks the SDK level.
 */
public final class AuthCompat {

    public static void setAuthRequired(Notification.Action.Builder b, boolean required) {
        b.setAuthenticationRequired(required);
    }
}
