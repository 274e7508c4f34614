// Stand-in for the org.aiven framework: failure of a command, handed to the requesting mediator.
package org.aiven.framework.model.controlMode.imp;

public class SoftException extends Exception {

    public SoftException(String message, Throwable cause) {
        super(message, cause);
    }
}
