/*
 * Links device control roles to user accounts and answers module and feature lookups against the
 * persistence layer. getDCMRolePrivileges expands a product role name into its cumulative device
 * control role names. mapDCMRolesToUsers takes such names and a module id like the one
 * getDcUserExtnId returns, and writes AaaAuthorizedRole rows for the accounts it finds. It skips
 * the whole write when isRoleAlreadyExist finds any existing authorization for those roles.
 * Database errors in these methods are logged rather than thrown, and the methods that return a
 * value give false or 0 instead.
 */
package com.me.smp.dcm.core.dataprovider;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.core.factory.SupportedFeaturesFactoryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMModuleDataProvider {        
    private static Logger logger = Logger.getLogger("DCMLogger");
    private static String sourceClass = DCMModuleDataProvider.class.getName();
    
    
    /**
     * Finds every (role, account) pair whose role name is in the list, whose module has the given
     * DCUserModuleExtn id, and whose account holds a user-role mapping through that module. It
     * then inserts one AaaAuthorizedRole row per pair.
     */
    private void mapDCMRolesToUsers(List dcmRoles,Long dcModuleId){
         String sourceMethod = "mapDCMRolesToUsers";
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection= null;
        DataSet dataSet = null;
        try{
            // This method's own catch block catches the exception thrown here. An empty role list
            // or a module id below 1 therefore ends in two log entries and no write.
            if(1 > dcmRoles.size() || dcModuleId<1){
                 logger.log(Level.SEVERE,"{0} : {1}.Role is Empty {2} or moduleId is empty {3}", new Object[]{sourceClass,sourceMethod, dcmRoles.size(),dcModuleId});
                 throw new Exception("Role is Empty or moduleId is empty");
            }
            // Any existing authorization for one of these roles ends the method, so rows are added
            // only while none exist yet for the set.
            boolean isRoleAlreadyExist = isRoleAlreadyExist(dcmRoles);
            if(isRoleAlreadyExist){
                return;
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaRole"));
            query.addJoin(new Join("AaaRole", "UMModule",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("UMModule", "UMRoleModuleRelation",new String[]{"UM_MODULE_ID"},new String[]{"UM_MODULE_ID"},Join.INNER_JOIN));
            // The inner join on DC_MODULE_ID keeps only modules that have a DCUserModuleExtn row.
            query.addJoin(new Join("UMModule", "DCUserModuleExtn",new String[]{"DC_MODULE_ID"},new String[]{"MODULE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("UMRoleModuleRelation", "UsersRoleMapping", new String[]{"UM_ROLE_ID"},new String[]{"UM_ROLE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("UsersRoleMapping", "AaaAccount", new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},Join.INNER_JOIN));        
            Criteria nameCriteria = new Criteria(Column.getColumn("AaaRole", "NAME"), dcmRoles.toArray(), QueryConstants.IN);
            Criteria moduleCriteria = new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), dcModuleId, QueryConstants.EQUAL);
            Criteria criteria= nameCriteria.and(moduleCriteria);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
            query.addSelectColumn(Column.getColumn("AaaAccount", "ACCOUNT_ID"));
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query, connection);
            // All pairs are collected into one DataObject and written with a single update, which
            // is skipped when the query matched nothing.
            DataObject resultDO = SyMUtil.getPersistence().constructDataObject();
            while(dataSet.next()){
                Row aaaauthorizedRow = new Row("AaaAuthorizedRole");
                aaaauthorizedRow.set("ROLE_ID", dataSet.getValue("ROLE_ID"));
                aaaauthorizedRow.set("ACCOUNT_ID", dataSet.getValue("ACCOUNT_ID"));
                resultDO.addRow(aaaauthorizedRow);
            }
            if (!resultDO.isEmpty()) {
                SyMUtil.getPersistence().update(resultDO);
            }
            
        } catch(Exception ex){
             logger.log(Level.SEVERE, "{0} : {1}. Exception while mapping DCM roles to AAAAUTHORIZEDROLES", new Object[]{sourceClass, sourceMethod});
            
        }
        
        finally {
           // The result set is closed before its connection. A failure here is logged and not
           // rethrown.
           try {
               if(dataSet!=null){
                  dataSet.close();
                }
                if(connection!= null){
                    connection.close();
                }
                
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception in closing connection").toString(), ex);
            }
        }
    }
    
    /**
     * Returns the role names in order from highest privilege to lowest. For example, "Technician"
     * gives the two Write names and then the two Read names, "Administrator" and "Summary Server
     * Admin" give all six, and any other role gives an empty list.
     */
    public List<String> getDCMRolePrivileges(String role) {
        List<String> dcmRoles = new ArrayList<String>();
        // Cases fall through so higher roles also receive the lower roles' privileges
        switch (role) {
            case "Administrator":
            case "Summary Server Admin":
                dcmRoles.add("DeviceControlMgmt_Admin");
                dcmRoles.add("DeviceControlTempAccess_Admin");
            case "Technician":
                dcmRoles.add("DeviceControlMgmt_Write");
                dcmRoles.add("DeviceControlTempAccess_Write");
            case "Guest":
                dcmRoles.add("DeviceControlMgmt_Read");
                dcmRoles.add("DeviceControlTempAccess_Read");
                break;
            default:
                break;
        }
        return dcmRoles;
    }
    
     /**
      * Turns the role names into ids and returns true if at least one AaaAuthorizedRole row
      * carries any of them. A lookup failure returns false, which lets mapDCMRolesToUsers go on to
      * insert rows.
      */
     public boolean isRoleAlreadyExist(List roleNames){
        String sourceMethod ="removeBitLockerRoles";
         try {
             List<Long> aaaRoleIDs = DMUserHandler.getRoleIdsFromRoleName(roleNames);
             Criteria criteria = new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), aaaRoleIDs.toArray(), QueryConstants.IN);
             DataObject dataObject = SyMUtil.getPersistence().get("AaaAuthorizedRole", criteria);
             if (!dataObject.isEmpty()) {
                 return true;
             }
         } catch(Exception ex){
                 logger.log(Level.SEVERE,sourceClass+":"+sourceMethod+". Exception while check DCM roles already exist AAAAUTHORIZEDROLES",ex);
                 return false;
             }
        return false;
     }
     
    /**
     * Returns the DCUserModule id for the name only when DCUserModuleExtn also has a row with that
     * id. It returns 0 when the name is not found, when the extension row is missing, or on any
     * error. A result of 0 fails the module id check in mapDCMRolesToUsers.
     */
    public Long getDcUserExtnId(String moduleName) {
        String sourceMethod ="updateDMApplicationForDCM";
        Long moduleId = 0l;
        try {
            Criteria criteria = new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), moduleName, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("DCUserModule", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("DCUserModule");
                if (row.get("MODULE_ID") != null) {
                    moduleId = (Long) row.get("MODULE_ID");
                    logger.log(Level.INFO, "{0} : {1} :: dcModuleId {2} for dcModuleName : {3}", new Object[]{sourceClass,sourceMethod,moduleId,moduleName});
                    Criteria dcUserModuleExtnCri = new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), moduleId, QueryConstants.EQUAL);
                    DataObject dcModuleExtenDobj = SyMUtil.getPersistence().get("DCUserModuleExtn", dcUserModuleExtnCri);
                    if(dcModuleExtenDobj.isEmpty()){
                           moduleId = 0l;
                     }
                 }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1}. Exception while mapping DCM Module to DCUSERMODULEEXTN ", new Object[]{sourceClass, sourceMethod});
        }
        return moduleId;
    }  
    
    
    /**
     * Returns the feature map from the supported-features handler that
     * SupportedFeaturesFactoryProvider supplies.
     */
    public HashMap<String,Integer> getSupportedFeatures(){
        return SupportedFeaturesFactoryProvider.getSupportedFeaturesHandler().getSupportedFeatures();
    }
    
    /**
     * A feature counts as supported only when its value is exactly 1. For example, a value of 2 or
     * a missing key gives false.
     */
    public Boolean isFeatureSupported(String key){
        Integer value = getSupportedFeatures().get(key);
        return value != null && value.equals(1);
    }
    
    
 
}
