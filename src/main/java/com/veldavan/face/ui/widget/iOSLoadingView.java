package com.veldavan.face.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading spinner: the platform's default indeterminate progress bar.
 */
public class iOSLoadingView extends ProgressBar {

    public iOSLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
