package com.norvilix.eate.ui.activity;

import app.callback.ScannerCallback;

import app.core.TokenStore;

import app.ui.BaseFragmentActivity;
import app.ui.CameraPermissionListener;
import app.ui.LoginClickListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.ApiException;
import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.HwInfo;
import com.norvilix.eate.httpclient.PollActivationResponse;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.httpclient.StartActivationResponse;
import com.norvilix.eate.service.ActivationChangedEvent;
import com.norvilix.eate.service.StartPollingEvent;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseFragmentActivity {

    public CodeScanner scanner;
    /**
     * Incremented on each onStart. A StartPollingEvent with any other id is dropped, so only the
     * newest polling chain keeps running.
     */
    public final AtomicInteger pollingId = new AtomicInteger();

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ActivationChangedEvent event) {
        // A successful activation leaves the screen. Otherwise the new code is shown.
        if (event.authorized) {
            this.onBackPressed();
        } else {
            TextView activationCode = findViewById(R.id.activationcode);
            activationCode.setText(event.code);
        }
    }

    /**
     * ASYNC runs this off the main thread, so the network calls and the sleep below never block
     * the UI.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StartPollingEvent event) throws IOException {
        // Drops events from a chain started before the latest onStart.
        if (event.pollingId != pollingId.get()) {
            return;
        }
        NorvilixApi client = ServiceFactory.getService((MyApplication) this.getApplication());
        if (event.needStart) {
            StartActivationResponse resp = client.startActivation(new HwInfo(this))
                    .execute().body();
            event.needStart = false;
            Objects.requireNonNull(resp);
            event.code = resp.code;
            event.activationId = resp.activationId;

            // Persisted so that onStart can resume polling the same activation after the activity
            // is recreated.
            SharedPreferences.Editor editor = ((MyApplication) this.getApplication()).getPrefs().edit();
            editor.putString("currentCode", event.code);
            editor.putString("currentActivationId", String.valueOf(event.activationId));
            editor.apply();

            EventBus.getDefault().post(new ActivationChangedEvent(event.code, false));
        }
        // A chain whose activation id no longer matches the stored one stops here. Both being null
        // also counts as a match.
        if (!Objects.equals(getActivationId(), event.activationId)) {
            return;
        }

        try {
            // Waits five seconds between polls. An interrupt only cuts the wait short.
            Thread.sleep(5000L);
        } catch (InterruptedException ignore) {
        }

        try {
            PollActivationResponse resp = client.pollActivation(event.activationId, event.code)
                    .execute().body();

            Objects.requireNonNull(resp);
            if (resp.token != null) {
                TokenStore application = (TokenStore) getApplication();
                // UUID.fromString throws IllegalArgumentException if the token is not in UUID
                // form. The stored value is its canonical string.
                String authToken = String.valueOf(UUID.fromString(resp.token));
                ((MyApplication) application).saveAuthToken(authToken);
                EventBus.getDefault().post(new ActivationChangedEvent(event.code, true));
            } else {
                // No token yet, so the next round is posted with the same id and code and
                // needStart false. The loop ends on a token, a 404, or a newer pollingId.
                EventBus.getDefault().post(new StartPollingEvent(event.pollingId, false, event.activationId, event.code));
            }
        } catch (ApiException e) {
            // A 404 starts a fresh activation. Any other API error posts nothing, so polling stops
            // until the next onStart.
            if (e.response.code() == 404) {
                EventBus.getDefault().post(new StartPollingEvent(event.pollingId, true, null, null));
            }
        }
    }

    @Nullable
    public final UUID getActivationId() {
        String s = ((MyApplication) this.getApplication()).getPrefs().getString("currentActivationId", null);
        if (s == null) {
            return null;
        } else {
            // Throws IllegalArgumentException if the stored value is not a valid UUID.
            return UUID.fromString(s);
        }
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the counter so that the increment in onStart yields an id not used before
            // recreation.
            pollingId.set(savedInstanceState.getInt("mPollingId"));
        }

        setContentView(R.layout.login);

        findViewById(R.id.login_qr).setOnClickListener(new CameraPermissionListener(this, this));

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        CodeScanner scanner = new CodeScanner(this, scannerView);
        ScannerCallback callback = new ScannerCallback(8, this);
        scanner.setDecodeCallback(callback);
        this.scanner = scanner;
        scannerView.setOnClickListener(new LoginClickListener(this, 0));

        Button login_back = findViewById(R.id.login_back);
        login_back.setOnClickListener(new LoginClickListener(this, 1));
    }

    @Override
    protected void onPause() {
        CodeScanner scanner = this.scanner;
        // stop a running preview before releasing the scanner
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        TextView activationCode = findViewById(R.id.activationcode);
        activationCode.setText(((MyApplication) this.getApplication()).getPrefs().getString("currentCode", null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hidden after any permission result, granted or not. onResume shows it again.
        findViewById(R.id.login_qr).setVisibility(View.INVISIBLE);
        scanner.startPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.login_qr).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPollingId", pollingId.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new activation is requested when either the stored id or the code is missing.
        // Otherwise polling continues with both.
        EventBus.getDefault().post(new StartPollingEvent(pollingId.incrementAndGet(), getActivationId() == null || ((MyApplication) this.getApplication()).getPrefs().getString("currentCode", null) == null, getActivationId(), ((MyApplication) this.getApplication()).getPrefs().getString("currentCode", null)));
    }

    @Override
    public void startLoginActivity() {

    }
}
