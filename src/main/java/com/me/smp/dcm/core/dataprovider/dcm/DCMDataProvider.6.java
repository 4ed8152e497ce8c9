package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.dcm.core.util.DCMSyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Read and write helpers over the persistence layer for policies, device status, system users and
 * device managers; the lookup methods in the first half log and rethrow, while the later ones log
 * and return a fallback value.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider  {

  private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

  @Override
  public void createPolicyWhiteListMapping(Long policyID, List<Long> whitelistIDs, Boolean isModify,HashMap<String,Object> policyFileAccessMap, Long customerID) throws DataAccessException {
    DataObject policyDO = SyMUtil.getPersistence().constructDataObject();
    // isModify is unboxed here, so it must not be null; when true every existing whitelist link
    // for the policy is deleted before the new set is added, so an empty whitelistIDs list leaves
    // the policy with no links.
    if(isModify) {
      Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel","POLICY_ID"), policyID, QueryConstants.EQUAL);
      DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToWhitelistRel");
      deleteQuery.setCriteria(criteria);
      // This delete runs on its own, before and apart from the add below, so a failure while
      // adding leaves the old links already removed.
      SyMUtil.getPersistence().delete(deleteQuery);
    }
    for (Long whiteListID : whitelistIDs) {
      Row policyToWhiteListRow = new Row("PolicyToWhitelistRel");
      policyToWhiteListRow.set("POLICY_ID", policyID);
      policyToWhiteListRow.set("WHITELIST_ID", whiteListID);
      policyDO.addRow(policyToWhiteListRow);
      // File-access rows are only filled when a map is given; a null map still creates the plain
      // policy-to-whitelist links.
      if(policyFileAccessMap != null) {
        fillWhiteListFileAccessRow(policyToWhiteListRow, policyFileAccessMap, policyDO, customerID);
      }
    }
    // All link rows collected in the loop are written in this single add.
    policyDO = SyMUtil.getPersistence().add(policyDO);
  }

  @Override
  public DataObject getSystemDeviceStatus(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemDeviceStatus";
    try {
      dataObject = SyMUtil.getPersistence().get("ResourceToDeviceStatusRel",new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  @Override
  public DataObject getSystemUserDeviceStatus(Long  resourceId, Long userId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUserDeviceStatus";
    try {
      Criteria criteria = new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      criteria = criteria.and(new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "USER_ID"), userId, QueryConstants.EQUAL));

      dataObject = SyMUtil.getPersistence().get("ResourceUserToDeviceStatusRel",criteria);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }


  @Override
  public DataObject getSystemUsers(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUsers";
    try {
      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceUser"));
      selectQuery.addJoin(new Join("ResourceUser","ResourceUserPolicy", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, 2));
      selectQuery.addJoin(new Join("ResourceUser","Resource", new String[] { "USER_ID" }, new String[] { "RESOURCE_ID" }, 2));
      selectQuery.setCriteria(new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));

      selectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
      selectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  @Override
  public DataObject getSystemPolicyDetails(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemPolicyDetails";
    try {

      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl"));
      selectQuery.addJoin(new Join("FileAccessControl","ResourceTOFileAccess", new String[] { "FAC_ID" }, new String[] { "FAC_ID" }, 2));
      selectQuery.addJoin(new Join("ResourceTOFileAccess","ResourceTOFileExtn", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
      selectQuery.addJoin(new Join("ResourceTOFileExtn","FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, 1));
      Criteria criteria = new Criteria(Column.getColumn("ResourceTOFileAccess", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      selectQuery.setCriteria(criteria);

      selectQuery.addSelectColumn(Column.getColumn("FileAccessControl","*"));
      selectQuery.addSelectColumn(Column.getColumn("FileExtensions","*"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  @Override
  public DataObject getSystemUserPolicyDetails(Long  resourceId, Long userId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemPolicyDetails";
    try {

      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl"));
      selectQuery.addJoin(new Join("FileAccessControl","ResourceUserTOFileAccess", new String[] { "FAC_ID" }, new String[] { "FAC_ID" }, 2));
      selectQuery.addJoin(new Join("ResourceUserTOFileAccess","ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, 2));
      selectQuery.addJoin(new Join("ResourceUserTOFileAccess","ResourceUserTOFileExtn", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, 1));
      selectQuery.addJoin(new Join("ResourceUserTOFileExtn","FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, 1));

      Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      criteria =  criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userId,QueryConstants.EQUAL));
      selectQuery.setCriteria(criteria);

      selectQuery.addSelectColumn(Column.getColumn("FileAccessControl","*"));
      selectQuery.addSelectColumn(Column.getColumn("FileExtensions","*"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }



  @Override
  public List<HashMap<String, Object>> getSystemUsers(Long resourceID, String userName) throws Exception {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUsers";
    List<HashMap<String, Object>> users = new ArrayList<>();
    Boolean isSearchtext = true;
    try {
      // A null or empty name turns off filtering, so every logged-on user is kept.
      if(userName == null || userName.isEmpty()) {
        isSearchtext = false;
      }
      String domainName = DCMSyMUtil.getDomainNameForResourceID(resourceID,1);
      Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentContact"));
      selectQuery.addJoin(new Join("AgentContact","Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
      selectQuery.addJoin(new Join("Resource","ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
      Criteria criteria = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
      // The customer filter is only applied for a positive customer id; the user lookup further
      // down filters on customerId unconditionally.
      if(customerId > 0){
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
      }
      selectQuery.addSelectColumn(Column.getColumn("AgentContact","*"));
      selectQuery.setCriteria(criteria);
      // The agent query is narrowed through RBCAQueryProvider for the current login ID, so a
      // resource outside that scope yields an empty result and an empty list.
      selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
      dataObject = SyMUtil.getPersistence().get(selectQuery);
      if(!dataObject.isEmpty()){
        // Only the first AgentContact row is read, even if several match.
        Row row = dataObject.getRow("AgentContact");
        String userString = row.get("LOGGED_ON_USERS") != null ? (String) row.get("LOGGED_ON_USERS") : null;
        // A value of "--" is treated like null and produces an empty list.
        if(userString != null && ! userString.equalsIgnoreCase("--")) {
          List<String> user_list = new ArrayList<>();
          // LOGGED_ON_USERS is a comma-separated list; for example "alice,Bob" searched with "b"
          // keeps only "Bob", because the match is a case-insensitive substring test.
          for(String user : userString.split(",")) {
            if(!isSearchtext || user.toLowerCase().contains(userName.toLowerCase())) {
              user_list.add(user);
            }
          }
          Criteria crit = new Criteria(new Column("Resource", "NAME"), user_list.toArray(), QueryConstants.IN, Boolean.TRUE);
          crit = crit.and(new Criteria(new Column("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL));
          crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
          // Without a domain name for the resource, users are matched by name, type and customer
          // only.
          if(domainName != null){
            crit = crit.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL));
          }
          Criteria allUserCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "All Users Group", QueryConstants.EQUAL);
          allUserCriteria = allUserCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL));
          allUserCriteria = allUserCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
          // The OR means the group row with type 101 is fetched even when no individual name
          // matched, so a customer that has that group gets an "All users" entry whenever
          // logged-on users are present.
          crit = crit.or(allUserCriteria);
          SelectQuery userSelectQuery = new SelectQueryImpl(Table.getTable("Resource"));
          userSelectQuery.setCriteria(crit);
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_TYPE"));
          DataObject resourceDo = SyMUtil.getPersistence().get(userSelectQuery);
          if (resourceDo != null && !resourceDo.isEmpty()) {
            // Individual users first, then the all-users group
            Iterator userResource = resourceDo.getRows("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.NOT_EQUAL));
            while (userResource.hasNext()) {
              Row resRow = (Row) userResource.next();
              HashMap userNameBean = new HashMap();
              userNameBean.put("resourceID", resRow.get("RESOURCE_ID"));
              userNameBean.put("userName", resRow.get("NAME"));
              users.add(userNameBean);
            }
            userResource = resourceDo.getRows("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL));
            while (userResource.hasNext()) {
              Row resRow = (Row) userResource.next();
              HashMap userNameBean = new HashMap();
              userNameBean.put("resourceID", resRow.get("RESOURCE_ID"));
              // The stored group name is replaced by a fixed display label; only its resource ID
              // comes from the row.
              userNameBean.put("userName", "All users");
              users.add(userNameBean);
            }
          }
        }
      }
    } catch(Exception e) {
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return users;
  }

  @Override
  public boolean isSMTPConfigured() {
    String sourceMethod ="isSMTPConfigured";
    boolean result=false;
    try{
      SelectQuery smtpquery = (SelectQuery) new SelectQueryImpl(Table.getTable("SmtpConfiguration"));
      // Any row at all counts as configured; the column contents are not checked.
      smtpquery.addSelectColumn(Column.getColumn(null, "*"));
      DataObject smtpDO  = SyMUtil.getPersistence().get(smtpquery);
      if (!smtpDO.isEmpty()){
        result = true;
      }
    } catch(Exception e){
      // Errors are logged and swallowed, so a failed lookup reports SMTP as not configured.
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
    }
    return result;
  }


  @Override
  public String getVendorName(String vendorHex){
      String sourceMethod ="getVendorName";
      // Stays empty when no vendor matches or on any error.
      String vendorName = "";
      try{
          Criteria criteria =  new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_HEX_ID"), vendorHex,QueryConstants.EQUAL, Boolean.FALSE);
          DataObject vendorDO  = SyMUtil.getPersistence().get("DeviceVendorDetails",criteria);
          if (!vendorDO.isEmpty()){
             Row row = vendorDO.getFirstRow("DeviceVendorDetails");
              // Only the first matching row is used; a null VENDOR_NAME throws inside the try, so
              // the caller gets an empty string.
              vendorName = row.get("VENDOR_NAME").toString();
          }
      }catch(Exception e){
          SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      }
      return vendorName;
  }

  @Override
  public HashMap<String,Object> getSystemDeviceManager(Long resourceId){
    String sourceMethod = "getSystemDeviceManager";
    HashMap<String,Object> map = null;
    try {
      SelectQuery selectQuery = getDeviceManagerTables();
      Criteria crit = new Criteria(Column.getColumn("DeviceScanResource", "RESOURCE_ID"),resourceId, QueryConstants.EQUAL);
      selectQuery.setCriteria(crit);
      selectQuery = fillDeviceManagerSelectColumns(selectQuery);
      DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
      // The SQL text is rendered only for the debug log, after the query has already run.
      String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
      SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "DeviceManager : "+sqlQuery);
      if (!dataObject.isEmpty()){
        map = convertDeviceManagerDOToMap(dataObject);
      }
      else {
        // With no device-manager rows the map holds just the resource id, so callers can tell "no
        // data" apart from a failure.
        map = new HashMap<>();
        map.put("resourceId", resourceId);
      }
    }catch(Exception e){
      // On any error the method returns null rather than an empty map.
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception getSystemDeviceManager: ",e);
    }
    return  map;
  }

  @Override
  public Long getSystemDeviceManagerLastupdated(Long resourceId){
    String sourceMethod = "getSystemDeviceManagerLastupdated";
    Object updatedTime = null;
    try {
      DataObject dataObject = SyMUtil.getPersistence().get("DeviceScanResource",new Criteria(Column.getColumn("DeviceScanResource", "RESOURCE_ID"),resourceId, QueryConstants.EQUAL));
      if (!dataObject.isEmpty()){
        // Only the first DeviceScanResource row for the resource is used.
        updatedTime = dataObject.getFirstRow("DeviceScanResource").get("AGENT_TIME");
      }
    }catch(Exception e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception getSystemDeviceManager: ",e);
    }
    // 0 stands for no row, a null AGENT_TIME or a failed lookup; the cast sits outside the try, so
    // AGENT_TIME must hold a Long or this line throws.
    return updatedTime != null ? (Long)updatedTime : 0l;
  }
}
