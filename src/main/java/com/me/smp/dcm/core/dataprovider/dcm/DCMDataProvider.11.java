package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.credential.core.CredentialDAOUtilCore;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.api.v1.model.CredentialsBean;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds and reads file shadow, device and policy rows through the persistence API. Most lookups
 * log failures and return a default instead of throwing.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	/**
	 * Adds one FileShadowToExclExtnRel row per extension id resolved from the comma-separated
	 * "excludedFileExtensions". A null or empty value adds nothing. Pieces are split on "," only
	 * and passed on without trimming.
	 */
	private DataObject addExclFileExtensionRows(HashMap<String, Object> policyDeviceWrapperBean, DataObject policyDO,
			Row fileShadowConfigRow, Long customerID) throws DataAccessException{
		String sourceMethod = "addExclFileExtensionRows";
		Row fileShadowExclExtnRelRow = null;
		try {
			if (policyDeviceWrapperBean.get("excludedFileExtensions") != null
					&& !policyDeviceWrapperBean.get("excludedFileExtensions").toString().isEmpty()) {
				String[] extensions = policyDeviceWrapperBean.get("excludedFileExtensions").toString().split(",");
				if (extensions != null && extensions.length > 0) {
					HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,
							customerID);
					// Map keys are unique, so an extension listed twice yields a single row. Names
					// that getFileExtensions does not resolve yield none.
					for (Long key : extensionMap.keySet()) {
						fileShadowExclExtnRelRow = new Row("FileShadowToExclExtnRel");
						fileShadowExclExtnRelRow.set("FILESHADOW_CONFIG_ID",
								fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
						fileShadowExclExtnRelRow.set("EXCLUDED_EXTN_ID", key);
						policyDO.addRow(fileShadowExclExtnRelRow);
					}
				}
			}
			return policyDO;
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addExclFileExtensionRows:",
					exp);
			throw exp;
		}
	}

	/**
	 * Maps each credential that passes isValidCredential for this customer to the policy's file
	 * shadow relation. Invalid ones are logged and skipped rather than failing the whole policy.
	 */
	private DataObject addCredentialMappings(HashMap<String, Object> policyDeviceWrapperBean,
			Row policyFileShadowRelRow, DataObject policyDO, Long customerID)
			throws DataAccessException {
		String sourceMethod = "addCredentialMappings";
		Row fileShadowCredentialRow = null;
		try {
			if (policyDeviceWrapperBean.get("credentialDetails") != null) {
				CredentialDAOUtilCore credentialDAOUtilCore = new CredentialDAOUtilCore();
				// The value must be a List of CredentialsBean. Any other type fails with
				// ClassCastException, which the catch below does not handle.
				List<CredentialsBean> credentialDetailsList = (List<CredentialsBean>) policyDeviceWrapperBean
						.get("credentialDetails");
				for (CredentialsBean credentialDetail : credentialDetailsList) {
					if (credentialDAOUtilCore.isValidCredential(Long.valueOf(credentialDetail.getCredID()),
							credentialDetail.getCredUUID(), customerID, null)) {
						fileShadowCredentialRow = new Row("PolicyToCredentialRel");
						fileShadowCredentialRow.set("POLICY_FILESHADOW_ID",
								policyFileShadowRelRow.get("POLICY_FILESHADOW_ID"));
						fileShadowCredentialRow.set("CREDENTIAL_ID", credentialDetail.getCredID());
						fileShadowCredentialRow.set("CREDENTIAL_UUID", credentialDetail.getCredUUID());
						policyDO.addRow(fileShadowCredentialRow);
					} else {
						SyMLogger.info(SM_LOGGER, "DCMDataProvider", sourceMethod,
								"addCredentialMappings: Unable to add credentials as credential is invalid");
					}
				}

			}
			return policyDO;
		} catch (DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addCredentialMappings:",
					exp);
			throw exp;
		}
	}

	/**
	 * Links the file shadow config to the policy's row through POLICY_TD_ID. Both rows must
	 * already carry their ids.
	 */
	private DataObject addPolicyTDFileShadowRelRow(DataObject policyDO, Row fileShadowConfigRow,
			Row policyToWhiteListRow) throws DataAccessException{
		String sourceMethod = "addPolicyTDFileShadowRelRow";
		try {
			Row dpdtFileShadowRow = new Row("DPTDFileShadowRel");
			dpdtFileShadowRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
			dpdtFileShadowRow.set("POLICY_TD_ID", policyToWhiteListRow.get("POLICY_TD_ID"));
			policyDO.addRow(dpdtFileShadowRow);
			return policyDO;
		} catch (DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to execute addPolicyTDFileShadowRelRow:", exp);
			throw exp;
		}
	}

	/**
	 * The inner joins return a config only if it is linked to this resource and has at least one
	 * FSConfigToRSPathRel row. The left joins keep configs that have no excluded extensions.
	 * Returns an empty DataObject when nothing matches and null on error.
	 */
	@Override
	public DataObject getSystemFileShadowDetails(Long resourceId) {
		DataObject dataObject = null;
		String sourceMethod = "getSystemPolicyDetails";
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig"));
			selectQuery.addJoin(new Join("FileShadowConfig", "ResourceToFileShadow",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.LEFT_JOIN));
			// FileExtensions is joined under the alias EXCLUDED_FILE_EXTENSIONS, and the select
			// columns below must use that alias, not the table name.
			selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",
					new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" }, "FileShadowToExclExtnRel",
					"EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));
			Criteria resourceCriteria = new Criteria(Column.getColumn("ResourceToFileShadow", "RESOURCE_ID"),
					resourceId, QueryConstants.EQUAL);
			selectQuery.setCriteria(resourceCriteria);
			selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));
			selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
			selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return dataObject;
	}

	@Override
	public DataObject getSystemUserFileShadowDetails(Long resourceId, Long userId) {
		DataObject dataObject = null;
		String sourceMethod = "getSystemPolicyDetails";
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig"));
			selectQuery.addJoin(new Join("FileShadowConfig", "ResourceUserToFileShadow",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ResourceUserToFileShadow", "ResourceUser",
					new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",
					new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" }, "FileShadowToExclExtnRel",
					"EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));
			Criteria resourceCriteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId,
					QueryConstants.EQUAL);
			Criteria userCriteria = new Criteria(Column.getColumn("ResourceUser", "USER_ID"), userId,
					QueryConstants.EQUAL);
			selectQuery.setCriteria(resourceCriteria.and(userCriteria));
			selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));
			selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
			selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return dataObject;
	}

	@Override
	public String getDeviceInstancePath(Long deviceInstanceId) {
		String sourceMethod = "getDeviceInstancePath";
		String deviceInstancePath = null;
		try {
			DataObject dataObject = SyMUtil.getPersistence().get("DeviceInstance",
					new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceInstanceId,
							QueryConstants.EQUAL));
			if (!dataObject.isEmpty()) {
				Row deviceRow = dataObject.getRow("DeviceInstance");
				deviceInstancePath = deviceRow.get("DEVICE_INSTANCE_PATH") != null
						? deviceRow.get("DEVICE_INSTANCE_PATH").toString()
						: null;
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return deviceInstancePath;
	}

	/**
	 * Returns one Properties per FileShadowInfo EVENT_TYPE, excluding UNKNOWN, with keys "id",
	 * "operationType" (a localized name) and "occurance". Errors are logged and rethrown.
	 */
	public List<Properties> getFileShadowAuditCountByEventType() throws Exception {
		String sourceMethod = "getFileShadowAuditCountByEventType";
		List<Properties> fileOperationTypes = new ArrayList<Properties>();
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowInfo"));
			selectQuery.addJoin(new Join("FileShadowInfo", "FileShadowAudit",
					new String[] { "FILESHADOW_AUDIT_ID" }, new String[] { "FILESHADOW_AUDIT_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FileShadowAudit", "FSAuditToUserResourceRel",
					new String[] { "FILESHADOW_AUDIT_ID" }, new String[] { "FILESHADOW_AUDIT_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FSAuditToUserResourceRel", "Resource",
					new String[] { "USER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.LEFT_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), "SYSTEM", QueryConstants.NOT_EQUAL,
					false);
			criteria = criteria.and(new Criteria(Column.getColumn("FileShadowInfo", "EVENT_TYPE"),
					FileAuditOperationTypes.UNKNOWN.getFileAuditTypeID(), QueryConstants.NOT_EQUAL));
			selectQuery.setCriteria(criteria);
			Column eventTypeColumn = Column.getColumn("FileShadowInfo", "EVENT_TYPE");
			Column auditColumn = Column.getColumn("FileShadowAudit", "FILESHADOW_AUDIT_ID");
			// COUNT of the audit id skips nulls. An info row whose left join finds no
			// FileShadowAudit therefore adds nothing to its event type's total.
			Column countColumn = auditColumn.count();
			countColumn.setColumnAlias("fileshadow_audit_count");
			countColumn.setColumnName("fileshadow_audit_count");
			List grpList = new ArrayList();
			grpList.add(eventTypeColumn);
			GroupByClause groupFileBy = new GroupByClause(grpList);
			selectQuery.setGroupByClause(groupFileBy);
			selectQuery.addSelectColumn(eventTypeColumn);
			selectQuery.addSelectColumn(countColumn);
			ds = relAPI.executeQuery(selectQuery, con);
			while (ds.next()) {
				Properties fileOperationType = new Properties();
				fileOperationType.put("id", (Integer) ds.getValue("EVENT_TYPE"));
				fileOperationType.put("operationType", I18N.getMsg(
						FileAuditOperationTypes.getFileAuditOperationWithId(((Integer) ds.getValue("EVENT_TYPE")))));
				fileOperationType.put("occurance", (Integer) ds.getValue("fileshadow_audit_count"));
				fileOperationTypes.add(fileOperationType);
			}
		} catch (SQLException e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQLException : ", e);
			throw e;
		} catch (QueryConstructionException e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "QueryConstructionException : ", e);
			throw e;
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
			throw e;
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return fileOperationTypes;
	}

	public Long getPolicyCountWithFileShadow() {
		return getDeployPolicyCountWithFileShadow(false);
	}

	/**
	 * Counts PolicyToFileShadowRel rows of policies with STATUS 2 that are not deleted. The count
	 * is of joined rows, not of distinct ids, so with includeCGAssociation a mapping reached
	 * through two custom groups adds 2.
	 */
	public Long getDeployPolicyCountWithFileShadow(boolean includeCGAssociation) {
		String sourceMethod = "getDeployPolicyCountWithFileShadow";
		Connection conn = null;
		DataSet dataSet = null;
		Long fileShadowPolicyCount = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			selectQuery.addJoin(new Join("Policy", "PolicyToFileShadowRel", new String[] { "POLICY_ID" }, new String[] {"POLICY_ID"},
					Join.INNER_JOIN));
			
			// These inner joins keep only policies whose config data reaches at least one
			// CustomGroup through its collection and filter. Policies with no such chain drop out
			// of the count.
			if(includeCGAssociation){
				selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
						Join.INNER_JOIN));
			}

			Column column = new Column("PolicyToFileShadowRel", "POLICY_FILESHADOW_ID");
			Column countColumn = column.count();
			countColumn.setColumnAlias("FileShadowPolicyCount");
			countColumn.setColumnName("FileShadowPolicyCount");
			selectQuery.addSelectColumn(countColumn);

			Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL);
			policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));

			selectQuery.setCriteria(policyCriteria);

			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);

			if (dataSet.next()) {
				// A null count becomes 0. The method also returns 0 when no row comes back or the
				// query fails, so callers cannot tell an error from an empty result.
				fileShadowPolicyCount = dataSet.getValue(countColumn.getColumnAlias())!=null?Long.parseLong(dataSet.getValue(countColumn.getColumnAlias()).toString()):0;
			}
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", exp);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception exp) {
				SM_LOGGER.log(Level.WARNING, "Unable to close DataSet in {0} :: {1}",new Object[] { sourceMethod,exp });
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception exp) {
				SM_LOGGER.log(Level.WARNING, "Unable to close Connection in {0} :: {1}",new Object[] { sourceMethod, exp });
			}
		}
		return fileShadowPolicyCount;
	}

	@Override
	public boolean updateCustomNameForDevice(Long deviceInstanceId, String customName, Long customerId) {
		String sourceMethod = "getSystemPolicyDetails";
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("DeviceInstance");
			updateQuery.setUpdateColumn("CUSTOM_DEVICE_NAME", customName);
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceInstanceId,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId,
					QueryConstants.EQUAL));
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistence().update(updateQuery);
			return true;
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return false;
	}

	@Override
	public int osPlatformCollectionContains(Long collectionID) {
		String sourceMethod = "osPlatformCollectionContains";
		boolean isWindows = false;
		boolean isMac = false;
		int value = -1;
		try {
			DataObject policyDO = this.getPolicyPlatformData(collectionID, "Device");
			if (!policyDO.isEmpty()) {
				Iterator policyIterator = policyDO.getRows("Policy");
				while (policyIterator.hasNext()) {
					Row policyRow = (Row) policyIterator.next();
					Integer platform = (Integer) policyRow.get("PLATFORM_ID");
					if (platform.intValue() == 1) {
						value = 1;
						isWindows = true;
					}
					if (platform.intValue() == 2) {
						value = 2;
						isMac = true;
					}
					// Both platforms present
					if (isWindows && isMac) {
						value = 4;
						// Nothing can change 4, so the scan stops here.
						break;
					}
				}
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return value;
	}
}
