// Stand-in for the host server: REST error carrying a status, an error code and a message; Jersey answers
// with that status and the JSON body {"error_code": ..., "error_description": ...}.
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class DCAPIException extends WebApplicationException {

    private final Response.Status status;
    private final String errorCode;
    private final String errorDescription;

    public DCAPIException(Response.Status status, String errorCode, String message, String... args) {
        this(status, errorCode, I18N.getMsg(message, (Object[]) args), (Throwable) null);
    }

    /** Without a status: 500 for an internal error, 400 for any other code. */
    public DCAPIException(String errorCode, String message, String... args) {
        this(DCAPIErrorCodes.INTERNAL_ERROR.equals(errorCode) ? Response.Status.INTERNAL_SERVER_ERROR : Response.Status.BAD_REQUEST,
                errorCode, message, args);
    }

    /** The same answer as the given exception. */
    public DCAPIException(DCAPIException cause) {
        this(cause.status, cause.errorCode, cause.errorDescription, cause);
    }

    private DCAPIException(Response.Status status, String errorCode, String description, Throwable cause) {
        super(description, cause, Response.status(status)
                .entity(new JSONObject().put("error_code", errorCode).put("error_description", description).toString())
                .type(MediaType.APPLICATION_JSON).build());
        this.status = status;
        this.errorCode = errorCode;
        this.errorDescription = description;
    }
}
