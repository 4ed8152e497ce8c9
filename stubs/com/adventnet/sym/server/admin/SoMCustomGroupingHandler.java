// Stand-in for the host server: custom group look-ups on CustomGroup / CustomGroupMemberRel / Resource.
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.util.HostJdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoMCustomGroupingHandler {

    /** The host's built-in group of all managed computers, found by this name. */
    public static final String ALL_MANAGED_GROUP_NAME = "All Managed Computers";

    public static List<Long> getGroupMemberIdList(Long groupId) throws Exception {
        List<Long> members = new ArrayList<>();
        for (Map<String, Object> row : HostJdbc.query("SELECT MEMBER_RESOURCE_ID FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ? ORDER BY MEMBER_RESOURCE_ID", groupId)) {
            members.add(HostJdbc.toLong(row.get("MEMBER_RESOURCE_ID")));
        }
        return members;
    }

    /** The resource id of the customer's "All Managed Computers" group of the given group type, or null. */
    public static Long getAllManagedGroupResourceId(Long customerId, int groupType) throws Exception {
        Object id = HostJdbc.value("SELECT r.RESOURCE_ID FROM Resource r JOIN CustomGroup g ON g.RESOURCE_ID = r.RESOURCE_ID"
                + " WHERE r.NAME = ? AND r.CUSTOMER_ID = ? AND g.GROUP_TYPE = ? ORDER BY r.RESOURCE_ID", ALL_MANAGED_GROUP_NAME, customerId, groupType);
        return HostJdbc.toLong(id);
    }
}
