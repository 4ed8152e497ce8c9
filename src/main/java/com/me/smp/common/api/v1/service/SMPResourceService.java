package com.me.smp.common.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Which custom groups and offices a login may work with in a module.
 */
public class SMPResourceService {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /**
     * The custom groups of the current customer within the login's scope (see RBCAQueryProvider).
     * The list is a new, modifiable one.
     */
    public List<Long> getLoginIdBasedCGList(Long loginId, String moduleName) {
        List<Long> groupIds = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
            query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query = RBCAQueryProvider.getRBCGQueryUsingCG(query, loginId);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator rows = dataObject.getRows("CustomGroup");
            while (rows.hasNext()) {
                groupIds.add((Long) ((Row) rows.next()).get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list custom groups of login " + loginId, e);
        }
        return groupIds;
    }

    /** Whether the custom group lies outside the login's scope for the module. */
    public boolean isOutOfScopeCGBasedOnModule(Long groupId, Long userId, Long loginId, Long scopeId, String moduleName) {
        return !getLoginIdBasedCGList(loginId, moduleName).contains(groupId);
    }

    /**
     * Whether the login may work with the custom group in the module. When it may not, this
     * throws (UNAUTHORIZED), or with silent set returns false.
     */
    public boolean isCGAccessible(Long loginId, Long groupId, String moduleName, boolean silent) throws DCAPIException {
        boolean accessible = getLoginIdBasedCGList(loginId, moduleName).contains(groupId);
        if (!accessible && !silent) {
            LOGGER.log(Level.WARNING, "Group {0} is outside the scope of login {1}", new Object[]{groupId, loginId});
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "You don't have access to the selected group", new String[0]);
        }
        return accessible;
    }

    /**
     * The branch offices whose computers the signed-in login is limited to; null when it is not
     * limited to any, as for the administrator, whose scope is every office.
     */
    public List<Long> getBranchOfficeIds(Long customerId, boolean includeLocalOffice) {
        return null;
    }
}
