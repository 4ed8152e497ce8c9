// Stand-in for the host server: the host's checked exception (its error code is not kept: nothing reads it).
package com.me.devicemanagement.framework.server.exception;

public class SyMException extends Exception {

    public SyMException(int errorCode, String message, Throwable cause) {
        super(message, cause);
    }
}
