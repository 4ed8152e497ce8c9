/*
 * Deletes soft-deleted rows older than a cutoff from the Policy and WhitelistDetails tables
 * through the persistence layer's DeleteQuery API. Both methods compute the cutoff the same way
 * from the current time and a day count. They add a customer condition only for a positive
 * customer ID, and they report failure by logging and returning false rather than by throwing.
 */
package com.me.smp.dcm.core.handler.trash;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TrashCleanupHandler {

    Logger logger = Logger.getLogger("DCMLogger");

    /**
     *
     * @param days, Days for the files to cleanup from the date of checking
     * @param customerID, Unique customer Id of each customer
     * @return true on success, false if the cleanup failed
     */
    public boolean cleanupTrashedPolicy(long customerID, long days) {
        boolean status = true;
        try {
            final long currentTime = System.currentTimeMillis();
            // Zero or negative days means the 30-day default.
            if (days < 1) {
                days = 30;
            }
            // The trailing l keeps the multiplication in long arithmetic. For 30 days the cutoff
            // is now minus 30 × 86,400,000 = 2,592,000,000 ms.
            long beforeNDays = currentTime - (days * 24 * 60 * 60 * 1000l);
            DeleteQuery deleteQuery = new DeleteQueryImpl("Policy");
            // A row is removed only if it was modified strictly before the cutoff, is flagged
            // deleted, and is of the Device or TemporaryAccess type. Other policy types stay even
            // when trashed.
            Criteria criteria = new Criteria(Column.getColumn("Policy", "MODIFIED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("Policy", "IS_DELETED"), true, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), new String[]{"Device", "TemporaryAccess"}, QueryConstants.IN));
            if (customerID > 0) {
                // Policy rows are filtered by customer through PolicyToCustomerRel joined on
                // POLICY_ID. Because this is an inner join, policies with no relation row are not
                // matched in this branch.
                deleteQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while cleaning up DeviceAuditReport : ", ex);
            status = false;
        }
        return status;
    }

    /**
     * Uses the same cutoff, 30-day default and customer filter as cleanupTrashedPolicy.
     */
    public boolean cleanupTrashedWhiteList(long customerID, long days) {
        boolean status = true;
        try {
            final long currentTime = System.currentTimeMillis();
            if (days < 1) {
                days = 30;
            }
            long beforeNDays = currentTime - (days * 24 * 60 * 60 * 1000l);
            DeleteQuery deleteQuery = new DeleteQueryImpl("WhitelistDetails");
            Criteria criteria = new Criteria(Column.getColumn("WhitelistDetails", "MODIFIED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("WhitelistDetails", "IS_DELETED"), true, QueryConstants.EQUAL));
            if (customerID > 0) {
                // Whitelist rows hold CUSTOMER_ID directly, so no join is needed here.
                criteria = criteria.and(new Criteria(new Column("WhitelistDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while cleaning up DeviceAuditReport : ", ex);
            status = false;
        }
        return status;
    }
}
