// Stand-in for the org.aiven framework: an HTTP request a ComplexCmd sends (url, method, form parameters).
package org.aiven.framework.model.httpMode;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;

import java.util.Map;

public class HttpRequest {
    private final String url;
    private final ComplexCmd cmd;
    private final INotification notification;
    private HTTP_TYPE type = HTTP_TYPE.GET;
    private Map<String, String> mParam;

    public HttpRequest(String url, ComplexCmd cmd, INotification notification) {
        this.url = url;
        this.cmd = cmd;
        this.notification = notification;
    }

    public String getUrl() {
        return url;
    }

    public ComplexCmd getCmd() {
        return cmd;
    }

    public INotification getNotification() {
        return notification;
    }

    public HTTP_TYPE getType() {
        return type;
    }

    public void setType(HTTP_TYPE type) {
        this.type = type;
    }

    public Map<String, String> getmParam() {
        return mParam;
    }

    public void setmParam(Map<String, String> mParam) {
        this.mParam = mParam;
    }
}
