package com.jallatra.heart.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about its vertical axis through (centerX, centerY), forwards or
 * backwards, and tells the listener how far it is (1 at the end) and which heart type it turns to.
 */
public class FlipAnimation extends Animation {

    public interface FlipListener {
        void onFlipFinished(float scale, HeartType type);
    }

    private static final long DURATION_MS = 500;

    private final float centerX;
    private final float centerY;
    private final boolean forward;
    private final HeartType type;
    private Camera camera;
    private FlipListener flipListener;

    public FlipAnimation(float centerX, float centerY, boolean forward, HeartType type) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.forward = forward;
        this.type = type;
        setDuration(DURATION_MS);
    }

    public void setFlipListener(FlipListener flipListener) {
        this.flipListener = flipListener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // Past the half turn the back side faces the viewer; it is drawn unmirrored.
        if (interpolatedTime > 0.5f) {
            degrees -= 180f;
        }
        if (!forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        if (flipListener != null) {
            flipListener.onFlipFinished(interpolatedTime, type);
        }
    }
}
