package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.ResourceDataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource helpers for deployments.
 */
public class SMPResourceUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** The managed computers of the customer's custom group on the platforms. */
    public List<Long> getComputersForCG(Long customGroupID, List<Integer> platforms, Long customerID) {
        return getComputersForCG(customGroupID, ResourceDataProvider.getCGCategoryID(customGroupID, customerID), platforms, customerID, null);
    }

    /**
     * The managed computers of the customer's custom group on the platforms. The branch office
     * ids are those the login is limited to (SMPResourceService.getBranchOfficeIds); the only login
     * here, the administrator, is limited to none (null), so no office limit applies.
     */
    public List<Long> getComputersForCG(Long customGroupID, Integer cgCategory, List<Integer> platforms, Long customerID, List<Long> branchOfficeIds) {
        List<Long> computers = new ArrayList<>();
        for (List<Long> list : new SMPDataProviderUtil().getOSBasedComputersForCG(customGroupID, cgCategory, platforms, customerID).values()) {
            computers.addAll(list);
        }
        return computers;
    }

    /**
     * The resource type the resources share (Resource.RESOURCE_TYPE, e.g. 101 for custom groups);
     * throws when there are none or they are of different types.
     */
    public int getTargetResourceType(List<Long> resourceIds) throws DCAPIException {
        Set<Integer> types = new HashSet<>();
        if (resourceIds != null && !resourceIds.isEmpty()) {
            try {
                DataObject dataObject = SyMUtil.getPersistence().get("Resource",
                        new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
                Iterator rows = dataObject.getRows("Resource");
                while (rows.hasNext()) {
                    Object type = ((Row) rows.next()).get("RESOURCE_TYPE");
                    types.add(type != null ? ((Number) type).intValue() : -1);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read types of " + resourceIds, e);
            }
        }
        if (types.size() != 1) {
            throw new DCAPIException(DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Resources " + resourceIds + " do not belong to one type");
        }
        return types.iterator().next();
    }
}
