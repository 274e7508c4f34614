package com.jallatra.heart.manager;

import android.content.Context;

/**
 * Receives the band service's 15-second tick (called on the service's timer thread while it
 * holds a wake lock). No component needs work on that tick yet, so it does nothing.
 */
public class ServiceRegistry {
    private static ServiceRegistry instance;

    private ServiceRegistry() {
    }

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    public void onTimerTick(Context context) {
    }

    /**
     * Called by a screen right after it sent changed sport targets to the band (TargetSetting). No
     * tick work follows from it yet, so it does nothing either.
     */
    public void register(Context context) {
    }
}
