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
 * Configured alert mails: rows of ConfiguredEmail (TYPE_ID, CUSTOMER_ID, EMAIL_IDS, MAIL_SUBJECT,
 * MAIL_TEMPLATE), one per mail type and customer. Type 1 is the agent's temporary access request.
 */
public class EmailConfigDataProvider {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** The ConfiguredEmail rows of the mail type and customer; empty when none is configured. */
    public DataObject getAgentRequestMailDO(int typeId, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ConfiguredEmail", "TYPE_ID"), typeId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ConfiguredEmail", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        return SyMUtil.getPersistence().get("ConfiguredEmail", criteria);
    }

    /** The comma separated recipients of the mail type and customer; "" when none are configured. */
    public String getAgentRequestMailIds(int typeId, Long customerId) {
        try {
            DataObject dataObject = getAgentRequestMailDO(typeId, customerId);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ConfiguredEmail");
                Object mailIds = row.get("EMAIL_IDS");
                return mailIds != null ? mailIds.toString().trim() : "";
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read configured mails of type " + typeId, e);
        }
        return "";
    }
}
