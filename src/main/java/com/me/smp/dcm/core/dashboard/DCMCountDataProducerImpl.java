/*
 * Supplies the numbers for dashboard count cards. For a given card name it fills a Properties
 * object with the customer id, the login id and, for the two file cards, a day filter. It then
 * asks DCMCardDataUtil for one or more counts and returns them in a JSONArray in a fixed order per
 * card. An unknown card name yields an empty array, and an exception yields whatever had been
 * added before it.
 */
package com.me.smp.dcm.core.dashboard;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.ems.framework.common.core.handler.CardCountDataProvider;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class DCMCountDataProducerImpl extends CardCountDataProvider {

    private static String sourceClass = DCMCountDataProducerImpl.class.getName();
    private static Logger logger = Logger.getLogger("DashboardLogger");

    @Override
    public JSONArray getCountDataArray(String cardName, Properties cardProps) {
        final String sourceMethod = "getCountDataArray";
        JSONArray countDataObj = new JSONArray();

        Properties countProperties = new Properties();
        JSONParser jsonParser = new JSONParser();
        Long techId = null;
        Long custId = null;
        try{

            // dashType and componentId are copied only when both are present; if either is missing
            // neither is passed on, and machine_policy then takes its non-group branch.
            if (cardProps.get("dashType") != null && cardProps.get("componentId") != null) {
                countProperties.put("dashType", cardProps.get("dashType"));
                countProperties.put("componentId",cardProps.get("componentId"));
            }

            // Both ids are read once before the switch, and every case puts them into
            // countProperties under custId and techId.
            DCMCardDataUtil dcmCardDataUtil = new DCMCardDataUtil();
            custId = CustomerInfoUtil.getInstance().getCustomerId();
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            Boolean isCardFilterApplied = (Boolean) cardProps.get("isCardFilterApplied");

            // Arrow cases do not fall through, so at most one branch runs; a card name matching
            // none leaves the array empty.
            switch (cardName) {
                case DCMDashboardConstants.CARD_NAME_FILE_FROM_MACHINE -> {
                    // The window defaults to 1 day. When the filter flag is set and filterValue
                    // exists, its text is parsed, so a filterValue of "7" gives filterDays 7.
                    // Non-numeric text throws NumberFormatException, which is caught below,
                    // leaving the array empty.
                    Long filterDays = 1l;
                    if(isCardFilterApplied && cardProps.get("filterValue") != null){
                        filterDays = Long.parseLong(cardProps.get("filterValue").toString());
                    }
                    countProperties.put("custId", custId);
                    countProperties.put("techId", techId);
                    countProperties.put("filterDays",filterDays);
                    countDataObj.add(dcmCardDataUtil.getFileCountFromMachine(countProperties));
                }
                case DCMDashboardConstants.CARD_NAME_FILE_TO_MACHINE -> {
                    // Same default and parsing as above; the value is stored under filterDays, not
                    // under the local variable's name.
                    Long noOfDays=1l;
                    if(isCardFilterApplied && cardProps.get("filterValue") != null){

                        noOfDays = Long.parseLong(cardProps.get("filterValue").toString());
                    }
                    countProperties.put("custId", custId);
                    countProperties.put("techId", techId);
                    countProperties.put("filterDays", noOfDays);
                    countDataObj.add(dcmCardDataUtil.getFileCountToMachine(countProperties));
                }
                case DCMDashboardConstants.CARD_NAME_MACHINE_POLICY_COUNT -> {
                    countProperties.put("custId", custId);
                    countProperties.put("techId", techId);
                    // A group_dashboard dashType, matched ignoring case, gives machines with and
                    // without policy. Any other or missing dashType gives totals for machines and
                    // for trusted devices. Either way the card gets two entries.
                    if(countProperties.get("dashType") != null && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")){
                        countDataObj.add(dcmCardDataUtil.getMachineCountWithPolicy(countProperties));
                        countDataObj.add(dcmCardDataUtil.getMachineCountWithoutPolicy(countProperties));
                    }else {
                        countDataObj.add(dcmCardDataUtil.getMachineCountTotalAndWithoutPolicy(countProperties));
                        countDataObj.add(dcmCardDataUtil.getTrustedDevicesCountTotalAndWithoutPolicy(countProperties));
                    }
                }
                case DCMDashboardConstants.CARD_NAME_DEVICE_STATUS_COUNT -> {
                    countProperties.put("custId", custId);
                    countProperties.put("techId", techId);
                    countDataObj.add(dcmCardDataUtil.getBlockedDeviceCount(countProperties));
                    countDataObj.add(dcmCardDataUtil.getAllowedDeviceCount(countProperties));
                }
                // Four entries, in this order: agent requests, then approved, declined and revoked
                // requests.
                case DCMDashboardConstants.CARD_NAME_TA_REQ_COUNT -> {
                    countProperties.put("custId", custId);
                    countProperties.put("techId", techId);
                    countDataObj.add(dcmCardDataUtil.getAgentTARequestCount(countProperties));
                    countDataObj.add(dcmCardDataUtil.getTAApprovedRequestCount(countProperties));
                    countDataObj.add(dcmCardDataUtil.getTADeclinedRequestCount(countProperties));
                    countDataObj.add(dcmCardDataUtil.getTARevokedRequestCount(countProperties));
                }
            }

        } catch (Exception ex) {
            // Entries added before the failure stay in the returned array, so a card can come back
            // partly filled.
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while fetching the card count data for the graph: " + cardName, ex);
        }

        return countDataObj;
    }
}
