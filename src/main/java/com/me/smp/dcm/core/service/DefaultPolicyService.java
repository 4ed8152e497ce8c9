/*
 * Seeds each customer with the prefilled Windows and Mac device-control policies, and can also
 * rebuild a chosen few of them. Policy XML under the installation's conf directory is parsed into
 * a DataObject. Each Policy row is copied, with its DevicePolicy row and optional
 * DPFileAccessControl row, into a fresh DataObject that also gets new audit, alert and customer
 * link rows, and the result is persisted. A per-customer parameter marks each set as done so later
 * calls skip it. Policy files are regenerated whenever either set was not yet marked at entry.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DefaultPolicyService {

	private static Logger logger = Logger.getLogger("DCMLogger");
	private static DefaultPolicyService defaultPolicyService;
	
	/**
	 * Names of the per-customer parameters that record whether the Windows set and the Mac set
	 * have been seeded; the value "true", in any case, means done.
	 */
	private static final String DEFAULT_DEVICE_POLICY = "DefaultDevicePolicy";
	private static final String DEFAULT_MAC_DEVICE_POLICY = "DefaultMacDevicePolicy";

	/**
	 * Runs the Windows step, then the Mac step, then regenerates policy files. A null or negative
	 * ID returns at once; zero passes. Any exception ends the whole call in the log, so a failure
	 * in the Windows step also skips the Mac step and leaves both flags as they were.
	 */
	public void fillDefaultPolicy(Long customerId) {
		try {
			if(customerId == null || customerId < 0) {
				return;
			}
			String status = CustomerParamsHandler.getInstance().getParameterValue(DEFAULT_DEVICE_POLICY, customerId);
			// The flag is set only after the rows are added, so a missing or empty XML file leaves
			// it unset and the next call tries the load again.
			if (status == null || !status.equalsIgnoreCase("true")) {
				String defaultPolicyFileName = SyMUtil.getInstallationDir() + File.separator 
						+ "conf" + File.separator + "DCM" + File.separator 
						+ "PrefilledData" + File.separator + "default-device-policies.xml";
				DataObject defaultPolicyDO = convertPolicyXmlDataToDO(defaultPolicyFileName);
				if (defaultPolicyDO != null && !defaultPolicyDO.isEmpty()) {
					defaultPolicyDO = replaceCustomerIdInDO(defaultPolicyDO, customerId);
					SyMUtil.getPersistence().add(defaultPolicyDO);
					CustomerParamsHandler.getInstance().addOrUpdateParameter(DEFAULT_DEVICE_POLICY, "true", customerId);
				}
			}

			String macStatus = CustomerParamsHandler.getInstance().getParameterValue(DEFAULT_MAC_DEVICE_POLICY, customerId);
			if (macStatus == null || !macStatus.equalsIgnoreCase("true")) {
				String defaultPolicyFileName = SyMUtil.getInstallationDir() + File.separator 
						+ "conf" + File.separator + "DCM" + File.separator 
						+ "PrefilledData" + File.separator + "default-mac-device-policies.xml";
				DataObject defaultPolicyDO = convertPolicyXmlDataToDO(defaultPolicyFileName);
				if (defaultPolicyDO != null && !defaultPolicyDO.isEmpty()) {
					defaultPolicyDO = replaceCustomerIdInDO(defaultPolicyDO, customerId);
					SyMUtil.getPersistence().add(defaultPolicyDO);
					CustomerParamsHandler.getInstance().addOrUpdateParameter(DEFAULT_MAC_DEVICE_POLICY, "true", customerId);
				}
			}
			// Uses the statuses read at entry, not the flags just written. Example: status "true"
			// and macStatus null loads only the Mac file, then still regenerates files for the
			// customer, even if that file gave no rows.
			if (status == null || !status.equalsIgnoreCase("true") || macStatus == null
					|| !macStatus.equalsIgnoreCase("true")) {
				DCPServiceUtil.generatePolicyFiles(customerId);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while filling default-device-policies.xml", ex);
		}
	}

	/**
	 * Builds a new DataObject instead of reusing the parsed one, so only chosen columns are copied
	 * and the customer is tied in through a PolicyToCustomerRel row. Each policy adds seven rows,
	 * or eight with a file-access row. Returns null on any exception.
	 */
	private DataObject replaceCustomerIdInDO(DataObject policyDO, Long customerId) {
		try {
			DataObject devicePolicyDO = SyMUtil.getPersistence().constructDataObject();
			if (policyDO.containsTable("Policy")) {
				Iterator policyIterator = policyDO.getRows("Policy");
				while (policyIterator.hasNext()) {
					Row policyRow = (Row) policyIterator.next();
					Row newPolicyRow = fillPolicyRow(policyRow);
					devicePolicyDO.addRow(newPolicyRow);

					// Looks up rows by the XML's own IDs. Each policy needs a DevicePolicy row; a
					// missing file-access row is allowed and is skipped below.
					Row devicePolicyRow = policyDO.getRow("DevicePolicy",
							new Criteria(Column.getColumn("DevicePolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), QueryConstants.EQUAL));
					Row fileAccessRow = policyDO.getRow("DPFileAccessControl",
							new Criteria(Column.getColumn("DPFileAccessControl", "DEVICE_POLICY_ID"), devicePolicyRow.get("DEVICE_POLICY_ID"), QueryConstants.EQUAL));
					
					Row newDevicePolicyRow = fillDevicePolicyRow(devicePolicyRow, newPolicyRow);
					devicePolicyDO.addRow(newDevicePolicyRow);

					// Each policy gets its own audit and alert setting rows with fixed values,
					// joined to it by link rows.
					Row newAuditRow = fillAuditRow();
					devicePolicyDO.addRow(newAuditRow);

					Row newPolicyAuditRow = fillPolicyAuditRow(newPolicyRow, newAuditRow);
					devicePolicyDO.addRow(newPolicyAuditRow);

					Row newAlertRow = fillAlertRow();
					devicePolicyDO.addRow(newAlertRow);

					Row newPolicyAlertRow = fillPolicyAlertRow(newPolicyRow, newAlertRow);
					devicePolicyDO.addRow(newPolicyAlertRow);

					Row policyCustomerRow = fillPolicyCustomerRow(newPolicyRow, customerId);
					devicePolicyDO.addRow(policyCustomerRow);
					if (fileAccessRow != null) {
						Row newfileAccessRow = fillFileAccessRow(fileAccessRow, newDevicePolicyRow);
						devicePolicyDO.addRow(newfileAccessRow);
					}
				}
			}
			return devicePolicyDO;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting DO from default-device-policies.xml", ex);
			return null;
		}
	}
	
	
	/**
	 * Copies rows the same way as replaceCustomerIdInDO, but only for Policy rows whose
	 * POLICY_NAME equals one of four names exactly; equals is case-sensitive. It returns the
	 * DataObject without persisting it, an empty one when no row matches, and null on any
	 * exception.
	 */
	public DataObject defaultPolicyToRepopulateDO(DataObject policyDO, Long customerId) {
		
		String[] policyNames = { "Block Wireless Devices", "Allow only Mouse", "Block Wireless Devices on Mac", "Allow only mouse on Mac" };
		
		try {
			DataObject devicePolicyDO = DataAccess.constructDataObject();
			if (policyDO.containsTable("Policy")) {
				Iterator policyIterator = policyDO.getRows("Policy");
				while (policyIterator.hasNext()) {
					Row policyRow = (Row) policyIterator.next();
					
					if (Arrays.asList(policyNames).contains(policyRow.get("POLICY_NAME"))) {
					
						Row newPolicyRow = fillPolicyRow(policyRow);
						devicePolicyDO.addRow(newPolicyRow);
	
						Row devicePolicyRow = policyDO.getRow("DevicePolicy",
								new Criteria(Column.getColumn("DevicePolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), QueryConstants.EQUAL));
						Row fileAccessRow = policyDO.getRow("DPFileAccessControl",
								new Criteria(Column.getColumn("DPFileAccessControl", "DEVICE_POLICY_ID"), devicePolicyRow.get("DEVICE_POLICY_ID"), QueryConstants.EQUAL));
						
						Row newDevicePolicyRow = fillDevicePolicyRow(devicePolicyRow, newPolicyRow);
						devicePolicyDO.addRow(newDevicePolicyRow);
	
						Row newAuditRow = fillAuditRow();
						devicePolicyDO.addRow(newAuditRow);
	
						Row newPolicyAuditRow = fillPolicyAuditRow(newPolicyRow, newAuditRow);
						devicePolicyDO.addRow(newPolicyAuditRow);
	
						Row newAlertRow = fillAlertRow();
						devicePolicyDO.addRow(newAlertRow);
	
						Row newPolicyAlertRow = fillPolicyAlertRow(newPolicyRow, newAlertRow);
						devicePolicyDO.addRow(newPolicyAlertRow);
	
						Row policyCustomerRow = fillPolicyCustomerRow(newPolicyRow, customerId);
						devicePolicyDO.addRow(policyCustomerRow);
						if (fileAccessRow != null) {
							Row newfileAccessRow = fillFileAccessRow(fileAccessRow, newDevicePolicyRow);
							devicePolicyDO.addRow(newfileAccessRow);
						}
					}
				}
			}
			return devicePolicyDO;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting DO from default-device-policies.xml, for repopulationg default policy for blockage of wireless devices and allow only mouse" , ex);
			return null;
		}
	}

	/**
	 * Returns an empty DataObject when the file does not exist and null when reading or conversion
	 * throws; fillDefaultPolicy treats both as nothing to add.
	 */
	public DataObject convertPolicyXmlDataToDO(String defaultPolicyFileName) {
		StringWriter stringWr = new StringWriter();
		InputStream inputStream = null;
		try {
			DataObject defaultPolicyDO = DataAccess.constructDataObject();
			if (new File(defaultPolicyFileName).exists()) {
				inputStream = new FileInputStream(defaultPolicyFileName);
				// The parsed document is serialized back to a string, then passed as UTF-8 bytes
				// to SyMUtil.convertXMLToDO.
				Document doc = XMLUtils.getDocumentBuilderInstance().parse(inputStream);
				Transformer serializer = XMLUtils.getTransformerInstance();
				serializer.transform(new DOMSource(doc), new StreamResult(stringWr));
				String serializedXML = stringWr.toString();
				byte[] serializedXMLBytes = serializedXML.getBytes(StandardCharsets.UTF_8);
				defaultPolicyDO = SyMUtil.convertXMLToDO(serializedXMLBytes);
				logger.log(Level.INFO, " ThreadPool.xml File Data Object", defaultPolicyDO);
			} else {

				logger.log(Level.INFO, "{0} ,does not exist", new Object[] { defaultPolicyFileName });
			}
			return defaultPolicyDO;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting DO from default-device-policies.xml", ex);
			return null;
		} finally {
			// Runs in finally so the stream is closed on both the success and exception paths; a
			// failure to close is only logged.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception in closing inputStream", ex);
			}
		}
	}
	
	
	

	/**
	 * Copies the descriptive columns and the platform from the XML row. Times come from the
	 * current clock, and both creator and modifier are the DC-SYSTEM-USER account. The two
	 * currentTimeMillis calls are separate, so CREATED_TIME and MODIFIED_TIME can differ by a
	 * millisecond.
	 */
	private Row fillPolicyRow(Row policyRow) throws SyMException{
		Row newPolicyRow = new Row("Policy");
		newPolicyRow.set("POLICY_NAME", policyRow.get("POLICY_NAME"));
		newPolicyRow.set("STATUS", policyRow.get("STATUS"));
		newPolicyRow.set("DESCRIPTION", policyRow.get("DESCRIPTION"));
		newPolicyRow.set("POLICY_TYPE", policyRow.get("POLICY_TYPE"));
		newPolicyRow.set("CREATED_TIME", System.currentTimeMillis());
		newPolicyRow.set("MODIFIED_TIME", System.currentTimeMillis());
		newPolicyRow.set("CREATED_BY", DMUserHandler.getUserID("DC-SYSTEM-USER"));
		newPolicyRow.set("MODIFIED_BY", DMUserHandler.getUserID("DC-SYSTEM-USER"));
		newPolicyRow.set("PLATFORM_ID", policyRow.get("PLATFORM_ID"));
		return newPolicyRow;
	}

	private Row fillDevicePolicyRow(Row devicePolicyRow, Row newPolicyRow) {
		Row newDevicePolicyRow = new Row("DevicePolicy");
		// POLICY_ID is read from the new Policy row, not from the XML row, so this row points at
		// the copy.
		newDevicePolicyRow.set("POLICY_ID", newPolicyRow.get("POLICY_ID"));
		newDevicePolicyRow.set("ENABLED_DEVICES", devicePolicyRow.get("ENABLED_DEVICES"));
		newDevicePolicyRow.set("DISABLED_DEVICES", devicePolicyRow.get("DISABLED_DEVICES"));
		newDevicePolicyRow.set("NO_CHANGE_DEVICES", devicePolicyRow.get("NO_CHANGE_DEVICES"));
		newDevicePolicyRow.set("READONLY_DEVICES", devicePolicyRow.get("READONLY_DEVICES"));
		newDevicePolicyRow.set("DISABLE_AUTORUN", devicePolicyRow.get("DISABLE_AUTORUN"));
		newDevicePolicyRow.set("TYPE_OF_CONFIG", devicePolicyRow.get("TYPE_OF_CONFIG"));
		newDevicePolicyRow.set("ENABLE_MONITORING", devicePolicyRow.get("ENABLE_MONITORING"));
		return newDevicePolicyRow;
	}
	
	private Row fillFileAccessRow(Row fileAccessRow, Row newDevicePolicyRow) {
		Row newFileAccessRow = new Row("DPFileAccessControl");
		newFileAccessRow.set("DEVICE_POLICY_ID", newDevicePolicyRow.get("DEVICE_POLICY_ID"));
		newFileAccessRow.set("ENABLE_READONLY", fileAccessRow.get("ENABLE_READONLY"));
		newFileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION", fileAccessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
		newFileAccessRow.set("BLOCK_READ_FILE_OPERATION", fileAccessRow.get("BLOCK_READ_FILE_OPERATION"));
		newFileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", fileAccessRow.get("BLOCK_MODIFY_FILE_OPERATION"));
		newFileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", fileAccessRow.get("BLOCK_CREATE_FILE_OPERATION"));
		newFileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", fileAccessRow.get("BLOCK_RENAME_FILE_OPERATION"));
		newFileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", fileAccessRow.get("BLOCK_DELETE_FILE_OPERATION"));
		newFileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION", fileAccessRow.get("BLOCK_EXECUTE_FILE_OPERATION"));
		newFileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", fileAccessRow.get("FILE_TYPE_FILTERING_ENABLED"));
		newFileAccessRow.set("BLOCK_CREATE_FILE_SIZE", fileAccessRow.get("BLOCK_CREATE_FILE_SIZE"));
		// An XML row without the Bluetooth column gets false instead of null.
		newFileAccessRow.set("BLOCK_FILE_TRANSFER_BLUETOOTH", fileAccessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH") != null ? fileAccessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH") : false );
		return newFileAccessRow;
	}

	/**
	 * Fixed defaults: reporting on, collection every 24 hours, audit type 0.
	 */
	private Row fillAuditRow() {
		Row newAuditRow = new Row("SMPAuditSetting");
		newAuditRow.set("IS_REPORT_ENABLED", true);
		newAuditRow.set("DATA_COLLECTION_INTERVAL", 24);
		newAuditRow.set("UNIT_OF_TIME", "hours");
		newAuditRow.set("AUDIT_TYPE", 0);
		return newAuditRow;
	}

	private Row fillAlertRow() {
		Row newAlertRow = new Row("SMPAgentAlertSetting");
		newAlertRow.set("IS_ALERT_ENABLED", true);
		newAlertRow.set("ALERT_TYPE", 1);
		newAlertRow.set("ALERT_TITLE", "");
		newAlertRow.set("ALERT_MESSAGE", "");
		return newAlertRow;
	}

	/**
	 * Link rows take both of their IDs from rows built in the same pass.
	 */
	private Row fillPolicyAuditRow(Row newPolicyRow, Row newAuditRow) {
		Row policyAuditRow = new Row("PolicyToSMPAuditSetting");
		policyAuditRow.set("AUDIT_SETTING_ID", newAuditRow.get("AUDIT_SETTING_ID"));
		policyAuditRow.set("POLICY_ID", newPolicyRow.get("POLICY_ID"));
		return policyAuditRow;
	}

	private Row fillPolicyAlertRow(Row newPolicyRow, Row newAlertRow) {
		Row policyAlertRow = new Row("PolicyToSMPAgentAlertSetting");
		policyAlertRow.set("ALERT_ID", newAlertRow.get("ALERT_ID"));
		policyAlertRow.set("POLICY_ID", newPolicyRow.get("POLICY_ID"));
		return policyAlertRow;
	}

	private Row fillPolicyCustomerRow(Row newPolicyRow, Long customerId) {
		Row policyCustomerRow = new Row("PolicyToCustomerRel");
		// The customer ID is set only here; no other copied row carries it.
		policyCustomerRow.set("CUSTOMER_ID", customerId);
		policyCustomerRow.set("POLICY_ID", newPolicyRow.get("POLICY_ID"));
		return policyCustomerRow;
	}
	
	
}
