// Stand-in for CodeScanner's ErrorCallback (not served by the reachable registries).
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    /** Called on the thread that started the preview when the camera cannot be used. */
    void onError(Throwable thrown);
}
