/*
 * Builds option lists for named list-view filters, each option being a key with a display label,
 * and returns them wrapped in a LiteFilter titled with a localized message. fetchValuesForFilter
 * picks a private builder by the filter name. Most builders return fixed key and label pairs, some
 * copy entries from data providers, and two include an option only when a per-device-type count
 * from ReportDataProvider is positive. The domain builder queries the database, narrowing rows by
 * the user's roles and, when CustomerInfoUtil reports MSP mode, by the user's customers. No state
 * is shared between calls beyond the static logger.
 */
package com.me.smp.dcm.core.view.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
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
 * Holds no instance state, so one instance can serve concurrent calls. Every builder creates fresh
 * lists and, where needed, new data provider instances on each call.
 */
public class DCMLiteFilterFetchValue implements LiteFilterFetchValue {

    /**
     * Used only to prefix the SEVERE message logged when a builder throws.
     */
    private static String sourceClass = DCMLiteFilterFetchValue.class.getName();
    private static Logger logger = Logger.getLogger("DCMLogger");

    /**
     * Returns a filter whose first two constructor arguments are both filterName. Any exception
     * from a builder, a message lookup or parameter parsing is caught and logged. The caller then
     * receives the name-only LiteFilter built at the end, which is also what an unrecognised name
     * gets.
     */
    @Override
    public LiteFilter fetchValuesForFilter(String filterName, User dcUser, MultivaluedMap paramMap) 
    {

        String sourceMethod = "fetchValuesForFilter";
        logger.log(Level.INFO, "DeviceType:{0}", filterName);
        try {
            // Matching is exact and case-sensitive. A null filterName makes the String switch
            // throw a NullPointerException inside the try, so it ends in the name-only filter.
            switch (filterName) {
                case "taStatus":
                    List<LiteFilterValue> taStatusFilterList = fetchTAStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), taStatusFilterList);
                case "tdStatus":
                    List<LiteFilterValue> tdStatusFilterList = fetchTDStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dcm.view.deviceListStatus"), tdStatusFilterList);
                case "deviceType":
                    List<LiteFilterValue> deviceTypeFilterList = fetchDeviceTypeFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.DEVICE_TYPE"), deviceTypeFilterList);
                case "dcmPolicyStatus":
                    List<LiteFilterValue> policyStatusFilterList = fetchPolicyStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), policyStatusFilterList);
                case "blockCountStatus":
                    // Only the first value of the "dt" parameter is read, so dt=["3","5"] gives 3.
                    // With no "dt" the ID stays null and the builder returns an empty list. A
                    // non-numeric value throws NumberFormatException, which falls through to the
                    // name-only filter.
                    List dtList = (List) paramMap.get("dt");
                    Long deviceTypeID = dtList == null ? null : Long.valueOf((String) dtList.get(0));
                    logger.log(Level.INFO, "DeviceType:{0}", deviceTypeID);
                    List<LiteFilterValue> blockStatusCountFilterList = fetchDeviceBlockFilterWithCount(deviceTypeID);
                    return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dashboard.card.totalDevice"), blockStatusCountFilterList);
                // "blockStatus" and "status" share one builder and differ only in the title
                // message.
                case "blockStatus":
                    List<LiteFilterValue> blockStatusFilterList = fetchDeviceBlockFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("smp.dcm.LAST_ACTION"), blockStatusFilterList);
                case "status":
                    List<LiteFilterValue> actionStatusFilterList = fetchDeviceBlockFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.ACTION"), actionStatusFilterList);
                case "eventtype":
                    List<LiteFilterValue> eventTypeFilterList = fetchEventTypeFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("smp.common.EVENT_TYPE"), eventTypeFilterList);
                case "fsStatus":
                    List<LiteFilterValue> fsStatusFilterList = fetchFileShadowStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), fsStatusFilterList);
                case "deviceExemptStatus":
                    List<LiteFilterValue> tpmAvailableFilterList = fetchexemptionStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), tpmAvailableFilterList);
                case "policyAppliedStatus":
                    List<LiteFilterValue> policyAppliedStatusFilterList = fetchpolicyStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), policyAppliedStatusFilterList);
                case "deviceTypeCountStatus":
                    // Parses "dt" the same way as the block-count case, with the same null and
                    // parse-failure outcomes.
                    List dtypeList = (List) paramMap.get("dt");
                    Long deviceType = dtypeList == null ? null : Long.valueOf((String) dtypeList.get(0));
                    logger.log(Level.INFO, "DeviceType:{0}", deviceType);
                    List<LiteFilterValue> deviceTypeStatusFilterList = fetchdeviceTypeStatusFilter(deviceType);
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), deviceTypeStatusFilterList);
                case "systemPolicyStatus":
                    List<LiteFilterValue> systemPolicyStatusFilterList = fetchSystemPolicyStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), systemPolicyStatusFilterList);
                case "manage":
                    List<LiteFilterValue> manageStatusFilterList = fetchManageStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.ALL"), manageStatusFilterList);
                case "period":
                    // "period" and "currentPeriod" also share one builder, with different titles.
                    List<LiteFilterValue> periodFilterList = fetchPeriodFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("smp.common.PERIOD"), periodFilterList);
                case "domain":
                    // The domain builder catches its own exceptions. A failed query therefore
                    // still yields a titled filter, with an empty or partial list, rather than the
                    // name-only filter.
                    List<LiteFilterValue> domainNameFilterList = fetchUserMappedDomainValuesForDCM(dcUser);
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.DOMAIN"), domainNameFilterList);
                case "currentPeriod":
                    List<LiteFilterValue> currentPeriodFilterList = fetchPeriodFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.CREATED_TIME"), currentPeriodFilterList);
                case "platform":
                    List<LiteFilterValue> platformList = fetchPlatformTypesFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.som.allSoMComputers.os_platform"), platformList);
                case "tdPolicyStatus":
                    // Unlike the other cases, this one keys its options by Boolean rather than by
                    // number.
                    List<LiteFilterValue> tdPolicyStatusFilterList = fetchTDPolicyStatusFilter();
                    LiteFilter filter = new LiteFilter(filterName, filterName, 
                        I18N.getMsg("smp.dcm.view.policyStatus"), tdPolicyStatusFilterList);
                    return filter;
            }
        } catch (Exception e) {
            // Built by string concatenation so the failing filter name appears next to the stack
            // trace.
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append(" Exception while fetching values for Filter: ").append(filterName).toString(), e);
        }
        // Reached both after a caught exception and when no case matches.
        return new LiteFilter(filterName);
    }

    private List<LiteFilterValue> fetchPlatformTypesFilter() throws Exception {
        List<LiteFilterValue> platformList = new ArrayList();
        // Platform options are keyed 1 and 2, not 0 and 1.
        platformList.add(new LiteFilterValue<>(1, I18N.getMsg("dc.common.WINDOWS")));
        platformList.add(new LiteFilterValue<>(2, I18N.getMsg("dc.common.MAC")));
        return platformList;
    }

    private List<LiteFilterValue> fetchPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> policyStatusList = new ArrayList();
        // Keys 3 and 4 are not offered here. The list keeps insertion order.
        policyStatusList.add(new LiteFilterValue<>(0, I18N.getMsg("smp.status.draft")));
        policyStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("smp.status.ytpublish")));
        policyStatusList.add(new LiteFilterValue<>(2, I18N.getMsg("smp.status.publish")));
        policyStatusList.add(new LiteFilterValue<>(5, I18N.getMsg("dc.common.DECLINED")));
        return policyStatusList;
    }

    private List<LiteFilterValue> fetchTAStatusFilter() throws Exception {
        List<LiteFilterValue> taStatusList = new ArrayList();
        // Insertion order is 0, 4, 2, 5, 6, 7, so the list is not sorted by key.
        taStatusList.add(new LiteFilterValue<>(0, I18N.getMsg("smp.status.draft")));
        taStatusList.add(new LiteFilterValue<>(4, I18N.getMsg("smp.status.agentrequest")));
        taStatusList.add(new LiteFilterValue<>(2, I18N.getMsg("smp.status.publish")));
        taStatusList.add(new LiteFilterValue<>(5, I18N.getMsg("dc.common.DECLINED")));
        taStatusList.add(new LiteFilterValue<>(6, I18N.getMsg("smp.status.approved")));
        taStatusList.add(new LiteFilterValue<>(7, I18N.getMsg("smp.status.revoked")));
        return taStatusList;
    }

    private List<LiteFilterValue> fetchTDStatusFilter() throws Exception {
        List<LiteFilterValue> tdStatusList = new ArrayList();
        // Keys are local to each filter. Here draft is 2 and publish is 1, while
        // fetchPolicyStatusFilter maps draft to 0 and publish to 2.
        tdStatusList.add(new LiteFilterValue<>(2, I18N.getMsg("smp.status.draft")));
        tdStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("smp.status.publish")));
        return tdStatusList;
    }
    
    private List<LiteFilterValue> fetchManageStatusFilter() throws Exception {
        List<LiteFilterValue> tdStatusList = new ArrayList();
        tdStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("smp.common.SYSTEM_WITH_POLICY")));
        tdStatusList.add(new LiteFilterValue<>(2, I18N.getMsg("smp.common.SYSTEM_WITHOUT_POLICY")));
        return tdStatusList;
    }

    private List<LiteFilterValue> fetchDeviceBlockFilter() throws Exception {
        List<LiteFilterValue> blockStatusList = new ArrayList();
        // Allowed is keyed 0 and blocked 1. fetchdeviceTypeStatusFilter uses the opposite pairing.
        blockStatusList.add(new LiteFilterValue<>(0, I18N.getMsg("dc.common.ALLOWED")));
        blockStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("smp.dcm.blocked")));
        return blockStatusList;
    }

    /**
     * Copies each supported-device map into an option. The "deviceID" value is passed through with
     * its original type, and the "deviceName" label is used as is, without an I18N lookup.
     */
    private List<LiteFilterValue> fetchDeviceTypeFilter() throws Exception {
        List<LiteFilterValue> deviceTypeList = new ArrayList();
        List<HashMap<String, Object>> supportedDeviceBeans = new DCMDataProvider().getSupportedDevices(Boolean.FALSE);
        for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
            // A missing "deviceName" entry throws a NullPointerException on toString, which the
            // dispatcher turns into the name-only filter.
            deviceTypeList.add(new LiteFilterValue(supportedDeviceBean.get("deviceID"), supportedDeviceBean.get("deviceName").toString()));
        }
        return deviceTypeList;
    }

    /**
     * Map keys become String option keys, and the map values are treated as message keys and
     * resolved through I18N. Order follows the returned map's iteration order.
     */
    private List<LiteFilterValue> fetchEventTypeFilter() throws Exception {
        List<LiteFilterValue> eventTypeList = new ArrayList();
        HashMap<Long, String> fileTypeOperations = new DCMDataProvider().getFileTypeOperations();
        for (Long key : fileTypeOperations.keySet()) {
            eventTypeList.add(new LiteFilterValue<>(key.toString(), I18N.getMsg(fileTypeOperations.get(key))));
        }
        return eventTypeList;
    }

    /**
     * Inverts the provider's map: each map value becomes the option key and each map key becomes
     * the label, with no I18N lookup.
     */
    private List<LiteFilterValue> fetchFileShadowStatusFilter() throws Exception {
        List<LiteFilterValue> fsStatusList = new ArrayList();
        HashMap<String, String> fileShadowStatusMap = new FileShadowConfigDataProvider().getFileShadowStatusMap();
        for (String key : fileShadowStatusMap.keySet()) {
            fsStatusList.add(new LiteFilterValue<>(fileShadowStatusMap.get(key), key));
        }
        return fsStatusList;
    }

    /**
     * Offers allowed and blocked only when some device of the given type has that status. A null
     * device type skips the query and returns an empty list.
     */
    private List<LiteFilterValue> fetchDeviceBlockFilterWithCount(Long deviceTypeId) throws Exception {
        List<LiteFilterValue> deviceStatusList = new ArrayList();
        if (deviceTypeId != null) {
            ReportDataProvider reportDataProvider = new ReportDataProvider();
            SelectQuery selectQuery = reportDataProvider.getSelectQueryForUniqueDeviceStatus(deviceTypeId);
            // Renders the SQL text before the logger checks the level, so the conversion runs even
            // when FINE is off.
            logger.log(Level.FINE, "Count Query:{0}", RelationalAPI.getInstance().getSelectSQL(selectQuery));
            JSONObject filterCountObject = reportDataProvider.getUniqueDeviceStatusCount(selectQuery);
            // Counts are cast to int, so the JSON values must be Integer. For allowedCount 3 and
            // blockedCount 0, only Allowed (key 0) is returned.
            if (filterCountObject.get("allowedCount") != null && (int) filterCountObject.get("allowedCount") > 0) {
                deviceStatusList.add(new LiteFilterValue<>(0, I18N.getMsg("dc.common.ALLOWED")));
            }
            if (filterCountObject.get("blockedCount") != null && (int) filterCountObject.get("blockedCount") > 0) {
                deviceStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("smp.dcm.blocked")));
            }
        }
        return deviceStatusList;
    }

    private List<LiteFilterValue> fetchPeriodFilter() throws Exception {
        List<LiteFilterValue> periodList = new ArrayList();
        periodList.add(new LiteFilterValue<>(0, I18N.getMsg("desktopcentral.common.ThisWeek")));
        periodList.add(new LiteFilterValue<>(1, I18N.getMsg("desktopcentral.common.ThisMonth")));
        periodList.add(new LiteFilterValue<>(2, I18N.getMsg("desktopcentral.common.ThisYear")));
        periodList.add(new LiteFilterValue<>(3, I18N.getMsg("desktopcentral.common.LastWeek")));
        periodList.add(new LiteFilterValue<>(4, I18N.getMsg("desktopcentral.common.LastMonth")));
        periodList.add(new LiteFilterValue<>(5, I18N.getMsg("desktopcentral.common.Last2Month")));
        periodList.add(new LiteFilterValue<>(6, I18N.getMsg("desktopcentral.common.Last3Month")));
        periodList.add(new LiteFilterValue<>(7, I18N.getMsg("desktopcentral.common.Last6Month")));
        periodList.add(new LiteFilterValue<>(8, I18N.getMsg("desktopcentral.common.Last9Month")));
        periodList.add(new LiteFilterValue<>(9, I18N.getMsg("desktopcentral.common.LastYear")));
        return periodList;
    }
    
    private List<LiteFilterValue> fetchexemptionStatusFilter() throws  Exception {
        List<LiteFilterValue> exemptionStatusList = new ArrayList();
        exemptionStatusList.add(new LiteFilterValue<>(0,I18N.getMsg("smp.dcm.yet_to_apply")));
        exemptionStatusList.add(new LiteFilterValue<>(1,I18N.getMsg("smp.common.yet_to_exec")));
        exemptionStatusList.add(new LiteFilterValue<>(2,I18N.getMsg("dc.common.Active")));
        exemptionStatusList.add(new LiteFilterValue<>(3,I18N.getMsg("dc.common.EXPIRED")));
        return exemptionStatusList;
    }

    /**
     * Like fetchDeviceBlockFilterWithCount, but it uses the system-device status query and checks
     * four counters. It also guards each read with has() and tolerates a null result object.
     */
    private List<LiteFilterValue> fetchdeviceTypeStatusFilter(Long deviceType) throws Exception {
        List<LiteFilterValue> deviceStatusList = new ArrayList();
        JSONObject filterCountObject = null;
        if (deviceType != null) {
            ReportDataProvider reportDataProvider = new ReportDataProvider();
            filterCountObject = reportDataProvider.getSystemDeviceStatusCount(reportDataProvider.getSelectQueryForSystemDeviceStatus(deviceType));
            if (filterCountObject != null) {
                // Blocked is keyed 0 and allowed 1 here, the reverse of
                // fetchDeviceBlockFilterWithCount. Keys 2 and 4 follow, with no key 3.
                if (filterCountObject.has("blockedCount") && filterCountObject.get("blockedCount") != null && (int) filterCountObject.get("blockedCount") > 0) {
                    deviceStatusList.add(new LiteFilterValue<>(0, I18N.getMsg("smp.dcm.blocked")));
                }
                if (filterCountObject.has("allowedCount") && filterCountObject.get("allowedCount") != null && (int) filterCountObject.get("allowedCount") > 0) {
                    deviceStatusList.add(new LiteFilterValue<>(1, I18N.getMsg("dc.common.ALLOWED")));
                }
                // For counts blocked 0, allowed 5, readOnly 2 and ncDevice 0, the result is
                // Allowed (1) then Read-only (2), always in this fixed check order.
                if (filterCountObject.has("readOnlyCount") && filterCountObject.get("readOnlyCount") != null && (int) filterCountObject.get("readOnlyCount") > 0) {
                    deviceStatusList.add(new LiteFilterValue<>(2,I18N.getMsg("smp.dcm.READ_ONLY")));
                }
                if (filterCountObject.has("ncDeviceCount") && filterCountObject.get("ncDeviceCount") != null && (int) filterCountObject.get("ncDeviceCount") > 0) {
                    deviceStatusList.add(new LiteFilterValue<>(4,I18N.getMsg("smp.dcm.NO_CHANGE")));
                }
            }
        }
        return deviceStatusList;
    }

    /**
     * Covers keys 0 to 3 without gaps.
     */
    private List<LiteFilterValue> fetchpolicyStatusFilter() throws Exception {
        List<LiteFilterValue> policyAppliedStatusFilterList = new ArrayList();
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(0,I18N.getMsg("smp.dcm.yet_to_apply")));
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(1,I18N.getMsg("dc.common.status.in_progress")));
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(2,I18N.getMsg("smp.dcm.applied_success")));
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(3,I18N.getMsg("dc.common.NOT_APPLICABLE")));
        return policyAppliedStatusFilterList;

    }

    /**
     * Same as fetchpolicyStatusFilter except that key 1, in progress, is left out.
     */
    private List<LiteFilterValue> fetchSystemPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> policyAppliedStatusFilterList = new ArrayList();
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(0,I18N.getMsg("smp.dcm.yet_to_apply")));
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(2,I18N.getMsg("smp.dcm.applied_success")));
        policyAppliedStatusFilterList.add(new LiteFilterValue<>(3,I18N.getMsg("dc.common.NOT_APPLICABLE")));
        return policyAppliedStatusFilterList;
    }

    private List<LiteFilterValue> fetchTDPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> tdPolicyAssociatedStatusFilterList = new ArrayList();
        tdPolicyAssociatedStatusFilterList.add(new LiteFilterValue<>(Boolean.TRUE, I18N.getMsg("smp.dcm.with_policy")));
        tdPolicyAssociatedStatusFilterList.add(new LiteFilterValue<>(Boolean.FALSE, I18N.getMsg("smp.dcm.without_policy")));
        return tdPolicyAssociatedStatusFilterList;
    }
    
    /**
     * Returns distinct DOMAIN_NETBIOS_NAME values of resources the user may see, using each name
     * as both key and label. Unrestricted users start from ManagedDomain joined to Resource and
     * filtered on HAS_MANAGED_COMPUTERS. All failures are logged at WARNING and never propagate,
     * so the caller gets the rows read so far.
     */
    public List<LiteFilterValue> fetchUserMappedDomainValuesForDCM(User dcUser) {
        List<LiteFilterValue> domainFilterValueList = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        Join resourceJoin = new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" }, 
            new String[] { "RESOURCE_ID" }, 2);
        // This default criterion applies only to users holding Common_Write or
        // All_Managed_Computer. The restricted branch below replaces it.
        Criteria managedDomainCrit = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), 
            Boolean.valueOf(true), 
            0);
        selectQuery.addJoin(resourceJoin);
        try
        {
            // A null dcUser throws a NullPointerException here, which the outer catch logs,
            // returning an empty list.
            Long loginID = dcUser.getLoginID();
            boolean isAdminUser = dcUser.isUserInRole("Common_Write");
            boolean isAllMgdUser = dcUser.isUserInRole("All_Managed_Computer");
            // Restricted users only see domains of resources mapped to their login
            if ((!isAdminUser) && (!isAllMgdUser))
            {
                // Replaces the whole query, so for restricted users the ManagedDomain join and the
                // HAS_MANAGED_COMPUTERS criterion no longer apply. Rows come only from Resource
                // joined to the user's mapping rows.
                selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                Join userJoin = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, 
                    new String[] { "RESOURCE_ID" }, 2);
                
                selectQuery.addJoin(userJoin);
                managedDomainCrit = new Criteria(
                    Column.getColumn("UserResourceMapping", "LOGIN_ID"), 
                    loginID, 
                    0);
            }
            // Must run after the role branch. That branch swaps out selectQuery and
            // managedDomainCrit, which would discard a customer join added earlier. Both query
            // shapes include Resource, so joining on CUSTOMER_ID works for either.
            if(CustomerInfoUtil.getInstance().isMSP())
            {
                Long userID = dcUser.getUserID();
                Join scopeJoin = new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, 
                    new String[] { "CUSTOMER_ID" }, 2);
                Criteria userCriteria = new Criteria(
                    Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), 
                    userID,
                    0);
                selectQuery.addJoin(scopeJoin);
                // The customer condition is ANDed onto whichever criterion the role check left in
                // place.
                managedDomainCrit = managedDomainCrit.and(userCriteria);
            }
            // Criteria are set only once, after both branches, so the query runs with the final
            // combined condition.
            selectQuery.setCriteria(managedDomainCrit);
            Column domainCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            List groupColList = new ArrayList();
            groupColList.add(domainCol);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            // Only the domain column is selected. Grouping and DISTINCT both collapse duplicate
            // names, and the sort makes the order deterministic.
            selectQuery.addSelectColumn(domainCol);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.setDistinct(Boolean.valueOf(true));
            selectQuery.addSortColumn(new SortColumn(domainCol, true));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // Declared outside the connection block so the outer finally can close the data set
            // after the connection has been handled.
            DataSet dataSet = null;
            try 
            {
                // primaryException records a query failure so a later close failure is attached to
                // it as suppressed, not thrown in its place.
                Connection conn = relationalAPI.getConnection();Throwable primaryException = null;
                try 
                {
                    dataSet = relationalAPI.executeQuery(selectQuery, conn);
                    
                    while (dataSet.next())
                    {
                        // A resource with no NetBIOS domain yields an option whose key and label
                        // are both null.
                        String domainName = (String)dataSet.getValue("DOMAIN_NETBIOS_NAME");
                        LiteFilterValue<String, String> filterValue = new LiteFilterValue<>();
                        filterValue.setKey(domainName);
                        filterValue.setDisplayName(domainName);
                        domainFilterValueList.add(filterValue);
                    }
                }
                catch (Throwable queryException)
                {
                    // Rethrown so the catch below logs it. Options added before the failure stay
                    // in the list.
                    primaryException = queryException;throw queryException;
                }
                finally
                {
                    // The connection is closed on both paths. Only on the failure path is a close
                    // exception kept as suppressed.
                    if (conn != null) {
                        if (primaryException != null) {
                            try
                            {
                                conn.close();
                            }
                            catch (Throwable closeException)
                            {
                                primaryException.addSuppressed(closeException);
                            }
                        } else {
                            conn.close();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Covers connection, query and row-reading failures. The method still returns the
                // partially filled list.
                logger.log(Level.WARNING, "Error in getting the connection for Domain list fetching", ex);
            }
            finally
            {
                try
                {
                    // Runs whether or not the query succeeded. A close failure is logged and does
                    // not affect the returned list.
                    if (dataSet != null) {
                        dataSet.close();
                    }
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Exception while closing data set : ", e);
                }
            }
        }
        catch (Exception e)
        {
            // Catches failures before the query runs, such as reading the user's IDs or roles or
            // building the joins. The list is then still empty.
            logger.log(Level.WARNING, "Error in getting the Domain list for LoginID", e);
        }
        // Never null, and at worst empty.
        return domainFilterValueList;
    }
}
