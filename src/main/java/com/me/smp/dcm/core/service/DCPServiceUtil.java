/*
 * Static maintenance routines for the device control module. They regenerate device policy,
 * whitelist and collection files, create four daily schedulers, and rewrite rows for modules,
 * agent settings, mail templates, report filters, vendors and device instance paths. They also
 * re-target device control collections at the computers of custom groups. Most methods catch and
 * log their own exceptions; the policy and whitelist regeneration methods that declare throws
 * Exception log and rethrow instead. Data passes between methods in fixed pairs:
 * getDCPExistingCollnIDs feeds addTargetsToCollection, updateDefaultValueForAllowEncrypted feeds
 * modifyDefaultFASForAllowEncrypted, getInconsistentBusTypeIdsForDeviceType fills the sets used by
 * removeInconsistentBusTypes, and unEscapeExistingPaths returns ids for
 * regenerateWhitelistPoliciesAndCollection.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.scheduler.SchedulerConstants;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.smp.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.dataprovider.EmailConfigDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.UESParamUtil;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMAuditMetaGenerator;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditDailyTasks;
import com.me.smp.dcm.core.handler.fileaudit.FileAuditDailyTasks;
import com.me.smp.dcm.core.handler.fileshadow.FileShadowDailyTasks;
import com.me.smp.dcm.core.handler.trash.TrashCleanupDailyTasks;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static and no instance state exists. Apart from the module name constants, the
 * only field is the logger, which every method writes to.
 */
public class DCPServiceUtil
{
    private static Logger logger = Logger.getLogger("DCMLogger");
	/**
	 * Module names, compared against DCUserModule MODULE_NAME when a list of them is passed to
	 * retainOnlySpecifiedModules. getDCPModules returns five of these six; REPORTS_MODULE is not
	 * among them.
	 */
	public static final String SOM_MODULE = "SOM";
	public static final String SETTING_MODULE = "Settings";
	public static final String REPORTS_MODULE = "Reports";
	public static final String DEVICE_CONTROL_MODULE = "Device Control Mgmt";
	public static final String DEVICE_CONTROL_TA = "Device Control TA";
	public static final String INTEGRATION_MODULE = "Integration";
   
    /**
     * Writes one device policy JSON per enabled "Device" policy and then the policy meta JSON for
     * the given customer. A failure while generating one policy is logged and the loop goes on to
     * the next policy. A failure while fetching the list or building the meta file is logged and
     * swallowed, so the caller never sees an error.
     */
    public static void generatePolicyFiles(Long customerID)
    {
        try
        {
            DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
            List<HashMap<String, Object>> policyMapList = new DCMDataProvider().getAllPolicies("Device");
            logger.log(Level.INFO, "PolicyCount:{0}",policyMapList.size());
            for (HashMap policyMap : policyMapList)
            {
                // Boolean.parseBoolean accepts only a case-insensitive "true", so any other status
                // skips the policy. A null status throws on toString here, outside the inner try,
                // so it ends the whole loop and the meta file is not built.
                if (Boolean.parseBoolean(policyMap.get("status").toString()))
                {                                
                    logger.log(Level.INFO, "PolicyId:{0}", policyMap.get("policyID"));
                    try
                    {
                        // The policy id arrives as an Object in the map. It is read through its
                        // string form, so any numeric type works, but a non-numeric value fails
                        // this one policy only.
                        dcmBeanProcessService.generateDevicePolicyJSON(Long.parseLong(policyMap.get("policyID").toString()), customerID);
                    }
                    catch (Exception ex)
                    {
                        logger.log(Level.SEVERE,"Exception while generating individual policy files",ex);
                    }
                }
            }
            // Runs after the loop even if some per-policy files failed, so the meta file can list
            // policies whose JSON was not regenerated in this call.
            dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while generating policy files",ex);
        }
    }
    
