// Stand-in for the host server: customer parameters as rows of CustomerParams.
package com.me.devicemanagement.framework.server.csv;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerParamsHandler {

    private static final Logger LOGGER = Logger.getLogger(CustomerParamsHandler.class.getName());
    private static final CustomerParamsHandler INSTANCE = new CustomerParamsHandler();

    public static CustomerParamsHandler getInstance() {
        return INSTANCE;
    }

    public String getParameterValue(String name, Long customerId) {
        try {
            Object value = HostDB.value("SELECT PARAM_VALUE FROM CustomerParams WHERE PARAM_NAME = ? AND CUSTOMER_ID = ?", name, customerId);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read customer parameter " + name, e);
            return null;
        }
    }

    public void addOrUpdateParameter(String name, String value, Long customerId) throws Exception {
        if (HostDB.update("UPDATE CustomerParams SET PARAM_VALUE = ? WHERE PARAM_NAME = ? AND CUSTOMER_ID = ?", value, name, customerId) == 0) {
            HostDB.update("INSERT INTO CustomerParams (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)", customerId, name, value);
        }
    }
}
