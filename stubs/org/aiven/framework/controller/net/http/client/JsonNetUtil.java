// Stand-in for the org.aiven framework: JSON helpers for request building.
package org.aiven.framework.controller.net.http.client;

public final class JsonNetUtil {

    private JsonNetUtil() {
    }

    /** True for plain JSON scalars (string, number, boolean, char); false for objects, arrays, NULL. */
    public static boolean isUnJsonType(Object obj) {
        return obj instanceof String || obj instanceof Number || obj instanceof Boolean
                || obj instanceof Character;
    }
}
