package compat;

import android.app.Notification;

public final class SemanticCompat {

    public static void setSemanticAction(Notification.Action.Builder b, int action) {
        b.setSemanticAction(action);
    }
}
