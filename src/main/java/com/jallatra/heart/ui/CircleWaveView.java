/*
 * Draws three white rings that each grow from a quarter of the view's half-size to the full
 * half-size while fading, staggered evenly in time, and keeps scheduling redraws of itself while
 * visible.
 */
package com.jallatra.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan wave of the bind screen: rings that grow from the centre and fade out, redrawn about
 * 25 times a second while the view is shown.
 */
public class CircleWaveView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD_MS = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The animation clock starts when the view is constructed, and every ring's phase is measured
     * from this instant.
     */
    private final long startedAt = SystemClock.uptimeMillis();

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long elapsed = SystemClock.uptimeMillis() - startedAt;
        for (int i = 0; i < RINGS; i++) {
            // Each ring is offset by a third of the period, so at elapsed 0 the phases are 0,
            // 800/2400 = 0.33 and 1600/2400 = 0.67.
            float phase = ((elapsed + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
            paint.setAlpha((int) (90 * (1 - phase)));
            canvas.drawCircle(cx, cy, maxRadius * (0.25f + 0.75f * phase), paint);
        }
        if (getVisibility() == VISIBLE) {
            // Posts the next frame 40 ms on, about 25 a second. Once the view is not visible, no
            // further frame is posted.
            postInvalidateDelayed(40);
        }
    }
}
