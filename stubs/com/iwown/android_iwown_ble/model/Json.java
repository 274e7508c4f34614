/*
 * Stand-in helper for the band SDK's models (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * writes the instance fields of a payload as JSON for Result.toJson().
 */
package com.iwown.android_iwown_ble.model;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class Json {
    private Json() {
    }

    static String of(Object model) {
        JSONObject json = new JSONObject();
        for (Class<?> k = model.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(model);
                    if (value instanceof int[]) {
                        org.json.JSONArray array = new org.json.JSONArray();
                        for (int v : (int[]) value) {
                            array.put(v);
                        }
                        value = array;
                    }
                    json.put(f.getName(), value == null ? JSONObject.NULL : value);
                } catch (Exception e) {
                    // a field that cannot be read is left out
                }
            }
        }
        return json.toString();
    }
}
