/*
 * Starts the login screen's scanner preview on click. If the camera permission is not yet granted,
 * it first asks for it with request code 100.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.norvilix.eate.ui.activity.LoginActivity;

public final class CameraPermissionListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final LoginActivity context;

    public CameraPermissionListener(LoginActivity loginActivity, LoginActivity activity) {
        this.activity = loginActivity;
        this.context = activity;
    }

    @Override
    public final void onClick(View view) {
        // The permission is checked on the second activity given to the constructor, while the
        // preview is started on the first.
        LoginActivity activity = this.context;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }
        view.setVisibility(4);
        // requestPermissions returns at once, so the preview starts before the user has answered
        // the permission prompt.
        this.activity.scanner.startPreview();
    }
}
