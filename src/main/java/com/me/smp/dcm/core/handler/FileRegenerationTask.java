/*
 * Runs as a scheduled job that regenerates device-control policy and collection files in up to
 * three passes, each gated by its own stored "true" flag, and then may adjust the default
 * file-access setting. Each pass queries policies, groups them by customer ID, and hands each
 * customer's list to DCPServiceUtil.regeneratePolicyAndCollections. A pass stops at the first
 * customer whose call returns false, and it clears its flag only when nothing matched or the last
 * call succeeded, so a failed pass is retried on a later run. Policy IDs regenerated by earlier
 * passes build up in one list that later passes feed into their queries as a filter with criteria
 * operator 9.
 */
package com.me.smp.dcm.core.handler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.util.UESParamUtil;
import com.me.smp.dcm.core.service.DCPServiceUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileRegenerationTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("DCMLogger");
	private static String sourceClass = FileRegenerationTask.class.getName();

	@Override
	public void executeTask(Properties props) {
		String sourceMethod = "executeTask";
		// Shared by all three passes: each pass adds the IDs it handled successfully, and passes
		// two and three pass this list into their queries.
		ArrayList<Long> regeneratedPolicyList = new ArrayList<Long>();
		logger.info(sourceClass + " : " + sourceMethod + "********** Device Control File Regeneration Task **************");
		try {
			String regenerateDCMFiles = SyMUtil.getSyMParameter("regenerateDCMPolicyAndCollectionFiles");

			if (regenerateDCMFiles != null && regenerateDCMFiles.equalsIgnoreCase("true")) {
				Boolean isUpdate = Boolean.FALSE;
				// Asks for policies whose DISABLED_DEVICES bitmask includes the bit with value 2.
				HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = getPolicyIdsAssociatedWithCustomer(2L);
				logger.log(Level.INFO, "{0} : regenerateDCMPolicyAndCollectionFiles :: policyList {1}",
						new Object[] { sourceClass, cxBasedPolicyIDs.toString() });
				for (Long customerID : cxBasedPolicyIDs.keySet()) {
					ArrayList<Long> policyIDS = cxBasedPolicyIDs.get(customerID);
					// If a customer fails, the loop breaks before that customer's IDs are added,
					// but the IDs of customers handled earlier stay in the list.
					isUpdate = DCPServiceUtil.regeneratePolicyAndCollections(customerID, policyIDS);
					if (!isUpdate) {
						break;
					}
					regeneratedPolicyList.addAll(policyIDS);
				}
				// When the map is empty, the loop never runs and isUpdate stays FALSE, so the
				// isEmpty check is what clears a flag with no matching policies. When the loop
				// broke on a failure, the flag is kept and every customer is regenerated again on
				// the next run.
				if (cxBasedPolicyIDs.isEmpty() || isUpdate) {
					SyMUtil.deleteSyMParameter("regenerateDCMPolicyAndCollectionFiles");
				}
			}
			// Unlike the first pass, this pass and the next read and delete their flags through
			// UESParamUtil instead of SyMUtil.
			String regenerateDcpPolicyWtExt = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_WT_EXT");

			if (regenerateDcpPolicyWtExt != null && regenerateDcpPolicyWtExt.equalsIgnoreCase("true")) {
				Boolean isUpdate = Boolean.FALSE;
				HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = getPolicyIdsWithTrustedDeviceExt(
						regeneratedPolicyList);
				logger.log(Level.INFO, "{0} : regenerateDcpPolicyWtExt :: policyList {1}",
						new Object[] { sourceClass, cxBasedPolicyIDs.toString() });
				for (Long customerID : cxBasedPolicyIDs.keySet()) {
					ArrayList<Long> policyIDS = cxBasedPolicyIDs.get(customerID);
					isUpdate = DCPServiceUtil.regeneratePolicyAndCollections(customerID, policyIDS);
					if (!isUpdate) {
						break;
					}
					regeneratedPolicyList.addAll(policyIDS);
				}
				if (cxBasedPolicyIDs.isEmpty() || isUpdate) {
					UESParamUtil.deleteUESParameter("REGENERATE_DCP_POLICY_WT_EXT");
				}
			}

			String regenerateDcpPolicyExtUser = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_EXT_USER");
			String regenerateDcpPolicyExcludedUser = UESParamUtil.getUESParameter("REGENERATE_POLICIES_WITH_EXC_USRGRP");
			// Either of the two flags triggers this pass, and both are deleted together once it
			// succeeds. The first flag is read with getUESParameterFromDB and the second with
			// getUESParameter.
			if ((regenerateDcpPolicyExtUser != null && regenerateDcpPolicyExtUser.equalsIgnoreCase("true"))
					|| (regenerateDcpPolicyExcludedUser != null && regenerateDcpPolicyExcludedUser.equalsIgnoreCase("true"))) {
				Boolean isUpdate = Boolean.FALSE;
				HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = getPolicyIdsWithUserGrpExt(regeneratedPolicyList);
				logger.log(Level.INFO, "{0} : getPolicyIdsWithUserGrpExt :: policyList {1}",
						new Object[] { sourceClass, cxBasedPolicyIDs.toString() });
				for (Long customerID : cxBasedPolicyIDs.keySet()) {
					ArrayList<Long> policyIDS = cxBasedPolicyIDs.get(customerID);
					isUpdate = DCPServiceUtil.regeneratePolicyAndCollections(customerID, policyIDS);
					if (!isUpdate) {
						break;
					}
					regeneratedPolicyList.addAll(policyIDS);
				}
				if (cxBasedPolicyIDs.isEmpty() || isUpdate) {
					UESParamUtil.deleteUESParameter("REGENERATE_DCP_POLICY_EXT_USER");
					UESParamUtil.deleteUESParameter("REGENERATE_POLICIES_WITH_EXC_USRGRP");
				}
			}
			
			// Uses a case-sensitive equals, so only the exact string "true" triggers the change.
			// This flag is not deleted here.
			String defaultValueFAS = UESParamUtil.getUESParameterFromDB("DCP_ALLOW_ENCRYPTED_DEFAULT");
			if(defaultValueFAS != null && defaultValueFAS.equals("true")) {
				DCPServiceUtil.modifyDefaultFASForAllowEncrypted();
			}
			
		}catch(Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod +"Error occurred", ex);
		}
		logger.info(sourceClass + " : " + sourceMethod
				+ "********** Device Control File Regeneration Task Completed**************");
	}
	
	/**
	 * Maps each customer ID to its policies whose DISABLED_DEVICES holds every bit of
	 * supportedDeviceId. Exceptions are logged and rethrown unchecked, so the caller never gets
	 * a partial map.
	 */
	private HashMap<Long, ArrayList<Long>> getPolicyIdsAssociatedWithCustomer(Long supportedDeviceId) {
		String sourceMethod = "getPolicyIdsAssociatedWithCustomer";
		Connection conn = null;
		DataSet dataSet = null;
		Criteria criteria = null;
		HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = new HashMap<Long, ArrayList<Long>>();
		logger.info(sourceClass + " : " + sourceMethod + " :: Invoked ");
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DevicePolicy"));
			// The inner joins keep only device policies that have a Policy row and a customer
			// link. The left join keeps policies that have no file-access-control row, and in that
			// case DP_FAC_ID comes back empty.
			selectQuery.addJoin(new Join("DevicePolicy", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DevicePolicy", "PolicyToCustomerRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DevicePolicy", "DPFileAccessControl", new String[] { "DEVICE_POLICY_ID" }, new String[] { "DEVICE_POLICY_ID" }, Join.LEFT_JOIN));
			
			criteria = new Criteria(new Column("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
			// This database filter only narrows the rows down. The exact bit test happens in the
			// loop below, because a larger value may still lack the requested bit.
			criteria = criteria.and(new Criteria(new Column("DevicePolicy", "DISABLED_DEVICES"), supportedDeviceId, QueryConstants.GREATER_EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "POLICY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"));	
			selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DISABLED_DEVICES"));
			selectQuery.addSelectColumn(Column.getColumn("DPFileAccessControl", "DP_FAC_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"));			
			selectQuery.setCriteria(criteria);
			// DISTINCT covers every selected column, including DP_FAC_ID, so a policy with several
			// file-access-control rows can be added more than once to its customer's list.
			selectQuery.setDistinct(true);			
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
			ArrayList<Long> policyList = null;
			while (dataSet.next()) {
				int disabled_Devices = (Integer) dataSet.getValue("DISABLED_DEVICES");
				// keep only policies whose disabled-device bitmask contains the requested device bit
				if ((supportedDeviceId & disabled_Devices) == supportedDeviceId){
					Long policyID = (Long) dataSet.getValue("POLICY_ID");
					Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
					// Gets or creates the customer's list, appends to it, and stores it again. The
					// put is redundant for an existing list but registers a new one.
					if (cxBasedPolicyIDs.containsKey(customerID)) {
						policyList = cxBasedPolicyIDs.get(customerID);
					} else {
						policyList = new ArrayList<Long>();
					}
					policyList.add(policyID);
					cxBasedPolicyIDs.put(customerID, policyList);
				}
			}
			dataSet.close();			
		} catch (Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDS for RSD Block policy update", ex);
			// Wrapping the error as unchecked means the caller never receives a partially filled
			// map.
			throw new RuntimeException(ex);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDS for RSD Block policy update", ex);
			}
		}
		return cxBasedPolicyIDs;
	}

	/**
	 * Returns, per customer, the active (STATUS 2) policies that have a whitelist link with at
	 * least one trusted-device file-extension row. The inner joins drop policies with no such row,
	 * and regeneratedPolicyIDs is applied as a filter with operator 9. Errors are logged and
	 * rethrown unchecked.
	 */
	private HashMap<Long, ArrayList<Long>> getPolicyIdsWithTrustedDeviceExt(ArrayList<Long> regeneratedPolicyIDs) {
		String sourceMethod = "getPolicyIdsAssociatedWithCustomer";
		Connection conn = null;
		DataSet dataSet = null;
		Criteria criteria = null;
		HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = new HashMap<Long, ArrayList<Long>>();
		logger.info(sourceClass + " : " + sourceMethod + " :: Invoked ");
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			selectQuery.addJoin(new Join("Policy", "DevicePolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Policy", "PolicyToWhitelistRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			// This join reaches the file-extension table through PolicyToWhitelistRel's
			// POLICY_TD_ID rather than through Policy.
			selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension", new String[] { "POLICY_TD_ID" }, new String[] { "POLICY_TD_ID" }, Join.INNER_JOIN));

			criteria = new Criteria(new Column("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_ID"), regeneratedPolicyIDs.toArray(), 9));
			selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"));
			selectQuery.setCriteria(criteria);
			// DISTINCT on policy and customer is what keeps a policy with several extensions or
			// whitelist links to one entry per customer.
			selectQuery.setDistinct(true);
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
			ArrayList<Long> policyList = null;
			while (dataSet.next()) {
				Long policyID = (Long) dataSet.getValue("POLICY_ID");
				Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
				if (cxBasedPolicyIDs.containsKey(customerID)) {
					policyList = cxBasedPolicyIDs.get(customerID);
				} else {
					policyList = new ArrayList<Long>();
				}
				policyList.add(policyID);
				cxBasedPolicyIDs.put(customerID, policyList);
			}
			dataSet.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDs", ex);
			throw new RuntimeException(ex);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDS ", ex);
			}
		}
		return cxBasedPolicyIDs;
	}

	/**
	 * Returns, per customer, the policies whose configuration data has at least one excluded-user
	 * entry and that have a DevicePolicy row, filtered against regeneratedPolicyIDs with operator
	 * 9. Unlike the other two queries, this one applies no STATUS filter. Errors are logged and
	 * rethrown unchecked.
	 */
	private HashMap<Long, ArrayList<Long>> getPolicyIdsWithUserGrpExt(ArrayList<Long> regeneratedPolicyIDs) {
		String sourceMethod = "getPolicyIdsWithUserGrpExt";
		Connection conn = null;
		DataSet dataSet = null;
		Criteria criteria = null;
		HashMap<Long, ArrayList<Long>> cxBasedPolicyIDs = new HashMap<Long, ArrayList<Long>>();
		logger.info(sourceClass + " : " + sourceMethod + " Invoked ");
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicyToExcludedUser"));
			// PolicyToExcludedUser links to a policy only through CFGDataToPolicy's
			// POLICY_CONFIG_DATA_ID, so every later join hangs off CFGDataToPolicy.
			selectQuery.addJoin(
					new Join("PolicyToExcludedUser", "CFGDataToPolicy", new String[] { "POLICY_CONFIG_DATA_ID" }, new String[] { "POLICY_CONFIG_DATA_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CFGDataToPolicy", "DevicePolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CFGDataToPolicy", "PolicyToCustomerRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			
			criteria = new Criteria(new Column("CFGDataToPolicy", "POLICY_ID"), regeneratedPolicyIDs.toArray(), 9);
			selectQuery.addSelectColumn(Column.getColumn("CFGDataToPolicy", "POLICY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"));
			selectQuery.setCriteria(criteria);
			selectQuery.setDistinct(true);
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
			ArrayList<Long> policyList = null;
			while (dataSet.next()) {
				Long policyID = (Long) dataSet.getValue("POLICY_ID");
				Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
				if (cxBasedPolicyIDs.containsKey(customerID)) {
					policyList = cxBasedPolicyIDs.get(customerID);
				} else {
					policyList = new ArrayList<Long>();
				}
				policyList.add(policyID);
				cxBasedPolicyIDs.put(customerID, policyList);
			}
			dataSet.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDs", ex);
			throw new RuntimeException(ex);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: Error while getting policy IDS ", ex);
			}
		}
		return cxBasedPolicyIDs;
	}

}
