// Stand-in for the host server: adds a Resource row (computer type 1, user type 2, ...) when none has this
// name, domain, type and customer; returns the row.
package com.adventnet.sym.server.resource;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;

import java.util.logging.Logger;

public class SoMResourceDataPopulator {

    private static final Logger LOGGER = Logger.getLogger(SoMResourceDataPopulator.class.getName());

    public static synchronized Row addOrUpdateResourceRow(String name, String domainName, int resourceType, Long customerId, String uniqueValue) throws Exception {
        Long resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resourceType, customerId, uniqueValue);
        if (resourceId == null) {
            resourceId = HostJdbc.insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, DB_ADDED_TIME) VALUES (?, ?, ?, ?, ?)",
                    "RESOURCE_ID", name, domainName, resourceType, customerId, System.currentTimeMillis());
            LOGGER.info("Added resource " + resourceId + " " + domainName + "\\" + name + " type " + resourceType);
        }
        Row row = new Row("Resource");
        row.set("RESOURCE_ID", resourceId);
        row.set("NAME", name);
        row.set("DOMAIN_NETBIOS_NAME", domainName);
        row.set("RESOURCE_TYPE", resourceType);
        row.set("CUSTOMER_ID", customerId);
        return row;
    }
}
