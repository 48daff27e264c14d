package app.callback;

import app.core.TokenStore;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.norvilix.eate.ui.activity.LoginActivity;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decode callback of the login scanner. The QR text carries the auth token as a UUID; the first
 * UUID in it is saved and the login screen is left. Text without one restarts the preview.
 */
public final class ScannerCallback implements DecodeCallback {
    public static final Pattern TOKEN = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    public final int kind;
    public final LoginActivity activity;

    public ScannerCallback(int kind, LoginActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Runs on the scanner's worker thread, so the screen is touched through runOnUiThread.
     */
    @Override
    public final void onDecoded(Result result) {
        Matcher matcher = TOKEN.matcher(result.getText());
        if (!matcher.find()) {
            activity.runOnUiThread(() -> activity.scanner.startPreview());
            return;
        }
        // Stored in canonical form, like the tokens from activation and web login.
        UUID token = UUID.fromString(matcher.group());
        ((TokenStore) activity.getApplication()).saveAuthToken(token.toString());
        activity.runOnUiThread(activity::onBackPressed);
    }
}
