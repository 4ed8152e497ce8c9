/*
 * Reads and deletes named parameters stored as UESParams rows, matched on PARAM_NAME through the
 * shared name criteria. Failures are logged rather than thrown: a read gives null and a delete
 * does nothing.
 */
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Security's named parameters: rows of UESParams (PARAM_NAME, PARAM_VALUE).
 */
public final class UESParamUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    private UESParamUtil() {
    }

    /** The value stored under the name, or null when there is none. */
    public static String getUESParameter(String paramName) {
        // The table is read on every call and nothing is cached.
        return getUESParameterFromDB(paramName);
    }

    /** The value stored under the name, read from the table; null when there is none. */
    public static String getUESParameterFromDB(String paramName) {
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("UESParams", nameCriteria(paramName));
            if (dataObject != null && !dataObject.isEmpty()) {
                // When several rows match the name, only the first row's value is returned.
                Row row = dataObject.getFirstRow("UESParams");
                Object value = row != null ? row.get("PARAM_VALUE") : null;
                return value != null ? value.toString() : null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read UES parameter " + paramName, e);
        }
        return null;
    }

    public static void deleteUESParameter(String paramName) {
        try {
            // Removes every row that matches the name.
            DataAccess.delete("UESParams", nameCriteria(paramName));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot delete UES parameter " + paramName, e);
        }
    }

    private static Criteria nameCriteria(String paramName) {
        return new Criteria(Column.getColumn("UESParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false);
    }
}
