/*
 * Builds the JSON count cards and chart data behind the device-control dashboard from a shared
 * Properties bag carrying keys such as custId, techId, dashType and componentId. Count cards ask a
 * data provider for a number and wrap it with a localized label, an icon id, a colour class and a
 * client route, which gains a gid parameter on group dashboards. Chart methods build SelectQuery
 * objects directly, pass most of them through the role-based and security-managed-computer query
 * wrappers, run them over a RelationalAPI connection and turn each row into a GraphEntry or a
 * small JSON array. The Properties bag also carries state between calls: getMachineCountWithPolicy
 * and getBlockedDeviceCount store counts in it that getMachineCountWithoutPolicy and
 * getAllowedDeviceCount read later, and the temporary-access cards overwrite its status entry.
 * Most methods log failures and return zero counts or null charts rather than throwing.
 */
package com.me.smp.dcm.core.dashboard;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dashboard.SMPGraphUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMGraphDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DCMCardDataUtil {

    /**
     * Class name handed to every SyMLogger call, paired with each method's own sourceMethod
     * string, so every log line names both the class and the method.
     */
    private static String sourceClass = DCMCardDataUtil.class.getName();

    /**
     * All methods write to the shared "DashboardLogger" logger rather than a per-class one, so
     * this class's output lands with the rest of the dashboard logging.
     */
    private static Logger logger = Logger.getLogger("DashboardLogger");

    /**
     * Looks up SecurityPatchDashboardCards by exact VIEW_NAME and returns the CARD_ID of the first
     * matching row. When no row matches it returns -1, so callers must treat a negative id as "no
     * such card". Unlike the card builders below, this method logs and then rethrows any lookup
     * failure.
     */
    public Long getCardId(String viewName) throws Exception
    {
        String sourceMethod = "getCardId";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Fetch the cardId for the viewName: " + viewName);
        Long cardId = -1L;

        try
        {
            Criteria criteria = new Criteria(Column.getColumn("SecurityPatchDashboardCards", "VIEW_NAME"), viewName, QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("SecurityPatchDashboardCards", criteria);

            // Only a non-empty result is read; if several rows share the view name, the first row
            // returned by the DataObject wins.
            if (!dataObject.isEmpty())
            {
                Row row = dataObject.getFirstRow("SecurityPatchDashboardCards");
                cardId = (Long) row.get("CARD_ID");
            }

            return cardId;
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the card id for viewName: " + viewName, ex);
            throw ex;
        }
    }    
    /**
     * Builds a flat count card with count, link, displayKey and iconId keys, taking the number
     * from DCMDataProvider.getFileCountFromMachine called with the same Properties. The link opens
     * the file audit table filtered by numberOfDays, event=1 and isdir=0. The link and label are
     * built before the try, so an I18N failure reaches the caller, while any failure inside the
     * try leaves a card with count 0.
     */
    public JSONObject getFileCountFromMachine(Properties properties) throws Exception {
        final String sourceMethod = "getFileCountFromMachine";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L ;
        // filterDays is concatenated without a check, so a missing value becomes the text "null"
        // in the URL. Example: filterDays 7 gives
        // "#/uems/device-control/reports/file-audit/fileaudit-table?numberOfDays=7&event=1&isdir=0".
        String link = "#/uems/device-control/reports/file-audit/fileaudit-table?numberOfDays="+properties.get("filterDays")+"&event=1&isdir=0";
        String displayKey = I18N.getMsg("smp.dashboard.card.fileCountFromMachine", new Object[]{properties.get("filterDays")});
        try {
            // Group scoping applies only when dashType equals group_dashboard, ignoring case.
            // componentId must be a Long: any other type throws ClassCastException, which skips
            // the provider call and leaves count 0. A positive id appends "&gid=<id>", so
            // componentId 12 turns the link's tail into "...&isdir=0&gid=12".
            if((properties.get("dashType")!=null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")){
                groupId = (Long)properties.get("componentId");
                if(groupId!=null && groupId > 0) {      
                        link = link.concat("&gid="+groupId);
                }
            }
            
            // The provider receives the whole Properties bag and does its own filtering by days,
            // group and customer; this method only shapes the link and the label around the
            // number.
            count = new DCMDataProvider().getFileCountFromMachine(properties);
            
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the file count data form machines in network", ex);
            // The failure is swallowed so the dashboard still renders the card, showing zero
            // instead of breaking the page.
            count = 0L;
        }
        resultObj.put("count", count);
        resultObj.put("link", link);
        resultObj.put("displayKey", displayKey);
        resultObj.put("iconId", "dcp::transfer-from-computer");
        return resultObj;
    }
    
     /**
      * Mirror of getFileCountFromMachine. It differs only in the event=8 link parameter, the
      * message key, the icon and the provider method DCMDataProvider.getFileCountToMachine, so
      * changes to one usually belong in both.
      */
     public JSONObject getFileCountToMachine(Properties properties) throws Exception {
        final String sourceMethod = "getFileCountToMachine";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L ;
        String link = "#/uems/device-control/reports/file-audit/fileaudit-table?numberOfDays="+properties.get("filterDays")+"&event=8&isdir=0";
        String displayKey = I18N.getMsg("smp.dashboard.card.fileCountToMachine", new Object[]{properties.get("filterDays")});
        try {
            if((properties.get("dashType")!=null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")){
                groupId = (Long)properties.get("componentId");
                if(groupId!=null && groupId > 0) {      
                        link = link.concat("&gid="+groupId);
                }
            }
            
            count = new DCMDataProvider().getFileCountToMachine(properties);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the file count data to machines in network", ex);
            count = 0L;
        }
        resultObj.put("count", count);
        resultObj.put("link", link);
        resultObj.put("displayKey", displayKey);
        resultObj.put("iconId", "dcp::transfer-to-computer");
        return resultObj;
    }
    /**
     * Produces a nested card (primaryInfo.text plus countInfo.specificCount) holding
     * withPolicyCount from DCMDataProvider.getMachineCountTotalAndWithoutPolicy. It also stores
     * the same map's withoutPolicyCount in the caller's Properties. getMachineCountWithoutPolicy
     * reads that entry instead of querying, so this method must run first on the same Properties
     * object.
     */
    public JSONObject getMachineCountWithPolicy(Properties countProperties) throws Exception {
        final String sourceMethod = "getMachineCountWithPolicy";
        JSONObject resultObj = new JSONObject();
        String link = "#/uems/device-control/insights/managed-systems/systems?inclPolicy=true";
        String displayKey = I18N.getMsg("smp.dashboard.card.machinesWithPolicy", new Object[0]);
        String colorCode = "#6fb49c";
        // groupId stays null outside group dashboards and is forwarded to the provider exactly as
        // read. On a group dashboard a zero or negative componentId is still passed on; only the
        // link leaves out gid for it.
        Long groupId = null;
        Integer count = 0;
        try {
            if((countProperties.get("dashType")!=null) && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")){
                groupId = (Long)countProperties.get("componentId");
                if(groupId!=null && groupId > 0) {      
                        link = link.concat("&gid="+groupId);
                }
            }
            String withoutPolicy = "withoutPolicyCount";
            String withPolicyCount ="withPolicyCount";
            Long customerID = (Long)countProperties.get("custId");
            Long loginID = (Long)countProperties.get("techId");
            // One provider call returns a map with several counts. This card keeps withPolicyCount
            // and hands withoutPolicyCount on, so one query serves two cards.
            HashMap<String,Integer> countMap = new DCMDataProvider().getMachineCountTotalAndWithoutPolicy(customerID,loginID,groupId);
            count = countMap.get(withPolicyCount);
            // Properties is a Hashtable, and Hashtable rejects null values with
            // NullPointerException. If the map has no withoutPolicyCount, the catch resets this
            // card's count to 0 and the later card finds no entry.
            countProperties.put(withoutPolicy, countMap.get(withoutPolicy));
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the machine count data with policy in network", ex);
            count = 0;
        }

        resultObj.put("iconId", "dcp::computer-with-policy");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--success");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);

        return resultObj;
    }
    /**
     * Runs no query of its own; it only reads the withoutPolicyCount entry that
     * getMachineCountWithPolicy left in countProperties. Called alone, the entry is absent, the
     * cast of null succeeds, and the card carries a null count rather than 0.
     */
    public JSONObject getMachineCountWithoutPolicy(Properties countProperties) throws Exception {
        final String sourceMethod = "getMachineCountWithoutPolicy";
        JSONObject resultObj = new JSONObject();
        Integer count = 0;
        String link = "#/uems/device-control/insights/managed-systems/systems?inclPolicy=false";
        String displayKey = I18N.getMsg("smp.dashboard.card.machinesWithoutPolicy", new Object[0]);
        String colorCode = "#d57979";
        try {
            if((countProperties.get("dashType")!=null) && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")){
               Long groupId = (Long)countProperties.get("componentId");
                if(groupId!=null && groupId > 0) {      
                        link = link.concat("&gid="+groupId);
                }
            }
            
            // The stored value must be an Integer. Any other type throws ClassCastException, which
            // the catch below turns into a count of 0.
            count =(Integer)countProperties.get("withoutPolicyCount");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the machine count data without policy in network", ex);
            count = 0;
        }

        resultObj.put("iconId", "dcp::computer-without-policy");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--alert");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);

        return resultObj;
    }
     /**
      * Charts audited file operations per file extension. FileExtensions is joined through
      * FileAuditOperation to the owning Resource and ManagedComputer, and through
      * FileAuditToUserResourceRel to the acting user. Entries are ordered by count, highest first,
      * and each links to the file audit table filtered by its extension. The method returns null
      * when the query fails or finds no rows, and throws to the caller for bad input read before
      * the try.
      */
     public LinkedList<GraphEntry> getFileCountByExtnGraphEntries(Properties properties) {
        final String sourceMethod = "getFileCountByExtnGraphEntries";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Fetch the linkedlist<graphentries> for computer count by OS. isVulnerable: " + properties.get("fromMacine"));
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        // This list holds the single value "Folder", which is compared against EXTENSIONS with
        // comparator code 9 in the criteria below.
        List<String> dummyFileExtensions =  new ArrayList<>();
        // cxId comes from CustomerInfoUtil, not from properties. It is used only by the
        // extension-group filter; the resource filter uses custId from properties.
        Long cxId = CustomerInfoUtil.getInstance().getCustomerId();
        dummyFileExtensions.add("Folder");
        SelectQuery query = new SelectQueryImpl(Table.getTable("FileExtensions"));
        query.addJoin(new Join("FileExtensions", "FileAuditOperation",
                new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileAuditOperation", "Resource",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel",
                new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, Join.LEFT_JOIN));
        // This Join form attaches a second alias of Resource, named UserResource, to
        // FileAuditToUserResourceRel, with a join condition requiring a matching RESOURCE_ID and a
        // NAME other than SYSTEM. The alias lets Resource appear twice: once as the machine and
        // once as the user.
        Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"),"SYSTEM", QueryConstants.NOT_EQUAL, false);
        joinCriteria = joinCriteria.and((new Criteria(Column.getColumn("FileAuditToUserResourceRel", "USER_RESOURCE_ID"),Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL)));
        query.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(
                Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                Integer.valueOf(61), QueryConstants.EQUAL);
        // custId from properties restricts rows to machines belonging to that customer.
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions","EXTENSIONS"),dummyFileExtensions.toArray(),9));     
        criteria = criteria.and(new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"),"SYSTEM", QueryConstants.NOT_EQUAL, false));
        // fromMacine must be present as a Boolean. It is read outside any try, so a missing key
        // throws NullPointerException to the caller. True selects CREATE events and false selects
        // COPY events, and the same flag later picks event=1 or event=8 for every entry's link.
        if((Boolean)properties.get("fromMacine")){  //create event for shadow copy/transfered from machine files
        criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"),
                FileAuditOperationTypes.CREATE.getFileAuditTypeID(), QueryConstants.EQUAL));
        }else{ //copy event for copied to machine files
           criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"),
                FileAuditOperationTypes.COPY.getFileAuditTypeID(), QueryConstants.EQUAL));
        }


        // Technicians without the All_Managed_Computer role see only machines mapped to their
        // techId. The inner join to UserResourceMapping plus the LOGIN_ID condition does this
        // scoping, separately from the RBCA wrapper applied later.
        if (!DMUserHandler.isUserInRole((Long) properties.get("techId"), "All_Managed_Computer")) {
            Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), properties.get("techId"), QueryConstants.EQUAL);
            criteria = criteria.and(loginCrit);
            query.addJoin(userMapJoin);
        }
        Long groupId= null;
        // componentId is parsed from its string form, so both Long and String values work here,
        // unlike the count cards, which cast. A non-numeric value throws NumberFormatException to
        // the caller.
        if(properties.get("dashType")!=null && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard") && properties.get("componentId")!=null){
              groupId = Long.parseLong(properties.get("componentId").toString());
              SyMLogger.info(logger, sourceClass, sourceMethod, "Filter with groupId: " + groupId);
        }
        // The custom group is mapped to a collection through SMPPolicyDataProvider, and only
        // resources in that collection are kept via CollnToResources. This lookup runs outside the
        // try, so its failures reach the caller.
        if(groupId != null && groupId > 0) {      
             query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
             Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long)properties.get("custId"), "Device");
             criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        // A positive numeric graphFilterVal restricts the chart to extensions linked to that
        // extension group for the current customer. Empty or non-positive values such as "" or "0"
        // leave every extension in; a non-numeric value throws NumberFormatException.
        if(properties.get("graphFilterVal") !=null && !properties.get("graphFilterVal").toString().isEmpty() && Long.parseLong(properties.get("graphFilterVal").toString()) > 0) {
            query.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FileExtnToCustomerRel", "FileExtnToGroupRel", new String[]{"EXT_CUSTOMER_ID"}, new String[]{"EXT_CUSTOMER_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), cxId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtnToGroupRel", "EXT_GRP_ID"), properties.get("graphFilterVal"), QueryConstants.EQUAL));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Filter with Extension groupId: " + properties.get("graphFilterVal"));
        }         
        
        // Every filter above is gathered in the criteria object, so any new condition has to be
        // added before this call to reach the query.
        query.setCriteria(criteria);
        Column fileExtnCol = Column.getColumn("FileExtensions","EXTENSIONS");
        query.addSelectColumn(fileExtnCol);
        // COUNT of FILEAUDIT_ID per group; the alias and column name FILE_COUNT identify it, and
        // it also drives the sort below.
        Column fileCountCol = Column.getColumn("FileAuditOperation","FILEAUDIT_ID").count();  //File Count
        fileCountCol.setColumnAlias("FILE_COUNT");
        fileCountCol.setColumnName("FILE_COUNT");
        query.addSelectColumn(fileCountCol);
        List list = new ArrayList();
        list.add(fileExtnCol);
        // Grouping by EXTENSIONS alone gives one row per extension, summed across all machines and
        // users that passed the filters.
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        // Sorting by count descending together with the Range from 0 to 5 keeps only the busiest
        // extensions, so the chart shows at most five slices.
        query.addSortColumn(new SortColumn(fileCountCol, false));
        query.setRange(new Range(0, 5));
        
        RelationalAPI relapiadd = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
             // The login id of the current authenticated session, not techId, drives the
             // role-based rewrite. When there is no login id (null or not positive), the RBCA step
             // is skipped. Both wrappers return a query that replaces the local one.
             Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            // The security-managed-computer wrapper is applied unconditionally, after any RBCA
            // rewrite.
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relapiadd.getConnection();
            dataSet = relapiadd.executeQuery(query, conn);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query for File count by extn: " + relapiadd.getSelectSQL(query));
            int index = 0;
            
            String link = "#/uems/device-control/reports/file-audit/fileaudit-table?";
            while (dataSet != null && dataSet.next()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Retrived data from DB");
                GraphEntry graphEntry = new GraphEntry();

                // Columns are read by position: 1 is EXTENSIONS and 2 is FILE_COUNT, matching the
                // order of the addSelectColumn calls. Reordering the select columns would break
                // these reads.
                String fileExtn = (String) dataSet.getValue(1);
                // The count is expected as an Integer and widened to Long for GraphEntry; a
                // different numeric type would throw here and make the whole chart null.
                Long resourceCount = new Long((Integer) dataSet.getValue(2));

                graphEntry.setLabel(fileExtn);
                graphEntry.setName(fileExtn);
                graphEntry.setValue(resourceCount);
                // index rises by one per row, so the ranked rows take successive colours 0, 1, 2
                // and so on from the SMPGraphUtil colour map.
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));

                // Example: extension "pdf", fromMacine true and group 12 give
                // "#/uems/device-control/reports/file-audit/fileaudit-table?fileExtn=pdf&event=1&gid=12".
                // The extension is inserted without URL encoding.
                String criteriaLink = "fileExtn="+fileExtn +(((Boolean)properties.get("fromMacine"))?"&event=1":"&event=8");
                if (groupId != null && groupId > 0) {
                    criteriaLink = criteriaLink.concat("&gid=" + groupId);
                }
                graphEntry.setActionLink(link + criteriaLink);
                graphEntries.add(graphEntry);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Linkedlist<graphentries> for computer count by OS formed successfully");
        } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the linkedlist<graphentry> for computers by OS", ex);
                    // null marks a failure to the caller; the finally block below still releases
                    // the connection and the dataset.
                    graphEntries = null;
        } finally {
            // Close failures are only logged, so they never change the result already built.
            try {
                if (conn != null) {
                    conn.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            }
                    catch (Exception ex) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getComputerCountByOS", ex);
                    }
        }


        // An empty list becomes null, so callers see the same value for "no rows" and for a failed
        // query.
        if(graphEntries != null && graphEntries.isEmpty()){
            graphEntries=null;
        }
        
        return graphEntries;
    }    
    
    
    /**
     * Same pipeline as getFileCountByExtnGraphEntries, but it starts at FileExtensionGroup and
     * counts per group name instead of per extension. It has no graphFilterVal branch. An
     * extension that belongs to two groups contributes its operations to both groups.
     */
    public LinkedList<GraphEntry> getFileCountByExtnGroupGraphEntries(Properties properties) {
        final String sourceMethod = "getFileCountByExtnGroupGraphEntries";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Fetch the linkedlist<graphentries> for computer count by OS. isVulnerable: " + properties.get("fromMacine"));
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        List<String> dummyFileExtensions = new ArrayList<>();
        dummyFileExtensions.add("Folder");
        SelectQuery query = new SelectQueryImpl(Table.getTable("FileExtensionGroup"));
        // The join chain goes group → FileExtnToGroupRel → FileExtnToCustomerRel → FileExtensions
        // → FileAuditOperation, so only groups that have at least one audited operation produce a
        // row.
        query.addJoin(new Join("FileExtensionGroup", "FileExtnToGroupRel",
                new String[]{"EXT_GRP_ID"}, new String[]{"EXT_GRP_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileExtnToGroupRel", "FileExtnToCustomerRel",
                new String[]{"EXT_CUSTOMER_ID"}, new String[]{"EXT_CUSTOMER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileExtnToCustomerRel", "FileExtensions",
                new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileExtensions", "FileAuditOperation",
                new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileAuditOperation", "Resource",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel",
                new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, Join.LEFT_JOIN));
        Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"),"SYSTEM", QueryConstants.NOT_EQUAL, false);
        joinCriteria = joinCriteria.and((new Criteria(Column.getColumn("FileAuditToUserResourceRel", "USER_RESOURCE_ID"),Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL)));
        query.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(
                Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                Integer.valueOf(61), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions","EXTENSIONS"),dummyFileExtensions.toArray(),9));
        criteria = criteria.and(new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"),"SYSTEM", QueryConstants.NOT_EQUAL, false));
        if((Boolean)properties.get("fromMacine")){  //create event for shadow copy/transfered from machine files
        criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"),
                FileAuditOperationTypes.CREATE.getFileAuditTypeID(), QueryConstants.EQUAL));
        }else{ //copy event for copied to machine files
           criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"),
                FileAuditOperationTypes.COPY.getFileAuditTypeID(), QueryConstants.EQUAL));
        }

        if (!DMUserHandler.isUserInRole((Long) properties.get("techId"), "All_Managed_Computer")) {
            Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), properties.get("techId"), QueryConstants.EQUAL);
            criteria = criteria.and(loginCrit);
            query.addJoin(userMapJoin);
        }
        Long groupId = null;
        if (properties.get("dashType") != null && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard") && properties.get("componentId") != null) {
            groupId = Long.parseLong(properties.get("componentId").toString());
            SyMLogger.info(logger, sourceClass, sourceMethod, "Filter with groupId: " + groupId);
        }
        if (groupId != null && groupId > 0) {
            query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) properties.get("custId"), "Device");
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        // The group name is both selected and grouped, so two groups with the same name merge into
        // a single entry.
        Column fileExtnCol = Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME");
        query.addSelectColumn(fileExtnCol);
        Column fileCountCol = Column.getColumn("FileAuditOperation", "FILEAUDIT_ID").count();  //File Count
        fileCountCol.setColumnAlias("FILE_COUNT");
        fileCountCol.setColumnName("FILE_COUNT");
        query.addSelectColumn(fileCountCol);
        List list = new ArrayList();
        list.add(fileExtnCol);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        query.addSortColumn(new SortColumn(fileCountCol, false));
        query.setRange(new Range(0, 5));

        RelationalAPI relapiadd = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relapiadd.getConnection();
            dataSet = relapiadd.executeQuery(query, conn);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query for File count by extn Grp: " + relapiadd.getSelectSQL(query));
            int index = 0;

            String link = "#/uems/device-control/reports/file-audit/fileaudit-table?";
            while (dataSet != null && dataSet.next()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Retrived data from DB");
                GraphEntry graphEntry = new GraphEntry();

                String fileExtn = (String) dataSet.getValue(1);
                Long resourceCount = new Long((Integer) dataSet.getValue(2));

                graphEntry.setLabel(fileExtn);
                graphEntry.setName(fileExtn);
                graphEntry.setValue(resourceCount);
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));

                // The group name is URL-encoded with DMIAMEncoder before it becomes the
                // fileExtnGrp parameter, so characters such as spaces or "&" cannot break the
                // query string. event and gid are appended exactly as in the per-extension chart.
                String criteriaLink = "fileExtnGrp=" + DMIAMEncoder.encodeURL(fileExtn) + (((Boolean) properties.get("fromMacine")) ? "&event=1" : "&event=8");
                if (groupId != null && groupId > 0) {
                    criteriaLink = criteriaLink.concat("&gid=" + groupId);
                }
                graphEntry.setActionLink(link + criteriaLink);
                graphEntries.add(graphEntry);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Linkedlist<graphentries> for computer count by OS formed successfully");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the linkedlist<graphentry> for computers by OS", ex);
            graphEntries = null;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getComputerCountByOS", ex);
            }
        }

        if (graphEntries != null && graphEntries.isEmpty()) {
            graphEntries = null;
        }

        return graphEntries;
    }

    /**
     * Ranks managed computers by the number of DeviceAuditEvents rows with EVENT_TYPE 1 and keeps
     * the top five. Each entry is labelled with the computer name and links to the
     * restricted-device table for that computer's resource id. Returns null on failure or when
     * nothing matches.
     */
    public LinkedList<GraphEntry> getBlockedDeviceCountByComputer(Properties properties) {
        final String sourceMethod = "getBlockedDeviceCountByComputer";
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "DeviceAuditEvents",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // EVENT_TYPE is fixed at 1 and combined with the customer and MANAGED_STATUS 61
        // conditions; group scoping is added below.
        Criteria criteria = new Criteria(
                Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),
                Integer.valueOf(1), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(
                Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                Integer.valueOf(61), QueryConstants.EQUAL));
        Long groupId= null;
        if (properties.get("dashType") != null && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard") && properties.get("componentId") != null) {
            groupId = Long.parseLong(properties.get("componentId").toString());
        }
        if (groupId != null && groupId > 0) {
            query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) properties.get("custId"), "Device");
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Column resourceNameColumn = Column.getColumn("Resource", "NAME");
        query.addSelectColumn(resourceNameColumn);
        // COUNT on DEVICE_INSTANCE_DETAILS_ID counts event rows, not distinct devices: one device
        // blocked three times adds 3 to its computer.
        Column deviceCountCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID").count();  //Device Count
        deviceCountCol.setColumnAlias("DEVICE_COUNT");
        deviceCountCol.setColumnName("DEVICE_COUNT");
        query.addSelectColumn(deviceCountCol);
        List list = new ArrayList();
        // Grouping by both RESOURCE_ID and NAME keeps two computers with the same name apart and
        // allows NAME to be selected next to the aggregate.
        list.add(Column.getColumn("Resource", "RESOURCE_ID"));
        list.add(resourceNameColumn);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        query.addSortColumn(new SortColumn(deviceCountCol, false));
        query.setRange(new Range(0, 5));

        RelationalAPI relapiadd = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relapiadd.getConnection();
            dataSet = relapiadd.executeQuery(query, conn);
            int index = 0;
            String link = "#/uems/device-control/reports/restricted-device/restricteddevice-table?";
            while (dataSet != null && dataSet.next()) {
                GraphEntry graphEntry = new GraphEntry();

                // Column 2 is the computer name and column 3 the count. Column 1, the resource id,
                // is used only in the link. The local names reuse the file-extension wording, but
                // the values are computers.
                String fileExtn = (String) dataSet.getValue(2);
                Long resourceCount = new Long((Integer) dataSet.getValue(3));

                graphEntry.setLabel(fileExtn);
                graphEntry.setName(fileExtn);
                graphEntry.setValue(resourceCount);
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));

                // Example: resource id 301 produces
                // "#/uems/device-control/reports/restricted-device/restricteddevice-table?computer=301".
                // Group scoping is not carried into this link.
                String criteriaLink = "computer=" + dataSet.getValue(1).toString();
                graphEntry.setActionLink(link + criteriaLink);
                graphEntries.add(graphEntry);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Linkedlist<graphentries> for computer count by OS formed successfully");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the linkedlist<graphentry> for computers by OS", ex);
            graphEntries = null;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getComputerCountByOS", ex);
            }
        }


        if (graphEntries != null && graphEntries.isEmpty()) {
            graphEntries = null;
        }

        return graphEntries;
    }
    
    /**
     * Same ranking, keyed on the user instead of the computer. Resource here is the user resource,
     * reached through DeviceAuditToUserResourceRel.USER_RESOURCE_ID, while ManagedComputer hangs
     * off DeviceAuditEvents.RESOURCE_ID, the machine. The custId condition therefore applies to
     * the user's Resource row.
     */
    public LinkedList<GraphEntry> getBlockedDeviceCountByUser(Properties properties) {
        final String sourceMethod = "getBlockedDeviceCountByComputer";
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "DeviceAuditToUserResourceRel",
                new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DeviceAuditToUserResourceRel", "DeviceAuditEvents",
                new String[]{"DEVICEAUDIT_ID"}, new String[]{"DEVICEAUDIT_ID"}, Join.INNER_JOIN));
         query.addJoin(new Join("DeviceAuditEvents", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(
                Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),
                Integer.valueOf(1), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(
                Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                Integer.valueOf(61), QueryConstants.EQUAL));
        Long groupId= null;
        if (properties.get("dashType") != null && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard") && properties.get("componentId") != null) {
            groupId = Long.parseLong(properties.get("componentId").toString());
        }
        if (groupId != null && groupId > 0) {
            // The group join attaches to DeviceAuditEvents rather than Resource because Resource
            // in this query is the user; the collection filter has to match the machine that
            // raised the event.
            query.addJoin(new Join("DeviceAuditEvents", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) properties.get("custId"), "Device");
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Column resourceNameColumn = Column.getColumn("Resource", "NAME");
        query.addSelectColumn(resourceNameColumn);
        Column deviceCountCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID").count();  //Device Count
        deviceCountCol.setColumnAlias("DEVICE_COUNT");
        deviceCountCol.setColumnName("DEVICE_COUNT");
        query.addSelectColumn(deviceCountCol);
        List list = new ArrayList();
        list.add(Column.getColumn("Resource", "RESOURCE_ID"));
        list.add(resourceNameColumn);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        query.addSortColumn(new SortColumn(deviceCountCol, false));
        query.setRange(new Range(0, 5));

        RelationalAPI relapiadd = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relapiadd.getConnection();
            dataSet = relapiadd.executeQuery(query, conn);
            int index = 0;
            String link = "#/uems/device-control/reports/restricted-device/restricteddevice-table?";
            while (dataSet != null && dataSet.next()) {
                GraphEntry graphEntry = new GraphEntry();

                String fileExtn = (String) dataSet.getValue(2);
                Long resourceCount = new Long((Integer) dataSet.getValue(3));

                graphEntry.setLabel(fileExtn);
                graphEntry.setName(fileExtn);
                graphEntry.setValue(resourceCount);
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));

                // The link carries the user's resource id, for example
                // "...restricteddevice-table?user=502".
                String criteriaLink = "user=" + dataSet.getValue(1).toString();
                graphEntry.setActionLink(link + criteriaLink);
                graphEntries.add(graphEntry);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Linkedlist<graphentries> for computer count by OS formed successfully");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the linkedlist<graphentry> for computers by OS", ex);
            graphEntries = null;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getComputerCountByOS", ex);
            }
        }


        if (graphEntries != null && graphEntries.isEmpty()) {
            graphEntries = null;
        }

        return graphEntries;
    }    

    /**
     * Turns the status-to-count map that DCMGraphDataProvider returns for one policy (graphId)
     * into chart entries for that customer. The provider call sits outside the try, so a runtime
     * exception from it reaches the caller instead of producing null. An empty or null map gives
     * null.
     */
    public LinkedList<GraphEntry> getPolicySystemCounts(Properties properties) {
        final String sourceMethod = "getPolicySystemCounts";
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        Long graphId = 0L;
        Long custId = 0L;
        custId = (Long) properties.get("custId");
        graphId = (Long) properties.get("graphId");
        HashMap<String, Long> policyStatus = new DCMGraphDataProvider().getPolicySystemCounts(graphId, custId);

        try {
            // Each recognised status appends its own code to this link: yet_to_deploy 0,
            // deployment_success 2 and not_applicable 3. For example, graphId 15 and
            // deployment_success give
            // ".../policies/policy/15/deployed-computers?systemPolicyStatus=2".
            String link = "#/uems/device-control/manage/policies/policy/"+graphId+"/deployed-computers?systemPolicyStatus=";

           if (policyStatus != null) {
                
                // Entries follow HashMap key iteration order, which Java leaves unspecified, so
                // the order of the slices can differ between calls.
                for (String status : policyStatus.keySet()) {
                    GraphEntry graphEntry = new GraphEntry();
                    String lable = "";
                    String name = "";
                    String color ="";
                    String criteriaLink = "";
                    Long value = 0L;
                    
                    switch (status) {
                        case "yet_to_deploy":
                             lable = "smp.dcm.yet_to_apply";
                             name = status;
                             // The count is parsed from its string form. A null count throws
                             // NullPointerException, which the catch turns into a null chart for
                             // the whole policy.
                             value = Long.valueOf(policyStatus.get(status).toString());
                             // Colours are given as bare hex digits without a leading "#".
                             color = "f0a6db";
                            criteriaLink = "0";
                            break;
                        case "deployment_success":
                            lable = "smp.dcm.applied_success";
                            name = status;
                            value = Long.valueOf(policyStatus.get(status).toString());
                            color = "acdc38";
                            criteriaLink = "2";
                            break;
                        case "not_applicable":
                            lable = "dc.common.NOT_APPLICABLE";
                            name = status;
                            value = Long.valueOf(policyStatus.get(status).toString());
                            color="008ad1";
                            criteriaLink = "3";
                            break;
                        default:
                            break;
                    }
                    
                    graphEntry.setLabel(I18N.getMsg(lable, new Object[0]));
                    graphEntry.setName(name);
                    graphEntry.setValue(value);
                    graphEntry.setColor(color);                      
                    graphEntry.setActionLink(link+criteriaLink);
                    graphEntries.add(graphEntry);
                }               
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Linkedlist<graphentries> for getPolicySystemCounts successfully");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the linkedlist<graphentry> for getPolicySystemCounts", ex);
            graphEntries = null;
        }
        if (graphEntries != null && graphEntries.isEmpty()) {
            graphEntries = null;
        }
        return graphEntries;
    }

    /**
     * Returns the filterId of the entry whose dropdownId is deviceType, ignoring entries with no
     * filterId or with filterId defaultFilter. If several entries match, the last one wins; a null
     * array or no match returns null. Failures such as a non-object element or a missing
     * dropdownId on an entry with a real filterId are logged, and the value found so far is
     * returned.
     */
    private String getDeviceTypeFromFilter(JSONArray jsonFilterArray){
        final String sourceMethod = "getDeviceTypeFromFilter";
        String deviceType = null;
        try{
             if (jsonFilterArray != null) {
                for (int i = 0; i < jsonFilterArray.size(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonFilterArray.get(i);
                    String externalFilterId = (String) jsonObject.get("dropdownId");
                    String groupId = (String) jsonObject.get("groupId");
                    if(jsonObject.get("filterId") != null && !jsonObject.get("filterId").equals("defaultFilter")){
                        String filterID = (String) jsonObject.get("filterId");
                        if (externalFilterId.equals("deviceType")) {
                            deviceType = filterID;
                        }
                    }
                }
            }
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getDeviceTypeFromFilter:",ex);
        }
        return deviceType;
    }

    /**
     * Builds, but does not run, a query counting distinct managed computers per supported device
     * type and device status, optionally narrowed to one DEVICE_TYPE_ID. If construction throws,
     * the error is logged and null is returned.
     */
    private SelectQuery getSelectQueryForSystemDeviceStatus(String deviceType) {
        final String sourceMethod = "getSelectQueryForSystemDeviceStatus";
        SelectQuery selectQuery = null;

        try {
            selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "ResourceToDeviceStatusRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ResourceToDeviceStatusRel", "SupportedDeviceTypes", new String[] {"SUPPORTED_DEVICE_TYPE_ID"}, new String[] {"SUPPORTED_ID"}, Join.INNER_JOIN));

            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);

            if(deviceType != null){
                criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
            }

            selectQuery.setCriteria(criteria);

            Column deviceTypeCol = Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID");
            Column statusCol = Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID");
            Column resourceCol = Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID");
            // The distinct count means a computer with repeated status rows is counted once for
            // each type and status pair.
            Column countColumn = resourceCol.distinct().count();
            countColumn.setColumnAlias("resourceCount");
            countColumn.setColumnName("resourceCount");

            List grpList = new ArrayList();
            grpList.add(deviceTypeCol);
            grpList.add(statusCol);
            GroupByClause groupByClause = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupByClause);

            selectQuery.addSelectColumn(deviceTypeCol);
            selectQuery.addSelectColumn(statusCol);
            selectQuery.addSelectColumn(countColumn);

        }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getDeviceTypeFromFilter:", ex);
        }

        return selectQuery;
    }

    /**
     * Writes status 4 into the caller's Properties and asks
     * TemporaryAccessDataProvider.getAgentRequestCount for the count; the link's Status parameter
     * uses the same value. The approved, declined and revoked cards do the same with 6, 5 and 7,
     * so after several cards run, the status left in the bag is the last one written.
     */
    public JSONObject getAgentTARequestCount(Properties properties) throws Exception {
        final String sourceMethod = "getAgentTARequestCount";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L;
        String link = "#/uems/device-control/manage/temporary-access/view?Status=4";
        String displayKey = I18N.getMsg("smp.dashboard.card.TA_AGENT_REQ_COUNT", new Object[0]);
        try {
            if ((properties.get("dashType") != null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) properties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                }
            }
            // The provider reads status from the same Properties, so this put must come before the
            // call. It also changes the caller's object for anything that runs afterwards.
            properties.put("status", 4);
            count = new TemporaryAccessDataProvider().getAgentRequestCount(properties);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the temp access agent request count in network", ex);
            count = 0L;
        }
        resultObj.put("iconId", "dcp::TA-request");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--warning");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        return resultObj;
    }

    /**
     * Same card as getAgentTARequestCount, using status 6 for the query and the link and the
     * success colour class.
     */
    public JSONObject getTAApprovedRequestCount(Properties properties) throws Exception {
        final String sourceMethod = "getTAApprovedRequestCount";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L;
        String link = "#/uems/device-control/manage/temporary-access/view?Status=6";
        String displayKey = I18N.getMsg("smp.dashboard.card.TA_APPROVED_REQ_COUNT", new Object[0]);
        try {
            if ((properties.get("dashType") != null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) properties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                }
            }
            properties.put("status", 6);
            count = new TemporaryAccessDataProvider().getAgentRequestCount(properties);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the temp access approved request count in network", ex);
            count = 0L;
        }
        resultObj.put("iconId", "dcp::TA-request");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--success");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        return resultObj;
    }

    /**
     * Same card, using status 5 for the query and the link and the alert colour class.
     */
    public JSONObject getTADeclinedRequestCount(Properties properties) throws Exception {
        final String sourceMethod = "getTAApprovedRequestCount";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L;
        String link = "#/uems/device-control/manage/temporary-access/view?Status=5";
        String displayKey = I18N.getMsg("smp.dashboard.card.TA_DECLINED_REQ_COUNT", new Object[0]);
        try {
            if ((properties.get("dashType") != null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) properties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                }
            }
            properties.put("status", 5);
            count = new TemporaryAccessDataProvider().getAgentRequestCount(properties);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the temp access declined request count in network", ex);
            count = 0L;
        }
        resultObj.put("iconId", "dcp::TA-request");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--alert");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        return resultObj;
    }

    /**
     * Same card, using status 7 for the query and the link, the TA-revoke icon and the alert
     * colour class.
     */
    public JSONObject getTARevokedRequestCount(Properties properties) throws Exception {
        final String sourceMethod = "getTAApprovedRequestCount";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        Long groupId = 0L;
        String link = "#/uems/device-control/manage/temporary-access/view?Status=7";
        String displayKey = I18N.getMsg("smp.dashboard.card.TA_REVOKED_REQ_COUNT", new Object[0]);
        try {
            if ((properties.get("dashType") != null) && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) properties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                }
            }
            properties.put("status", 7);
            count = new TemporaryAccessDataProvider().getAgentRequestCount(properties);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the temp access revoked request count in network", ex);
            count = 0L;
        }
        resultObj.put("iconId", "dcp::TA-revoke");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", count);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--alert");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        return resultObj;
    }

    /**
     * Builds a per-day device series for the last seven days. Each element is a two-item array:
     * the earliest DEVICE_REMOVED_TIME in that day's group, then the device count. Optional
     * filters cover customer, custom group, login scoping, supported device type and only-new
     * devices. Unlike the chart methods, it returns an empty array, not null, on failure or when
     * no rows match.
     */
    public JSONArray getDeviceTrendsCount(Properties properties) {
        final String sourceMethod = "getViolationTrendsCount";
        JSONArray resultArray = new JSONArray();
        DataSet ds = null;
        Connection con = null;
        try {
            String multiplyFunction = "MULTIPLICATION";
            String divideFunction = "DIVIDE";
            String connectedCountColAlias = "CONNECTED_COUNT";
            String disConnectedDateColAlias = "DEVICE_REMOVED_DATE";
            String disConnectedCalcColAlias = "DEVICE_REMOVED_D";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
            Column deviceRemovedTimeCol = Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME");
            Column minDisConnectedTimeCol = deviceRemovedTimeCol.minimum();
            minDisConnectedTimeCol.setColumnAlias(disConnectedDateColAlias);
            minDisConnectedTimeCol.setColumnName(disConnectedDateColAlias);
            selectQuery.addSelectColumn(minDisConnectedTimeCol);
            // removal time truncated to the start of its day (milliseconds per day), typed as BIGINT
            Column disconnectdivideCol = Column.createFunction(divideFunction, new Object[]{deviceRemovedTimeCol, 86400000});
            // -5 is java.sql.Types.BIGINT, applied to both the DIVIDE and the MULTIPLY function
            // columns.
            disconnectdivideCol.setType(-5);
            // Example, assuming the database division truncates: 1,700,000,050,000 ms / 86,400,000
            // = 19,675, and 19,675 × 86,400,000 = 1,699,920,000,000. Every removal time on that
            // day yields the same group key.
            Column disconnectedMulCol = Column.createFunction(multiplyFunction, new Object[]{disconnectdivideCol, 86400000});
            disconnectedMulCol.setType(-5);
            disconnectedMulCol.setColumnAlias(disConnectedCalcColAlias);
            disconnectedMulCol.setColumnName(disConnectedCalcColAlias);
            List grpList = new ArrayList();
            grpList.add(disconnectedMulCol);
            GroupByClause groupBy = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupBy);
            // Sorting ascending by each group's earliest removal time puts days oldest first. The
            // time reported for a point is that earliest removal, not the day-start group key.
            selectQuery.addSortColumn(new SortColumn(minDisConnectedTimeCol, Boolean.TRUE));
            // 604,800,000 ms is 7 × 86,400,000, so the window reaches back seven 24-hour periods
            // from the current instant, not from midnight. The oldest day in the result can
            // therefore be partial.
            long before7Days = System.currentTimeMillis() - 604800000L;
            Criteria criteria = new Criteria(deviceRemovedTimeCol, before7Days, QueryConstants.GREATER_EQUAL);
            // custId is parsed from its string form. When it is absent, -1 is used, and the
            // Resource join and customer filter are skipped entirely.
            Long customerId = properties.get("custId") != null ? Long.parseLong(properties.get("custId").toString()) : -1;
            if (customerId > 0) {
                selectQuery.addJoin(new Join("DeviceAuditEvents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            Long groupId = null;
            if (properties.get("dashType") != null && properties.get("dashType").toString().equalsIgnoreCase("group_dashboard") && properties.get("componentId") != null) {
                groupId = Long.parseLong(properties.get("componentId").toString());
            }
            if (groupId != null && groupId > 0) {
                // Group scoping here matches CustomGroupMemberRel.GROUP_RESOURCE_ID directly
                // against componentId, instead of the collection lookup the ranking charts use.
                selectQuery.addJoin(new Join("DeviceAuditEvents", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            }
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                // The ManagedComputer join is added only when a login id exists, just before the
                // RBCA rewrite; without a login the query never joins ManagedComputer on this
                // branch.
                selectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
            }
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            // Here graphFilterVal is a SupportedDeviceTypes.SUPPORTED_ID, reached from the event
            // through DeviceInstanceDetails and DeviceTypes. Empty or non-positive values skip the
            // filter.
            if (properties.get("graphFilterVal") != null && !properties.get("graphFilterVal").toString().isEmpty() && Long.parseLong(properties.get("graphFilterVal").toString()) > 0) {
                selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("DeviceTypes", "SupportedDeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), properties.get("graphFilterVal"), QueryConstants.EQUAL));
            }
            // By default the series counts event rows, so a device connected twice on the same day
            // counts 2 for that day.
            Column deviceColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID").count();
            // With onlyNew true, a derived table records, for each device instance, its smallest
            // DEVICEAUDIT_ID among events removed before the seven-day window. The left join plus
            // the IS NULL check keeps only devices with no earlier event. Example: a device seen
            // ten days ago and again two days ago is dropped; a device first seen three days ago
            // is counted.
            if (properties.get("onlyNew") != null && !properties.get("onlyNew").toString().isEmpty() && Boolean.parseBoolean(properties.get("onlyNew").toString())) {
                String derivedQueryName = "newDeviceQuery";
                SelectQuery subQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
                Column deviceInstanceCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
                subQuery.addSelectColumn(deviceInstanceCol);
                Column deviceAuditId = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID").minimum();
                deviceAuditId.setColumnAlias("DEV_ADU_ID");
                subQuery.addSelectColumn(deviceAuditId);
                List subGrpList = new ArrayList();
                subGrpList.add(deviceInstanceCol);
                GroupByClause groupBySub = new GroupByClause(subGrpList);
                subQuery.setGroupByClause(groupBySub);
                subQuery.setCriteria(new Criteria(deviceRemovedTimeCol, before7Days, QueryConstants.LESS_THAN));
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subQuery);
                selectQuery.addJoin(new Join(Table.getTable("DeviceAuditEvents"), deviceDerivedTable, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.LEFT_JOIN));
                // A null DEV_ADU_ID after the left join means the derived table had no row for
                // that device, which is what marks it as new.
                criteria = criteria.and(new Criteria(new Column(deviceDerivedTable.getTableAlias(), "DEV_ADU_ID"), null, QueryConstants.EQUAL));
                // With onlyNew, the count switches to distinct device instances, so a new device
                // connected several times in one day counts once for that day.
                deviceColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID").distinct().count();
            }
            deviceColumn.setColumnAlias(connectedCountColAlias);
            deviceColumn.setColumnName(connectedCountColAlias);
            selectQuery.addSelectColumn(deviceColumn);
            // The criteria, including the onlyNew null check, is applied in this single call after
            // every join has been added.
            selectQuery.setCriteria(criteria);
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            logger.log(Level.INFO, "Start:time:", Long.valueOf(System.currentTimeMillis()));
            ds = relAPI.executeQuery(selectQuery, con);
            logger.log(Level.INFO, "end:time:", Long.valueOf(System.currentTimeMillis()));
            if (ds != null) {
                while (ds.next()) {
                    // Values are read by alias: the count is expected as an Integer and the time
                    // as a Long epoch-millisecond value.
                    Integer deviceConnectionCount = (Integer) ds.getValue(connectedCountColAlias);
                    Long updatedTime = (Long) ds.getValue(disConnectedDateColAlias);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, updatedTime);
                    jsonArray.add(1, deviceConnectionCount);
                    resultArray.add(jsonArray);
                }
            }
            ds.close();
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the json array counts for device trends", ex);
            resultArray = new JSONArray();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception exception) {

            }
        }
        return resultArray;
    }

    /**
     * This method collects the data to list allowed and blocked device count grouped by device type
     * @param properties
     * @return JSONArray
     */
    public JSONArray getDeviceRestrictionsSummary(Properties properties) {
        // The chart is null for no data or on failure; otherwise it holds exactly two bar series,
        // allowed first and blocked second.
        String sourceMethod = "getDeviceRestrictionsSummary";
        JSONArray chartData = null;
        Connection connection = null;
        DataSet dataSet = null;

        try {

            // These five DEVICE_TYPE_ID values both filter the query and fix the order of the
            // bars. Types outside the list never appear, and each needs a key in
            // DCMDataConstants.SUPPORTED_DEVICE_TYPES for its label.
            ArrayList<Long> deviceTypeIdList = new ArrayList<>();
            deviceTypeIdList.add(5L);
            deviceTypeIdList.add(4L);
            deviceTypeIdList.add(49L);
            deviceTypeIdList.add(100L);
            deviceTypeIdList.add(3L);

            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

            Column resourceIdColumn = Column.getColumn("ManagedComputer", "RESOURCE_ID").count();
            resourceIdColumn.setColumnAlias("COUNT");

            query.addSelectColumn(resourceIdColumn);
            query.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"));
            query.addSelectColumn(Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID"));

            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            query.addJoin(new Join("Resource", "ResourceToDeviceStatusRel", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            query.addJoin(new Join("ResourceToDeviceStatusRel", "SupportedDeviceTypes",
                    new String[]{"SUPPORTED_DEVICE_TYPE_ID"}, new String[]{"SUPPORTED_ID"}, Join.INNER_JOIN));

            // The inner join to SecurityManagedResource limits rows to those computers directly;
            // this method does not call the security-managed-computer wrapper.
            query.addJoin(new Join("ManagedComputer", "SecurityManagedResource",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL);
            // Only STATUS_ID 0 and 1 are fetched. The loop below files 0 under blocked and 1 under
            // allowed.
            criteria = criteria.and(new Criteria(new Column("ResourceToDeviceStatusRel", "STATUS_ID"), new long[]{1L, 0L}, QueryConstants.IN));
            criteria = criteria.and(new Criteria(new Column("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceTypeIdList.toArray(), QueryConstants.IN));
            criteria = criteria.and(SoMCoreUtil.getInstance().getScopeCriteria());

            query.setCriteria(criteria);
            // The RBCA rewrite uses the loginId property, not techId, and unboxes it. If the entry
            // is missing, the NullPointerException lands in the catch and the chart is null.
            query = RBCAQueryProvider.getRBCAQueryUsingCG(query, ((Long) properties.get("loginId")).longValue());

            ArrayList groupByList = new ArrayList();
            groupByList.add(Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID"));
            groupByList.add(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"));
            GroupByClause gpc = new GroupByClause(groupByList);
            query.setGroupByClause(gpc);

            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, connection);

            HashMap<Long, Integer> allowCount = new HashMap();
            HashMap<Long, Integer> blockCount = new HashMap();

            while (dataSet.next()) {

                // The GROUP BY yields one row per status and type pair, so each put below adds a
                // new key and never overwrites an earlier one.
                long deviceTypeId = (long) dataSet.getValue("DEVICE_TYPE_ID");
                long statusId = (long) dataSet.getValue("STATUS_ID");
                int count = (int) dataSet.getValue("COUNT");

                if (statusId == 0L) {
                    blockCount.put(deviceTypeId, count);

                } else if (statusId == 1L) {
                    allowCount.put(deviceTypeId, count);
                }
            }

            // If the query returned nothing, chartData stays null, so callers see the same value
            // for "no rows" and for a failure.
            if (allowCount.size() > 0 || blockCount.size() > 0) {
                chartData = new JSONArray();

                JSONObject allowObject = new JSONObject();
                JSONObject blockObject = new JSONObject();

                allowObject.put("type", "bar");
                allowObject.put("seriesname", I18N.getMsg("dc.common.ALLOWED", new Object[0]));

                JSONArray allowDataArray = new JSONArray();

                blockObject.put("type", "bar");
                blockObject.put("seriesname", I18N.getMsg("smp.dcm.blocked", new Object[0]));

                JSONArray blockDataArray = new JSONArray();

                // Example: rows (type 4, status 1, count 3) and (type 4, status 0, count 2) add
                // [name, 3, "...dt=4&deviceTypeCountStatus=1"] to the allowed series and [name, 2,
                // "...dt=4&deviceTypeCountStatus=0"] to the blocked one. A type with a zero count
                // is left out of that series.
                for (Long devTypeId : deviceTypeIdList) {
                    long allowedCount = allowCount.containsKey(devTypeId) ? allowCount.get(devTypeId) : 0;
                    long blockedCount = blockCount.containsKey(devTypeId) ? blockCount.get(devTypeId) : 0;

                    String deviceName = I18N.getMsg(DCMDataConstants.SUPPORTED_DEVICE_TYPES.get(devTypeId), new Object[0]);

                    if (allowedCount > 0) {
                        JSONArray dataArray = new JSONArray();
                        dataArray.add(deviceName);
                        dataArray.add(allowedCount);
                        dataArray.add("/webclient#/uems/device-control/insights/computer-status-bydevicetype?dt=" + devTypeId + "&deviceTypeCountStatus=1");
                        allowDataArray.add(dataArray);
                    }

                    if (blockedCount > 0) {
                        JSONArray dataArray = new JSONArray();
                        dataArray.add(deviceName);
                        dataArray.add(blockedCount);
                        dataArray.add("/webclient#/uems/device-control/insights/computer-status-bydevicetype?dt=" + devTypeId + "&deviceTypeCountStatus=0");
                        blockDataArray.add(dataArray);
                    }

                }

                allowObject.put("data", allowDataArray);
                blockObject.put("data", blockDataArray);
                chartData.add(allowObject);
                chartData.add(blockObject);
            }

        } catch (Exception ex) {

            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the data for device restrictions summary", ex);
            chartData = null;
        } finally {
            try {
                // The dataset is closed before the connection, and only if it is still open. A
                // SQLException during cleanup is logged and does not change the returned chart.
                if (dataSet != null && !dataSet.isClosed()) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException sql) {
                logger.log(Level.SEVERE, "Caught exception while closing database connection", sql);
            }
        }

        return chartData;

    }

    /**
     * Reads allowedDeviceCount, which getBlockedDeviceCount stores in countProperties, so it must
     * run after that method on the same Properties object; on its own the count is null. The
     * action button is added only when countProperties has no dashType key at all, so any
     * dashboard type that sets dashType omits it.
     */
    public JSONObject getAllowedDeviceCount(Properties countProperties) throws Exception {
        final String sourceMethod = "getAllowedDeviceCount";
        JSONObject resultObj = new JSONObject();
        Integer allowedDevicesCount = 0;
        Long groupId= null;
        // The base link already has a query string, so gid is appended with "&", e.g.
        // "...deviceaudit-table?isblocked=false&gid=12".
        String link = "#/uems/device-control/reports/device-audit/deviceaudit-table?isblocked=false";
        String displayKey = I18N.getMsg("smp.dashboard.card.allowedDevices", new Object[0]);
        String actionKey = I18N.getMsg("smp.dcm.dashboard.viewAudit", new Object[0]);

        try {
            if ((countProperties.get("dashType") != null) && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) countProperties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                }
            }
            String allowedDevices = "allowedDeviceCount";
            allowedDevicesCount = (Integer) countProperties.get(allowedDevices);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the Allowed devices count data without policy in network", ex);
            allowedDevicesCount = 0;
        }

        resultObj.put("iconId", "dcp::device-allowed");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", allowedDevicesCount);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--success");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        if(!countProperties.containsKey("dashType")){
            JSONObject actionObj = new JSONObject();
            actionObj.put("text", actionKey);
            actionObj.put("link", link);
            resultObj.put("action", actionObj);
        }
        return resultObj;
        
    }
    
    

    /**
     * Fetches blocked and allowed device counts in a single
     * DCMDataProvider.getBlockedAndAllowedDeviceCount call, shows the blocked count, and stores
     * the allowed count in countProperties for getAllowedDeviceCount. As in that card, the action
     * appears only when no dashType key is present.
     */
    public JSONObject getBlockedDeviceCount(Properties countProperties) throws Exception {
        final String sourceMethod = "getBlockedDeviceCount";
        JSONObject resultObj = new JSONObject();
        Integer blockedDeviceCount = 0;
        Integer allowedDevicesCount = 0;
        String link = "#/uems/device-control/reports/restricted-device/restricteddevice-table";
        String displayKey = I18N.getMsg("smp.dashboard.card.blockedDevices", new Object[0]);
        String actionKey = I18N.getMsg("smp.dcm.dashboard.checkDevices", new Object[0]);
        Long groupId= null;

        
        try {
            if ((countProperties.get("dashType") != null) && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) countProperties.get("componentId");
                if (groupId != null && groupId > 0) {
                    // This base link has no query string, so gid starts with "?", e.g.
                    // "#/uems/device-control/reports/restricted-device/restricteddevice-table?gid=12".
                    link = link.concat("?gid=" + groupId);
                }
            }
            String blockedDevices = "blockedDeviceCount";
            String allowedDevices = "allowedDeviceCount";
            HashMap<String,Integer> count=new DCMDataProvider().getBlockedAndAllowedDeviceCount(countProperties);
            blockedDeviceCount = count.get(blockedDevices);
            allowedDevicesCount = count.get(allowedDevices);
            // The blocked count is assigned before this put. A null allowed count makes the
            // Hashtable put throw, and the catch then resets the blocked count to 0 as well,
            // leaving no allowed entry for the later card.
            countProperties.put(allowedDevices, allowedDevicesCount);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the Blocked Devices count data without policy in network", ex);
            blockedDeviceCount = 0;
        }

        resultObj.put("iconId", "dcp::device-blocked");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", blockedDeviceCount);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--alert");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        resultObj.put("countInfo", countInfo);
        if(!countProperties.containsKey("dashType")){
            JSONObject actionObj = new JSONObject();
            actionObj.put("text", actionKey);
            actionObj.put("link", link);
            resultObj.put("action", actionObj);
        }
        return resultObj;
    }

    
    /**
     * Builds a two-count card: machines without a policy as the specific count and all machines as
     * the total, both from one DCMDataProvider.getMachineCountTotalAndWithoutPolicy call. An
     * "associate policy" action linking to deployment creation is added only for users in the
     * DeviceControlMgmt_Admin role.
     */
    public JSONObject getMachineCountTotalAndWithoutPolicy(Properties countProperties) throws Exception {
        final String sourceMethod = "getMachineCountTotalAndWithoutPolicy";
        JSONObject resultObj = new JSONObject();
        Integer countTotal = 0;
        Integer withoutPolicyCount = 0;
        String link = "#/uems/device-control/insights/managed-systems/systems?inclPolicy=false";
        String totalLink = "#/uems/device-control/insights/managed-systems/systems";
        String actionLink = "#/uems/device-control/manage/deployments/create";
        String displayKey = I18N.getMsg("smp.dashboard.card.machinesWithoutPolicy", new Object[0]);
        String actionKey = I18N.getMsg("smp.dcm.dashboard.AssociatePolicy", new Object[0]);
        Long groupId = null;
        Boolean actionPrivilege = Boolean.FALSE;
        try {
            if ((countProperties.get("dashType") != null) && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) countProperties.get("componentId");
                if (groupId != null && groupId > 0) {
                    link = link.concat("&gid=" + groupId);
                    // The two links differ in their separator: link already has inclPolicy=false
                    // and takes "&gid=", while totalLink has no query string and takes "?gid=".
                    totalLink = totalLink.concat("?gid="+groupId);
                }
            }
            String totalCount = "total";
            String withoutPolicy = "withoutPolicyCount";
            Long customerID = (Long) countProperties.get("custId");
            Long loginID = (Long) countProperties.get("techId");
            // The role check runs before the provider call. If the count query fails, a privilege
            // already granted stays and the action still shows with zero counts; if the role check
            // itself throws, the action stays hidden.
            actionPrivilege= DMUserHandler.isUserInRole(loginID,"DeviceControlMgmt_Admin");
            HashMap<String,Integer> countMap = new DCMDataProvider().getMachineCountTotalAndWithoutPolicy(customerID,loginID,groupId);
            countTotal = countMap.get(totalCount);
            withoutPolicyCount = countMap.get(withoutPolicy);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the machine count data without policy in network", ex);
            countTotal = 0;
            withoutPolicyCount = 0;
        }
        resultObj.put("iconId", "dcp::computer-without-policy");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", withoutPolicyCount);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--red");
        JSONObject totalCountObj = new JSONObject();
        totalCountObj.put("count", countTotal);
        totalCountObj.put("link", totalLink);
        totalCountObj.put("className", "count__color--lite-black");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        countInfo.put("totalCount", totalCountObj);
        resultObj.put("countInfo", countInfo);
        if(actionPrivilege){
        JSONObject actionObj = new JSONObject();
        actionObj.put("text", actionKey);
        actionObj.put("link", actionLink);
        resultObj.put("action", actionObj);
        }
        return resultObj;
    }
    
    
    /**
     * Same two-count layout for trusted devices, using
     * WhiteListDataProvider.getTrustedDeviceCountSummary with custId and techId only. No group
     * scoping is applied, so group dashboards see the same numbers and links. The action linking
     * to the policy list requires the DeviceControlMgmt_Write role.
     */
    public JSONObject getTrustedDevicesCountTotalAndWithoutPolicy(Properties countProperties) throws Exception {
        final String sourceMethod = "getTrustedDevicesCountTotalAndWithoutPolicy";
        JSONObject resultObj = new JSONObject();
        Integer countTotal = 0;
        Integer withoutPolicyCount = 0;
        String link = "#/uems/device-control/manage/trusted-devices/view?tdPolicyStatus=false";
        String totalLink = "#/uems/device-control/manage/trusted-devices/view";
        String displayKey = I18N.getMsg("smp.dashboard.card.trustedDevicesWithoutPolicy", new Object[0]);
        String actionKey = I18N.getMsg("smp.dcm.dashboard.AssociatePolicy", new Object[0]);
        String actionLink = "#/uems/device-control/manage/policies/view";
        Boolean actionPrivilege = Boolean.FALSE;
        try {
            String totalCount = "total";
            String withoutPolicy = "withoutPolicyCount";
            Long customerID = (Long) countProperties.get("custId");
            Long loginID = (Long) countProperties.get("techId");
            actionPrivilege= DMUserHandler.isUserInRole(loginID,"DeviceControlMgmt_Write");
            // The map must hold total and withoutPolicyCount. A missing key leaves that count null
            // on the card, because assigning null to an Integer variable does not throw.
            HashMap<String,Integer> countMap = new WhiteListDataProvider().getTrustedDeviceCountSummary(customerID,loginID);
            countTotal = countMap.get(totalCount);
            withoutPolicyCount = countMap.get(withoutPolicy);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching the Trusted Devices count data without policy in network", ex);
            countTotal = 0;
            withoutPolicyCount = 0;
        }
        resultObj.put("iconId", "dcp::TD-without-policy");
        JSONObject primaryObj = new JSONObject();
        primaryObj.put("text", displayKey);
        resultObj.put("primaryInfo", primaryObj);
        JSONObject specificCountObj = new JSONObject();
        specificCountObj.put("count", withoutPolicyCount);
        specificCountObj.put("link", link);
        specificCountObj.put("className", "count__color--red");
        JSONObject totalCountObj = new JSONObject();
        totalCountObj.put("count", countTotal);
        totalCountObj.put("link", totalLink);
        totalCountObj.put("className", "count__color--lite-black");
        JSONObject countInfo = new JSONObject();
        countInfo.put("specificCount", specificCountObj);
        countInfo.put("totalCount", totalCountObj);
        resultObj.put("countInfo", countInfo);
        if(actionPrivilege){
        JSONObject actionObj = new JSONObject();
        actionObj.put("text", actionKey);
        actionObj.put("link", actionLink);
        resultObj.put("action", actionObj);
        }
        return resultObj;
    }
}
