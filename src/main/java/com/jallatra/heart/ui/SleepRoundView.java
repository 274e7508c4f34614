package com.jallatra.heart.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The heart-zone ring of the Home heart tab: a RoundProgressBar in percent (0..100) whose colour
 * is given as a colour resource.
 */
public class SleepRoundView extends RoundProgressBar {

    public SleepRoundView(Context context) {
        this(context, null);
    }

    public SleepRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setColor(int colorResId) {
        setPaintColor(getResources().getColor(colorResId));
    }
}
