package com.budiyev.android.codescanner;

/* STAND-IN for code-scanner's decode callback (see CodeScanner): gets the scan result of a decoded code. */
public interface DecodeCallback {
    void onDecoded(com.google.zxing.Result result);
}
