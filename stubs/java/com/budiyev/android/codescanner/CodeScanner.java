package com.budiyev.android.codescanner;

import android.content.Context;

/*
 * STAND-IN for com.budiyev.android:code-scanner's CodeScanner, which no registry serves and which drives a camera
 * (a device these machines lack). Only the members the QR screens call, under the names they call them:
 * a0 sets the decode callback, d0 starts the preview, U releases it. No camera: a run hands the text that a scan
 * would read to CodeScannerView.decode(text), which reaches the callback while the preview runs.
 */
public class CodeScanner {

    private final CodeScannerView view;
    private DecodeCallback callback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
        view.scanner = this;
    }

    /** Sets the callback that gets each decoded code. */
    public void a0(DecodeCallback callback) {
        this.callback = callback;
    }

    /** Starts the preview (decoding). */
    public void d0() {
        previewing = true;
    }

    /** Stops the preview and releases the camera. */
    public void U() {
        previewing = false;
    }

    void decoded(String text) {
        if (previewing && callback != null) {
            previewing = false; // one code per preview, as the library does
            callback.onDecoded(new com.google.zxing.Result(text, null, null, null));
        }
    }
}
