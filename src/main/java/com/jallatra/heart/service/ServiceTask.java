/*
 * Abstract base for service tasks that passes the context to BaseTask.
 */
package com.jallatra.heart.service;

import android.content.Context;

import com.jallatra.heart.task.BaseTask;

public abstract class ServiceTask extends BaseTask {
    public ServiceTask(Context context) {
        super(context);
    }
}
