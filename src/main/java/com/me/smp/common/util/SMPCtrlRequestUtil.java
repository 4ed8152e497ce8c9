package com.me.smp.common.util;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * Reads the caller's customer and user from a REST request.
 */
public final class SMPCtrlRequestUtil {

    private SMPCtrlRequestUtil() {
    }

    /**
     * The customer the request works on. The host keeps the customer of the request in its
     * customer context, which CustomerInfoUtil reads.
     */
    public static Long getCustomerIdFromReq(ContainerRequestContext requestContext) {
        return CustomerInfoUtil.getInstance().getCustomerId();
    }

    /** The signed-in user of the request. */
    public static DCUser getUser(ContainerRequestContext requestContext) {
        return (DCUser) requestContext.getSecurityContext().getUserPrincipal();
    }
}
