package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * STAND-IN for com.budiyev.android:code-scanner's camera view (see CodeScanner): a plain frame in the layout.
 * decode(text) stands for the camera seeing a code with that text.
 */
public class CodeScannerView extends FrameLayout {

    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decode(String text) {
        if (scanner != null) {
            scanner.decoded(text);
        }
    }
}
