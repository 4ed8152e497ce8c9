package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Look-ups of resources (Resource, CustomGroup, ManagedComputer rows). Resource types: 1 computer,
 * 2 user, 101 group.
 */
public class ResourceDataProvider {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** The id of the resource with this name (of any customer); -1 when there is none. */
    public static Long getResourceID(String name) {
        Long id = idOf(new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false));
        return id != null ? id : -1L;
    }

    /** The id of the customer's resource with this name; -1 when there is none. */
    public static Long getResourceID(String name, Long customerId) {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        Long id = idOf(criteria);
        return id != null ? id : -1L;
    }

    /** The id of the user resource (type 2) with this name; null when there is none. */
    public static Long getUserResourceID(String userName) {
        return idOf(new Criteria(Column.getColumn("Resource", "NAME"), userName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL)));
    }

    /** The id of the computer resource (type 1) with this name; -1 when there is none. */
    public static Long getComputerResourceID(String computerName) {
        Long id = idOf(new Criteria(Column.getColumn("Resource", "NAME"), computerName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL)));
        return id != null ? id : -1L;
    }

    /** The name of the resource (a group, user or computer); null when there is none. */
    public static String getGroupName(Long resourceId) {
        Object name = value("Resource", "NAME", resourceId);
        return name != null ? name.toString() : null;
    }

    /** The customer of the resource; -1 when there is none. */
    public static Long getCustomerIdForResource(Long resourceId) {
        Object customerId = value("Resource", "CUSTOMER_ID", resourceId);
        return customerId != null ? ((Number) customerId).longValue() : -1L;
    }

    /** The custom group's type (1 computer group, 2 user group); -1 when it is no custom group. */
    public static Integer getGroupType(Long groupId) {
        Object type = value("CustomGroup", "GROUP_TYPE", groupId);
        return type != null ? ((Number) type).intValue() : -1;
    }

    /** The category of the customer's custom group; null when it is no custom group of the customer. */
    public static Integer getCGCategoryID(Long groupId, Long customerId) {
        Long owner = getCustomerIdForResource(groupId);
        if (customerId != null && !customerId.equals(owner)) {
            return null;
        }
        Object category = value("CustomGroup", "GROUP_CATEGORY", groupId);
        return category != null ? ((Number) category).intValue() : null;
    }

    /** The computer's friendly name; "" when it has none. */
    public static String getResourceFriendlyName(Long resourceId) {
        Object name = value("ManagedComputer", "FRIENDLY_NAME", resourceId);
        return name != null ? name.toString() : "";
    }

    private static Long idOf(Criteria criteria) {
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("Resource", criteria);
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot look up resource " + criteria, e);
        }
        return null;
    }

    private static Object value(String table, String column, Long resourceId) {
        if (resourceId == null) {
            return null;
        }
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow(table);
                return row.get(column);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read " + table + "." + column + " of " + resourceId, e);
        }
        return null;
    }
}
