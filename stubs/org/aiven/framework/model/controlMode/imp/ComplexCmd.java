// Stand-in for the org.aiven framework: a command run by Facede, with worker-thread and HTTP helpers.
package org.aiven.framework.model.controlMode.imp;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ComplexCmd {
    private static final int TIMEOUT_MS = 15000;
    private static final ThreadLocal<INotification> REQUEST = new ThreadLocal<>();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ComplexCmd-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface OnRunInNewThread<T> {
        T run(Object param);
    }

    public abstract void excute(INotification notification);

    public abstract void handleCompleted(Object result);

    /** Called by Facede: runs excute on the caller's thread, routing a failure to the requester. */
    public final void excuteRequest(INotification notification) {
        INotification previous = REQUEST.get();
        REQUEST.set(notification);
        try {
            excute(notification);
        } catch (RuntimeException e) {
            Facede.getInstance().handleException(notification.getMediatorName(), e);
        } finally {
            REQUEST.set(previous);
        }
    }

    /** Runs task on a worker thread, then hands its result to handleCompleted on that thread. */
    protected <T> void doRunNewThread(final Object param, final OnRunInNewThread<T> task) {
        final INotification request = REQUEST.get();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCompleted(task.run(param));
                } catch (RuntimeException e) {
                    Facede.getInstance().handleException(
                            request == null ? null : request.getMediatorName(), e);
                }
            }
        });
    }

    /** Publishes a reply through Facede. */
    protected void addComplexResult(INotification result) {
        Facede.getInstance().sendNotification(result);
    }

    /**
     * Performs the request on the calling thread and hands the Response to the request's command.
     * A transport failure gives a Response with code -1 and no data.
     */
    protected void sendHttpRequest(HttpRequest request) {
        INotification notification = request.getNotification();
        String mediatorName = notification == null ? null : notification.getMediatorName();
        Response response;
        try {
            response = perform(request, mediatorName);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(-1, null, mediatorName);
        }
        ComplexCmd cmd = request.getCmd() == null ? this : request.getCmd();
        try {
            cmd.handleCompleted(response);
        } catch (RuntimeException e) {
            Facede.getInstance().handleException(mediatorName, e);
        }
    }

    private static Response perform(HttpRequest request, String mediatorName) throws Exception {
        String query = encode(request.getmParam());
        boolean post = request.getType() == HTTP_TYPE.POST;
        String url = request.getUrl();
        if (!post && !query.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, readAll(in), mediatorName);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
