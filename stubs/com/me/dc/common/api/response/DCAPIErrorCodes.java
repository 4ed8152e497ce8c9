// Stand-in for the host server: the error codes REST answers carry in "error_code".
package com.me.dc.common.api.response;

public interface DCAPIErrorCodes {
    String INTERNAL_ERROR = "INTERNAL_ERROR";
    String INCORRECT_REQUEST_DATA = "INCORRECT_REQUEST_DATA";
    String INVALID_DATA = "INVALID_DATA";
    String UAC_UNAUTHORIZED = "UAC_UNAUTHORIZED";
    String UNAUTHORIZED_ACCESS = "UNAUTHORIZED_ACCESS";
    String RESOURCE_NOT_IN_SCOPE = "RESOURCE_NOT_IN_SCOPE";
    String CONFIG_INVALID_INPUT_DATA = "CONFIG_INVALID_INPUT_DATA";
}
