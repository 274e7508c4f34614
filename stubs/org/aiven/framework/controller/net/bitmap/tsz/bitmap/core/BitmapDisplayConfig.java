// Stand-in for the org.aiven framework: how FinalBitmap sizes and shapes one displayed image.
package org.aiven.framework.controller.net.bitmap.tsz.bitmap.core;

public class BitmapDisplayConfig {
    private int bitmapWidth;
    private int bitmapHeight;
    private int cornerPx;

    /** Target width in px; 0 keeps the decoded width. */
    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    /** Target height in px; 0 keeps the decoded height. */
    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /** Corner radius in px; 0 for square corners, more than half the shorter side gives a circle/oval. */
    public int getCornerPx() {
        return cornerPx;
    }

    public void setCornerPx(int cornerPx) {
        this.cornerPx = cornerPx;
    }
}
