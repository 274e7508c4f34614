package com.jallatra.heart.model;

import com.jallatra.heart.util.camera.GPUImageFilterTools.FilterType;

/**
 * One entry of the camera screen's filter strip: name, preview picture, filter, whether its
 * strength can be set, and whether it is the one chosen.
 */
public class CameraFilterItem {
    private String filterName;
    private int imageRes;
    private FilterType filterType;
    private boolean adjustable;
    private boolean selected;

    public CameraFilterItem(String filterName, int imageRes, FilterType filterType, boolean adjustable) {
        this.filterName = filterName;
        this.imageRes = imageRes;
        this.filterType = filterType;
        this.adjustable = adjustable;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getImageRes() {
        return imageRes;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
