/*
 * Builds the option lists that the DCM list-view filters offer, one LiteFilter per requested
 * filter name. fetchValuesForFilter switches on the name, calls a private builder and wraps the
 * returned LiteFilterValue key/label pairs with a localized title. Most builders return fixed
 * numeric codes with I18N labels. Others read from data providers (supported devices, file type
 * operations, file shadow status). Two of them use per-device-type counts so that only statuses
 * with devices appear, and the domain builder runs a grouped query scoped by the user's roles and,
 * in MSP mode, by customer mapping. Any exception from a builder is logged, and the caller gets a
 * LiteFilter holding only the name.
 */
package com.me.smp.dcm.view.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.common.api.v1.model.LiteFilterValue;
import com.me.ems.framework.common.api.v1.service.LiteFilterFetchValue;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileShadowConfigDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ReportDataProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONObject;

/**
 * Holds no per-instance state, so one instance can serve any number of filter requests; only the
 * static logger and class name are shared.
 */
public class DCMLiteFilterFetchValue implements LiteFilterFetchValue {

    /**
     * Used only as the prefix of the SEVERE log message in fetchValuesForFilter.
     */
    private static String sourceClass = DCMLiteFilterFetchValue.class.getName();
    /**
     * Logs to the shared "DCMLogger" logger rather than to one named after this class.
     */
    private static Logger logger = Logger.getLogger("DCMLogger");

