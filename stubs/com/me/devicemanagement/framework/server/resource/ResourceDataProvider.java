// Stand-in for the host server: finds a Resource row by name, domain (any case), type and customer.
package com.me.devicemanagement.framework.server.resource;

import com.me.devicemanagement.framework.server.util.HostDB;

public final class ResourceDataProvider {

    private ResourceDataProvider() {
    }

    /** The RESOURCE_ID, or null when there is no such resource; the unique value is not stored here. */
    public static Long getResourceIdFromDB(String name, String domainName, int resourceType, Long customerId, String uniqueValue) throws Exception {
        Object id = HostDB.value("SELECT RESOURCE_ID FROM Resource WHERE UPPER(NAME) = UPPER(?) AND UPPER(DOMAIN_NETBIOS_NAME) = UPPER(?)"
                + " AND RESOURCE_TYPE = ? AND CUSTOMER_ID = ? ORDER BY RESOURCE_ID", name, domainName, resourceType, customerId);
        return id == null ? null : ((Number) id).longValue();
    }
}
