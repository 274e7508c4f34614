// Stand-in for the org.aiven framework: HTTP method of an HttpRequest.
package org.aiven.framework.controller.net.http.client;

public enum HTTP_TYPE {
    GET, POST
}
