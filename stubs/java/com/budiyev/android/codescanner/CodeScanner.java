package com.budiyev.android.codescanner;

import android.content.Context;

/*
 * STAND-IN for com.budiyev.android:code-scanner's CodeScanner, which no registry serves and which drives a camera
 * (a device these machines lack). Only the members the QR screens call, under the library's names. No camera: a run
 * hands the text that a scan would read to CodeScannerView.decode(text), which reaches the callback while the
 * preview runs.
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
    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /** Starts the preview (decoding). */
    public void startPreview() {
        previewing = true;
    }

    /** Stops the preview and releases the camera. */
    public void releaseResources() {
        previewing = false;
    }

    void decoded(String text) {
        if (previewing && callback != null) {
            previewing = false; // one code per preview, as the library does
            callback.onDecoded(new com.google.zxing.Result(text, null, null, null));
        }
    }
}
