// Stand-in for CodeScanner's DecodeCallback (not served by the reachable registries).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    /** Called on the scanner's decoder thread, not the main thread. */
    void onDecoded(Result result);
}
