// Stand-in for the host server: a list-view API call: its parsed request and its parameters.
package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import java.util.HashMap;

public class APIRequest {

    private final RequestMapper.Entity.Request request;
    private final HashMap parameterList;

    public APIRequest(RequestMapper.Entity.Request request, HashMap parameterList) {
        this.request = request;
        this.parameterList = parameterList == null ? new HashMap() : parameterList;
    }

    public RequestMapper.Entity.Request getRequest() {
        return request;
    }

    public HashMap getParameterList() {
        return parameterList;
    }
}
