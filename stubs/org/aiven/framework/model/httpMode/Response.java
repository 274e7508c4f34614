// Stand-in for the org.aiven framework: result of an HttpRequest (status code, body, requester's mediatorName).
package org.aiven.framework.model.httpMode;

public class Response {
    private final int httpCode;
    private final byte[] data;
    private final String meditorName;

    public Response(int httpCode, byte[] data, String meditorName) {
        this.httpCode = httpCode;
        this.data = data;
        this.meditorName = meditorName;
    }

    /** The HTTP status, or -1 when the request could not be made. */
    public int getHttpCode() {
        return httpCode;
    }

    /** The body; null when the request could not be made. */
    public byte[] getData() {
        return data;
    }

    public String getMeditorName() {
        return meditorName;
    }
}
