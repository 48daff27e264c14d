package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvilix.eate.httpclient.HeaderCookieJar;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Sign-in by user name and password on the web account site, and by a QR code read by the camera. */
public class LoginTest extends AppTest {
    @Test
    public void rightPasswordStoresTokenAndLeaves() throws IOException {
        LoginActivity login = typeAndSend("tester", "secret");
        assertTrue(host.pumpUntil(login::isDestroyed, 10000));
        String token = storedToken();
        assertEquals(token, UUID.fromString(token).toString());
        // The platform takes the stored token as the tester's.
        assertEquals("Test Player", ServiceFactory.getService(app()).getMyAccount().execute().body().name);
    }

    @Test
    public void wrongPasswordShakesPasswordField() {
        LoginActivity login = typeAndSend("tester", "wrong");
        EditText password = login.findViewById(R.id.login_password);
        assertTrue(host.pumpUntil(() -> !shadowOf(password).getAnimations().isEmpty(), 10000));
        Animation shake = shadowOf(password).getAnimations().get(0);
        assertTrue(shake instanceof TranslateAnimation);
        assertEquals(400, shake.getDuration());
        assertNull(storedToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qrCodeWithTokenStoresTokenAndLeaves() throws WriterException {
        LoginActivity login = openScanner();
        UUID token = standIns.platform.issueToken("tester");
        Camera camera = ReflectionHelpers.getField(login.scanner, "camera");
        byte[] frame = frameShowing(camera, token.toString());
        // The camera keeps sending the frame until the screen closes.
        assertTrue(host.pumpUntil(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return login.isDestroyed();
        }, 10000));
        assertEquals(token.toString(), storedToken());
    }

    @Test
    public void previewRestartsAfterCodeWithoutTokenAndOnTap() throws WriterException, InterruptedException {
        LoginActivity login = openScanner();
        Camera camera = ReflectionHelpers.getField(login.scanner, "camera");
        byte[] frame = frameShowing(camera, "https://platform.example/download");
        // A decoded code stops the preview; the callback starts it again on the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (login.scanner.isPreviewActive() && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(20);
        }
        assertFalse(login.scanner.isPreviewActive());
        // The callback runs on the decoder thread just after the preview stops.
        assertTrue(host.pumpUntil(login.scanner::isPreviewActive, 10000));
        assertNull(storedToken());
        assertFalse(login.isFinishing());

        // Leaving the screen releases the camera; back on it, a tap on the scanner view starts it again.
        host.stack.peek().pause();
        assertTrue(shadowOf(camera).isReleased());
        host.stack.peek().resume();
        assertFalse(login.scanner.isPreviewActive());
        login.findViewById(R.id.scanner_view).performClick();
        assertTrue(login.scanner.isPreviewActive());
    }

    @Test
    public void cookieJarKeepsLoginCookiesForAccountOnly() {
        HeaderCookieJar jar = new HeaderCookieJar();
        HttpUrl site = HttpUrl.get("http://127.0.0.1:8080/");
        Cookie sid = Cookie.parse(site, "SID=1; Path=/");
        Cookie other = Cookie.parse(site, "SID=2; Path=/");
        jar.saveFromResponse(site.resolve("/login"), List.of(sid));
        jar.saveFromResponse(site.resolve("/getmyaccount"), List.of(other));
        jar.saveFromResponse(site.resolve("/login/help"), List.of(other));
        assertEquals(List.of(sid), jar.loadForRequest(site.resolve("/getmyaccount")));
        assertEquals(List.of(), jar.loadForRequest(site.resolve("/login")));
        assertEquals(List.of(), jar.loadForRequest(site.resolve("/getmyaccount/x")));
    }

    private LoginActivity typeAndSend(String username, String password) {
        LoginActivity login = host.start(new Intent(host.app, LoginActivity.class));
        login.<EditText>findViewById(R.id.login_username).setText(username);
        login.<EditText>findViewById(R.id.login_password).setText(password);
        login.findViewById(R.id.login_back).performClick();
        return login;
    }

    /** The user taps the QR button, is asked for the camera and allows it. */
    private LoginActivity openScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        LoginActivity login = host.start(new Intent(host.app, LoginActivity.class));
        View qr = login.findViewById(R.id.login_qr);
        qr.performClick();
        assertEquals(View.INVISIBLE, qr.getVisibility());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // The permission dialog is the system's, not the app's: the host does not start it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertFalse(login.scanner.isPreviewActive());
        // The permission dialog pauses the screen; the answer arrives before it resumes.
        host.stack.peek().pause();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        host.stack.peek().resume();
        assertTrue(login.scanner.isPreviewActive());
        return login;
    }

    /** An NV21 preview frame of the camera showing a QR code with the text. */
    private static byte[] frameShowing(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < side && y < side && qr.get(x, y);
                frame[y * size.width + x] = dark ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }
}
