// Stand-in for the host server: one customer (id from the settings), not MSP, the point product;
// the add-on switch is what setIsDCPAddonEnabledProperty stored last, at first the stored
// DCP_ADDON_ENABLED customer parameter.
package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerInfoUtil {

    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();
    private static volatile String dcpAddonEnabled;

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public Long getCustomerId() {
        return HostSettings.customerId();
    }

    public Long getDefaultCustomer() {
        return HostSettings.customerId();
    }

    public Long[] getCustomers() {
        return new Long[] {getCustomerId()};
    }

    public Long[] getCustomerIdsFromDB() {
        return getCustomers();
    }

    public List<Map> getCustomersForLoginUser(Long userId) {
        Map<String, Object> customer = new HashMap<>();
        customer.put("CUSTOMER_ID", getCustomerId());
        List<Map> customers = new ArrayList<>();
        customers.add(customer);
        return customers;
    }

    /** The CUSTOMER_ID of the resource's Resource row, or null when there is none. */
    public Long getCustomerIDForResID(Long resourceId) throws Exception {
        Object value = HostDB.value("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", resourceId);
        return value == null ? null : ((Number) value).longValue();
    }

    public boolean isMSP() {
        return false;
    }

    public static boolean isSAS() {
        return false;
    }

    public static boolean isDC() {
        return false;
    }

    public static boolean isDCPProduct() {
        return true;
    }

    public static boolean isDCPAddonEnabled() {
        String value = dcpAddonEnabled;
        if (value == null) {
            value = CustomerParamsHandler.getInstance().getParameterValue("DCP_ADDON_ENABLED", HostSettings.customerId());
        }
        return Boolean.parseBoolean(value);
    }

    public static void setIsDCPAddonEnabledProperty(String enabled) {
        dcpAddonEnabled = enabled;
    }
}
