package com.jallatra.heart.model;

import com.jallatra.heart.util.SportNewType;

/**
 * A sport type of today's plan and whether its goal has been reached.
 */
public class SportTypeStateModel {
    private SportNewType mSportNewType;
    private boolean isCompleate;

    public SportTypeStateModel(SportNewType type, boolean isCompleate) {
        this.mSportNewType = type;
        this.isCompleate = isCompleate;
    }

    public SportNewType getmSportNewType() {
        return mSportNewType;
    }

    public boolean isCompleate() {
        return isCompleate;
    }

    public void setIsCompleate(boolean isCompleate) {
        this.isCompleate = isCompleate;
    }
}
