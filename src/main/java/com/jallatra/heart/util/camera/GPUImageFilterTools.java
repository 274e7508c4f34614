/*
 * Makes a new GPUImage filter for each filter type and scales a 0..100 percentage linearly onto
 * that filter's own setting. Callers build a filter with createFilter, wrap it in a
 * FilterAdjuster, then call adjust whenever the percentage changes. The adjuster chooses its
 * setter by the filter's runtime class, so it also works on filters that createFilter did not
 * make.
 */
package com.jallatra.heart.util.camera;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The camera screen's GPUImage filters: one per FilterType, and an adjuster that maps the seek
 * bar's 0..100 onto the filter's own strength setting.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        CONTRAST, PIXELATION, SEPIA, EMBOSS, POSTERIZE, VIGNETTE, GAUSSIAN_BLUR, SKETCH, INVERT
    }

    /**
     * Each call returns a fresh filter, so no settings carry over between uses. Contrast starts at
     * 2.0, which is what adjust(100) gives. The vignette is centred, black, and fades from 0.3 to
     * 0.75. A null type throws NullPointerException at the switch.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            default:
                return null;
        }
    }

    /** Sets the strength of the filter it was made for; sketch and invert have none. */
    public static class FilterAdjuster {
        /**
         * The filter is fixed when the adjuster is built, and the adjuster keeps no other state.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The percentage is not clamped, so 150 on contrast gives 3.0. Posterize rounds its level:
         * 50 maps to 1 + 49 * 0.5 = 25.5, which becomes 26. Pixelation at 50 gives 50.5. A filter
         * of any class not tested here is left unchanged.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels(Math.round(range(percentage, 1.0f, 50.0f)));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * 0 maps to start and 100 maps to end. For example, 25 on the emboss range 0..4 gives 0 +
         * 4 * 25 / 100 = 1.0.
         */
        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100.0f;
        }
    }
}
