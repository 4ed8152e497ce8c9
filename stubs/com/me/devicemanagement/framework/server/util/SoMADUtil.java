// Stand-in for the host server: the managed domains, Resource rows that have a ManagedDomain row.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SoMADUtil {

    private static final SoMADUtil INSTANCE = new SoMADUtil();

    public static SoMADUtil getInstance() {
        return INSTANCE;
    }

    /** One Properties per managed domain matching the criteria (on Resource): RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME. */
    public List<Properties> getAllManagedDomains(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(query);
        List<Properties> domains = new ArrayList<>();
        Iterator rows = dataObject.getRows("Resource");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Properties domain = new Properties();
            for (String column : new String[] {"RESOURCE_ID", "NAME", "DOMAIN_NETBIOS_NAME"}) {
                if (row.get(column) != null) {
                    domain.put(column, row.get(column));
                }
            }
            domains.add(domain);
        }
        return domains;
    }

    /** The resource id of the customer's managed domain of that name (any case); null when none. */
    public Long getResourceIDForDomain(String domainName, Long customerId) throws Exception {
        Object id = HostDB.value("SELECT r.RESOURCE_ID FROM Resource r JOIN ManagedDomain m ON m.RESOURCE_ID = r.RESOURCE_ID"
                + " WHERE UPPER(r.NAME) = UPPER(?) AND r.CUSTOMER_ID = ? ORDER BY r.RESOURCE_ID", domainName, customerId);
        return id == null ? null : ((Number) id).longValue();
    }

    /** Whether the customer's computers must send their unique id: customer parameter UNIQUE_ID_STATUS. */
    public boolean getUniqueIDStatus(Long customerId) {
        return Boolean.parseBoolean(CustomerParamsHandler.getInstance().getParameterValue("UNIQUE_ID_STATUS", customerId));
    }
}
