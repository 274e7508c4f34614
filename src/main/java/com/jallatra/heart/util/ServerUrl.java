package com.jallatra.heart.util;

/**
 * The one setting that points the server commands, uploads and downloads at a server: the system
 * property "heart.server" (e.g. "http://127.0.0.1:8080"). When it is set, a fixed address of the
 * code keeps its path and takes that scheme, host and port; when it is not, the address stays as is.
 */
public final class ServerUrl {

    public static final String PROPERTY = "heart.server";

    private ServerUrl() {
    }

    public static String of(String url) {
        String server = System.getProperty(PROPERTY, "").trim();
        if (server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
