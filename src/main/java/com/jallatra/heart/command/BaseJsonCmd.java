/*
 * Base for commands that send HTTP requests built from JSON. excute starts a plain new thread that
 * calls the subclass's runRequest, so building and sending the request happen off the caller's
 * thread and excute returns at once. parseJsonToMap flattens one JSON object into string pairs
 * that can serve as request parameters.
 */
package com.jallatra.heart.command;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aiven.framework.controller.net.http.client.JsonNetUtil;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON请求命令
 *
 */
public abstract class BaseJsonCmd extends ComplexCmd {
    /**
     * These are exact runtime classes: the getClass().equals checks below match only these
     * classes, not their subclasses.
     */
    protected static final Class<?> jsonObjectClass = new JSONObject()
            .getClass();
    protected static final Class<?> jsonArrayClass = new JSONArray().getClass();

    /**
     * 把json数据转换成map
     */
    protected Map<String, String> parseJsonToMap(JSONObject json) {
        // Each top-level key becomes one entry. Plain values are read with getString, nested
        // objects and arrays are stored as their JSON text, and anything else is dropped. A null
        // json, or a failure partway through the loop, is caught, and the method returns the
        // entries gathered so far, which may be none.
        Map<String, String> map = new HashMap<>();
        try {
            Iterator<?> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Object obj = json.get(key);
                String value;
                if (JsonNetUtil.isUnJsonType(obj)) {
                    value = json.getString(key);
                } else {
                    if (obj.getClass().equals(BaseJsonCmd.jsonObjectClass)) {
                        value = obj.toString();
                    } else if (obj.getClass().equals(BaseJsonCmd.jsonArrayClass)) {
                        value = obj.toString();
                    } else {
                        continue;
                    }
                }
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 在子线程中运行
     */
    public abstract void runRequest(INotification notification);

    @Override
    public void excute(final INotification notification) {
        Thread thread = new Thread() {
            public void run() {
                runRequest(notification);
            }
        };
        thread.start();
    }
}
