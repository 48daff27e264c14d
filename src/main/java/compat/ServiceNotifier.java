package compat;

import android.app.Notification;
import android.app.Service;

public final class ServiceNotifier {

    public static void startForeground(Service service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}
