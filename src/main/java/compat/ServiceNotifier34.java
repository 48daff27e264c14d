package compat;

import android.app.Notification;
import android.app.Service;

/**
 * API 34 and later; type 2 is FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, which the manifest declares.
 */
public final class ServiceNotifier34 {

    public static void startForeground(Service service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}
