// Stand-in for the host server: computer look-ups on Resource / ManagedComputer.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.dc.som.core.Computer;

public class SoMCoreUtil {

    private static final SoMCoreUtil INSTANCE = new SoMCoreUtil();

    public static SoMCoreUtil getInstance() {
        return INSTANCE;
    }

    /** The resource id of the managed computer with this name, domain and customer, or null. */
    public Long getManagedCompResourceId(Computer computer) throws Exception {
        Object id = HostJdbc.value("SELECT r.RESOURCE_ID FROM Resource r JOIN ManagedComputer m ON m.RESOURCE_ID = r.RESOURCE_ID"
                + " WHERE r.RESOURCE_TYPE = 1 AND UPPER(r.NAME) = UPPER(?) AND UPPER(r.DOMAIN_NETBIOS_NAME) = UPPER(?) AND r.CUSTOMER_ID = ?"
                + " ORDER BY r.RESOURCE_ID", computer.getComputerName(), computer.getDomainName(), computer.getCustomerId());
        return HostJdbc.toLong(id);
    }

    /** Computers in scope: the managed ones (status 61); the one administrator has every computer in scope. */
    public Criteria getScopeCriteria() {
        return new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
    }
}