    /**
     * Returns a populated LiteFilter for a known filter name, or a name-only LiteFilter when the
     * name is unknown or any step throws. paramMap is read only for the two count-based filters,
     * and dcUser only for the domain filter.
     */
    @Override
    public LiteFilter fetchValuesForFilter(final String filterName, final User dcUser, final MultivaluedMap paramMap) {
        final String sourceMethod = "fetchValuesForFilter";
        // The value logged under the DeviceType label here is the filter name.
        logger.log(Level.INFO, "DeviceType:{0}",filterName);
        try {
        // A null filterName makes the String switch throw NullPointerException; it is caught below
        // and yields the name-only result.
        switch (filterName) {
            case "dcmPolicyStatus":
                final List<LiteFilterValue> policyStatusFilterList = this.fetchPolicyStatusFilter();
                // The filter name is passed twice, followed by the localized title and the option
                // list; the other cases follow the same pattern.
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), policyStatusFilterList);
            case "tdStatus":
                final List<LiteFilterValue> tdStatusFilterList = this.fetchTDStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dcm.view.deviceListStatus"), tdStatusFilterList);
            case "taStatus":
                final List<LiteFilterValue> taStatusFilterList = this.fetchTAStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), taStatusFilterList);
            case "manage":
                final List<LiteFilterValue> manageStatusFilterList = this.fetchManageStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.ALL"), manageStatusFilterList);
            case "blockStatus":
                // Shares its option list with the "status" case below; only the title key differs.
                final List<LiteFilterValue> blockStatusFilterList = this.fetchDeviceBlockFilter();
                 return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dcm.LAST_ACTION"), blockStatusFilterList);
            case "blockCountStatus":
                // Only the first "dt" query value is used, e.g. dt=3 gives device type 3. A
                // missing parameter gives null and an empty option list; a non-numeric value or an
                // empty list throws, and that ends in the name-only result.
                final List dtList = (List)paramMap.get( "dt" );
                Long deviceTypeID = dtList == null ? null : Long.valueOf((String)dtList.get(0));
			    logger.log(Level.INFO, "DeviceType:{0}",deviceTypeID);
                // The options depend on live device counts for that type, so the list can be empty
                // even when the type is valid.
                final List<LiteFilterValue> blockStatusCountFilterList = this.fetchDeviceBlockFilterWithCount(deviceTypeID);
                 return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dashboard.card.totalDevice"), blockStatusCountFilterList);
			case "deviceType":
			 	final List<LiteFilterValue> deviceTypeFilterList = this.fetchDeviceTypeFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.DEVICE_TYPE"), deviceTypeFilterList);
			case "period":
                final List<LiteFilterValue> periodFilterList = this.fetchPeriodFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("smp.common.PERIOD"), periodFilterList);
            case "domain":
                final List<LiteFilterValue> domainNameFilterList = this.fetchUserMappedDomainValuesForDCM(dcUser);
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.DOMAIN"), domainNameFilterList);

            case "status":
                // Reuses the allowed/blocked list, so keys 0 and 1 mean Allowed and Blocked here
                // as well.
                final List<LiteFilterValue> actionStatusFilterList = this.fetchDeviceBlockFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.ACTION"), actionStatusFilterList);			 
            case "eventtype":
                final List<LiteFilterValue> eventTypeFilterList = this.fetchEventTypeFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("smp.common.EVENT_TYPE"), eventTypeFilterList);
			case "deviceExemptStatus":
                final List<LiteFilterValue> tpmAvailableFilterList = this.fetchexemptionStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), tpmAvailableFilterList);
			case "tdPolicyStatus":
                final List<LiteFilterValue> tdPolicyStatusFilterList = this.fetchTDPolicyStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dcm.view.policyStatus"), tdPolicyStatusFilterList);
            case "fsStatus":
                final List<LiteFilterValue> fsStatusFilterList = this.fetchFileShadowStatusFilter();
                return new LiteFilter(filterName,filterName,I18N.getMsg("dc.common.STATUS"),fsStatusFilterList);

            case "platform":
                final List<LiteFilterValue> platformList = this.fetchPlatformTypesFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.som.allSoMComputers.os_platform"), platformList);
            case "policyAppliedStatus":
                // The name differs from fetchPolicyStatusFilter by case only; this one returns
                // applied-status codes, not publish-status codes.
                final List<LiteFilterValue> policyAppliedStatusFilterList = this.fetchpolicyStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), policyAppliedStatusFilterList);
            case "systemPolicyStatus":
                final List<LiteFilterValue> systemPolicyStatusFilterList = this.fetchSystemPolicyStatusFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), systemPolicyStatusFilterList);
            case "currentPeriod" :
                // Reuses the period list with a different title, so period keys 0 to 9 apply to
                // this filter too.
                final List<LiteFilterValue> currentPeriodFilterList = this.fetchPeriodFilter();
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.CREATED_TIME"), currentPeriodFilterList);
            case "deviceTypeCountStatus":
                // Parsed the same way as "dt" in the blockCountStatus case, with the same null and
                // failure outcomes.
                final List devcietypeList = (List)paramMap.get( "dt" );
                Long deviceTypeID1 = devcietypeList == null ? null : Long.valueOf((String)devcietypeList.get(0));
                logger.log(Level.INFO, "DeviceType:{0}",deviceTypeID1);
                // Builds the option list from this device type's counts, using key numbers that
                // differ from the blockStatus filters (see fetchdeviceTypeStatusFilter).
                final List<LiteFilterValue> deviceTypeStatusFilterList = this.fetchdeviceTypeStatusFilter(deviceTypeID1);
                return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), deviceTypeStatusFilterList);
		}
        }catch (Exception e) {
			// Logs the failure and falls through, so the caller gets an empty filter rather than
			// an error.
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + " Exception while fetching values for Filter: "+filterName, e);
		}
        // Reached for any unmatched name and after any caught exception.
        return new LiteFilter(filterName);
    }
    
    /**
     * Method to fetch the OS platform filter list
     *
     * @return - List of the OS platform Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchPlatformTypesFilter() throws Exception {
        // Key 1 is Windows and key 2 is Mac.
        List<LiteFilterValue> platformList = new ArrayList<>();
        platformList.add(new LiteFilterValue(1, I18N.getMsg("dc.common.WINDOWS")));
        platformList.add(new LiteFilterValue(2, I18N.getMsg("dc.common.MAC")));
        return platformList;
    }
    /**
     * Method to fetch the policy status filter list
     *
     * @return - List of the policy status Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchPolicyStatusFilter() throws Exception {
        // Codes 3 and 4 are not offered by this list; 0, 1, 2 and 5 are draft, yet to publish,
        // published and declined.
        List<LiteFilterValue> policyStatusList = new ArrayList<>();
        policyStatusList.add(new LiteFilterValue(0, I18N.getMsg("smp.status.draft")));
        policyStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.status.ytpublish")));
        policyStatusList.add(new LiteFilterValue(2, I18N.getMsg("smp.status.publish")));
        policyStatusList.add(new LiteFilterValue(5, I18N.getMsg("dc.common.DECLINED")));
        return policyStatusList;
    }

    /**
     * Method to fetch the TA status filter list
     *
     * @return - List of the TA status Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchTAStatusFilter() throws Exception {
        // The list keeps insertion order (0, 4, 2, 5, 6, 7), not key order, so the options appear
        // in that sequence.
        List<LiteFilterValue> taStatusList = new ArrayList<>();
        taStatusList.add(new LiteFilterValue(0, I18N.getMsg("smp.status.draft")));
        taStatusList.add(new LiteFilterValue(4, I18N.getMsg("smp.status.agentrequest")));
        taStatusList.add(new LiteFilterValue(2, I18N.getMsg("smp.status.publish")));
        taStatusList.add(new LiteFilterValue(5, I18N.getMsg("dc.common.DECLINED")));
        taStatusList.add(new LiteFilterValue(6, I18N.getMsg("smp.status.approved")));
        taStatusList.add(new LiteFilterValue(7, I18N.getMsg("smp.status.revoked")));
        return taStatusList;
    }

    /**
     * Method to fetch the Target Device status filter list
     *
     * @return - List of the Target Device Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchTDStatusFilter() throws Exception {
        // In this list draft is 2 and published is 1, the reverse of fetchPolicyStatusFilter,
        // where published is 2.
        List<LiteFilterValue> tdStatusList = new ArrayList<>();
        tdStatusList.add(new LiteFilterValue(2, I18N.getMsg("smp.status.draft")));
        tdStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.status.publish")));
        return tdStatusList;
    }

    private List<LiteFilterValue> fetchManageStatusFilter() throws Exception {
        // Key 1 selects systems with a policy and key 2 systems without one.
        List<LiteFilterValue> tdStatusList = new ArrayList<>();
        tdStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.common.SYSTEM_WITH_POLICY")));
        tdStatusList.add(new LiteFilterValue(2, I18N.getMsg("smp.common.SYSTEM_WITHOUT_POLICY")));
        return tdStatusList;
    }

    private List<LiteFilterValue> fetchDeviceBlockFilter() throws Exception {
        // Here 0 is Allowed and 1 is Blocked; fetchdeviceTypeStatusFilter uses the opposite
        // numbering.
        List<LiteFilterValue> blockStatusList = new ArrayList<>();
        blockStatusList.add(new LiteFilterValue(0, I18N.getMsg("dc.common.ALLOWED")));
        blockStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.dcm.blocked")));
        return blockStatusList;
    }

    /**
     * Method to fetch the device type filter list
     *
     * @return - List of the device type Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchDeviceTypeFilter() throws Exception {
        List<LiteFilterValue> deviceTypeList = new ArrayList<>();
    	// Each bean must carry a non-null "deviceName"; otherwise toString throws and the whole
    	// filter comes back name-only. The "deviceID" object is used as the key unchanged.
    	List<HashMap<String,Object>> supportedDeviceBeans = new DCMDataProvider().getSupportedDevices(false);
    	for(HashMap<String,Object> supportedDeviceBean : supportedDeviceBeans) {
    		deviceTypeList.add(new LiteFilterValue(supportedDeviceBean.get("deviceID"), supportedDeviceBean.get("deviceName").toString()));
    	}        
        return deviceTypeList;        
    }

    /**
     * Method to fetch the event type filter list
     *
     * @return - List of the event type Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchEventTypeFilter() throws Exception {
        List<LiteFilterValue> eventTypeList = new ArrayList<>();
        // Options follow HashMap iteration order, which is not sorted.
        HashMap<Long,String> fileTypeOperations = new DCMDataProvider().getFileTypeOperations();
        for(Long key : fileTypeOperations.keySet()) {
            // Long keys become strings, and each map value is treated as an I18N key and resolved
            // to its label.
            eventTypeList.add(new LiteFilterValue<String,String>(key.toString(), I18N.getMsg(fileTypeOperations.get(key))));
        }
        return eventTypeList;        
    }

    /**
     * Method to fetch file shadowing status filter list
     *
     * @return - List of the file shadowing status Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchFileShadowStatusFilter() throws Exception {
        List<LiteFilterValue> fsStatusList = new ArrayList<>();
        // In this map the key is used as the label and the value as the filter key. The label is
        // not passed through I18N.
        HashMap<String,String> fileShadowStatusMap = new FileShadowConfigDataProvider().getFileShadowStatusMap();
        for(String key : fileShadowStatusMap.keySet()) {
            // Like the event type list, the order follows HashMap iteration.
            fsStatusList.add(new LiteFilterValue<String, String>(fileShadowStatusMap.get(key), key));
        }
        return fsStatusList;
    }

    /**
     * Returns an empty list when no device type is given. Otherwise it adds Allowed (0) and
     * Blocked (1) only when their counts are positive; e.g. allowedCount 5 and blockedCount 0 give
     * just Allowed.
     */
    private List<LiteFilterValue> fetchDeviceBlockFilterWithCount(Long deviceTypeId) throws Exception {
        List<LiteFilterValue> deviceStatusList = new ArrayList<>();
        if(deviceTypeId != null) {
            ReportDataProvider reportDataProvider = new ReportDataProvider();
            final SelectQuery selectQuery = reportDataProvider.getSelectQueryForUniqueDeviceStatus(deviceTypeId);
            // Renders the count query to SQL only so it can be logged at FINE level.
            logger.log(Level.FINE,"Count Query:{0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
            JSONObject filterCountObject = reportDataProvider.getUniqueDeviceStatusCount(selectQuery);
            // org.json's get throws when the key is absent, so both count keys must be present;
            // each value must also be an Integer for the cast. Either failure propagates and
            // empties the whole filter.
            if(filterCountObject.get("allowedCount")!=null && (int)filterCountObject.get("allowedCount") > 0){
                deviceStatusList.add(new LiteFilterValue(0, I18N.getMsg("dc.common.ALLOWED")));
            }
            if(filterCountObject.get("blockedCount")!=null && (int)filterCountObject.get("blockedCount") > 0){
                deviceStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.dcm.blocked")));
            }
        }
        
        return deviceStatusList;
    }

    /**
     * Method to fetch the period filter list
     *
     * @return - List of the Period Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchPeriodFilter() throws Exception {
        // Keys 0 to 9 run from this week through last year in the order shown.
        List<LiteFilterValue> periodList = new ArrayList<>();
        periodList.add(new LiteFilterValue(0, I18N.getMsg("desktopcentral.common.ThisWeek")));
        periodList.add(new LiteFilterValue(1, I18N.getMsg("desktopcentral.common.ThisMonth")));
        periodList.add(new LiteFilterValue(2, I18N.getMsg("desktopcentral.common.ThisYear")));
        periodList.add(new LiteFilterValue(3, I18N.getMsg("desktopcentral.common.LastWeek")));
        periodList.add(new LiteFilterValue(4, I18N.getMsg("desktopcentral.common.LastMonth")));
        periodList.add(new LiteFilterValue(5, I18N.getMsg("desktopcentral.common.Last2Month")));
        periodList.add(new LiteFilterValue(6, I18N.getMsg("desktopcentral.common.Last3Month")));
        periodList.add(new LiteFilterValue(7, I18N.getMsg("desktopcentral.common.Last6Month")));
        periodList.add(new LiteFilterValue(8, I18N.getMsg("desktopcentral.common.Last9Month")));
        periodList.add(new LiteFilterValue(9, I18N.getMsg("desktopcentral.common.LastYear")));
        return periodList;
    }

    private List<LiteFilterValue> fetchexemptionStatusFilter() throws Exception {
        // Keys 0 to 3 are yet to apply, yet to execute, active and expired.
        List<LiteFilterValue> exemptionStatusList = new ArrayList<>();
        exemptionStatusList.add(new LiteFilterValue(0, I18N.getMsg("smp.dcm.yet_to_apply")));
        exemptionStatusList.add(new LiteFilterValue(1, I18N.getMsg("smp.common.yet_to_exec")));
        exemptionStatusList.add(new LiteFilterValue(2, I18N.getMsg("dc.common.Active")));
        exemptionStatusList.add(new LiteFilterValue(3, I18N.getMsg("dc.common.EXPIRED")));
        return exemptionStatusList;
    }

    /**
     * Same idea as fetchDeviceBlockFilterWithCount, but each key is checked with has() first, so
     * missing counts are skipped instead of throwing. A null count object gives an empty list.
     */
    private List<LiteFilterValue> fetchdeviceTypeStatusFilter(Long deviceType) throws Exception {
        List<LiteFilterValue> deviceStatusList = new ArrayList<>();
        JSONObject filterCountObject = null;
        if(deviceType != null) {
            ReportDataProvider reportDataProvider = new ReportDataProvider();
            final SelectQuery selectQuery = reportDataProvider.getSelectQueryForSystemDeviceStatus(deviceType);
            filterCountObject = reportDataProvider.getSystemDeviceStatusCount(selectQuery);
            if(filterCountObject != null) {
                // Key numbers here are 0 Blocked, 1 Allowed, 2 Read only and 4 No change; key 3 is
                // never offered. For example, blockedCount 2 and readOnlyCount 1 give [0 Blocked,
                // 2 Read only].
                if(filterCountObject.has("blockedCount") && filterCountObject.get("blockedCount")!=null && (int)filterCountObject.get("blockedCount") > 0){
                    deviceStatusList.add(new LiteFilterValue(0, I18N.getMsg("smp.dcm.blocked")));
                }
                if(filterCountObject.has("allowedCount") && filterCountObject.get("allowedCount")!=null && (int)filterCountObject.get("allowedCount") > 0){
                    deviceStatusList.add(new LiteFilterValue(1, I18N.getMsg("dc.common.ALLOWED")));
                }
                if(filterCountObject.has("readOnlyCount") && filterCountObject.get("readOnlyCount")!=null && (int)filterCountObject.get("readOnlyCount") > 0){
                    deviceStatusList.add(new LiteFilterValue(2, I18N.getMsg("smp.dcm.READ_ONLY")));
                }
                if(filterCountObject.has("ncDeviceCount") && filterCountObject.get("ncDeviceCount")!=null && (int)filterCountObject.get("ncDeviceCount") > 0){
                    deviceStatusList.add(new LiteFilterValue(4, I18N.getMsg("smp.dcm.NO_CHANGE")));
                }
		    }
        }
        return deviceStatusList;
    }

    /**
     * Method to fetch the policy applied status filter list
     *
     * @return - List of the policy applied status Filter value
     * @throws Exception
     */
    private List<LiteFilterValue> fetchpolicyStatusFilter() throws Exception {
        // Offers all four applied states, including 1 for in progress.
        List<LiteFilterValue> policyAppliedStatusFilterList = new ArrayList<>();
        policyAppliedStatusFilterList.add(new LiteFilterValue(0, I18N.getMsg("smp.dcm.yet_to_apply")));
        policyAppliedStatusFilterList.add(new LiteFilterValue(1, I18N.getMsg("dc.common.status.in_progress")));
        policyAppliedStatusFilterList.add(new LiteFilterValue(2, I18N.getMsg("smp.dcm.applied_success")));
        policyAppliedStatusFilterList.add(new LiteFilterValue(3, I18N.getMsg("dc.common.NOT_APPLICABLE")));
        return policyAppliedStatusFilterList;
    }
    
    private List<LiteFilterValue> fetchSystemPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> policyAppliedStatusFilterList = new ArrayList<>();
        // Same codes as fetchpolicyStatusFilter except that in progress (1) is left out.
        policyAppliedStatusFilterList.add(new LiteFilterValue(0, I18N.getMsg("smp.dcm.yet_to_apply")));
        policyAppliedStatusFilterList.add(new LiteFilterValue(2, I18N.getMsg("smp.dcm.applied_success")));
        policyAppliedStatusFilterList.add(new LiteFilterValue(3, I18N.getMsg("dc.common.NOT_APPLICABLE")));
        return policyAppliedStatusFilterList;
    }
    
    private List<LiteFilterValue> fetchTDPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> tdPolicyAssociatedStatusFilterList = new ArrayList<>();
        // Keys are Booleans, not numbers: true means with a policy and false means without.
        tdPolicyAssociatedStatusFilterList.add(new LiteFilterValue(true, I18N.getMsg("smp.dcm.with_policy")));
        tdPolicyAssociatedStatusFilterList.add(new LiteFilterValue(false, I18N.getMsg("smp.dcm.without_policy")));
        return tdPolicyAssociatedStatusFilterList;
    }

	/**
	 * Returns the sorted, distinct NetBIOS domain names the user may see, each used as both key
	 * and label. Every failure is logged rather than thrown, so the caller may get a partial or
	 * empty list.
	 */
	public List<LiteFilterValue> fetchUserMappedDomainValuesForDCM(User dcUser) {
        List<LiteFilterValue> domainFilterValueList = new ArrayList();
        // By default the query covers domains flagged as having managed computers, joined to their
        // Resource rows.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        Join resourceJoin = new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        Criteria managedDomainCrit = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), true, QueryConstants.EQUAL);
        selectQuery.addJoin(resourceJoin);
        try {
            // A null dcUser throws here; the outer catch logs it and an empty list is returned.
            Long loginID = dcUser.getLoginID();
            boolean isAdminUser = dcUser.isUserInRole("Common_Write");
            boolean isAllMgdUser = dcUser.isUserInRole("All_Managed_Computer");
            // Users with neither role get a new query on Resource restricted to their own login's
            // resource mappings. This replaces both the ManagedDomain base and its criterion.
            if (! isAdminUser && ! isAllMgdUser) {
                selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                Join userJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                selectQuery.addJoin(userJoin);
                managedDomainCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            }
            // In MSP mode the Resource customer is joined to the user's customer mapping and ANDed
            // onto whichever criterion was chosen above; this join works in both query shapes
            // because each includes Resource.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                Long userID = dcUser.getUserID();
                Join scopeJoin = new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN);
                Criteria userCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
                selectQuery.addJoin(scopeJoin);
                managedDomainCrit = managedDomainCrit.and(userCriteria);
            }	
            selectQuery.setCriteria(managedDomainCrit);
            Column domainCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            List groupColList = new ArrayList();
            groupColList.add(domainCol);
            // Grouping and DISTINCT on the single domain column each collapse repeated rows to one
            // per domain name, and the sort returns names in ascending order.
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.addSelectColumn(domainCol);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.setDistinct(Boolean.TRUE);
            selectQuery.addSortColumn(new SortColumn(domainCol, true));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            DataSet dataSet = null;
            try {
                // The try-with-resources closes the connection even when the query or row reading
                // fails.
                try (Connection conn = relationalAPI.getConnection()) {
                    dataSet = relationalAPI.executeQuery(selectQuery, conn);
                    while (dataSet.next()) {
                        // The value is read by column name, matching the one select column added
                        // above.
                        String domainName = (String) dataSet.getValue("DOMAIN_NETBIOS_NAME");
                        LiteFilterValue<String, String> filterValue = new LiteFilterValue();
                        filterValue.setKey(domainName);
                        filterValue.setDisplayName(domainName);
                        domainFilterValueList.add(filterValue);
                    }
                } catch (Exception ex) {
                    // A failure here is swallowed after logging; any domains already added stay in
                    // the returned list.
                    logger.log(Level.WARNING, "Error in getting the connection for Domain list fetching", ex);
                }
            } finally {
                try {
                    // The data set is created only if executeQuery succeeded, hence the null check
                    // before closing.
                    if (dataSet != null) {
                        dataSet.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while closing data set : ", e);
                }
            }
        } catch (Exception e) {
            // Catches failures from the role, login or MSP lookups before the query runs.
            logger.log(Level.WARNING, "Error in getting the Domain list for LoginID", e);
        }
        return domainFilterValueList;
    }

}
