package com.jallatra.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar of a total against its goal. A total above the goal fills the bar.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(Math.max(0, Math.min(progress, getMax())));
    }
}