    /**
     * Collects ROLE_ID from every UMModule row that joins both a DCUserModuleExtn row and an
     * AaaRole row. The result is a plain list, so a role shared by several modules appears once
     * per module. On any error the exception is logged and the list gathered so far is returned,
     * which may be empty.
     */
    private static List getIncludeRoleList()
    {
        List list = new ArrayList();
       
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("UMModule"));
            Join dcUserModuleExtn = new Join("UMModule", "DCUserModuleExtn", new String[]{"DC_MODULE_ID"}, new String[]{"MODULE_ID"}, Join.INNER_JOIN);
            Join aaaRole = new Join("UMModule", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN);
            query.addJoin(dcUserModuleExtn);
            query.addJoin(aaaRole);
            // A null table with "*" selects all columns of the joined tables. This keeps full
            // UMModule rows in the DataObject so they can be read by table name below.
            query.addSelectColumn(new Column(null, "*"));
            DataObject dataObj = SyMUtil.getPersistence().get(query);
            if (!dataObj.isEmpty()) {
                Iterator itr = dataObj.getRows("UMModule");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    list.add(row.get("ROLE_ID"));
                }
            }
        } catch (Exception ex) {
             logger.log(Level.SEVERE, null, ex);
        }
        return list;
       
    }
    
    /**
     * Builds a new list on every call, so a caller may change it without affecting later calls.
     */
    public static List<String> getDCPModules() 
    {
        List<String> dcpModules = new ArrayList<>();
               
        dcpModules.add(SOM_MODULE);
        dcpModules.add(SETTING_MODULE);
        dcpModules.add(DEVICE_CONTROL_MODULE);
        dcpModules.add(DEVICE_CONTROL_TA);
        dcpModules.add(INTEGRATION_MODULE);

        return dcpModules;
    }
    
    /**
     * Rebuilds DCUserModuleExtn so that it holds only the modules of the "Framework" application
     * plus the modules whose names are in the list. The order is fixed: MDM is switched off first,
     * then the extension table is cleared, then it is refilled from a query. The steps are not
     * wrapped in one transaction, so an exception after the delete leaves the table empty. The
     * exception is only logged.
     */
    public static void retainOnlySpecifiedModules(List<String> modules)
    {
        try 
        {
            logger.log(Level.INFO, "Inside retainOnlyDCPUserModules(). The DMApplicationStatus for MDM is set to false. Then,"
                + " only patch,som,settings from dcmodule is retained in extn table");
            // Runs before the delete. If this update throws, the method stops and DCUserModuleExtn
            // keeps its current rows.
            setMDMDMApplication(false);
            // A NOT_EQUAL criterion against null matches every row whose MODULE_ID is set, which
            // clears the table before it is rebuilt below.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), null, QueryConstants.NOT_EQUAL));
                
            SelectQuery sq= new SelectQueryImpl(Table.getTable("DMApplication"));
            sq.addJoin(new Join("DMApplication", "DMApplnToDCUserModRel", new String[] {"DMAPPLICATION_ID"}, new String[] {"DMAPPLICATION_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("DMApplnToDCUserModRel", "DCUserModule", new String[] {"DC_MODULE_ID"}, new String[] {"MODULE_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(Column.getColumn("DCUserModule", "MODULE_ID"));
            // A module qualifies if its application is "Framework" or its own name is in the list.
            // For example, with the list from getDCPModules, "SOM" and "Settings" are kept along
            // with every Framework module.
            Criteria crit=new Criteria(Column.getColumn("DMApplication", "DMAPPLICATION_NAME"), "Framework", QueryConstants.EQUAL);
            Criteria pmpModcrit= new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), modules.toArray(), QueryConstants.IN);
            crit= crit.or(pmpModcrit);
            sq.setCriteria(crit);
            
            DataObject dObj=SyMUtil.getPersistence().get(sq);
            // An empty DataObject is filled with new extension rows. The persistence update then
            // writes them as inserts, because none of them was read from the database.
            DataObject extObj=SyMUtil.getPersistence().constructDataObject();
            
            // If the query returns nothing, the table stays empty after the earlier delete.
            if(!dObj.isEmpty())
            {
                Iterator rows = dObj.getRows("DCUserModule");
                while (rows.hasNext()) 
                {
                    Row dcRow = (Row) rows.next();
                    Row extRow = new Row("DCUserModuleExtn");
                    extRow.set("MODULE_ID", dcRow.get("MODULE_ID"));
                    extObj.addRow(extRow);
                    logger.log(Level.INFO, dcRow.get("MODULE_ID").toString());
                }
                SyMUtil.getPersistence().update(extObj);
                logger.log(Level.INFO, "Modules added successfully..");
            }
        } catch (Exception ex) 
        {
            logger.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Sets DMAPPLICATION_STATUS on the DMApplication row named "MDM" in a single update query.
     * DataAccessException is thrown to the caller; retainOnlySpecifiedModules catches it before
     * anything has been deleted.
     */
    private static void setMDMDMApplication(Boolean state) throws DataAccessException{
        UpdateQuery dmApplicationUpdateQuery = new UpdateQueryImpl("DMApplication");
        Criteria mobileStateCrit = new Criteria(new Column("DMApplication", "DMAPPLICATION_NAME"), "MDM", QueryConstants.EQUAL, false);
        dmApplicationUpdateQuery.setCriteria(mobileStateCrit);
        dmApplicationUpdateQuery.setUpdateColumn("DMAPPLICATION_STATUS", state);
        SyMUtil.getPersistence().update(dmApplicationUpdateQuery);
    }
    
    /**
     * Acts only when the SyM parameter "AutoCalculateRefreshCycle" parses as true. In that case
     * the computed refresh cycle replaces the agent slot interval when it is greater than 15 and
     * differs from the interval already applied. The agent settings XMLs are regenerated for the
     * current customer whenever the parameter is true, even if the interval is not changed.
     */
    public static void modifyAgentRefreshCycle() {
        try {
            String autoRefreshCycle= SyMUtil.getSyMParameter("AutoCalculateRefreshCycle");
            if(autoRefreshCycle !=null && Boolean.parseBoolean(autoRefreshCycle))
            {
                Integer refreshCycle = DCMApiFactoryProvider.getDCMMetaDataApi().getRefreshCycle();
                Integer prevRefreshCycle = DCMApiFactoryProvider.getDCMMetaDataApi().getAppliedRefreshInterval();
                // Worked cases: a computed value of 30 with 20 applied updates the interval to 30.
                // A value of 15 fails the greater-than-15 test and skips the update. A null
                // applied interval never equals the computed value, so any value above 15 is then
                // written.
                if (refreshCycle != null && refreshCycle > 15 && !refreshCycle.equals(prevRefreshCycle)) {
                    Hashtable aspsHash = new Hashtable();
                    aspsHash.put("REFRESH_INTERVAL", refreshCycle);
                    DCMApiFactoryProvider.getDCMMetaDataApi().updateAgentSlotPolicySettings(aspsHash);
                }
                AgentSettingsUtil.generateAgentSettingsXMLs(CustomerInfoUtil.getInstance().getCustomerId());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught while modify AgentRefreshCycle",ex);
        }
    }

    /**
     * Kept as a separate entry point; it does nothing besides run dailyTasks.
     */
    public static void createDeviceCtrlSchedulers() {
		dailyTasks();
	}

    /**
     * Creates the four daily schedulers in order, with start times ten minutes apart: device audit
     * at 00:45, file audit at 00:55, file shadow at 01:05 and trash cleanup at 01:15. Each call
     * checks its own schedule independently, so a failure in one does not stop the others unless
     * it is thrown outside that method's try block.
     */
    public static void dailyTasks()
    {
    	addOrUpdateDeviceAuditDailyTask();
    	addOrUpdateFileAuditDailyTask();
        addOrUpdateFileShadowAuditDailyTask();
        addOrUpdateTrashDailyTask();
    }
    
    /**
     * Only creates the schedule. If a schedule with this name already exists, the method returns
     * without changing it, including its enabled state. The existence check sits outside the try,
     * so an exception from it reaches the caller.
     */
    public static void addOrUpdateDeviceAuditDailyTask() 
    {
    	String sourceMethod = "addOrUpdateDeviceAuditDailyTask";
    	
		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DCMDeviceAuditDailyTasks")) {
			logger.info(sourceMethod + ": " + "DCMDeviceAuditDailyTasks" + " scheduler already created");
			return;
		}
		
		try {
			logger.info(sourceMethod + ": going to create " + "DCMDeviceAuditDailyTasks" + " scheduler");
			HashMap schedulerProps = new HashMap();
			// The start date is today in the JVM's default time zone, formatted as zero-padded
			// month/day/year, which is the format paired with the "date" key below.
			Date date = new Date();
			String dateFormat = "MM/dd/yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			String formattedCurrentDate = simpleDateFormat.format(date);
			String scheduleTime = "00:45:00";

			schedulerProps.put("workEngineId", "DCMDeviceAuditDailyTasks");
			// Each of the four daily schedulers sends its own operationType value, passed as a
			// string.
			schedulerProps.put("operationType", String.valueOf(10501) );
			schedulerProps.put("workflowName", "DCMDeviceAuditDailyTasks");
			schedulerProps.put("schedulerName", "DCMDeviceAuditDailyTasks");
			schedulerProps.put("taskName", "DCMDeviceAuditDailyTasks");
			schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
			schedulerProps.put("className", DeviceAuditDailyTasks.class.getName());
			schedulerProps.put("skip_missed_schedule", true);

			schedulerProps.put("schType", "Daily");
			schedulerProps.put("time", scheduleTime);
			schedulerProps.put("date", formattedCurrentDate);
			schedulerProps.put("dailyIntervalType", "everyDay");

			// The schedule is created first and its state is set afterwards. If createScheduler
			// throws, no state is set, and the next call to this method will try to create the
			// schedule again.
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			
			// The ternary unboxes this Boolean, so a null flag throws here. The exception is
			// caught and logged, leaving the schedule created with whatever default state the
			// scheduler gives it.
			Boolean isAddOnApplicable = SecurityAddOnFlags.getInstance().isAddonApplicable("DeviceControl");
			Boolean state = isAddOnApplicable ? SchedulerConstants.ENABLE : SchedulerConstants.DISABLE;
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(state, "DCMDeviceAuditDailyTasks");
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod	+ "::Exception while creating scheduler for DCP event report", ex);
		}
	}
    
    /**
     * Same pattern as the device audit task, but it is skipped entirely unless the "FA" feature is
     * supported. That check comes before the existence check, so turning the feature off does not
     * remove a schedule that already exists.
     */
    public static void addOrUpdateFileAuditDailyTask() {

		String sourceMethod = "addOrUpdateFileAuditDailyTask";

		// Check for File audit feature enabled/disabled
		if (!new DCMModuleDataProvider().isFeatureSupported("FA")) {
			logger.info(sourceMethod + ": " + "DCMFileAuditDailyTasks" + " scheduler - File audit feature disabled");
			return;
		}

		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DCMFileAuditDailyTasks")) {
			logger.info(sourceMethod + ": " + "DCMFileAuditDailyTasks" + " scheduler already created");
			return;
		}
		
		try {
			logger.info(sourceMethod + ": going to create " + "DCMFileAuditDailyTasks" + " scheduler");
			HashMap schedulerProps = new HashMap();
			Date date = new Date();
			String dateFormat = "MM/dd/yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			String formattedCurrentDate = simpleDateFormat.format(date);
			String scheduleTime = "00:55:00";

			schedulerProps.put("workEngineId", "DCMFileAuditDailyTasks");
			schedulerProps.put("operationType", String.valueOf(10502));
			schedulerProps.put("workflowName", "DCMFileAuditDailyTasks");
			schedulerProps.put("schedulerName", "DCMFileAuditDailyTasks");
			schedulerProps.put("taskName", "DCMFileAuditDailyTasks");
			schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
			schedulerProps.put("className", FileAuditDailyTasks.class.getName());
			schedulerProps.put("skip_missed_schedule", true);
			
			schedulerProps.put("schType", "Daily");
			schedulerProps.put("time", scheduleTime);
			schedulerProps.put("date", formattedCurrentDate);
			schedulerProps.put("dailyIntervalType", "everyDay");

			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);

			// The enabled state follows the "DeviceControl" add-on flag, the same flag the device
			// audit schedule uses, not the file audit feature check.
			Boolean isAddOnApplicable = SecurityAddOnFlags.getInstance().isAddonApplicable("DeviceControl");
			Boolean state = isAddOnApplicable ? SchedulerConstants.ENABLE : SchedulerConstants.DISABLE;
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(state, "DCMFileAuditDailyTasks");
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod	+ "::Exception while creating scheduler for DCP event report", ex);
		}
	}
    
    /**
     * Same pattern, gated on the "FS" feature. Like the file audit task, it only avoids creating
     * the schedule; a schedule that already exists is left as it is.
     */
    public static void addOrUpdateFileShadowAuditDailyTask() 
    {
		String sourceMethod = "addOrUpdateFileShadowAuditDailyTask";
		
		// Check for File shadow feature enabled/disabled
		if (!new DCMModuleDataProvider().isFeatureSupported("FS")) {
			logger.info(sourceMethod + ": " + "DCMFileAuditDailyTasks" + " scheduler - File shadow feature disabled");
			return;
		}

		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DCMFileShadowDailyTasks")) {
			logger.info(sourceMethod + ": " + "DCMFileShadowDailyTasks" + " scheduler already created");
			return;
		}
		
		try 
		{
			logger.info(sourceMethod + ": going to create " + "DCMFileShadowDailyTasks" + " scheduler");
			HashMap schedulerProps = new HashMap();
			Date date = new Date();
			String dateFormat = "MM/dd/yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			String formattedCurrentDate = simpleDateFormat.format(date);
			String scheduleTime = "01:05:00";

			schedulerProps.put("workEngineId", "DCMFileShadowDailyTasks");
			schedulerProps.put("operationType", String.valueOf( 10504 ));
			schedulerProps.put("workflowName", "DCMFileShadowDailyTasks");
			schedulerProps.put("schedulerName", "DCMFileShadowDailyTasks");
			schedulerProps.put("taskName", "DCMFileShadowDailyTasks");
			schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
			schedulerProps.put("className", FileShadowDailyTasks.class.getName());
			schedulerProps.put("skip_missed_schedule", true);

			schedulerProps.put("schType", "Daily");
			schedulerProps.put("time", scheduleTime);
			schedulerProps.put("date", formattedCurrentDate);
			schedulerProps.put("dailyIntervalType", "everyDay");

			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			
			Boolean isAddOnApplicable = SecurityAddOnFlags.getInstance().isAddonApplicable("DeviceControl");
			Boolean state = isAddOnApplicable ? SchedulerConstants.ENABLE : SchedulerConstants.DISABLE;
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(state, "DCMFileShadowDailyTasks");
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod	+ "::Exception while creating scheduler for DCP event report", ex);
		}
	}
    
    /**
     * The only one of the four daily tasks with no feature check. It is created whenever no
     * schedule with this name exists.
     */
    public static void addOrUpdateTrashDailyTask() {

		String sourceMethod = "addOrUpdateTrashDailyTask";
		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DCMTrashCleanupDailyTasks")) {
			logger.info(sourceMethod + ": " + "DCMTrashCleanupDailyTasks" + " scheduler already created");
			return;
		}
		
		try {
			logger.info(sourceMethod + ": going to create " + "DCMTrashCleanupDailyTasks" + " scheduler");
			HashMap schedulerProps = new HashMap();
			Date date = new Date();
			String dateFormat = "MM/dd/yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			String formattedCurrentDate = simpleDateFormat.format(date);
			String scheduleTime = "01:15:00";

			schedulerProps.put("workEngineId", "DCMTrashCleanupDailyTasks");
			schedulerProps.put("operationType", String.valueOf(10503));
			schedulerProps.put("workflowName", "DCMTrashCleanupDailyTasks");
			schedulerProps.put("schedulerName", "DCMTrashCleanupDailyTasks");
			schedulerProps.put("taskName", "DCMTrashCleanupDailyTasks");
			schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
			schedulerProps.put("className", TrashCleanupDailyTasks.class.getName());
			schedulerProps.put("skip_missed_schedule", true);

			schedulerProps.put("schType", "Daily");
			schedulerProps.put("time", scheduleTime);
			schedulerProps.put("date", formattedCurrentDate);
			schedulerProps.put("dailyIntervalType", "everyDay");

			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);

			Boolean isAddOnApplicable = SecurityAddOnFlags.getInstance().isAddonApplicable("DeviceControl");
			Boolean state = isAddOnApplicable ? SchedulerConstants.ENABLE : SchedulerConstants.DISABLE;
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(state, "DCMTrashCleanupDailyTasks");
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod + "::Exception while creating scheduler for DCP event report", ex);
		}
	}
        
    //update smp parmeters in applied to agent
    public static void updateSMPAppliedSlotToAgentSlot(){
        String sourceMethod="updateSMPAppliedSlotToAgentSlot";
        Integer appliedSlot =0;
        try{
            // getSMPAppliedSlot returns 30 when the table is empty or the read fails, so in those
            // cases the agent slot is still set to 30. Only a stored value of 0 or less skips the
            // update. For example, a stored 60 becomes REFRESH_INTERVAL 60.
            appliedSlot= getSMPAppliedSlot();
            if(appliedSlot >0){
                Hashtable aspsHash = new Hashtable();
                aspsHash.put("REFRESH_INTERVAL", appliedSlot);
                DCMApiFactoryProvider.getDCMMetaDataApi().updateAgentSlotPolicySettings(aspsHash);
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod + "::Exception while creating scheduler for DCP event report", ex);
        }
    }
    
    /**
     * this method get applied slot from smp
     */
    private static Integer getSMPAppliedSlot(){
        String sourceMethod="getSMPAppliedSlot";
        // The default of 30 is returned unless a row is read and parsed. A null REFRESH_INTERVAL
        // or a non-numeric value throws, is logged, and leaves 30 in place.
        Integer slotApplied=new Integer(30);
        try {
            // A null criterion reads the whole table. When several rows exist, only the first row
            // returned decides the slot.
            DataObject dataObject=SyMUtil.getPersistence().get("SMPAgentSlotInfoApplied",(Criteria)null);
            if(!dataObject.isEmpty()){
                Row row=dataObject.getFirstRow("SMPAgentSlotInfoApplied");
                slotApplied=Integer.parseInt(row.get("REFRESH_INTERVAL").toString());
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, "DCPServiceUtil :" + sourceMethod + "::Exception while creating scheduler for device control event report", ex);
        }
        return slotApplied;
    } 

     /**
      * First marks the keyboard in the no-change configuration and then regenerates policies and
      * collections for one customer. The two steps are independent: if the second fails, the
      * keyboard change is already stored and the exception is only logged.
      */
     public static void addKeyboardToExistingPolicy() {
        try {
            // add Keyboard in NoChangeConfig Table
            DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
            dcmBeanProcessService.addKeyboardInNoChangeColumn();
            // Regenerate Policy XML
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            // Uses only the first customer id from the database. An empty array throws
            // ArrayIndexOutOfBoundsException, which is caught after the keyboard step has already
            // run.
            Long customerID = customerIds[0];
            dcmBeanProcessService.regeneratePolicyAndCollections(customerID);
        } catch (Exception e) {
            logger.log(java.util.logging.Level.SEVERE, "Exception while addKeyboardToExistingPolicy method invokation :", e);
        }
    }
    
    /**
     * A null customer id does nothing. Otherwise SHOW_CONFIG_MENU is set to true on every
     * AgentSettings row linked to that customer through AgentSettingsToCustRel, in a single update
     * query.
     */
    public static void activateConfigAgentSettings(Long customerId) {
        try {
            if (customerId != null) {
                Criteria criteria = new Criteria(Column.getColumn("AgentSettingsToCustRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                UpdateQuery query = new UpdateQueryImpl("AgentSettings");
                query.addJoin(new Join("AgentSettings", "AgentSettingsToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"}, Join.INNER_JOIN));
                query.setCriteria(criteria);
                query.setUpdateColumn("SHOW_CONFIG_MENU", Boolean.TRUE);
                SyMUtil.getPersistence().update(query);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while activateConfigAgentSettings method invocation :",e);
        }
    }
    
    public static void postAgentSettings(Long customerId){
        try{
            // PATCH_SCAN is stored as the string "false". CUSTOMER_ID is added through put because
            // setProperty accepts only strings, so it keeps its Long type. A null customerId makes
            // put throw NullPointerException, which the SyMException catch below does not handle.
            Properties postInstallProps=new Properties();
            postInstallProps.setProperty("PATCH_SCAN", "false");
            postInstallProps.put("CUSTOMER_ID", customerId);
            AgentSettingsUtil.addOrUpdateAgentPostInstSettings(postInstallProps);
            // Agents are regenerated only after the post-install settings are saved. Only
            // SyMException is caught, so any other exception from these calls reaches the caller.
            DCMApiFactoryProvider.getDCMMetaDataApi().regenerateAgents(false,customerId);
        }
        catch (SyMException ex){
            logger.log(Level.SEVERE, "Exception while modifying the PostAgentSettings from RemoteAccessPlusService", ex);
        }
    }
    
    /**
     * Update mail template for BLOCKED_DEVICE_REPORT
     */
    public static void updateBlockDeviceMailTemplate () {
        try {
            logger.info("updateBlockDeviceMailTemplate method invoked");
            // Updates only the current customer's device audit settings, as returned by
            // CustomerInfoUtil.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // The new template is the localized text for the key, resolved once with no arguments
            // and written into every matching email row.
            String mailTemp = I18N.getMsg("smp.dcm.device.mailtemplate.BLOCKED_DEVICE_REPORT", new Object[0]);
            DataObject deviceAuditSettingsDO = new AuditDataProvider().getAuditSettingDO(customerID);
            Criteria moduleCriteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"), AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
            if (!deviceAuditSettingsDO.isEmpty()) {
                // Only AuditSetting rows for the device audit module are visited. For each one,
                // its AuditSettingEmail rows are found in the same DataObject by AUDIT_SETTING_ID,
                // so the read and the update use a single fetched object.
                Iterator rows = deviceAuditSettingsDO.getRows("AuditSetting", moduleCriteria);
                while (rows.hasNext()) {
                    Row auditRow = (Row) rows.next();
                    if (auditRow != null) {
                        Iterator rowItr = deviceAuditSettingsDO.getRows("AuditSettingEmail", new Criteria(Column.getColumn("AuditSettingEmail",
                                "AUDIT_SETTING_ID"), auditRow.get("AUDIT_SETTING_ID"), QueryConstants.EQUAL));
                        while (rowItr.hasNext()) {
                            Row mailRow = (Row) rowItr.next();
                            if (mailRow != null) {
                                logger.info("Existing template " + mailRow.get("MAIL_TEMPLATE"));
                                mailRow.set("MAIL_TEMPLATE", mailTemp);
                            }
                            deviceAuditSettingsDO.updateRow(mailRow);
                        }
                    }
                }
                // One update persists every changed email row. If the DataObject is empty, nothing
                // is written.
                SyMUtil.getPersistence().update(deviceAuditSettingsDO);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updateBlockDeviceMailTemplate method :", e);
        }
    }
    
    /**
     * Update mail template for AGENT_REQUEST
     */
    public static void updateAgentReqMailTemplate (Long customerId) {
        try {
            logger.info("updateAgentReqMailTemplate method invoked");
            // The localized template replaces MAIL_TEMPLATE on every ConfiguredEmail row that the
            // provider returns for the given customer and the id 1.
            String mailTemp = I18N.getMsg("smp.dcm.ta.mailtemplate.AGENT_REQUEST", new Object[0]);
            DataObject dataObject = new EmailConfigDataProvider().getAgentRequestMailDO(1, customerId);
            // A null or empty DataObject skips the update, so a customer without that mail
            // configuration is left unchanged.
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("ConfiguredEmail");
                while (rows.hasNext()) {
                    Row agentReqRow = (Row) rows.next();
                    if (agentReqRow != null) {
                        logger.info("Existing template " + agentReqRow.get("MAIL_TEMPLATE"));
                        agentReqRow.set("MAIL_TEMPLATE", mailTemp);
                    }
                    dataObject.updateRow(agentReqRow);
                }
                SyMUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updateAgentReqMailTemplate method :", e);
        }
    }
    
    /**
     * Regenerates all white list, policy and collection files
     */
    public static boolean whitelistAndPolicyAndCollectionFileRegeneration() {
        logger.info("whitelistAndPolicyAndCollectionFileRegeneration invoked");
        boolean isGenerated = false;
        try {
            // Whitelist JSONs are written before policies and collections. The result is true only
            // when both steps complete; because both callees rethrow, any failure in either one
            // leads to false here.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            regenerateAllWhiteListPolicyJSON(customerID);
            regeneratePolicyAndCollections(customerID);
            isGenerated = true;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while whitelistAndPolicyAndCollectionFileRegeneration method invokation :", e);
            isGenerated =  false;
        }
        return isGenerated;
    }
    
    /**
     * Regenerates all policy and collection files
     */
    public static void regeneratePolicyAndCollections(Long customerID) throws Exception {
        // Regenerates every enabled "Device" policy, then the collections linked to those
        // policies, then the whitelist and policy meta files. A null customer id or one of 0 or
        // less does nothing and raises no error. Unlike generatePolicyFiles, the first failing
        // policy stops the run, and the exception is logged and rethrown.
        logger.info("regeneratePolicyAndCollections invoked");
        List<Long> policyIDs = new ArrayList<>();
        try {
            if (customerID != null && customerID.longValue() > 0) {
                DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
                List<HashMap<String, Object>> policyMapList = new DCMDataProvider().getAllPolicies("Device");
                logger.log(Level.INFO, "PolicyCount:{0}",policyMapList.size());
                for (HashMap policy : policyMapList) {
                    // The status check matches generatePolicyFiles: only a case-insensitive "true"
                    // counts as enabled.
                    if (Boolean.parseBoolean(policy.get("status").toString())) {                                
                        logger.log(Level.INFO, "PolicyId:{0}", policy.get("policyID"));
                        Long policyID = Long.parseLong(policy.get("policyID").toString());
                        policyIDs.add(policyID);
                        dcmBeanProcessService.generateDevicePolicyJSON(policyID, customerID);
                    }
                }
                // Collection work runs only when at least one policy was enabled. The two meta
                // files below are generated in either case.
                if (!policyIDs.isEmpty()) {
                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    ArrayList<Long> collectionIds = new ArrayList(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                    logger.log(Level.INFO, "Collection IDs:{0}", collectionIds);
                    // Versions are updated and XML is generated for all collections in one call,
                    // before per-collection metadata is written. This overload passes 1 as the
                    // third argument of generateDCMMetaData, while the list overload passes -1.
                    dcmConfigHandler.updateVersionsAndGenerateXml(collectionIds);
                    for (Long colId : collectionIds) {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, 1);
                    }
                }
                // White list meta.json file generation
                dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
                // Policy meta.json file generation
                dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST, "Collection version update and xml file generation");
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while regeneratePolicyAndCollections method invokation :", e);
            throw e;
        }
    }
    
    /**
     * This method is used to regenerate all white list JSON files
     */    
    public static void regenerateAllWhiteListPolicyJSON(Long customerID) throws Exception {
        logger.info("regenerateAllWhiteListPolicyJSON invoked");
        try {
            // A null customer id or one of 0 or less does nothing. Otherwise one JSON file is
            // written per WhitelistDetails row returned for the customer. The first failure is
            // rethrown, and the files written before it stay regenerated.
            if (customerID != null && customerID.longValue() > 0) {
                DataObject dataObject = new WhiteListDataProvider().getWhiteListMetaDetails(customerID);
                if (!dataObject.isEmpty()) {
                    DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
                    Iterator iterator = dataObject.getRows("WhitelistDetails");
                    while (iterator.hasNext()) {
                        Row whiteListRow = (Row) iterator.next();
                        // The cast assumes WHITELIST_ID is stored as a Long. Any other type throws
                        // ClassCastException, which is rethrown.
                        Long whitelistID = (Long)whiteListRow.get("WHITELIST_ID");
                        dcmBeanProcessService.generateWhiteListJSON(whitelistID, customerID);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while regenerateAllWhiteListPolicyJSON method :", e);
            throw e;
        }
    }
    
    /**
     * This method is used to generate audit file and metadata file
     */

    public static void generateAuditFileAndMeta(Long customerId) {
        try {
            // Submits DCMAuditMetaGenerator to the "deviceCtrlPool" pool and returns without
            // waiting, so errors inside the task never reach this method. Only failures while
            // submitting it are logged here.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "GenerateDCMAuditMetaFile");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties taskProp = new Properties();
            // Properties extends Hashtable, so a null customerId makes put throw
            // NullPointerException. That exception is caught below and nothing is submitted.
            taskProp.put("customerId", customerId);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(DCMAuditMetaGenerator.class.getCanonicalName(), taskInfoMap, taskProp,
                    "deviceCtrlPool");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while generateAuditFileAndMeta method :", e);
        }
    }
    
    /**
     * Maps each collection of a device control (CONFIG_DCM) "Device" policy assigned to one of the
     * customer's custom groups to a bean holding that group's resource id and category. The bean's
     * name field is set to the sum of the distinct PLATFORM_ID values, as text, and
     * addTargetsToCollection compares that text against platform ids. If one collection is linked
     * to several groups, later rows overwrite earlier ones, so only one group per collection is
     * kept. On error, whatever was gathered so far is returned.
     */
    public static HashMap<Long,CustomGroupBean> getDCPExistingCollnIDs(Long customerID)
    {
        Connection conn = null;
        DataSet dataSet = null;
        Long collectionID = null;
        CustomGroupBean customGroupBean = null;
        HashMap<Long,CustomGroupBean> collectionDetails = new HashMap<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));	
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery =  SMPPolicyDataProvider.getPolicyCustomGroupAssociationQuery(selectQuery);
            selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            
            // SUM over distinct PLATFORM_ID values per collection and group. For example, policies
            // for platforms 1 and 2 give 3, while two policies both for platform 1 give 1.
            Column totalCountCol = Column.getColumn("Policy", "PLATFORM_ID").distinct().summation();
            totalCountCol.setColumnAlias("TOTAL_PLATFORM_SUM");
            totalCountCol.setDataType("INTEGER");
            selectQuery.addSelectColumn(totalCountCol);

            List<Column> columnList = new ArrayList<>();
            columnList.add(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            columnList.add(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            columnList.add(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
           
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);

            // A direct connection is used to stream the DataSet. Both the DataSet and the
            // connection are closed in the finally block, each with its own try, so a failure
            // closing one does not stop the other from being closed.
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);	
            while(dataSet.next()) {
                collectionID = (Long)dataSet.getValue("COLLECTION_ID");
                customGroupBean = new CustomGroupBean();
                customGroupBean.setResourceID((Long)dataSet.getValue("RESOURCE_ID"));
                customGroupBean.setCgCategory((Integer)dataSet.getValue("GROUP_CATEGORY"));
                // A null sum throws on toString. The exception is caught, and the map keeps only
                // the rows read before that point.
                customGroupBean.setName(dataSet.getValue("TOTAL_PLATFORM_SUM").toString());
                collectionDetails.put(collectionID, customGroupBean);
            }
            logger.log(Level.INFO,"getDCPExistingCollnIDs invoked");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception caught in getDCPExistingCollnIDs : ",ex);
        }
        finally {
            try {
                if(dataSet!=null){
                       dataSet.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Unable to close Data Set in Class : " + "deviceControlPluginHandler" + " ::  Method : "+ "getDCPExistingCollnIDs" + " .  Exception is :: ", exp);
            }
            try{
                if(conn!=null){
                      conn.close();
                }

            }
            catch (Exception exp)
            {
                logger.log(Level.WARNING, "Unable to close connection in Class : " + "deviceControlPluginHandler" + " ::  Method : "+ "getDCPExistingCollnIDs" + " .  Exception is :: ", exp);
            }
        }
        return collectionDetails;
    }    
    
    /**
     * Deletes every CollnToResources row whose collection is tied to CONFIG_DCM config data, for
     * all customers, since there is no customer criterion. After this runs,
     * getResourceIDFromCollectionToResource finds nothing for those collections, so
     * addTargetsToCollection inserts every row it writes.
     */
    public static void deleteDCPExistingCollnToResourceRow()
    {
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL);
            DeleteQuery deleteQuery = new DeleteQueryImpl("CollnToResources");
            deleteQuery.addJoin(new Join("CollnToResources", "Collection", new String[] {"COLLECTION_ID"},  new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[] {"COLLECTION_ID"},  new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] {"CONFIG_DATA_ID"},  new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            deleteQuery.setCriteria(criteria);
            DataAccess.delete(deleteQuery);
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in deleteExistingResourcePolicies : ", ex);
        }
    }
    
    /**
     * For each collection, writes one CollnToResources row per computer of the collection's custom
     * group, grouped by OS platform. A computer that already has a row is updated; any other
     * computer is added. The first exception stops the whole method, and the batches already
     * written stay in the database.
     */
    public static void addTargetsToCollection(HashMap<Long,CustomGroupBean> collectionDetails, Long customerID)
    {
        try
        {
            SMPDataProviderUtil smpDataProviderUtil = new SMPDataProviderUtil();
            for(Long collectionID:collectionDetails.keySet())
            {
                logger.info("addTargetsToCollection coll "+collectionID);
                CustomGroupBean customGroupBean = collectionDetails.get(collectionID);
                DataObject collectionDO = DataAccess.constructDataObject();
                // Returns computers per platform id for the group, limited to the platforms that
                // device control supports. The outer loop over platforms decides the status for
                // each list.
                HashMap<Integer,List<Long>> totalComputersDetails = smpDataProviderUtil.getOSBasedComputersForCG(customGroupBean.getResourceID(),customGroupBean.getCgCategory() , DCMConstants.DCP_SUPPORTED_PLATFORM, customerID);
                // Read once per collection, before any writes, so the choice between update and
                // add reflects the rows as they were before this method ran.
                HashSet<Long> existingResourceIDs = getResourceIDFromCollectionToResource(collectionID);
                for(Integer platformID:totalComputersDetails.keySet())
                {
                    int status;
                    // the group's platform sum matches this platform, or "3" covers every platform
                    if(customGroupBean.getName().equals(platformID.toString()) || customGroupBean.getName().equals("3"))
                    {
                        // Worked cases: a bean name of "1" with platform 1 gives status 12; name
                        // "1" with platform 2 gives 8; name "3" gives 12 for every platform.
                        status=12;
                    }
                    else
                    {
                        status=8;
                    }
                    List totalComputersList = totalComputersDetails.get(platformID);
                    int i=0;
                    int doCount=0;
                    while(i<totalComputersList.size())
                    {              
                        Long resourceID = (Long)totalComputersList.get(i);
                        Row row = new Row("CollnToResources");
                        row.set("COLLECTION_ID",collectionID);
                        row.set("RESOURCE_ID",resourceID);
                        row.set("REMARKS","--");
                        row.set("REMARKS_EN","--");
                        row.set("STATUS",status);
                        if(existingResourceIDs.contains(resourceID))
                        {
                            collectionDO.updateRow(row);
                        }
                        else
                        {
                            collectionDO.addRow(row);
                        }
                        // The check runs before doCount is incremented. The first flush therefore
                        // happens after 1002 rows, and each later flush after 1001 rows. After
                        // each flush a fresh DataObject collects the next batch.
                        if(doCount>1000)
                        {
                            DataAccess.update(collectionDO);
                            collectionDO = DataAccess.constructDataObject();
                            doCount=0;
                        }
                        i++;
                        doCount++;
                    }
                    // Writes the rows left over at the end of each platform's list.
                    if(!collectionDO.isEmpty())
                    {
						DataAccess.update(collectionDO);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in deleteExistingResourcePolicies : ", ex);
        }
    }
    
    /**
     * Returns the set of RESOURCE_ID values linked to the collection in CollnToResources. On any
     * error the exception is logged and the set gathered so far is returned; an empty set makes
     * addTargetsToCollection add a row for every computer instead of updating.
     */
    public static HashSet<Long> getResourceIDFromCollectionToResource(Long collectionID)
    {
        Connection conn = null;
        DataSet dataSet = null;
        HashSet<Long> resourceIDs = new HashSet<>();
        logger.info("getResourceIDFromCollectionToResource invoked");
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollnToResources"));
            selectQuery.addSelectColumn(Column.getColumn("CollnToResources","COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CollnToResources","RESOURCE_ID"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while (dataSet.next()) 
            {
                resourceIDs.add((Long)dataSet.getValue("RESOURCE_ID"));
            }
        } 
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getResourceIDFromCollectionToResource : ", ex);
        } 
        finally 
        {
            try
            {
                if(dataSet!=null)
                {
                    dataSet.close();
                }
            } 
            catch (Exception exp)
            {
                logger.log(Level.WARNING, "Unable to close Data Set in Class : " + "DCPServiceUtil" + " ::  Method : " + "getResourceIDFromCollectionToResource" + " .  Exception is :: ",exp);
            }
            try
            {
                if(conn!=null)
                {
                    conn.close();
                }
            } 
            catch (Exception exp)
            {
                logger.log(Level.WARNING, "Unable to close connection in Class : " + "DCPServiceUtil" + " ::  Method : "+ "getResourceIDFromCollectionToResource" + " .  Exception is :: ",exp);
            }
        }
        return resourceIDs;
     }
    
    /**
     * Removes the excluded user group mappings whose custom group no longer exists.
     */
    public static Boolean deleteRemovedUserGroupsFromDCM(Long customerId){
        String sourceMethod = "deleteRemovedUserGroupsFromDCM";
        List<Long> userGroupIds = new ArrayList();
        logger.log(Level.INFO, "Entered into : ", sourceMethod);
        Boolean isProcessed = Boolean.FALSE;
        try {
            // A LEFT JOIN to CustomGroup combined with an is-null test on RESOURCE_ID selects
            // excluded-user mappings whose custom group row no longer exists.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicyToExcludedUser"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToExcludedUser", "POLICY_USER_MAP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
            selectQuery.addJoin(new Join("PolicyToExcludedUser", "CustomGroup", new String[] { "USER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), null, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                logger.log(Level.INFO, "Exclude User Groups aren't cleaned up ");
                Iterator iterator = dataObject.getRows("PolicyToExcludedUser");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    userGroupIds.add((Long) row.get("USER_RESOURCE_ID"));
                }
                // Each user resource id is passed to the DCM API once per mapping row. A group
                // that was excluded in several policies is therefore sent more than once. If one
                // call throws, the ids after it are not processed.
                for(int i=0;i<userGroupIds.size();i++){
                    SMPAPIFactoryProvider.getDCMAPI().deleteUserGroupMapping(userGroupIds.get(i), customerId);
                }
            }
           // TRUE is also returned when no orphaned mappings were found. FALSE means the query or
           // one of the deletions threw.
           isProcessed = Boolean.TRUE;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in :: "+sourceMethod+" : ", ex);
        }
        return isProcessed;
    }
    
    
    /**
     * Regenerates all Policies mapped with the passed device policy ids and their associated collections 
     */
    public static boolean regeneratePolicyAndCollections(Long customerID, List<Long> policyIDs) throws Exception {
        logger.info("regeneratePolicyAndCollections invoked");
        Boolean isRegenerated = Boolean.FALSE;
        try {
            // Returns FALSE without error for an empty list, or for a null customer id or one of 0
            // or less. A null list throws here and is rethrown. Unlike the single-argument
            // overload, every listed policy is regenerated whatever its status.
            if(policyIDs.isEmpty() || customerID == null || customerID <= 0 ) {
                return isRegenerated;
            }
            logger.log(Level.INFO,"Regenerating files for customerId",customerID);
            DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
            for(Long policyID : policyIDs) {
                logger.log(Level.INFO, "PolicyId:{0}",policyID);
                dcmBeanProcessService.generateDevicePolicyJSON(policyID, customerID);
            }
            // Collections are taken from the keys of the policy-to-collection association for the
            // listed policies only, so collections of other policies are left untouched.
            ArrayList<Long> collectionIds = new ArrayList(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
            logger.log(Level.INFO, "Collection IDs:{0}", collectionIds);   
            DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
            dcmConfigHandler.updateVersionsAndGenerateXml(collectionIds);
            for (Long colId : collectionIds) {
                // Passes -1 as the third argument, where the customer-wide overload passes 1.
                dcmConfigHandler.generateDCMMetaData(colId, customerID, -1);
            }
            dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
            dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
            logger.log(Level.FINEST,"Collection version update and xml file generation");
            // TRUE is set only after every step completes. Failures are rethrown rather than
            // returned, so a caller sees FALSE only when the guard above returns early.
            isRegenerated = Boolean.TRUE;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while regeneratePolicyAndCollections method invokation :", e);
            throw e;
        }
        return isRegenerated;
    }
    
    
    /**
     * Points the file shadow report filter criteria (view 4404) that use the Resource DOMAIN_NETBIOS_NAME column
     * to the ComputerResource DOMAIN_NETBIOS_NAME column.
     */
    public static void modifyFSScheduleReportFilter() {
        String sourceMethod = "modifyFSScheduleReportFilter";
        logger.log(Level.INFO, "Entering into ", sourceMethod);
        Long newColumnID = null;
        List<Long> oldCriteriaColumnID = new ArrayList();
        try {
            // Walks from filters through their criteria to the CRColumns entry, and collects the
            // criteria ids of view 4404 filters that test Resource.DOMAIN_NETBIOS_NAME.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCViewFilterDetails"));
            selectQuery.addJoin(new Join("DCViewFilterDetails", "DCViewFilterMapping", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DCViewFilterMapping", "DCViewFilterCriteria", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DCViewFilterCriteria", "CriteriaColumnDetails", new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CriteriaColumnDetails", "CRColumns", new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"));
            Criteria criteria = new Criteria(new Column("CRColumns", "COLUMN_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("CRColumns", "TABLE_NAME_ALIAS"), "Resource", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(new Column("DCViewFilterMapping", "VIEW_ID"), Integer.valueOf(4404), QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator<Row> rows = dataObject.getRows("CriteriaColumnDetails");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    oldCriteriaColumnID.add((Long)row.get("CRITERIA_COLUMN_ID"));
                }
            }
            logger.log(Level.INFO, "{0} FS oldCriteriaColumnID {1}", new Object[]{sourceMethod, oldCriteriaColumnID});
            logger.log(Level.INFO, "{0} FS oldCriteriaColumnID DO {1}", new Object[]{sourceMethod, dataObject});
            // When no such criteria exist, for example on a second run after they were moved,
            // nothing else happens. This makes the method safe to repeat.
            if (!oldCriteriaColumnID.isEmpty()) {
                SelectQuery currentColumnQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
                currentColumnQuery.addJoin(new Join("ViewToCRColumnsRel", "CRColumns", new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN));
                currentColumnQuery.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_ID"));
                Criteria currentColumnCriteria = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"), Integer.valueOf(4404), QueryConstants.EQUAL);
                currentColumnCriteria = currentColumnCriteria.and(new Criteria(new Column("CRColumns", "COLUMN_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL));
                currentColumnCriteria = currentColumnCriteria.and(new Criteria(new Column("CRColumns", "TABLE_NAME_ALIAS"), "ComputerResource", QueryConstants.EQUAL));
                currentColumnQuery.setCriteria(currentColumnCriteria);
                dataObject = DataAccess.get(currentColumnQuery);
                if (!dataObject.isEmpty()) {
                    // When several CRColumns rows match, the first one supplies the new column id.
                    // If none match, the criteria are left unchanged.
                    Row row = dataObject.getFirstRow("CRColumns");
                    if (row != null) {
                        newColumnID = (Long)row.get("COLUMN_ID");
                    }
                }
                logger.log(Level.INFO, "{0} FS newColumnID {1}", new Object[]{sourceMethod, newColumnID});
                logger.log(Level.INFO, "{0} FS currentColumnQuery DO {1}", new Object[]{sourceMethod, dataObject});
                if (newColumnID != null) {
                    // One update repoints all of the collected criteria together, using IN over
                    // their ids.
                    UpdateQuery updateQuery = new UpdateQueryImpl("CriteriaColumnDetails");
                    updateQuery.setUpdateColumn("COLUMN_ID", newColumnID);
                    updateQuery.setCriteria(new Criteria(new Column("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"), oldCriteriaColumnID.toArray(), QueryConstants.IN));
                    DataAccess.update(updateQuery);
                    logger.log(Level.INFO, sourceMethod, " Updated FS Data ");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceMethod+"Exception Occurred", e);
        }
    }
    
    /*
    * Update Default vendor details i.e.( 'VendorName Not Available') to 'Unknown'.
    */
    public static void updateDefaultVendorDetailsToUnknown(){
        String sourceMethod = "updateDefaultVendorDetailsToUnknown";
        logger.log(Level.INFO, "Entering into ", sourceMethod);
        try {
            // A single bulk update renames only exact matches of the placeholder vendor name.
            // Running it again finds nothing to change.
            UpdateQuery updateQuery = new UpdateQueryImpl("DeviceVendorDetails");
            updateQuery.setUpdateColumn("VENDOR_NAME", "Unknown");
            updateQuery.setCriteria(new Criteria(new Column("DeviceVendorDetails", "VENDOR_NAME"), "VendorName Not Available", QueryConstants.EQUAL));
            DataAccess.update(updateQuery);
            logger.log(Level.INFO, sourceMethod, " Updated Device vendor details Data ");
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceMethod+"Exception Occurred", e);
        }
    }
    
    
    /**
     * Finds device policies whose DISABLED_DEVICES has the 2 bit set and whose file access control
     * allows encrypted devices. It sets that flag to false and returns the affected policy ids
     * grouped by customer. The database query uses DISABLED_DEVICES >= 2 as a coarse filter, and
     * the bit test below refines it. All changes are written by one update at the end. An
     * exception before that update leaves the database unchanged, but the map returned still holds
     * whatever entries were collected.
     */
    public static HashMap<Long, ArrayList<Long>> updateDefaultValueForAllowEncrypted(){
        ArrayList<Long> policyIDs = new ArrayList<>();
        Long customerID = null;
        String sourceMethod = "updateDefaultValueForAllowEncrypted";
        HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = new HashMap<>();
        logger.log(Level.INFO, sourceMethod, "Invoked:: ");
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DPFileAccessControl"));
            selectQuery.addJoin(new Join("DPFileAccessControl", "DevicePolicy", new String[]{"DEVICE_POLICY_ID"}, new String[] { "DEVICE_POLICY_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DevicePolicy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("DevicePolicy", "DISABLED_DEVICES"), Long.valueOf(2L), QueryConstants.GREATER_EQUAL);
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DISABLED_DEVICES"));
            selectQuery.addSelectColumn(Column.getColumn("DPFileAccessControl", "DP_FAC_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DPFileAccessControl", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DPFileAccessControl", "ALLOW_ENCRYPTED_DEVICE"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "POLICY_CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Iterator iterator = dataObject.getRows("DevicePolicy");
                while(iterator.hasNext()){
                    Row devicePolicyRow = (Row)iterator.next();
                    int disabled_Devices = (Integer)devicePolicyRow.get("DISABLED_DEVICES");
                    // Worked cases: 6 (binary 110) has the 2 bit and is processed; 5 (binary 101)
                    // passes the >= 2 filter but lacks the bit and is skipped. The int cast
                    // unboxes the value, so a null DISABLED_DEVICES throws.
                    if ((2L & (long)disabled_Devices) == 2L) {
                        Long devicePolicyId = (Long)devicePolicyRow.get("DEVICE_POLICY_ID");
                        Long policyId = (Long) devicePolicyRow.get("POLICY_ID");
                        Criteria devicePolicyCriteria = new Criteria(new Column("DPFileAccessControl", "DEVICE_POLICY_ID"), devicePolicyId, QueryConstants.EQUAL);
                        devicePolicyCriteria = devicePolicyCriteria.and(new Criteria(new Column("DPFileAccessControl", "ALLOW_ENCRYPTED_DEVICE"), Boolean.valueOf(true), QueryConstants.EQUAL));
                        // Only file access rows that still allow encrypted devices match. A policy
                        // already set to false is skipped and is not added to the result.
                        Row fileAccessRow = dataObject.getRow("DPFileAccessControl", devicePolicyCriteria);
                        if(fileAccessRow != null){
                            fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE", Boolean.FALSE);
                            dataObject.updateRow(fileAccessRow);
                            // The inner join in the query guarantees that each selected device
                            // policy has a customer relation row, so this lookup finds one.
                            Row row = dataObject.getRow("PolicyToCustomerRel", new Criteria(Column.getColumn("PolicyToCustomerRel", "POLICY_ID"), policyId, QueryConstants.EQUAL));
                            customerID = (Long) row.get("CUSTOMER_ID");
                            // The list is created once per customer and then appended to. The put
                            // stores the new list the first time a customer is seen.
                            if (cxBasedPolicyIDs.containsKey(customerID)) {
                                policyIDs = cxBasedPolicyIDs.get(customerID);
                            } else {
                                policyIDs = new ArrayList<>();
                            }
                            policyIDs.add(policyId);
                            cxBasedPolicyIDs.put(customerID, policyIDs);
                        }
                    }
                }
                DataAccess.update(dataObject);
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception occurred at updateDefaultValueForAllowEncrypted::", e);
        }
        return cxBasedPolicyIDs;
    }
    
    /**
     * Handles the UES parameter DCP_ALLOW_ENCRYPTED_DEFAULT.
     * Sets allow encrypted to false in the file access settings of policies that disable mobile storage,
     * then regenerates those policies and their collections per customer.
     * The parameter is deleted when nothing had to be updated or the last regeneration succeeded.
     */
    public static void modifyDefaultFASForAllowEncrypted(){
        logger.log(Level.INFO, "Invoked modifyDefaultFASForAllowEncrypted");
        try{
            HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = updateDefaultValueForAllowEncrypted();
            Boolean isUpdate = Boolean.FALSE;
            // regeneratePolicyAndCollections rethrows its failures. A failure for one customer
            // therefore jumps to the catch below, skipping the remaining customers and the
            // parameter deletion.
            for(Long customerID : cxBasedPolicyIDs.keySet()){
                ArrayList<Long> policyIDS = cxBasedPolicyIDs.get(customerID);
                logger.log(java.util.logging.Level.INFO, "Going to modify Allow Encrypted in default FAS for customer ID:{0} with Policy IDs:: {1}", new Object[]{customerID,policyIDS});
                // Each stored list is non-empty, so a FALSE here can come only from the customer
                // id guard, for example a null id.
                isUpdate = regeneratePolicyAndCollections(customerID, policyIDS);
                logger.log(java.util.logging.Level.INFO, "Is Policies regenerated successfully for Customer ID:{0} :: {1}", new Object[]{customerID,isUpdate});
                if(!isUpdate){
                }
            }
            if(cxBasedPolicyIDs.isEmpty() || isUpdate){
                UESParamUtil.deleteUESParameter("DCP_ALLOW_ENCRYPTED_DEFAULT");
            }
        }
        catch(Exception ex){
            logger.log(java.util.logging.Level.SEVERE, "Exception occurred at modifyDefaultFASForAllowEncrypted::", ex);
        }
    }
   
    
    /**
     * Deletes the listed default policy files and regenerates the policy meta file.
     * @param isDeleteDefaultPolicyFile comma separated policy ids, optionally enclosed in brackets
     */
    public static void deleteDefaultPolicyFiles(String isDeleteDefaultPolicyFile) {
        final String sourceMethod = "deleteDefaultPolicyFiles";
        logger.log(java.util.logging.Level.INFO, "Entered into ::", sourceMethod);
        try{
            // Example: "[12,15]" becomes "12,15" and then the file names 12.json and 15.json.
            // Spaces are not trimmed, so "12, 15" produces a second name that starts with a space.
            // A null argument throws, and the exception is only logged.
            isDeleteDefaultPolicyFile = isDeleteDefaultPolicyFile.replace("[", "").replace("]", "");
            // Files are taken from the default customer's client data directory, under the
            // devicecontrol-policy folder.
            String fileName = DCMetaDataUtil.getInstance().getClientDataDir(CustomerInfoUtil.getInstance().getDefaultCustomer())+File.separator+ "devicecontrol-policy"+ File.separator;
            String policyIds[] = isDeleteDefaultPolicyFile.split(",");
            for(String policyId: policyIds){
                ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName+policyId+".json");
            }
            // The meta file is rebuilt after the deletions. The parameter is deleted last, so any
            // failure above leaves it in place.
            new DCMBeanProcessService().generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getDefaultCustomer());
            UESParamUtil.deleteUESParameter("DCM_DEFAULT_POLICY_DELETION");
        }
        catch(Exception ex){
             logger.log(java.util.logging.Level.SEVERE, "Exception occurred in :: sourceMethod :: ", ex);
        }
    }
    
    /**
     * This method is responsible for removing escape character i.e.( &amp;) from table like DeviceInstance/ParentDeviceInstance (parent_device_instance_id) and DeviceInstance(device_instance_path).
     */
    public static Set<Long> unEscapeExistingPaths(String tableName, Criteria criteria){
        int count =0;
        Set<Long> deviceInstanceIds = new HashSet<>();
        logger.log(Level.INFO, "Invoked  unEscapeExistingDIP for:: ", tableName);
        DataObject dataObject = null;
        try {
            // The count is taken once, before any rows change. It caps the loop below through the
            // test count > totalCount.
            int totalCount = DBUtil.getRecordActualCount(tableName, "DEVICE_INSTANCE_ID", criteria);
            logger.log(Level.INFO, "Total count to be processed in {0} :: {1}", new Object[]{tableName, totalCount});
            // Each pass starts again at the first 1000 rows that still match the criteria, sorted
            // by DEVICE_INSTANCE_ID. The loop only moves forward if a row stops matching the
            // caller's criteria once "&amp;" in it is replaced. An empty fetch ends the loop.
            do {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                selectQuery.setCriteria(criteria);
                selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, "DEVICE_INSTANCE_ID"), true));
                Range rangeLimit = new Range(1, 1000);
                selectQuery.setRange(rangeLimit);
                dataObject = DataAccess.get(selectQuery);
                logger.log(Level.INFO, "DataObject before processing ::", dataObject);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows(tableName);
                    // A second iterator over the same rows collects every fetched id, including
                    // rows whose text did not change. The set is returned even when an exception
                    // ends the run early.
                    deviceInstanceIds.addAll(DBUtil.getColumnValuesAsSet(dataObject.getRows(tableName), "DEVICE_INSTANCE_ID"));
                    while(iterator.hasNext()){
                        Row deviceInstanceRow = (Row) iterator.next();
                        // A null PARENT_DEVICE_INSTANCE_ID or DEVICE_INSTANCE_PATH throws here and
                        // ends the whole run through the catch below. Batches written before it
                        // stay written. Example: "USB&amp;VID" becomes "USB&VID".
                        deviceInstanceRow.set("PARENT_DEVICE_INSTANCE_ID", deviceInstanceRow.get("PARENT_DEVICE_INSTANCE_ID").toString().replace("&amp;", "&"));
                        if (tableName.equalsIgnoreCase("DeviceInstance")) {
                            deviceInstanceRow.set("DEVICE_INSTANCE_PATH", deviceInstanceRow.get("DEVICE_INSTANCE_PATH").toString().replace("&amp;","&"));
                        }
                        dataObject.updateRow(deviceInstanceRow);
                        count++;
                    }
                    if(!dataObject.isEmpty()){
                        DataAccess.update(dataObject);
                        logger.log(Level.INFO, "DataObject after updating[after updating to Database] ", dataObject);
                    }
                }
                logger.log(Level.INFO, "Processed count of {0} :: {1}", new Object[]{tableName, count});
                logger.log(Level.INFO, "Total count to be processed in {0} :: {1}", new Object[]{tableName, totalCount});
                // Example with totalCount 2500 and rows that stop matching once fixed: passes of
                // 1000, 1000 and 500 give a count of 2500, which is not greater, and the next
                // fetch is empty. If rows kept matching, the third pass would reach 3000 and
                // break.
                if(count > totalCount){
                    logger.log(Level.INFO, "Exiting from the loop, since the count is greater than totalCount to be processed");
                    break;
                }
            } while (!dataObject.isEmpty());
            logger.log(Level.INFO, "Completed  unEscapeExistingDIP for:: ", tableName);
        } catch(Exception ex){
            logger.log(Level.SEVERE, "Exception occurred while removing escape characters from ::" +tableName, ex);
        }
        return deviceInstanceIds;
    }
    
    /**
     * Regenerates the policies associated with whitelist
     */
    public static void regenerateWhitelistPoliciesAndCollection(Set<Long> deviceInstanceIDs, Long customerID) {
        String sourceMethod = "regeneratePoliciesWithWhitelists";
        logger.info(sourceMethod+" :: Invoked ");
        try {
            DCMDataProvider dcmDataProvider = new DCMDataProvider();
            DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
            WhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            // Finds the whitelists that contain the given device instances and updates their
            // modify time. Their JSON files are then regenerated before the policies that use
            // them.
            Set<Long> whiteListIds = whiteListDataProvider.getWhiteListIDsFromDIP(deviceInstanceIDs);
            logger.log(Level.INFO, "WhiteList policy IDs to be regenerated:: {0}", new Object[]{whiteListIds});
            whiteListDataProvider.updateWhiteListModifyTime(whiteListIds);
            for(Long whiteListId: whiteListIds){
                dcmBeanProcessService.generateWhiteListJSON(whiteListId, customerID);
            }
            List<Long> policyIds = dcmDataProvider.getPolicies(new ArrayList(whiteListIds));
            // Policy versions are set to 0 before regeneration. The list overload returns FALSE
            // without throwing for an empty list, so the parameter below is still deleted when no
            // policy uses these whitelists.
            dcmDataProvider.updateDevicePolicyVersion(policyIds, 0l);
            regeneratePolicyAndCollections(customerID, policyIds);
            // Reached only when every step above succeeded. Any exception skips the deletion and
            // is only logged.
            UESParamUtil.deleteUESParameter("DCP_REGENERATE_WHITELISTS_AND_COLLECTIONS");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod+" :: Error while regenerating policies with Trusted Devices", ex);
        }
    }
    
    /**
     * Common method to get column values as map with key<--->value
     */
    public static HashMap<Long, Long> getColumnValuesAsMap(Iterator iterator, String keyColumnName, String valueColumnName){
        // Keeps the first value seen for each key. For example, rows (P1,B1) and (P1,B2) give
        // {P1=B1}. The iterator is consumed. Values that are not Long throw ClassCastException,
        // which reaches the caller because nothing here catches it.
        HashMap<Long, Long> map = new HashMap<>();
        while (iterator.hasNext()) {
            Row row = (Row)iterator.next();
            Long key = (Long) row.get(keyColumnName);
            Long value = (Long)row.get(valueColumnName);
            if(!map.containsKey(key)){
                map.put(key, value);
            }
        }
        return map;
    }
    
    /**
     * This method iterates through the policies belonging to certain device type and will get inconsistent bus type ids for device type
     */
    public static void getInconsistentBusTypeIdsForDeviceType(Long supportedDeviceID, Set<Long> busTypeIds, Set<Long> policyIds) {
        String sourceMethod = "getInconsistentBusTypeIdsForDeviceType";
        logger.log(java.util.logging.Level.INFO, "Invoked :: ", sourceMethod);
        Connection connection = null;
        DataSet dataSet = null;
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        try {
            /* Get Policy list associated to device type*/
            SelectQuery policyToBusTypeQuery = new SelectQueryImpl(Table.getTable("PolicyToAllowedBusRel"));
            policyToBusTypeQuery.addJoin(new Join("PolicyToAllowedBusRel", "DeviceTypeToBusTypeRel", new String[]{"DEVTOBUS_ID"}, new String[]{"DEVTOBUS_ID"}, Join.INNER_JOIN));
            policyToBusTypeQuery.addSelectColumn(Column.getColumn("PolicyToAllowedBusRel", "POLICY_BUS_ID"));
            policyToBusTypeQuery.addSelectColumn(Column.getColumn("PolicyToAllowedBusRel", "POLICY_ID"));
            policyToBusTypeQuery.setCriteria(new Criteria(Column.getColumn("DeviceTypeToBusTypeRel", "SUPPORTED_DEVICETYPE_ID"), supportedDeviceID, QueryConstants.EQUAL ));
            DataObject dataObject = SyMUtil.getPersistence().get(policyToBusTypeQuery);
            HashMap<Long, Long> policyBusTypeMap = getColumnValuesAsMap(dataObject.getRows("PolicyToAllowedBusRel"),"POLICY_ID", "POLICY_BUS_ID");// Map<PolicyID, BusTypeID>
            Criteria devicePolicyCriteria = new Criteria(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"), policyBusTypeMap.keySet().toArray(), QueryConstants.IN);
            // Only policies with STATUS 2 are considered.
            devicePolicyCriteria = devicePolicyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
            
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "DevicePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DISABLED_DEVICES"));
            
            String policyATColAlias = "POLICY_ID_WITH_WHITELIST";
            String derivedQueryName = "PolicyWithWhiteListsSubQuery";
            
            /* Get Policy list associated with whitelist of supported Device type*/
            SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("PolicyToWhitelistRel"));
            subSelectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            subSelectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            Criteria deviceTypeCriteria = new Criteria(Column.getColumn("WhitelistToDeviceType", "SUPPORTED_DEVICE_TYPE_ID"), supportedDeviceID, QueryConstants.EQUAL);
            deviceTypeCriteria = deviceTypeCriteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 1, QueryConstants.EQUAL));
            subSelectQuery.setCriteria(deviceTypeCriteria);
            Column policyIdCol = Column.getColumn("PolicyToWhitelistRel", "POLICY_ID", policyATColAlias);
            subSelectQuery.addSelectColumn(policyIdCol);
            subSelectQuery.setDistinct(true);
            DerivedTable policyWhiteListDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
            selectQuery.addJoin(new Join(Table.getTable("Policy"), policyWhiteListDerivedTable, new String[]{"POLICY_ID"}, new String[]{policyATColAlias}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, policyIdCol.getColumnAlias(), policyIdCol.getColumnAlias()));
            selectQuery.setCriteria(devicePolicyCriteria);
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            
            if (dataSet != null) {
                while (dataSet.next()) {
                    Long devicePolicyID = (Long) dataSet.getValue("DEVICE_POLICY_ID");
                    Long policyId = (Long) dataSet.getValue("POLICY_ID");
                    Integer disabledDevices = (Integer) dataSet.getValue("DISABLED_DEVICES");
                    Long policyIdWithWhiteList = (Long) dataSet.getValue(policyATColAlias);
                    // A policy is skipped only when DISABLED_DEVICES has the device type bit set
                    // and no matching whitelist exists. For example, with device type 4, a value
                    // of 6 and no whitelist is skipped, while a value of 1 gives 1 & 4 = 0 and is
                    // collected. A null DISABLED_DEVICES throws on unboxing.
                    if ((disabledDevices & supportedDeviceID) ==  supportedDeviceID && policyIdWithWhiteList == null) {
                        continue;
                    }
                    // Results are added to the caller's sets, so repeated calls accumulate. Ids
                    // added before an exception stay in the sets.
                    busTypeIds.add(policyBusTypeMap.get(devicePolicyID));
                    policyIds.add(policyId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception occurred in getInconsistentBusTypeIdsForDeviceType:: ", ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceMethod).append(":: ").append("Exception in closing connection ...").toString(), ex);
            }
        }
    }
    
    /**
     * This method removes the inconsistent bus type from PolicyToAllowedBusRel table
     */
    public static void removeInconsistentBusTypes(Set<Long> busTypeIds){
        String sourceMethod = "removeInsignificantBusTypes";
        logger.log(java.util.logging.Level.INFO, "Invoked :: ", sourceMethod);
        try {
            // A single delete removes every listed POLICY_BUS_ID. Failures are logged but not
            // rethrown, so the caller continues as if the delete had succeeded.
            Criteria criteria = new Criteria(new Column("PolicyToAllowedBusRel", "POLICY_BUS_ID"), busTypeIds.toArray(), QueryConstants.IN);
            DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToAllowedBusRel");
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch(Exception ex){
            logger.log(java.util.logging.Level.SEVERE, "Exception occurred in removeInsignificantBusTypes:: ", ex);
        }
    }
    
    /**
     * Removes the inconsistent bus type ids of device types 2 and 4 and regenerates the affected policies
     */
    public static Boolean processAndRegenerateFilesForInconsistentBusTypes(Long customerID){
        Boolean isProcessed = Boolean.FALSE;
        logger.log(java.util.logging.Level.INFO, "Invoked processAndRegenerateFilesForInconsistentBusTypes");
        try{
            HashSet<Long> busTypeIds = new HashSet<>();
            HashSet<Long> policyIds = new HashSet<>();
            // Both device types feed the same two sets, so a policy found for both types appears
            // once.
            getInconsistentBusTypeIdsForDeviceType(2L, busTypeIds, policyIds);
            getInconsistentBusTypeIdsForDeviceType(4L, busTypeIds, policyIds);
            logger.log(java.util.logging.Level.INFO, "Bus Type Ids to be removed:: ", busTypeIds);
            logger.log(java.util.logging.Level.INFO, "Policies to be regenerated, policyList:: ", policyIds);
            // Order: bus relations are deleted, then versions are set to 0 for the collected
            // policies, then those policies are regenerated. Because the delete swallows its own
            // errors, TRUE can be returned even when the delete failed.
            removeInconsistentBusTypes(busTypeIds);
            DCMDataProvider dcmDataProvider = new DCMDataProvider();
            dcmDataProvider.updateDevicePolicyVersion(new ArrayList(policyIds), 0L);
            // When no policy was collected, this returns FALSE without throwing, and the method
            // still returns TRUE.
            regeneratePolicyAndCollections(customerID, new ArrayList(policyIds));
            isProcessed = Boolean.TRUE;
        }
        catch(Exception ex){
            logger.log(java.util.logging.Level.INFO, "Exception occurred in processAndRegenerateFilesForInconsistentBusTypes:: ", ex);
        }
        return isProcessed;
    }
    /*
      Removes the escaped '&amp;' from existing vendor names.
     */
    public static void updateExistingVendorDetailsToUnknown()
    {
        String sourceMethod = "updateExistingVendorDetailsToUnknown";
        logger.log(Level.INFO, "Entering into ",sourceMethod);
        String compareString = "*&amp;*";
        DataObject dataObject = null;
        int count =0;
        // The wildcard pattern selects vendor names that contain "&amp;" anywhere.
        Criteria criteria = new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME"), compareString, 2);
        try {
            // Counted once, before the loop, and used as the cap on the number of rows processed.
            int totalCount = DBUtil.getRecordActualCount("DeviceVendorDetails", "VENDOR_NAME", criteria);
            logger.log(Level.INFO, "Total count to be processed in {0} :: {1}", new Object[]{"VENDOR_NAME", totalCount});
            do {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceVendorDetails"));
                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                selectQuery.setCriteria(criteria);
                // Each pass fetches the first 1000 names that still match, sorted by VENDOR_ID.
                // Fixed names drop out of the match, so later passes reach rows further along.
                selectQuery.addSortColumn(new SortColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_ID"), true));
                Range rangeLimit = new Range(1, 1000);
                selectQuery.setRange(rangeLimit);
                dataObject = DataAccess.get(selectQuery);
                logger.log(Level.INFO, "DataObject before processing ::", dataObject);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("DeviceVendorDetails");
                    while(iterator.hasNext()){
                        Row vendorRow = (Row) iterator.next();
                        // "&amp;" is removed, not turned into "&", so "A&amp;B" becomes "AB".
                        vendorRow.set("VENDOR_NAME", vendorRow.get("VENDOR_NAME").toString().replace("&amp;", ""));
                        dataObject.updateRow(vendorRow);
                        count++;
                    }
                    if(!dataObject.isEmpty()){
                        DataAccess.update(dataObject);
                        logger.log(Level.INFO, "DataObject after updating[after updating to Database] ", dataObject);
                    }
                }
                logger.log(Level.INFO, "Processed count of {0} :: {1}", new Object[]{"DeviceVendorDetails", count});
                logger.log(Level.INFO, "Total count to be processed in {0} :: {1}", new Object[]{"DeviceVendorDetails", totalCount});
                // This is the same cap as in unEscapeExistingPaths. It matters here because one
                // removal can create a new match: "&am&amp;p;" becomes "&amp;", which still
                // matches and is fetched again.
                if(count > totalCount){
                    logger.log(Level.INFO, "Exiting from the loop, since the count is greater than totalCount to be processed");
                    break;
                }
            } while (!dataObject.isEmpty());
            logger.log(Level.INFO, sourceMethod, " Updated Device vendor details With amp");
            // The parameter is deleted only when the loop ends without an exception. An early
            // break on the count cap still reaches this line.
            UESParamUtil.deleteUESParameter("DCP_MODIFY_VENDOR_NAME");
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceMethod+"Exception Occurred", e);
        }
    }
}
