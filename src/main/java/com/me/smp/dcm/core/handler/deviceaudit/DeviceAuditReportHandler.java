/*
 * Turns device audit and device scan reports, which arrive as JSON strings for one managed
 * computer, into database rows, and maintains those rows over time. There are several load paths.
 * A per-event path resolves each record against the device-instance tables one call at a time. A
 * batched path keyed by the agent-side IDs ADID and AURID links rows through in-memory maps and
 * MultiKeyMaps. A staging path fills Temp* tables, inserts what is missing with left-join queries,
 * reads back the generated IDs and clears the staging tables at both ends. A blocked-device path
 * stores one event, queues a templated mail row and then sends the mail rows it fetches. Archiving
 * and cleanup page through a customer's old DeviceAuditEvents, write CSV files, delete what was
 * archived and prune old CSV files by name prefix.
 */
package com.me.smp.dcm.core.handler.deviceaudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.resource.SoMResourceDataPopulator;
import com.adventnet.sym.webclient.reports.DCUtilAccessImpl;
import com.me.dc.common.api.utils.I18N;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.DeviceInstanceBean;
import com.me.smp.dcm.api.v1.model.DeviceProductDetailsBean;
import com.me.smp.dcm.api.v1.model.DeviceTypeBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceTypeBean;
import com.me.smp.dcm.api.v1.model.UserResourceBean;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DeviceAuditDataProvider;
import com.me.smp.dcm.core.util.DCMSyMUtil;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAuditReportHandler {
	/**
	 * Class name passed as the first log argument in populateUserResource's SMPLogUtil call.
	 */
	private static String sourceClass = DeviceAuditReportHandler.class.getName();
	/**
	 * Static, named logger shared by every method here, including the static cache helpers.
	 */
	protected static Logger logger = Logger.getLogger("DeviceAuditLogger");

	/**
	 * Entry point for a raw audit report string. It parses the string, converts the NEWDEVICES
	 * entries into DeviceAuditEvents and user-link rows through convertDeviceAuditJsonToDO, and
	 * persists them in one add. Any exception, including a malformed string, is logged and
	 * swallowed, so callers cannot tell success from failure. The customer ID argument only helps
	 * locate the computer; the rows are tied to the customer that owns the resolved resource.
	 */
	public void loadDeviceAuditReportIntoTable(String strBuf, Long customerID) {
		JSONObject jsonObject = null;
		DataObject dataObject = null;
		try {
			jsonObject = DCMSyMUtil.convertStringToJSONObject(strBuf);
			dataObject = convertDeviceAuditJsonToDO(jsonObject, customerID);
			// convertDeviceAuditJsonToDO returns an empty DataObject when the computer cannot be
			// identified or no entry qualifies, so in that case no add is issued.
			if (!dataObject.isEmpty()) {
				logger.log(Level.INFO, "Data Object is not empty.");
				DCMSyMUtil.getPersistence().add(dataObject);
				logger.log(Level.INFO, "Data Added to table successfully.");
			} else {
				logger.log(Level.INFO, "Data Object is empty.");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
		}
	}

	/**
	 * Parses a scan report and stores its device list as DeviceScanEvents for the computer. Unlike
	 * the audit path, the conversion itself changes stored state: it upserts the
	 * DeviceScanResource row and deletes that resource's earlier scan events before returning the
	 * new rows. A report with no devices therefore still clears the old events.
	 */
	public void loadDeviceScanReportIntoTable(String strBuf, Long customerID) {
		JSONObject jsonObject = null;
		DataObject dataObject = null;
		try {
			jsonObject = DCMSyMUtil.convertStringToJSONObject(strBuf);
			dataObject = convertDeviceScanJsonToDO(jsonObject, customerID);
			if (!dataObject.isEmpty()) {
				logger.log(Level.FINE, "Data Object is not empty.");
				DCMSyMUtil.getPersistence().add(dataObject);
				logger.log(Level.FINE, "Data Added to table successfully.");
			} else {
				logger.log(Level.WARNING, "Data Object is empty.");
			}
			logger.log(Level.INFO, "Device scan summary detail processing completed.");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
		}
	}

	/**
	 * Handles one blocked-device event. It stores the audit event, its user link and a queued
	 * DeviceAuditEventsMail row, then calls sendDeviceBlockMails. The send step runs even when
	 * nothing was stored, so mail rows fetched from earlier events are still sent. It is skipped
	 * only when parsing or persisting throws.
	 */
	public void sendBlockedDeviceMail(String strBuf, Long customerID) {
		JSONObject jsonObject = null;
		DataObject dataObject = null;
		try {
			logger.log(Level.INFO, "DeviceAuditReportHandler :: sendBlockedDeviceMail START");
			jsonObject = DCMSyMUtil.convertStringToJSONObject(strBuf);
			dataObject = convertBlockedDeviceAuditJsonToDO(jsonObject, customerID);
			if (!dataObject.isEmpty()) {
				logger.log(Level.FINE, "Data Object is not empty.");
				DCMSyMUtil.getPersistence().add(dataObject);
				logger.log(Level.FINE, "Data Added to table successfully.");
			} else {
				logger.log(Level.WARNING, "Data Object is empty.");
			}
			// Called after the add, so a mail row queued by this event is already persisted when
			// the mail rows are fetched.
			sendDeviceBlockMails();
			logger.log(Level.INFO, "Device audit summary detail processing completed.");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in sendBlockedDeviceMail : ", ex);
		}
	}

	/**
	 * Fetches mail rows from DeviceAuditDataProvider.getBlockedDeviceMails and sends one message
	 * per row whose EMAIL_IDS is not blank. Each sent row is marked with IS_MAIL_SENT 1, and all
	 * the flags are written back in one update. The mail server properties supply the sender
	 * address and display name. Returns the MailDetails of the last message sent, or null when
	 * nothing was sent or an exception occurred before the first send.
	 */
	public MailDetails sendDeviceBlockMails() throws SyMException, DataAccessException {
		MailDetails mailDetails = null;
		try {
			DeviceAuditDataProvider deviceAuditDataProvider = new DeviceAuditDataProvider();
			DataObject mailDO = deviceAuditDataProvider.getBlockedDeviceMails();
			if (mailDO != null && !mailDO.isEmpty()) {
				Iterator iterator = mailDO.getRows("DeviceAuditEventsMail");
				while (iterator.hasNext()) {
					Row mailRow = (Row) iterator.next();
					// Rows with a null or whitespace-only EMAIL_IDS are left untouched, so their
					// IS_MAIL_SENT value stays as it was.
					if (mailRow.get("EMAIL_IDS") != null && !mailRow.get("EMAIL_IDS").toString().trim().isEmpty()) {
						Properties prop = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
						// The EMAIL_IDS value is passed unchanged as the recipient argument, and
						// the server properties are read again for every row.
						mailDetails = new MailDetails(prop.getProperty("mail.fromAddress"),
								mailRow.get("EMAIL_IDS").toString());
						mailDetails.senderDisplayName = prop.getProperty("mail.fromName");
						mailDetails.subject = "Device Blocked Notification";
						mailDetails.bodyContent = mailRow.get("MAIL_CONTENT").toString();
						mailDetails.fromAddress = prop.getProperty("mail.fromAddress");
						ApiFactoryProvider.getMailSettingAPI().sendMail(mailDetails);
						mailRow.set("IS_MAIL_SENT", 1);
						mailDO.updateRow(mailRow);
					}
				}
				// This single update after the loop persists every flag set above. If sendMail
				// throws part way through, control jumps to the catch, and the flags already set
				// in this pass are not written.
				SyMUtil.getPersistence().update(mailDO);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invokation : {0}", e);
		}
		return mailDetails;
	}

	/**
	 * Converts a single blocked-device event object, not a NEWDEVICES array, into rows. It always
	 * builds a DeviceAuditEvents row, adds a DeviceAuditToUserResourceRel row when a user resource
	 * was found, and adds a DeviceAuditEventsMail row when the customer has a device audit setting
	 * with an email row. The computer's domain is read from CDON here, while DON gives the user's
	 * domain. Returns an empty DataObject if the computer cannot be identified, and whatever rows
	 * were added so far if an exception is caught.
	 */
	public DataObject convertBlockedDeviceAuditJsonToDO(JSONObject jsonObject, Long customerID) {
		DataObject dataObject = null;
		Long resourceId = 0l;
		Long userResourceId = 0l;
		Long customerId = 0l;
		try {
			dataObject = new WritableDataObject();
			// The RESOURCE_ID key has to be present, because org.json get throws for a missing key
			// and the catch then returns the empty DataObject. An empty RESOURCE_ID value falls
			// through to the CN/CDON lookup, which needs both values to be non-empty.
			if (jsonObject.get("RESOURCE_ID") != null && !jsonObject.getString("RESOURCE_ID").isEmpty()) {
				resourceId = jsonObject.getLong("RESOURCE_ID");
			} else {
				if ((jsonObject.get("CN") == null || jsonObject.getString("CN").isEmpty())
						|| (jsonObject.get("CDON") == null || jsonObject.getString("CDON").isEmpty())) {
					logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
					dataObject = SyMUtil.getPersistence().constructDataObject();
					return dataObject;
				} else {
					String uniqueValue = null;
					// UV and OS_PLATFORM are optional inputs to the Computer lookup. optInt yields
					// 0 when OS_PLATFORM is present but not a number.
					if (jsonObject.has("UV")) {
						uniqueValue = jsonObject.getString("UV");
					}
					Integer platformType = null;
					if(jsonObject.has("OS_PLATFORM")) {
						platformType = jsonObject.optInt("OS_PLATFORM");
					}
					Computer computerObj = new Computer(jsonObject.getString("CN"), jsonObject.getString("CDON"),
							customerID, uniqueValue,platformType);
					resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
				}
			}
			// The customer is taken from the resolved resource, not from the customerID argument.
			// The user, device detail and audit setting lookups below therefore all use the owner
			// of the computer.
			customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
			// A user link is only attempted when CU and DON are both non-empty and neither equals
			// Unknown in any letter case. Otherwise userResourceId stays 0 and the link row is not
			// added.
			if ((jsonObject.get("CU") != null && !jsonObject.getString("CU").equalsIgnoreCase(""))
					&& (!jsonObject.getString("CU").equalsIgnoreCase("Unknown"))
					&& ((jsonObject.get("DON") != null && !jsonObject.getString("DON").equalsIgnoreCase("")))
					&& (!jsonObject.getString("DON").equalsIgnoreCase("Unknown"))) {
				userResourceId = getUserResourceId(jsonObject.getString("CU"), jsonObject.getString("DON"), customerId);
			}
			// The JSONObject overload also updates vendor and product details for this device as
			// side effects before returning the detail ID. A value of 0 is treated as a failed
			// resolution.
			Long devInstDetailsID = getDeviceInstanceDetailID(jsonObject, customerId);
			if (devInstDetailsID != 0l) {
				// Returns null when an identical event already exists. This keeps a resent event
				// from being stored twice and also skips its user link and mail rows.
				Row row = getDeviceAuditRowFromJson(jsonObject, resourceId, devInstDetailsID);
				if (row != null) {
					dataObject.addRow(row);
					// The link row copies whatever DEVICEAUDIT_ID the unsaved audit row holds, so
					// both rows are added together to this DataObject.
					Row auditResourceRow = getDeviceAuditResourceRow(userResourceId, row);
					if (userResourceId != 0l && auditResourceRow != null) {
						dataObject.addRow(auditResourceRow);
					}
					AuditDataProvider adp = new AuditDataProvider();
					// Loads the device audit settings for the resolved customer. The AuditSetting
					// row whose MODULE_ID equals DEVICE_AUDIT_SETTING_MODULE_ID selects the
					// AuditSettingEmail row that supplies recipients and template.
					DataObject deviceAuditSettingsDO = adp.getAuditSettingDO(customerId);
					Criteria modulecriteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),
							AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
					String mailtemplate = null;
					String mailId = null;
					if (!deviceAuditSettingsDO.isEmpty()) {
						Row auditrow = deviceAuditSettingsDO.getRow("AuditSetting", modulecriteria);
						if (auditrow != null) {
							Row mailRow = deviceAuditSettingsDO.getRow("AuditSettingEmail", new Criteria(
									Column.getColumn("AuditSettingEmail", "AUDIT_SETTING_ID"),
									auditrow.get("AUDIT_SETTING_ID"), QueryConstants.EQUAL));
							if (mailRow != null) {
								mailId = mailRow.get("EMAIL_IDS").toString();
								mailtemplate = mailRow.get("MAIL_TEMPLATE").toString();
							}
						}
					}
					// A mail row is queued only when both a template and recipients were found;
					// otherwise the event is stored with no notification.
					if (mailtemplate != null && mailId != null) {
						String mailContent = getBlockedDeviceMailContent(jsonObject, mailtemplate);
						Row auditMailRow = getDeviceAuditMailRow(row, mailContent, mailId);
						if (auditMailRow != null) {
							dataObject.addRow(auditMailRow);
						}
					}
				}
			} else {
				logger.log(Level.WARNING, "Unable to obtain the Device Instance ID.");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in convertDeviceAuditJsonToDO : ", ex);
			logger.log(Level.SEVERE, "Error while processing and loading the device audit report.");
		}
		return dataObject;
	}

	/**
	 * Builds the queued mail row for an audit event with IS_MAIL_SENT 0, which
	 * sendDeviceBlockMails later sets to 1 after sending. DEVICEAUDIT_ID is copied from the
	 * unsaved audit row, so this row goes into the same DataObject as that row. Returns null if
	 * any set fails.
	 */
	private Row getDeviceAuditMailRow(Row row, String mailContent, String mailId) {
		Row auditMailRow = null;
		try {
			auditMailRow = new Row("DeviceAuditEventsMail");
			auditMailRow.set("DEVICEAUDIT_ID", row.get("DEVICEAUDIT_ID"));
			auditMailRow.set("MAIL_CONTENT", mailContent);
			auditMailRow.set("IS_MAIL_SENT", 0);
			auditMailRow.set("EMAIL_IDS", mailId);
			auditMailRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining device audit row user relation {0}", ex);
			auditMailRow = null;
		}
		return auditMailRow;
	}

	/**
	 * Fills the template's $...$ placeholders from the event JSON. Values taken from the event are
	 * HTML-escaped before insertion; the product name, time, hex IDs and product link are inserted
	 * as they are. On an exception it returns what was built so far. That is the template with the
	 * earlier placeholders replaced, or "--" if the failure came before the first replacement.
	 */
	private String getBlockedDeviceMailContent(JSONObject jsonObject, String mailTemplate) {
		String mailContent = "--";
		try {
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();

			HashMap<String, String> customURLCache = getCustomURLCache();
			// The custom link is used only when dcmCustomUrlEnabled parses as true and
			// dcmCustomUrl is set. Boolean.parseBoolean treats anything other than "true", in any
			// letter case, as false.
			boolean isCustomUrlConfigured = customURLCache.get("dcmCustomUrlEnabled") != null
					&& Boolean.parseBoolean(customURLCache.get("dcmCustomUrlEnabled"));
			String productLink = isCustomUrlConfigured && customURLCache.get("dcmCustomUrl") != null
					? customURLCache.get("dcmCustomUrl")
					: "";
			String regex = "^[-a-zA-Z0-9.:_/]+$";

			// A converted ID of "0000" is shown as "--", and for $VN$ that placeholder also skips
			// the vendor name lookup. Other IDs are uppercased for display. VENDORID and PRODID
			// are required, because getLong throws for a missing key.
			String vendorHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(jsonObject.getLong("VENDORID")));
			vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toUpperCase();
			String productHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(jsonObject.getLong("PRODID")));
			productHexID = productHexID.equals("0000") ? "--" : productHexID.toUpperCase();
			mailContent = mailTemplate.replace("$ComputerName$",
					StringEscapeUtils.escapeHtml4(jsonObject.getString("CN")));
			mailContent = mailContent.replace("$Domain$", StringEscapeUtils.escapeHtml4(jsonObject.getString("DON")));
			mailContent = mailContent.replace("$UserName$", StringEscapeUtils.escapeHtml4(jsonObject.getString("CU")));
			mailContent = mailContent.replace("$ProductName$", DCMSyMUtil.getProductProperty("productname"));
			// $DC$ uses the event's DC string when present and otherwise a class name derived from
			// SDCT, so one of the two keys must be in the event.
			mailContent = mailContent.replace("$DC$", StringEscapeUtils.escapeHtml4(jsonObject.has("DC")
					? jsonObject.getString("DC")
					: deviceAuditUtil.getDeviceClassName(Long.valueOf(jsonObject.getLong("SDCT")))));
			mailContent = mailContent.replace("$DN$", StringEscapeUtils.escapeHtml4(jsonObject.getString("DN")));
			mailContent = mailContent.replace("$VN$", StringEscapeUtils.escapeHtml4(
					vendorHexID.equals("--") ? vendorHexID : new DCMDataProvider().getVendorName(vendorHexID)));
			// The CT value is read as a long and formatted for display by Utils.getTime.
			mailContent = mailContent.replace("$CT$", Utils.getTime(Long.valueOf(jsonObject.getLong("CT"))));
			mailContent = mailContent.replace("$VendorID$", vendorHexID);
			mailContent = mailContent.replace("$ProductID$", productHexID);
			mailContent = mailContent.replace("$SerialNumber$",
					StringEscapeUtils.escapeHtml4(jsonObject.getString("SERIALNO")));
			if (isCustomUrlConfigured && productLink.matches(regex)) {
				mailContent = mailContent.replace("$ProductLink$", productLink);
			} else {
				mailContent = mailContent.replace("$ProductLink$", new DCUtilAccessImpl().getServerURL());
			}
			// Replaces each literal backslash followed by n in the template text (two characters,
			// not a newline) with an HTML line break. For example, "Line1\nLine2" written with a
			// real backslash becomes "Line1<br/>Line2".
			mailContent = mailContent.replace("\\n", "<br/>");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in convertDeviceAuditJsonToDO : ", ex);
			logger.log(Level.SEVERE, "Error while processing and loading the device audit report.");
		}
		return mailContent;
	}

	/**
	 * Converts each NEWDEVICES entry into a DeviceAuditEvents row plus a
	 * DeviceAuditToUserResourceRel row. Only entries with a usable CU and DON are processed; other
	 * entries produce no audit row at all. User resource IDs are cached per call in userMap,
	 * vendor IDs are gathered into a set and product details into a map. After the loop, the
	 * gathered vendors and products are each passed to DeviceAuditUtil in one call.
	 */
	public DataObject convertDeviceAuditJsonToDO(JSONObject jsonObject, Long customerID) {
		String sourceMethod = "convertDeviceAuditJsonToDO";
		DataObject dataObject = null;
		JSONArray jsonArray = null;
		Long resourceId = 0l;
		Long userResourceId = 0l;
		Long customerId = 0l;
		try {
			HashMap<String, Long> userMap = new HashMap<>();
			HashSet<Long> vendorDetails = new HashSet<>();
			HashMap<String,DeviceProductDetailsBean> productDetails = new HashMap<>();
			dataObject = new WritableDataObject();
			// Same computer resolution as the blocked-device path, except that the computer's
			// domain comes from DON.
			if (jsonObject.get("RESOURCE_ID") != null && !jsonObject.getString("RESOURCE_ID").isEmpty()) {
				resourceId = jsonObject.getLong("RESOURCE_ID");
			} else {
				if ((jsonObject.get("CN") == null || jsonObject.getString("CN").isEmpty())
						|| (jsonObject.get("DON") == null || jsonObject.getString("DON").isEmpty())) {
					logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
					dataObject = SyMUtil.getPersistence().constructDataObject();
					return dataObject;
				} else {
					String uniqueValue = null;
					if (jsonObject.has("UV")) {
						uniqueValue = jsonObject.getString("UV");
					}
					Integer platformType = null;
					if(jsonObject.has("OS_PLATFORM")) {
						platformType = jsonObject.optInt("OS_PLATFORM");
					}
					Computer computerObj = new Computer(jsonObject.getString("CN"), jsonObject.getString("DON"),
							customerID, uniqueValue,platformType);
					resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
				}
			}
			jsonArray = jsonObject.getJSONArray("NEWDEVICES");
			logger.log(Level.INFO, "{0} Device Audit Report Row Count : {1}", new Object[] { sourceMethod, jsonArray.length() });
			// The owner customer of the computer is used in the user cache key and in every lookup
			// below.
			customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
			DeviceProductDetailsBean deviceProductDetailsBean = new DeviceProductDetailsBean();
			for (int i = 0; i < jsonArray.length(); i++) {
				if ((jsonArray.getJSONObject(i).get("CU") != null
						&& !jsonArray.getJSONObject(i).getString("CU").equalsIgnoreCase(""))
						&& (!jsonArray.getJSONObject(i).getString("CU").equalsIgnoreCase("Unknown"))
						&& ((jsonArray.getJSONObject(i).get("DON") != null
								&& !jsonArray.getJSONObject(i).getString("DON").equalsIgnoreCase("")))
						&& (!jsonArray.getJSONObject(i).getString("DON").equalsIgnoreCase("Unknown"))) {
					// The cache key joins the trimmed user and domain with the customer; for
					// example, CU " user1 ", DON "DOM" and customer 5 give "user1-DOM-5". A repeat
					// of that pair in the same report reuses the ID without another lookup. The
					// lookup itself receives the untrimmed values.
					String userKey = jsonArray.getJSONObject(i).getString("CU").trim() + "-"
							+ jsonArray.getJSONObject(i).getString("DON").trim() + "-" + customerId;
					if (userMap.containsKey(userKey)) {
						userResourceId = userMap.get(userKey);
					} else {
						userResourceId = getUserResourceId(jsonArray.getJSONObject(i).getString("CU"),
								jsonArray.getJSONObject(i).getString("DON"), customerId);
						userMap.put(userKey, userResourceId);
					}
					// This uses the Properties overload, which only resolves the detail ID; vendor
					// and product bookkeeping is done in bulk after the loop.
					Properties devInstanceDetailsProp = convertJSONToDeviceInstanceDetailProp(jsonArray.getJSONObject(i));
					Long devInstDetailsID = getDeviceInstanceDetailID(devInstanceDetailsProp, customerId);
					vendorDetails.add(Long.valueOf(devInstanceDetailsProp.get("VENDORID").toString()));
					deviceProductDetailsBean = new DeviceProductDetailsBean();			
					deviceProductDetailsBean.fillDataFromProps(devInstanceDetailsProp);
					deviceProductDetailsBean.setProductName("Unknown");
					// Products are keyed as vendor###product; for example, vendor 1118 and product
					// 2049 give "1118###2049". Repeated devices therefore collapse to one bean
					// named "Unknown", and the last entry seen for a key wins.
					String devProdKey = deviceProductDetailsBean.getVendorID().toString()
							.concat("###").concat(deviceProductDetailsBean.getProductID().toString());
					productDetails.put(devProdKey, deviceProductDetailsBean);
					// A detail ID of 0 counts as a failed resolution. The entry is logged and
					// skipped, but its vendor and product were already collected above.
					if (devInstDetailsID != 0l) {
						Row row = getDeviceAuditRowFromJson(jsonArray.getJSONObject(i), resourceId, devInstDetailsID);
						if (row != null) {
							dataObject.addRow(row);
							Row auditResourceRow = getDeviceAuditResourceRow(userResourceId, row);
							if (auditResourceRow != null) {
								dataObject.addRow(auditResourceRow);
							}
						}
					} else {
						logger.log(Level.WARNING, "Unable to obtain the Device Instance ID.");
					}
				}
			}
			// Vendor and product rows are handled once for the whole report, only when something
			// was collected, and even when no audit row was built.
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			if(!vendorDetails.isEmpty()) {
				deviceAuditUtil.addOrIgnoreDeviceVendorDetailsRow(vendorDetails);
			}
			if(!productDetails.isEmpty()) {
				deviceAuditUtil.addOrIgnoreDeviceProductDetailsRow(productDetails);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in convertDeviceAuditJsonToDO : ", ex);
			logger.log(Level.SEVERE, "Error while processing and loading the device audit report.");
		}
		return dataObject;
	}

	/**
	 * Builds DeviceScanEvents rows for a scan report. It first upserts the computer's
	 * DeviceScanResource row with the agent time and deletes that resource's earlier scan events,
	 * so each report replaces the previous device list instead of adding to it. Returns an empty
	 * DataObject when the computer cannot be identified or the scan resource could not be saved.
	 */
	public DataObject convertDeviceScanJsonToDO(JSONObject jsonObject, Long customerID) {
		DataObject dataObject = null;
		JSONArray jsonArray = null;
		Long resourceId = 0l;
		Long deviceScanResourceId = 0l;
		Long customerId = 0l;
		try {
			dataObject = new WritableDataObject();
			if (jsonObject.get("RESOURCE_ID") != null && !jsonObject.getString("RESOURCE_ID").isEmpty()) {
				// RESOURCE_ID is parsed from its string form here, whereas the audit conversions
				// read it with getLong.
				resourceId = Long.parseLong(jsonObject.getString("RESOURCE_ID"));
			} else {
				if ((jsonObject.get("CN") == null || jsonObject.getString("CN").isEmpty())
						|| (jsonObject.get("DON") == null || jsonObject.getString("DON").isEmpty())) {
					logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
					dataObject = SyMUtil.getPersistence().constructDataObject();
					return dataObject;
				} else {
					String uniqueValue = null;
					if (jsonObject.has("UV")) {
						uniqueValue = jsonObject.getString("UV");
					}
					Integer platformType = null;
					if(jsonObject.has("OS_PLATFORM")) {
						platformType = jsonObject.optInt("OS_PLATFORM");
					}
					Computer computerObj = new Computer(jsonObject.getString("CN"), jsonObject.getString("DON"),
							customerID, uniqueValue,platformType);
					resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
				}
			}
			// An empty AGENT_TIME falls back to the server's current time. The key itself must
			// exist, since get throws for a missing key and the catch then returns the empty
			// DataObject.
			Long agentTime = (jsonObject.get("AGENT_TIME") != null && !jsonObject.get("AGENT_TIME").toString().isEmpty())
					? jsonObject.getLong("AGENT_TIME")
					: System.currentTimeMillis();
			deviceScanResourceId = addUpdateDeviceScanResource(resourceId, agentTime);
			// A value of 0 from addUpdateDeviceScanResource signals failure, and in that case
			// nothing is deleted or built.
			if (deviceScanResourceId > 0l) {
				// The old events are deleted first, and the new rows are only returned to the
				// caller for adding. If that later add fails, the resource is left with no scan
				// events.
				deleteDeviceScanEvents(deviceScanResourceId);
				jsonArray = jsonObject.getJSONArray("NEWDEVICES");
				logger.log(Level.INFO, "Device scan Report Row Count : {0}", jsonArray.length());
				customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
				for (int i = 0; i < jsonArray.length(); i++) {
					// The JSONObject overload is used, so each entry also refreshes vendor and
					// product detail rows as a side effect.
					Long devInstDetailsID = getDeviceInstanceDetailID(jsonArray.getJSONObject(i), customerId);
					if (devInstDetailsID != 0l) {
						Row row = getDeviceScanEventRowFromJson(jsonArray.getJSONObject(i), deviceScanResourceId,
								devInstDetailsID);
						if (row != null) {
							dataObject.addRow(row);
						}
					} else {
						logger.log(Level.WARNING, "Unable to obtain the Device Instance ID.");
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in convertDeviceAuditJsonToDO : ", ex);
			logger.log(Level.SEVERE, "Error while processing and loading the device audit report.");
		}
		return dataObject;
	}

	/**
	 * Converts the entry to Properties and resolves the DeviceInstanceDetails ID through
	 * DeviceAuditUtil. As side effects, it also calls getVendorID and
	 * addOrUpdateDeviceProductDetailsRow for the entry's vendor and product; the return value of
	 * getVendorID is not used. Conversion errors for missing required keys propagate to the
	 * caller.
	 */
	private Long getDeviceInstanceDetailID(JSONObject jsonObject, Long customerID)
			throws JSONException, DataAccessException {
		Properties devInstanceDetailsProp = null;
		DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
		devInstanceDetailsProp = convertJSONToDeviceInstanceDetailProp(jsonObject);
		Long devInstDetailsID = deviceAuditUtil.getDeviceInstanceDetailsID(devInstanceDetailsProp, customerID);
		deviceAuditUtil.getVendorID(Long.valueOf(devInstanceDetailsProp.get("VENDORID").toString()));
		deviceAuditUtil.addOrUpdateDeviceProductDetailsRow(devInstanceDetailsProp);
		return devInstDetailsID;
	}

	/**
	 * Resolves only the detail ID, without the vendor and product side effects of the JSONObject
	 * overload. convertDeviceAuditJsonToDO uses it and handles vendors and products in bulk
	 * afterwards.
	 */
	private Long getDeviceInstanceDetailID(Properties devInstanceDetailsProp, Long customerID)
			throws JSONException, DataAccessException {
		DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
		return deviceAuditUtil.getDeviceInstanceDetailsID(devInstanceDetailsProp, customerID);
	}

	/**
	 * Builds one DeviceScanEvents row, storing DN and DM as their raw JSON values. Unlike the
	 * audit row builders, a failed set is only logged, and the partly filled row is still
	 * returned.
	 */
	private Row getDeviceScanEventRowFromJson(JSONObject jsonObject, Long deviceScanResourceId, Long devInstDetailsID) {
		Row deviceScanEventRow = null;
		try {
			deviceScanEventRow = new Row("DeviceScanEvents");
			deviceScanEventRow.set("DEVICE_INSTANCE_DETAILS_ID", devInstDetailsID);
			deviceScanEventRow.set("DEVICESCANRESOURCE_ID", deviceScanResourceId);
			deviceScanEventRow.set("EVENT_TYPE", jsonObject.getInt("EVENTTYPE"));
			deviceScanEventRow.set("DEVICE_NAME", jsonObject.get("DN"));
			deviceScanEventRow.set("DEVICE_MANUFACTURER", jsonObject.get("DM"));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining device scan row from json {0}", ex);
		}
		return deviceScanEventRow;
	}

	/**
	 * Deletes every DeviceScanEvents row of the scan resource. Failures are logged, and the caller
	 * goes on to build the new rows.
	 */
	private void deleteDeviceScanEvents(Long deviceScanResourceId) {
		try {
			DCMSyMUtil.getPersistence().delete(new Criteria(
					Column.getColumn("DeviceScanEvents", "DEVICESCANRESOURCE_ID"), deviceScanResourceId, QueryConstants.EQUAL));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting deviceScenEvents row from DB {0}", ex);
		}
	}

	/**
	 * Builds the link between an unsaved audit row and a user resource by copying the audit row's
	 * DEVICEAUDIT_ID value. It does not check userResourceId; callers decide whether a value of 0
	 * is linked. Returns null if a set fails.
	 */
	private Row getDeviceAuditResourceRow(Long userResourceId, Row deviceAuditRow) {
		Row auditResourceRow = null;
		try {
			auditResourceRow = new Row("DeviceAuditToUserResourceRel");
			auditResourceRow.set("DEVICEAUDIT_ID", deviceAuditRow.get("DEVICEAUDIT_ID"));
			auditResourceRow.set("USER_RESOURCE_ID", userResourceId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining device audit row user relation {0}", ex);
			auditResourceRow = null;
		}
		return auditResourceRow;
	}

	/**
	 * Builds a DeviceAuditEvents row from the entry's key fields (detail ID, resource, EVENTTYPE,
	 * CT, TT and TD) and fetches DeviceAuditEvents with that row. An empty result means the event
	 * is new, so the names and DB_UPDATED_TIME are filled in and the row is returned. A match
	 * returns null, as does any failure, including a missing key.
	 */
	private Row getDeviceAuditRowFromJson(JSONObject jsonObject, Long resourceId, Long devInstDetailsID) {
		String sourceMethod = "getDeviceAuditRowFromJson";
		Row row = null;
		Long currentTime = 0l;
		logger.fine(sourceMethod + " invoked");
		try {
			currentTime = System.currentTimeMillis();
			row = new Row("DeviceAuditEvents");
			row.set("DEVICE_INSTANCE_DETAILS_ID", devInstDetailsID);
			row.set("RESOURCE_ID", resourceId);
			row.set("EVENT_TYPE", jsonObject.getInt("EVENTTYPE"));
			row.set("DEVICE_INSERTED_TIME", jsonObject.getLong("CT"));
			row.set("DEVICE_REMOVED_TIME", jsonObject.getLong("TT"));
			row.set("TIME_DURATION", jsonObject.getLong("TD"));
			// The lookup is made with only the key fields set; the name columns and the update
			// time are added after it.
			DataObject dataObject = SyMUtil.getPersistence().get("DeviceAuditEvents", row);
			if (dataObject.isEmpty()) {
				row.set("TARGET_DEVICE_NAME", jsonObject.getString("DN"));
				row.set("TARGET_MANUFACTURER_NAME", jsonObject.getString("DM"));
				row.set("DB_UPDATED_TIME", currentTime);
			} else {
				row = null;
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining device audit row from json {0}", ex);
			row = null;
		}
		return row;
	}

	/**
	 * Collects the device fields that DeviceAuditUtil works with into a Properties object. DIP and
	 * PARENTID are trimmed and XML-unescaped, with "--" when absent, and DC, VN and DN are copied
	 * only when present. The other keys are read with calls that throw JSONException for a missing
	 * key, so DM, VENDORID, PRODID, SDCT and SERIALNO must be present.
	 */
	private Properties convertJSONToDeviceInstanceDetailProp(JSONObject jsonObject)
			throws JSONException, DataAccessException {
		String sourceMethod = "convertJSONToDeviceInstanceDetailProp";
		logger.fine(sourceMethod + " invoked");
		Properties devInstanceDetailsProp = new Properties();
		// unescapeXml turns XML entities in the path back into characters, e.g. "&amp;" becomes
		// "&".
		devInstanceDetailsProp.put("DIP", jsonObject.has("DIP")
				? StringEscapeUtils.unescapeXml(jsonObject.getString("DIP").trim()) : "--");
		// DC, VN and DN are the only keys copied in this loop, each only when the report contains
		// it.
		for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = iterator.next().toString();
			if (key.equalsIgnoreCase("DC")) {
				devInstanceDetailsProp.put("DC", jsonObject.getString("DC"));
			} else if (key.equalsIgnoreCase("VN")) {
				devInstanceDetailsProp.put("VN", jsonObject.getString("VN"));
			} else if (key.equalsIgnoreCase("DN")) {
				devInstanceDetailsProp.put("DN", jsonObject.getString("DN"));
			}
		}
		devInstanceDetailsProp.put("DM", jsonObject.getString("DM"));
		devInstanceDetailsProp.put("PARENTID", jsonObject.has("PARENTID")
				? StringEscapeUtils.unescapeXml(jsonObject.getString("PARENTID").trim()) : "--");
		devInstanceDetailsProp.put("VENDORID", jsonObject.getLong("VENDORID"));
		devInstanceDetailsProp.put("PRODID", jsonObject.getLong("PRODID"));
		devInstanceDetailsProp.put("SDCT", jsonObject.get("SDCT") != null ? jsonObject.getLong("SDCT") : 0l);
		devInstanceDetailsProp.put("SERIALNO",
				jsonObject.get("SERIALNO") != null ? jsonObject.get("SERIALNO") : "--");
		return devInstanceDetailsProp;
	}

	/**
	 * Adds joins to a caller's SelectQuery, which must already include CustomGroup. The chain runs
	 * from custom group to filter link, filter to collection, collection to resources and their
	 * DeviceAuditEvents, and collection to config data restricted to CONFIG_DCM. All joins are
	 * inner, so only groups with such a collection and with audit events remain. On an exception,
	 * the query is returned with whatever joins were added so far.
	 */
	public SelectQuery includeAuditTable(SelectQuery sq) {
		try {
			sq.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[] { "RESOURCE_ID" },
					new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN));
			sq.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[] { "FILTER_ID" },
					new String[] { "FILTER_ID" }, Join.INNER_JOIN));
			sq.addJoin(new Join("FilterToCollection", "CollnToResources", new String[] { "COLLECTION_ID" },
					new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			sq.addJoin(new Join("CollnToResources", "DeviceAuditEvents", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			sq.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
					new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			// The ConfigData join uses a criteria object instead of column pairs so that it can
			// also require CONFIG_ID to equal CONFIG_DCM.
			Criteria joinCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL)
					.and(new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),
							Column.getColumn("ConfigData", "CONFIG_DATA_ID"), QueryConstants.EQUAL));
			sq.addJoin(new Join("CfgDataToCollection", "ConfigData", joinCriteria, Join.INNER_JOIN));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while including audit tables : ", ex);
		}
		return sq;
	}

	/**
	 * Looks the user up in an already fetched Resource DataObject instead of the database,
	 * matching CU and DON against name and domain together with the customer and resource type 2.
	 * Returns -5 when the DataObject or customer is missing, when the names are blank or Unknown,
	 * or when no row matches. fillDAuditRowInDO skips the link row on -5.
	 */
	private Long getUserResourceId(DataObject userDo, JSONObject jsonObject, Long customerId) {
		Long userResourceId = -5l;
		try {
			if (userDo != null && !userDo.isEmpty() && customerId != null) {
				logger.log(Level.INFO, "getUserResourceId");
				logger.log(Level.INFO, "userTAble {0}", userDo);
				if ((jsonObject.get("CU") != null && !jsonObject.getString("CU").equalsIgnoreCase(""))
						&& (!jsonObject.getString("CU").equalsIgnoreCase("Unknown"))
						&& ((jsonObject.get("DON") != null && !jsonObject.getString("DON").equalsIgnoreCase("")))
						&& (!jsonObject.getString("DON").equalsIgnoreCase("Unknown"))) {
					Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), jsonObject.get("CU"), QueryConstants.EQUAL);
					criteria = criteria.and(
							new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), jsonObject.get("DON"), QueryConstants.EQUAL));
					criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
					criteria = criteria.and(
							new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL));
					Row userRow = userDo.getRow("Resource", criteria);
					if (userRow != null) {
						userResourceId = (Long) userRow.get("RESOURCE_ID");
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining user resource from json {0}", ex);
		}
		return userResourceId;
	}

	/**
	 * Looks up the resource of type 2 with this name and domain. When none exists, it adds one
	 * through SoMResourceDataPopulator and returns its ID, so a user seen for the first time is
	 * created here. Returns 0 if the lookup or the creation throws.
	 */
	private Long getUserResourceId(String userName, String domainName, Long customerId) {
		Long userResourceId = 0l;
		try {
			userResourceId = com.me.devicemanagement.framework.server.resource.ResourceDataProvider
					.getResourceIdFromDB(userName, domainName, 2, customerId, null);
			if (userResourceId == null) {
				logger.log(Level.WARNING,
						"Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}",
						new Object[] { userName, domainName, Integer.valueOf(2), customerId });

				Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(userName, domainName, 2,
						customerId, null);
				userResourceId = (Long) resRow.get("RESOURCE_ID");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining user resource from json {0}", ex);
		}
		return userResourceId;
	}
	
	/**
	 * Same lookup-or-create pattern with resource type 1, passing the unique value to both the
	 * lookup and the populator. Returns 0 on failure.
	 */
	private Long getComputerResourceId(String computerName, String domainName, Long customerId,
			String uniqueValue) {
		Long computerResourceId = 0l;
		try {
			computerResourceId = com.me.devicemanagement.framework.server.resource.ResourceDataProvider
					.getResourceIdFromDB(computerName, domainName, 1, customerId, uniqueValue);
			if (computerResourceId == null) {
				logger.log(Level.WARNING,
						"Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}",
						new Object[] { computerName, domainName, Integer.valueOf(1), customerId });
				Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(computerName, domainName,
						1, customerId, uniqueValue);
				computerResourceId = (Long) resRow.get("RESOURCE_ID");
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while obtaining system resource  from json {0}", ex);
		}
		return computerResourceId;
	}

	/**
	 * Upserts the DeviceScanResource row for a resource. It adds the row when none exists, and
	 * otherwise refreshes RESOURCE_ID, AGENT_TIME and DB_UPDATED_TIME on the first row found. The
	 * ID is read from the DataObject that the add or update returns. Returns 0 on failure, which
	 * makes the caller skip the scan.
	 */
	private Long addUpdateDeviceScanResource(Long resourceId, Long agentTime) {
		Long deviceScanResourceId = 0l;
		try {
			DataObject dataObject = DCMSyMUtil.getPersistence().get("DeviceScanResource",
					new Criteria(Column.getColumn("DeviceScanResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
			if (dataObject.isEmpty()) {
				Row row = new Row("DeviceScanResource");
				row = fillDeviceScanResource(resourceId, agentTime, row);
				dataObject.addRow(row);
				dataObject = DCMSyMUtil.getPersistence().add(dataObject);
			} else {
				// getRow takes the first DeviceScanResource row, so this method handles a single
				// scan row per resource.
				Row row = dataObject.getRow("DeviceScanResource");
				row = fillDeviceScanResource(resourceId, agentTime, row);
				dataObject.updateRow(row);
				dataObject = DCMSyMUtil.getPersistence().update(dataObject);
			}
			if (!dataObject.isEmpty()) {
				deviceScanResourceId = (Long) dataObject.getFirstRow("DeviceScanResource").get("DEVICESCANRESOURCE_ID");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding device scan resource : {0}", ex);
		}
		return deviceScanResourceId;
	}

	/**
	 * Sets the three mutable columns in place on the given row and returns that same row.
	 * DB_UPDATED_TIME comes from the server clock, while AGENT_TIME comes from the report.
	 */
	private Row fillDeviceScanResource(Long resourceId, Long agentTime, Row row) {
		try {
			row.set("RESOURCE_ID", resourceId);
			row.set("AGENT_TIME", agentTime);
			row.set("DB_UPDATED_TIME", System.currentTimeMillis());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding device scan resource : {0}", ex);
		}
		return row;
	}

	/**
	 * Removes one customer's archive CSV files that are older than the retention period. Both
	 * "path" and "daysToRetain" must be keys in the map, and an empty path or a retention of zero
	 * or less leaves every file alone. The file access API lists csv files older than the cutoff,
	 * and only names containing this customer's prefix are deleted.
	 */
	public void deleteArchivedFiles(Long customerId, Long currentTime, HashMap<String, Object> archiveMap) {
		try {
			// The trailing underscore keeps customers apart: for customer 5, the prefix
			// "DeviceAudit_5_" does not occur in names starting "DeviceAudit_51_" or
			// "DeviceAudit_15_".
			String filePrefix = "DeviceAudit_" + customerId + "_";
			if (archiveMap != null && archiveMap.containsKey("path") && archiveMap.containsKey("daysToRetain")) {
				String path = (archiveMap.get("path") != null) ? archiveMap.get("path").toString() : "";
				Integer daysToRetain = (archiveMap.get("daysToRetain") != null)
						? Integer.parseInt(archiveMap.get("daysToRetain").toString()) : 0;
				if (!path.isEmpty() && daysToRetain > 0) {
					// The cutoff is currentTime minus whole days in milliseconds; for example, 7
					// days give 7 * 86,400,000 = 604,800,000 ms before currentTime.
					long beforeNDays = currentTime
							- daysToRetain.intValue() * 24 * 60 * 60 * 1000L;
					if (ApiFactoryProvider.getFileAccessAPI().isFileExists(path)) {
						ArrayList<String> fileNames = ApiFactoryProvider.getFileAccessAPI().getAllOldFilesList(path,
								null, beforeNDays, "csv");
						for (String fileName : fileNames) {
							// Only files whose name contains "DeviceAudit_" plus the customer ID
							// and "_" are deleted; other CSV files in the folder stay.
							if (fileName.contains(filePrefix)) {
								ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting archive file : ", ex);
		}
	}

	/**
	 * Archives and then deletes the customer's audit events whose DB_UPDATED_TIME is before the
	 * cutoff, writing up to 2500 rows per CSV file. The row count is taken once at the start and
	 * turned into count / 2500 + 1 batches. Returns false only if the count or the loop itself
	 * throws; failures inside a batch are logged there and do not change the result.
	 */
	public boolean archiveDeviceAuditReportAndDBCleanup(long customerID, long days, long currentTime, String filePath) {
		boolean status = true;
		try {
			Integer batchCount = 2500;
			Integer start = 0;
			// The cutoff keeps days - 1 full days. With days 30 it is currentTime - 29 *
			// 86,400,000 = currentTime - 2,505,600,000 ms, and only older rows qualify. With days
			// 1 the cutoff equals currentTime.
			long beforeNDays = currentTime - (days - 1L) * 24L * 60L * 60L * 1000L;
			Integer datavolume = dataVolumeToBeArchived(beforeNDays, customerID);
			// For example, 6000 qualifying rows give 6000 / 2500 + 1 = 3 batches of 2500, 2500 and
			// 1000. Exactly 5000 rows also give 3 batches, and the last one finds no rows, writes
			// no file and deletes nothing.
			Integer batches = (datavolume / batchCount) + 1;
			for (int i = 0; i < batches; i++) {
				// start stays 0 for every batch. This works because generateDeviceAuditArchiveFile
				// deletes the rows it wrote, so the next read at offset 0 gets the following rows.
				generateDeviceAuditArchiveFile(i, start, batchCount, beforeNDays, customerID, filePath);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while archiving up DeviceAuditReport : ", ex);
			status = false;
		}
		return status;
	}

	/**
	 * Deletes old audit events without archiving them, 5000 per batch, using the same cutoff and
	 * batch-count rule as the archive method; for example, 12000 rows give 12000 / 5000 + 1 = 3
	 * batches. Each batch selects IDs from offset 0 and deletes them, relying on the earlier
	 * deletes to expose the next rows.
	 */
	public boolean deviceAuditReportDBCleanup(long customerID, long days, long currentTime) {
		boolean status = true;
		try {
			Integer batchCount = 5000;
			Integer start = 0;
			long beforeNDays = currentTime - (days - 1L) * 24L * 60L * 60L * 1000L;
			Integer datavolume = dataVolumeToBeArchived(beforeNDays, customerID);
			Integer batches = (datavolume / batchCount) + 1;
			for (int i = 0; i < batches; i++) {
				deleteDeviceAudit(i, start, batchCount, beforeNDays, customerID);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while archiving up DeviceAuditReport : ", ex);
			status = false;
		}
		return status;
	}

	/**
	 * Writes one batch of old audit events as a CSV file and then deletes exactly the audit IDs
	 * written to it, so a row is removed only after its file was written without an exception. A
	 * blank path falls back to FILE_ARCHIVE_DEFAULT_PATH. The batch number becomes part of the
	 * file name; for example, customer 5 and batch 2 give DeviceAudit_5_<dd_MM_yyyy>_2.csv. An
	 * empty batch writes nothing.
	 */
	private void generateDeviceAuditArchiveFile(int batch, int start, int limit, Long beforeNDays, Long customerID,
			String path) {
		try {
			String filePath = (path != null && !path.trim().isEmpty()) ? path
					: AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
			String fileName = "DeviceAudit_" + customerID + "_" + getCurrentDate() + "_" + batch + ".csv";
			Map dataMap = getArchiveDeviceAuditData(start, limit, beforeNDays, customerID);
			String fileContent = dataMap.get("content") != null ? dataMap.get("content").toString() : null;
			if (fileContent != null && !fileContent.isEmpty()) {
				ApiFactoryProvider.getFileAccessAPI().writeFile(filePath + File.separator + fileName,
						fileContent.getBytes());
				Set<Long> processedAuditIds = dataMap.get("processedAuditIds") != null
						? (HashSet<Long>) dataMap.get("processedAuditIds") : new HashSet<>();
				deleteArchievedAuditData(processedAuditIds);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while generating archive file for DeviceAuditReport : ", ex);
		}

	}

	/**
	 * Reads one page of qualifying audit IDs, starting at the given offset, and deletes them.
	 */
	private void deleteDeviceAudit(int batch, int start, int limit, Long beforeNDays, Long customerID) {
		try {
			Set<Long> processedAuditIds = getDeviceAuditData(start, limit, beforeNDays, customerID);
			deleteArchievedAuditData(processedAuditIds);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while generating archive file for DeviceAuditReport : ", ex);
		}
	}

	/**
	 * Deletes the DeviceAuditEvents rows whose IDs are in the given set, using one IN criteria;
	 * errors are logged and not rethrown.
	 */
	private void deleteArchievedAuditData(Set<Long> auditIds) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID"),
					auditIds.toArray(), QueryConstants.IN);
			DCMSyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting the FileAuditReport data (deleteArchievedAuditData) : ",
					ex);
		}
	}

	/**
	 * Selects up to limit DEVICEAUDIT_IDs of events older than the cutoff whose resource belongs
	 * to the customer, starting at offset start. Only Resource is joined here, so unlike the
	 * archive query, events without product, vendor or type rows are included. Returns the IDs
	 * read before any error, and the connection is closed in finally.
	 */
	private Set<Long> getDeviceAuditData(int start, int limit, Long beforeNDays, Long customerID) {
		Set<Long> auditIds = new HashSet<>();
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
			selectQuery.addJoin(new Join("DeviceAuditEvents", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID"));
			Criteria criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME"),
					beforeNDays.longValue(), QueryConstants.LESS_THAN);
			criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			selectQuery.setRange(new Range(start, limit));
			ds = relAPI.executeQuery(selectQuery, con);
			if (ds != null) {
				while (ds.next()) {
					auditIds.add((Long) ds.getValue("DEVICEAUDIT_ID"));
				}
			}
			ds.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting  DeviceAuditReport DO : ", ex);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
		}
		return auditIds;
	}

	/**
	 * Runs the archive query for one page and converts the result into CSV text plus the set of
	 * IDs written. On an exception it returns an empty map, which the caller treats as no content.
	 */
	private Map getArchiveDeviceAuditData(int start, int limit, Long beforeNDays, Long customerID) {
		Map archiveDataMap = new HashMap();
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = getDeviceAuditReportQuery(beforeNDays, customerID);
			selectQuery.setRange(new Range(start, limit));
			ds = relAPI.executeQuery(selectQuery, con);
			archiveDataMap = getArchiveDeviceAuditData(ds);
			ds.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting  DeviceAuditReport DO : ", ex);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
		}
		return archiveDataMap;
	}

	/**
	 * Builds the CSV for one page: a header of 19 localized column names and one line per row with
	 * the same 19 values. The text is returned under "content" and the IDs under
	 * "processedAuditIds". The three times appear twice, first as the raw stored longs and then
	 * formatted in the server's default time zone, followed by that zone's ID. The header is
	 * prepended only when at least one row was written; otherwise content is the empty string and
	 * no file is produced.
	 */
	private Map getArchiveDeviceAuditData(DataSet ds) {
		HashMap archiveDataMap = new HashMap<>();
		String data = null;
		Set<Long> auditIds = new HashSet<>();
		StringBuilder columnHeaderString = new StringBuilder();
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.AUDIT_ID"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("dc.common.COMP_NAME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("dc.common.domain"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.common.USER_NAME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("dc.common.DEVICE_NAME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("dc.common.DEVICE_TYPE"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("dc.common.MANUFACTURER"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DEVICE_INSTANCE_PATH"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.CONNECTED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DISCONNECTED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DB_UPDATED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.USAGE_DURATION"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.common.EVENT_TYPE"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DEVICE_INSTANCE_ID"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.CONNECTED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DISCONNECTED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.DB_UPDATED_TIME"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("smp.dcm.USAGE_DURATION"), false);
		columnHeaderString = appendValueTrailingComma(columnHeaderString,
				I18N.getMsg("desktopcentral.common.Time_Zone"), true);

		try {
			TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
			StringBuilder stringBuilder = new StringBuilder();
			if (ds != null) {
				while (ds.next()) {
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICEAUDIT_ID"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DOMAIN_NETBIOS_NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("UserResource.NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("PRODUCT_NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder,
							I18N.getMsg((String) ds.getValue("CLASS_I18N")), false);
					// Commas inside vendor names become "#" before CSV escaping; for example,
					// "Vendor, X" is written as "Vendor# X".
					stringBuilder = appendValueTrailingComma(stringBuilder,
							ds.getValue("VENDOR_NAME").toString().replaceAll(",", "#"),
							false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_INSTANCE_PATH"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_INSERTED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_REMOVED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DB_UPDATED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("TIME_DURATION"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("EVENT_TYPE"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_INSTANCE_ID"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil
							.convertLongToDateAndTime((Long) ds.getValue("DEVICE_INSERTED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil
							.convertLongToDateAndTime((Long) ds.getValue("DEVICE_REMOVED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder,
							SMPUtil.convertLongToDateAndTime((Long) ds.getValue("DB_UPDATED_TIME"), timeZone), false);
					// Commas in the duration text are replaced with spaces, so that field also
					// needs no CSV quoting.
					stringBuilder = appendValueTrailingComma(stringBuilder,
							SMPUtil.timeToDays((Long) ds.getValue("TIME_DURATION")).replaceAll(",", " "), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, TimeZone.getDefault().getID(), true);
					// Each written row's ID is collected so that the caller deletes only rows that
					// went into the file.
					auditIds.add((Long) ds.getValue("DEVICEAUDIT_ID"));
				}
			}
			data = !stringBuilder.toString().equalsIgnoreCase("") ? columnHeaderString.append(stringBuilder).toString()
					: "";
			archiveDataMap.put("content", data);
			archiveDataMap.put("processedAuditIds", auditIds);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while converting  DeviceAuditReport DS to String : ", ex);
		}
		return archiveDataMap;
	}

	/**
	 * Query behind the archive: old events of one customer joined to their computer Resource,
	 * instance details, instance, device type, product and vendor. All of these are inner joins,
	 * so an event missing any of those rows is neither archived nor deleted by the archive path.
	 * The user comes through a left join on the link table and a second Resource alias,
	 * UserResource, which leaves the user column empty when there is no link or the name is
	 * SYSTEM. Rows are sorted by DEVICEAUDIT_ID so successive pages follow a stable order.
	 */
	private SelectQuery getDeviceAuditReportQuery(Long beforeNDays, Long customerID) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
		// The cutoff and customer filters sit in the Resource join condition together with the
		// RESOURCE_ID equality. Since that join is inner, they restrict which events qualify just
		// as a WHERE clause would.
		Criteria criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME"), beforeNDays.longValue(),
				QueryConstants.LESS_THAN);
		criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		criteria = criteria.and(
				new Criteria(Column.getColumn("DeviceAuditEvents", "RESOURCE_ID"),
						Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL));
		selectQuery.addJoin(new Join("DeviceAuditEvents", "Resource", criteria, Join.INNER_JOIN));
		selectQuery
				.addJoin(new Join("DeviceAuditEvents",
						"DeviceInstanceDetails", new String[] { "DEVICE_INSTANCE_DETAILS_ID" },
						new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceInstanceDetails",
				"DeviceInstance", new String[] { "DEVICE_INSTANCE_ID" },
				new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join(
				"DeviceInstanceDetails", "DeviceTypes", new String[] { "DEVICE_TYPE_ID" },
				new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(
				new Join("DeviceInstanceDetails", "DeviceProductDetails",
						new String[] { "VENDOR_ID", "PRODUCT_ID" },
						new String[] { "VENDOR_ID", "PRODUCT_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails",
				new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" },
				Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceAuditToUserResourceRel",
				new String[] { "DEVICEAUDIT_ID" }, new String[] { "DEVICEAUDIT_ID" }, Join.LEFT_JOIN));
		Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM",
				QueryConstants.NOT_EQUAL, false);
		joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("DeviceAuditToUserResourceRel", "USER_RESOURCE_ID"),
				Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
		selectQuery.addJoin(new Join("DeviceAuditToUserResourceRel", "DeviceAuditToUserResourceRel", "Resource",
				"UserResource", joinCriteria, Join.LEFT_JOIN));
		Column userNameColumn = new Column("UserResource", "NAME");
		userNameColumn.setColumnAlias("UserResource.NAME");
		selectQuery.addSelectColumn(userNameColumn);
		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
		selectQuery
				.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"));
		selectQuery
				.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TIME_DURATION"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"));
		selectQuery
				.addSortColumn(new SortColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID"), true));
		return selectQuery;
	}

	/**
	 * Counts the customer's audit events older than the cutoff, using the same Resource join and
	 * filters as getDeviceAuditData. Returns 0 on failure, which still gives the callers one
	 * batch.
	 */
	private Integer dataVolumeToBeArchived(Long beforeNDays, Long customerID) {
		Integer dataVolume = 0;
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
			selectQuery.addJoin(new Join("DeviceAuditEvents", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME"),
					beforeNDays.longValue(), QueryConstants.LESS_THAN);
			criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			Column countColumn = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID").count();
			selectQuery.addSelectColumn(countColumn);
			ds = relAPI.executeQuery(selectQuery, con);
			while (ds.next()) {
				dataVolume = Integer.parseInt(ds.getValue(1).toString());
			}
			ds.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching amount of device audit data to be archived : ", ex);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
		}
		return dataVolume;
	}

	/**
	 * Returns today's date as dd_MM_yyyy, the date part of archive file names, so files from the
	 * same customer and day differ only by batch number.
	 */
	private String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
		return formatter.format(date);
	}

	/**
	 * Appends one CSV field followed by a comma, or by a newline ending the record when isNewLine
	 * is true. escapeCsv wraps values containing a comma, quote or line break in double quotes and
	 * doubles any inner quotes; for example, a"b becomes "a""b". A null value is written as the
	 * text null.
	 */
	private StringBuilder appendValueTrailingComma(StringBuilder stringBuilder, Object value, Boolean isNewLine) {
		stringBuilder.append(StringEscapeUtils.escapeCsv(String.valueOf(value)));
		stringBuilder.append(isNewLine ? "\n" : ",");
		return stringBuilder;
	}

	/**
	 * Returns the custom product link settings from the DCM_CUSTOM_URL_CACHE cache, rebuilding
	 * them from product properties when the cache is missing or empty. Callers read the
	 * dcmCustomUrlEnabled and dcmCustomUrl entries, and either may be null.
	 */
	public static HashMap<String, String> getCustomURLCache() {
		HashMap<String, String> customURLMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI()
				.getCache("DCM_CUSTOM_URL_CACHE", 2);
		if (customURLMap == null || customURLMap.isEmpty()) {
			logger.log(Level.INFO,
					"-----Inside getCustomURLCache method, DCM_CUSTOM_URL_CACHE cache is null/empty. Hence reading from property file to set the value in cache ");
			customURLMap = updateCustomURLCache();
		}
		return customURLMap;
	}

	/**
	 * Reloads both custom link entries from DCM product properties into the cached map, or into a
	 * new map when none is cached, and stores it back. A later getCustomURLCache then sees the
	 * current property values. The same cache type argument, 2, is used for reading and for
	 * writing.
	 */
	public static HashMap<String, String> updateCustomURLCache() {
		HashMap<String, String> customURLMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI()
				.getCache("DCM_CUSTOM_URL_CACHE", 2);
		if (customURLMap == null) {
			customURLMap = new HashMap<String, String>();
		}
		String customURLEnabled = DCMSyMUtil.getDCMProductProperty("dcmCustomUrlEnabled");
		String customURLName = DCMSyMUtil.getDCMProductProperty("dcmCustomUrl");
		customURLMap.put("dcmCustomUrlEnabled", customURLEnabled);
		customURLMap.put("dcmCustomUrl", customURLName);
		ApiFactoryProvider.getCacheAccessAPI().putCache("DCM_CUSTOM_URL_CACHE", customURLMap, 2);
		return customURLMap;
	}
	
	/**
	 * Staging-table variant of the audit load. It clears the Temp* tables and resolves the
	 * computer. It then stages users, vendors, products and device instances from NEWDEVICES and
	 * inserts those not yet in the main tables, and stages and inserts instance details. Only when
	 * the DCP add-on is enabled does it finally add audit events with their user links. The steps
	 * must run in this order, because each one reads IDs produced by the one before it.
	 */
	public void loadDeviceAuditReportIntoTableNew(String strBuf, Long customerID) {
		JSONObject jsonObject = null;
		DataObject dataObject = null;
		Long resourceId = 0l;
		Long customerId = 0l;
		DataObject userDo = null;
		DataObject deviceInstanceDo = null;
		DataObject dipDetDo = null;
		try {

			logger.log(Level.INFO, "method invoked: loadDeviceAuditReportIntoTable1");
			// The staging tables are cleared first, so rows left over from an earlier run cannot
			// join into this report's comparisons.
			truncateAllTempTables(); // clear temp tables

			jsonObject = DCMSyMUtil.convertStringToJSONObject(strBuf);
			resourceId = getResourceIdFromDeviceAuditJson(jsonObject, customerID);
			// -1 means neither RESOURCE_ID nor CN and DON were usable. The early return leaves the
			// staging tables as they were cleared at the start.
			if (resourceId == -1) {
				return;
			}
			customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
			logger.log(Level.INFO, "resId: {0}", resourceId);
			logger.log(Level.INFO, "custId: {0}", customerId);

			// populate unique user
			userDo = extractDoFromDeviceJson(jsonObject, customerId);
			logger.log(Level.INFO, "userDo: {0}", userDo.getTableNames());

			// populate unique device instance
			deviceInstanceDo = compareTempAndGetDeviceInstanceDO();
			logger.log(Level.INFO, "userDo: {0}", deviceInstanceDo.getTableNames());

			// populate unique dip details {DI,DT,P}
			dipDetDo = extractDIPDetailsDOFromJson(jsonObject, customerId, deviceInstanceDo);
			logger.log(Level.INFO, "userDo: {0}", dipDetDo.getTableNames());

			// Add new audit row
			if (CustomerInfoUtil.isDCPAddonEnabled()) {
				// Without the add-on, users, vendors, products and instances are still staged and
				// saved; only the audit events and user links are skipped.
				persistDeviceAuditRow(jsonObject, dipDetDo, deviceInstanceDo, userDo, customerId, resourceId);
			}
			logger.log(Level.INFO, "Audit data persisted");
			truncateAllTempTables();

		} catch (Exception ex) {
			// Clearing here as well keeps a failed report's staged rows from being matched by the
			// next call.
			truncateAllTempTables(); // clear temp tables
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
		}
	}
	
	/**
	 * Batched audit load for reports that carry separate DEVICEINSTANCEDETAILS, USERDETAILS and
	 * DEVICEEVENTS arrays, linked by ADID for devices and AURID for users. Device instances and
	 * details are inserted or reused and mapped from ADID, and existing user resources are mapped
	 * from AURID. Events are then written using both maps. Vendor and product rows collected along
	 * the way are added or ignored at the end.
	 */
	public void loadDeviceAuditReport(String strBuf, Long customerID) {
		JSONObject jsonObject = null;
		Long resourceId = 0l;
		Long customerId = 0l;
		HashSet<Long> uniqueVendorIds = new HashSet<>();
		List<DeviceProductDetailsBean> productDetails = new ArrayList<>();
		try {
			logger.log(Level.INFO, "method invoked: loadDeviceAuditReport");
			jsonObject = DCMSyMUtil.convertStringToJSONObject(strBuf);
			resourceId = getResourceIdFromDeviceAuditJson(jsonObject, customerID);
			if (resourceId == -1) {
				return;
			}
			customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
			// A customer ID of 0 for the resolved resource is treated as invalid and ends the load
			// before anything is written.
			if (customerId == 0l) {
				logger.log(Level.SEVERE, "loadDeviceAuditReport : Invalid ResourceID {0} and CustomerID {1} ", new Object[]{resourceId, customerId});
				return;
			}
			logger.log(Level.INFO, "resId: {0}", resourceId);
			logger.log(Level.INFO, "custId: {0}", customerId);
			// This call writes DeviceInstance and DeviceInstanceDetails rows even when the add-on
			// check below is false. It also fills uniqueVendorIds and productDetails for the final
			// step.
			HashMap<Long, Object> deviceInstanceDetailsMap = populateDeviceInstanceAndDetails(jsonObject,customerId, uniqueVendorIds, productDetails);
			// Only users already present as Resource rows are mapped and none are created here, so
			// events from unknown users are stored without a user link.
			HashMap<Long, Object> userResourceMap = populateUserResource(jsonObject, customerId);

			if (CustomerInfoUtil.isDCPAddonEnabled()) {
				populateDeviceEvents(jsonObject, deviceInstanceDetailsMap, userResourceMap, resourceId);
			}
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			deviceAuditUtil.addOrIgnoreDeviceVendorDetailsRow(uniqueVendorIds);
			deviceAuditUtil.addOrIgnoreDeviceProductDetailsRow(productDetails);
			logger.log(Level.INFO, "Device audit new summary detail processing completed.");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in loadDeviceAuditReport : ", ex);
		}
	}
	
	/**
	 * Writes one DeviceAuditEvents row per DEVICEEVENTS entry whose ADID was mapped to a detail
	 * ID, plus a user link when its AURID was mapped to a Resource ID. A map value is a Long for
	 * detail rows that already existed, or a UniqueValueHolder for rows inserted earlier in this
	 * load, read after their update ran. Rows are added in chunks: a new DataObject is started
	 * whenever the counter reaches 500, and the remainder is added at the end. Exceptions are
	 * logged and rethrown.
	 */
	private void populateDeviceEvents(JSONObject jsonObject, HashMap<Long, Object> deviceInstanceDetailsMap, HashMap<Long, Object> userResourceMap, Long resourceId) throws DataAccessException {
		List<Object> deviceEventList = null;
		Long deviceInstanceDetailId = null;
		Long userResourceId = null;
		DataObject dataObject = new WritableDataObject();
		Row deviceAuditRow = null;
		Row deviceAuditUserRow = null;
		int count = 0;
		HashMap map = null;
		try {
			logger.log(Level.INFO, "method invoked: populateDeviceEvents");
			// toList turns each nested JSON object into a HashMap, which is why entries are cast
			// and read with map.get.
			deviceEventList = jsonObject.getJSONArray("DEVICEEVENTS").toList();
			for (Object object : deviceEventList) {
					map = (HashMap<String, Object>) object;
					Long agentDeviceInstanceID = Long.parseLong(map.get("ADID").toString());
					Long agentUserResourceId = Long.parseLong(map.get("AURID").toString());
					// An ADID missing from the map means that device was skipped earlier, for
					// example because no device type was found, so its event is dropped.
					if (!deviceInstanceDetailsMap.containsKey(agentDeviceInstanceID)) {
						logger.log(Level.SEVERE,"populateDeviceEvents :Device Instance ID not found in DeviceInstanceDetails");
						continue;
					}
					if (deviceInstanceDetailsMap.get(agentDeviceInstanceID) instanceof Long) {
						deviceInstanceDetailId = (Long) deviceInstanceDetailsMap.get(agentDeviceInstanceID);
					} else {
						UniqueValueHolder devInstUVH = null;
						devInstUVH = (UniqueValueHolder) deviceInstanceDetailsMap.get(agentDeviceInstanceID);
						deviceInstanceDetailId = Long.parseLong(devInstUVH.getValue().toString());	
					}
					deviceAuditRow = new Row("DeviceAuditEvents");
					deviceAuditRow.set("DEVICE_INSTANCE_DETAILS_ID", deviceInstanceDetailId);
					deviceAuditRow.set("RESOURCE_ID", resourceId);
					deviceAuditRow.set("EVENT_TYPE", map.get("EVENTTYPE"));
					deviceAuditRow.set("DEVICE_INSERTED_TIME", map.get("CT"));
					deviceAuditRow.set("DEVICE_REMOVED_TIME", map.get("TT"));
					deviceAuditRow.set("TIME_DURATION", map.get("TD"));
					deviceAuditRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
					deviceAuditRow.set("TARGET_DEVICE_NAME", map.get("DN").toString());
					deviceAuditRow.set("TARGET_MANUFACTURER_NAME", map.get("DM").toString());
					dataObject.addRow(deviceAuditRow);	
					
					// This check comes after the audit row was added, so an unknown AURID keeps
					// the event and only leaves out its user link.
					if (!userResourceMap.containsKey(agentUserResourceId)) {
						logger.log(Level.SEVERE, "populateDeviceEvents :User Details Unknown");
						continue;
					}
					userResourceId = (Long) userResourceMap.get(agentUserResourceId);
					logger.log(Level.FINEST, "UR_ID: {0}", userResourceId);
					deviceAuditUserRow = new Row("DeviceAuditToUserResourceRel");
					// The link copies the audit row's DEVICEAUDIT_ID while both rows are unsaved.
					// They are added to the same DataObject, and the chunk is flushed only after
					// both are in it.
					deviceAuditUserRow.set("DEVICEAUDIT_ID", deviceAuditRow.get("DEVICEAUDIT_ID"));
					deviceAuditUserRow.set("USER_RESOURCE_ID", userResourceId);
					dataObject.addRow(deviceAuditUserRow);
					if(count == 500) {
						DCMSyMUtil.getPersistence().add(dataObject);
						dataObject = new WritableDataObject();
						count = 0;
					}
					count++;
			}
			if(!dataObject.isEmpty()) {
				DCMSyMUtil.getPersistence().add(dataObject);
			}
		} catch(NullPointerException e) {
			// map holds the entry being processed when a required key such as ADID, AURID, DN or
			// DM was missing and toString was called on null.
			logger.log(Level.SEVERE, "populateDeviceEvents : Missing keys in json {0} : Exception {1}",new Object[] { map.toString(), e });
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in populateDeviceEvents", e );
			throw e;
		}
	}

	/**
	 * Processes DEVICEINSTANCEDETAILS in slices of at most 250 entries. For each slice,
	 * fetchDeviceDetails resolves or creates DeviceInstance rows into deviceInstanceMap.
	 * populateDeviceInstanceDetails then resolves or creates DeviceInstanceDetails rows into the
	 * ADID map that is returned. Both maps grow across slices, and the device type lookup tables
	 * are loaded once for all of them.
	 */
	private HashMap<Long, Object> populateDeviceInstanceAndDetails(JSONObject jsonObject, Long customerID, HashSet<Long> uniqueVendorIds, List<DeviceProductDetailsBean> productDetails) throws DataAccessException {
		String sourceMethod = "populateDeviceInstanceAndDetails";
		HashMap<Long, Object> deviceInstanceMap = new HashMap<>();
		HashMap<Long, Object> deviceInstanceDetailsMap = new HashMap<>();
		HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails = null;
		List<Object> deviceList = null;
		try {
			logger.log(Level.INFO, "method invoked: populateDeviceInstanceAndDetails");
			deviceList = jsonObject.getJSONArray("DEVICEINSTANCEDETAILS").toList();

			// Process the device list in batches of 250
			int deviceListSize = deviceList.size();
			int start = 0;
			// Slice bounds work like this: 600 entries give [0,250), [250,500) and [500,600),
			// after which start and end are both 600 and the loop ends. 251 entries give [0,250)
			// and [250,251). An empty array still makes one pass with an empty slice.
			int end = ((deviceListSize < 251) ? deviceListSize : 250);
			HashMap<Long, Long> supportedDeviceTypes = getAllSupportedDeviceTypesMap();
			HashMap<String, Long> deviceTypes = getAllDeviceTypes();
			do {
				List<Object> subDeviceList = deviceList.subList(start, end);
				uniqueDeviceDetails = new HashMap<>();
				deviceInstanceMap = fetchDeviceDetails(subDeviceList, uniqueDeviceDetails, uniqueVendorIds,
						productDetails, supportedDeviceTypes, deviceTypes, deviceInstanceMap, customerID);
				deviceInstanceDetailsMap = populateDeviceInstanceDetails(uniqueDeviceDetails, deviceInstanceDetailsMap,
						deviceInstanceMap, customerID);
				start = end;
				end = Math.min(start + 250, deviceListSize);
			} while (start < end);
			return deviceInstanceDetailsMap;
		} catch (Exception e) {
			SMPLogUtil.addLog(logger, Level.SEVERE, "{0} : {1} : Exception occurred",
					new Object[] { "DeviceAuditReportHandler", sourceMethod }, e);
			throw e;
		}
	}
	
	/**
	 * Maps each DeviceTypes CLASS to its DEVICE_TYPE_ID. Lookups against this map are exact-case,
	 * unlike getDeviceTypeIdByClass. A failed read leaves the map empty, so devices whose SDCT is
	 * not mapped find no type and are skipped in fetchDeviceDetails.
	 */
	private HashMap<String, Long> getAllDeviceTypes() {
		HashMap<String, Long> deviceTypes = new HashMap<>();
		try {
			DataObject dataObject = DCMSyMUtil.getPersistence().get("DeviceTypes", (Criteria) null);
			if(!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("DeviceTypes");
				while(iterator.hasNext()) {
					Row devTypeRow = iterator.next();
					deviceTypes.put((String)devTypeRow.get("CLASS"), (Long) devTypeRow.get("DEVICE_TYPE_ID"));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getAllSupportedDeviceTypesFromDB method invokation : {0}", e);
		}
		return deviceTypes;
	}

	/**
	 * Maps SUPPORTED_ID to DEVICE_TYPE_ID from SupportedDeviceTypes. A failed read is logged, and
	 * the map then holds at most the unknown entry added below.
	 */
	private HashMap<Long, Long> getAllSupportedDeviceTypesMap() {
		HashMap<Long, Long> supportedDeviceTypeBeans = new HashMap<>();
		try {
			DataObject dataObject = DCMSyMUtil.getPersistence().get("SupportedDeviceTypes",
					(Criteria) null);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("SupportedDeviceTypes");
				while (iterator.hasNext()) {
					Row devTypeRow = iterator.next();
					supportedDeviceTypeBeans.put((Long) devTypeRow.get("SUPPORTED_ID"),
							(Long) devTypeRow.get("DEVICE_TYPE_ID"));
				}
			}
			// SDCT_UNKNOWN maps to -1. fetchDeviceDetails treats that like a missing entry and
			// resolves the type from the DC class name instead.
			supportedDeviceTypeBeans.put(DCMDataConstants.SDCT_UNKNOWN, -1L);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getAllSupportedDeviceTypesFromDB method invokation : {0}", e);
		}
		return supportedDeviceTypeBeans;
	}

	/**
	 * Turns one slice of device entries into DeviceInstanceBeans keyed by ADID, collects vendor
	 * IDs and product beans, and builds an OR of each bean's instance criteria. Every 100 beans,
	 * and once more for any remainder, the criteria are run through populateDeviceInstance, which
	 * merges its results into one DataObject. A call made with true then inserts or updates the
	 * instances and fills deviceInstanceMap. Entries whose device type cannot be found are
	 * skipped, and exceptions are logged and rethrown.
	 */
	private HashMap<Long, Object> fetchDeviceDetails(List<Object> subDeviceList,
			HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails, HashSet<Long> uniqueVendorIds,
			List<DeviceProductDetailsBean> productDetails, HashMap<Long, Long> supportedDeviceTypeMap,
			HashMap<String, Long> deviceTypes, HashMap<Long, Object> deviceInstanceMap, Long customerID)
			throws DataAccessException {
		DeviceInstanceBean deviceInstanceBean = null;
		DataObject deviceInstanceDO = null;
		Long deviceTypeID = -1L;
		Long vendorID = null;
		Long productID = null;
		Criteria criteria = null;
		int count = 0;
		HashMap map = null;
		try {
			logger.log(Level.INFO, "method invoked: fetchDeviceDetails");
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();

			for (Object object : subDeviceList) {
				// Each entry is a HashMap produced by toList, so missing keys surface as
				// NullPointerException in the toString calls below.
				map = (HashMap<String, Object>) object;
				deviceInstanceBean = new DeviceInstanceBean();
				count++;
				Long agentDeviceInstID = Long.parseLong(map.get("ADID").toString());
				vendorID = Long.parseLong(map.get("VENDORID").toString());
				productID = Long.parseLong(map.get("PRODID").toString());
				// Serials are lowercased and a missing one becomes "--", so instance matching sees
				// one form of each serial.
				String serialNo = map.get("SERIALNO") != null ? map.get("SERIALNO").toString().toLowerCase()
						: "--";
				String vendorHexId = deviceAuditUtil.ConvertLongToHexString(vendorID);
				String productHexId = deviceAuditUtil.ConvertLongToHexString(productID);

				deviceInstanceBean
						.setDeviceInstancePath((map.containsKey("DIP") && !map.get("DIP").toString().isEmpty())
								? StringEscapeUtils.unescapeXml(map.get("DIP").toString().trim())
								: "--");
				deviceInstanceBean.setParentID(
						(map.containsKey("PARENTID") && !map.get("PARENTID").toString().isEmpty())
								? StringEscapeUtils.unescapeXml(map.get("PARENTID").toString().trim())
								: "--");
				deviceInstanceBean.setVendorID(vendorID);
				deviceInstanceBean.setProductID(productID);
				deviceInstanceBean.setVendorHexID(vendorHexId);
				deviceInstanceBean.setProductHexID(productHexId);
				deviceInstanceBean.setSerialNO(serialNo);
				deviceInstanceBean.setDeviceClass(map.get("DC").toString());
				// Type resolution tries the SDCT value through the supported-type map first, then
				// the DC class name. A null or negative result at both steps skips the entry with
				// a warning.
				deviceTypeID = supportedDeviceTypeMap.get(Long.parseLong(map.get("SDCT").toString()));
				if (deviceTypeID == null || deviceTypeID < 0) {
					deviceTypeID = deviceTypes.get(map.get("DC").toString());
					if (deviceTypeID == null || deviceTypeID < 0) {
						logger.log(Level.WARNING, "Unable to obtain the device type ID for ADID {0}.",
								new Object[] { agentDeviceInstID });
						continue;
					}
				}
				// USB or WPD devices whose DIP or PARENTID contains "VID_05AC" are reclassified to
				// the WPD_AppleDevices type. For these device types DIP must be present, and
				// PARENTID too whenever DIP does not match.
				if ((deviceTypeID.equals(deviceTypes.get("USB")) || deviceTypeID.equals(deviceTypes.get("WPD")))
						&& (map.get("DIP").toString().contains("VID_05AC")
								|| map.get("PARENTID").toString().contains("VID_05AC"))) {
					deviceTypeID = deviceTypes.get("WPD_AppleDevices");
				}
				deviceInstanceBean.setDeviceTypeID(deviceTypeID);
				uniqueDeviceDetails.put(agentDeviceInstID, deviceInstanceBean);
				uniqueVendorIds.add(vendorID);
				// A product bean is added for every entry, so the list can hold the same vendor
				// and product pair more than once.
				productDetails.add(new DeviceProductDetailsBean(vendorID, productID, productHexId, "Unknown"));
				criteria = (criteria != null)
						? criteria.or(deviceInstanceBean.getDeviceInstanceCriteria())
						: deviceInstanceBean.getDeviceInstanceCriteria();
				// Each query therefore carries at most 100 OR-ed conditions. The last argument is
				// true here only when the slice has exactly 100 entries.
				if (count == 100) {
					deviceInstanceDO = populateDeviceInstance(uniqueDeviceDetails, deviceInstanceMap, criteria,
							deviceInstanceDO, (count == subDeviceList.size()), customerID);
					criteria = null;
					count = 0;
				}
			}
			// Runs the remaining criteria with true, which makes insertOrUpdateDeviceInstance
			// process all beans of the slice against the merged DataObject.
			if (criteria != null) {
				deviceInstanceDO = populateDeviceInstance(uniqueDeviceDetails, deviceInstanceMap, criteria,
						deviceInstanceDO, true, customerID);
			}
		} catch(NullPointerException e) {
			logger.log(Level.SEVERE, "fetchDeviceDetails : Missing keys in json {0} : Exception {1}",new Object[] { map.toString(), e });
			throw e;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in fetchDeviceDetails", e );
			throw e;
		}
		return deviceInstanceMap;
	}

	/**
	 * Reads DeviceInstance rows that match the given criteria and the customer, and merges them
	 * into the DataObject carried across calls. The final call therefore sees the matches from
	 * every 100-entry chunk of the slice. When isSubListEmpty is true, that merged DataObject is
	 * passed to insertOrUpdateDeviceInstance. Returns the merged DataObject.
	 */
	private DataObject populateDeviceInstance(HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails,
			HashMap<Long, Object> deviceInstanceMap, Criteria deviceInstanceCriteria, DataObject deviceInstanceDO,
			Boolean isSubListEmpty, Long customerID) throws DataAccessException {
		try {
			logger.log(Level.INFO, "method invoked: populateDeviceInstance");
			Criteria customerCriteria = new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"),
					customerID, QueryConstants.EQUAL);
			deviceInstanceCriteria = (deviceInstanceCriteria != null)
					? deviceInstanceCriteria.and(customerCriteria)
					: customerCriteria;

			SelectQuery selectQuery = new SelectQueryImpl(
					Table.getTable("DeviceInstance"));
			selectQuery.setCriteria(deviceInstanceCriteria);
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOMER_ID"));
			
			if (deviceInstanceDO == null) {
				deviceInstanceDO = DataAccess.get(selectQuery);
			} else {
				deviceInstanceDO.merge(DataAccess.get(selectQuery));
			}
			if (isSubListEmpty) {
				insertOrUpdateDeviceInstance(deviceInstanceDO, uniqueDeviceDetails, deviceInstanceMap, customerID);
			}
			return deviceInstanceDO;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in populateDeviceInstance", e );
			throw e;
		}
	}

	/**
	 * Matches each bean to an existing DeviceInstance row by vendor hex ID, product hex ID and
	 * serial. A match stores its Long DEVICE_INSTANCE_ID under the ADID and fills in
	 * DEVICE_INSTANCE_PATH or PARENT_DEVICE_INSTANCE_ID when the stored value is "--" and the
	 * report has a real one. No match adds a new row and stores its UniqueValueHolder. One update
	 * at the end writes every change.
	 */
	private void insertOrUpdateDeviceInstance(DataObject deviceInstanceDO,
			HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails, HashMap<Long, Object> deviceInstanceMap,
			Long customerID) throws DataAccessException {
		Row deviceInstRow;
		Object deviceInstanceId = null;
		try {
			logger.log(Level.INFO, "method invoked: insertOrUpdateDeviceInstance");
			MultiKeyMap multiKeyMap = convertDOIntoMultiKeyMap(deviceInstanceDO, "DeviceInstance");
			for (Long agentDeviceInstID : uniqueDeviceDetails.keySet()) {
				UniqueValueHolder devInstUVH = null;
				DeviceInstanceBean deviceInstanceBean = uniqueDeviceDetails.get(agentDeviceInstID);
				deviceInstRow = (Row) multiKeyMap.get(deviceInstanceBean.getVendorHexID(),
						deviceInstanceBean.getProductHexID(), deviceInstanceBean.getSerialNO());
				if (deviceInstRow != null) {
					deviceInstanceId = deviceInstRow.get("DEVICE_INSTANCE_ID");
					deviceInstanceMap.put(agentDeviceInstID, deviceInstanceId);
					
					Boolean isUpdate = false;
					// Only "--" placeholders are overwritten; a stored path or parent with any
					// other value is kept even when the report sends a different one.
					if (deviceInstRow.get("DEVICE_INSTANCE_PATH").toString().equals("--")
							&& !deviceInstanceBean.getDeviceInstancePath().equals("--")){
						deviceInstRow.set("DEVICE_INSTANCE_PATH", deviceInstanceBean.getDeviceInstancePath());
						isUpdate = true;
					}
					if (deviceInstRow.get("PARENT_DEVICE_INSTANCE_ID").toString().equals("--")
							&& !deviceInstanceBean.getParentID().equals("--")) {
						deviceInstRow.set("PARENT_DEVICE_INSTANCE_ID", deviceInstanceBean.getParentID());
						isUpdate = true;
					}
					if(isUpdate)
						deviceInstanceDO.updateRow(deviceInstRow);
				}else {
					deviceInstRow = new Row("DeviceInstance");
					deviceInstRow.set("DEVICE_INSTANCE_PATH", deviceInstanceBean.getDeviceInstancePath());
					deviceInstRow.set("PARENT_DEVICE_INSTANCE_ID", deviceInstanceBean.getParentID());
					deviceInstRow.set("VENDOR_HEX_ID", deviceInstanceBean.getVendorHexID());
					deviceInstRow.set("PRODUCT_HEX_ID", deviceInstanceBean.getProductHexID());
					deviceInstRow.set("CUSTOMER_ID", customerID);
					deviceInstRow.set("SERIAL_NUMBER", deviceInstanceBean.getSerialNO());
					deviceInstanceDO.addRow(deviceInstRow);
					// getValue returns a UniqueValueHolder for the ID that has not been generated
					// yet. It is stored in the map as-is, and populateDeviceInstanceDetails reads
					// its value after the update below.
					devInstUVH = (UniqueValueHolder) deviceInstanceDO.getValue("DeviceInstance", "DEVICE_INSTANCE_ID", deviceInstRow);
					deviceInstanceMap.put(agentDeviceInstID, devInstUVH);
				}
			}
			// A single update writes both the modified existing rows and the newly added ones.
			DCMSyMUtil.getPersistence().update(deviceInstanceDO);
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE,"Exception in insertOrUpdateDeviceInstance : DeviceInstanceDetails array contains duplicate device details", e );
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exceptiom in insertOrUpdateDeviceInstance", e );
			throw e;
		}
	}

	/**
	 * Indexes a DataObject's rows for in-memory matching. DeviceInstance rows are keyed by vendor
	 * hex, product hex and serial, and DeviceInstanceDetails rows by instance ID and type ID.
	 * Resource rows are keyed by name and domain and map to RESOURCE_ID instead of the row. When
	 * two rows share a key, the later one wins, and an unknown table gives an empty map.
	 */
	private MultiKeyMap convertDOIntoMultiKeyMap(DataObject dataObject, String tableName) throws DataAccessException {
		logger.log(Level.INFO, "method invoked :: convertDOIntoMultiKeyMap ");
		MultiKeyMap multiKeyMap = new MultiKeyMap();
		try {
			Iterator<Row> iter = dataObject.getRows(tableName);
			switch (tableName) {
			case "DeviceInstance":
				// Wraps the one-shot iterator as an Iterable so it can drive a for-each loop; it
				// can only be walked once.
				for (Row row : (Iterable<Row>) () -> iter) {
					multiKeyMap.put(row.get("VENDOR_HEX_ID"), row.get("PRODUCT_HEX_ID"),
							row.get("SERIAL_NUMBER"), row);
				}
				break;

			case "DeviceInstanceDetails":
				for (Row row : (Iterable<Row>) () -> iter) {
					multiKeyMap.put(row.get("DEVICE_INSTANCE_ID"), row.get("DEVICE_TYPE_ID"), row);
				}
				break;

			case "Resource":
				for (Row row : (Iterable<Row>) () -> iter) {
					multiKeyMap.put(row.get("NAME"), row.get("DOMAIN_NETBIOS_NAME"), row.get("RESOURCE_ID"));
				}
				break;
			default:
				break;
			}
			return multiKeyMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in populateDeviceInstanceDetails ", e );
			throw e;
		}

	}

	/**
	 * Resolves each bean's DEVICE_INSTANCE_ID from deviceInstanceMap, either as a Long or from a
	 * UniqueValueHolder whose value the preceding update generated, and stores it on the bean. It
	 * then queries DeviceInstanceDetails for all the beans' criteria within the customer. With no
	 * beans only the customer filter remains, so every details row of that customer is read. The
	 * result goes to insertOrUpdateDeviceInstanceDetails, which fills and returns the ADID map.
	 */
	private HashMap<Long, Object> populateDeviceInstanceDetails(HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails,
			HashMap<Long, Object> deviceInstanceDetailsMap, HashMap<Long, Object> deviceInstanceMap, Long customerID)
			throws DataAccessException {
		DataObject deviceInstanceDetailsDO = null;
		Criteria criteria = null;
		Long deviceInstanceID = null;
		try {
			logger.log(Level.INFO, "method invoked: populateDeviceInstanceDetails");
			Criteria customerCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID"),
					customerID, QueryConstants.EQUAL);
			for (Long agentDeviceInstID : uniqueDeviceDetails.keySet()) {
				if (deviceInstanceMap.get(agentDeviceInstID) instanceof Long) {
					deviceInstanceID = (Long) deviceInstanceMap.get(agentDeviceInstID);
				} else {
						UniqueValueHolder devInstUVH = null;
						devInstUVH = (UniqueValueHolder) deviceInstanceMap.get(agentDeviceInstID);
						deviceInstanceID = Long.parseLong(devInstUVH.getValue().toString());
				}
				DeviceInstanceBean deviceInstanceBean = uniqueDeviceDetails.get(agentDeviceInstID);
				deviceInstanceBean.setDeviceInstanceID(deviceInstanceID);
				criteria = (criteria != null) ? criteria.or(deviceInstanceBean.getDeviceInstanceDetailsCriteria())
						: deviceInstanceBean.getDeviceInstanceDetailsCriteria();
			}
			criteria = (criteria != null) ? criteria.and(customerCriteria) : customerCriteria;

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceInstanceDetails"));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID"));
			
			deviceInstanceDetailsDO = DataAccess.get(selectQuery);
			deviceInstanceDetailsMap = insertOrUpdateDeviceInstanceDetails(deviceInstanceDetailsDO,
					uniqueDeviceDetails, deviceInstanceDetailsMap, customerID);
			return deviceInstanceDetailsMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in populateDeviceInstanceDetails ", e );
			throw e;
		}

	}

	/**
	 * Matches beans to existing details rows by instance ID and device type ID. A match stores its
	 * Long ID under the ADID and fills in PARENT_DEVICE_INSTANCE_ID when it is "--" and the report
	 * has a value. No match adds a row with the instance, vendor, product, type and serial, and
	 * stores its UniqueValueHolder, which populateDeviceEvents reads after the update below has
	 * run.
	 */
	private HashMap<Long, Object> insertOrUpdateDeviceInstanceDetails(DataObject deviceInstanceDetailsDO,
			HashMap<Long, DeviceInstanceBean> uniqueDeviceDetails, HashMap<Long, Object> deviceInstanceDetailsMap,
			Long customerID) throws DataAccessException {
		Row deviceInstDetailsRow;
		Object deviceInstanceDetailsId = null;
		try {
			logger.log(Level.INFO, "method invoked: insertOrUpdateDeviceInstanceDetails");
			MultiKeyMap multiKeyMap = convertDOIntoMultiKeyMap(deviceInstanceDetailsDO, "DeviceInstanceDetails");

			for (Long agentDeviceInstID : uniqueDeviceDetails.keySet()) {
				UniqueValueHolder devInstDetUVH = null;
				DeviceInstanceBean deviceInstanceBean = uniqueDeviceDetails.get(agentDeviceInstID);
				deviceInstDetailsRow = (Row) multiKeyMap.get(deviceInstanceBean.getDeviceInstanceID(),
						deviceInstanceBean.getDeviceTypeID());

				if (deviceInstDetailsRow != null) {
					deviceInstanceDetailsId = deviceInstDetailsRow.get("DEVICE_INSTANCE_DETAILS_ID");
					deviceInstanceDetailsMap.put(agentDeviceInstID, deviceInstanceDetailsId);
					
					Boolean isUpdate = false;
					if (deviceInstDetailsRow.get("PARENT_DEVICE_INSTANCE_ID").toString().equals("--") && !deviceInstanceBean.getParentID().equals("--")) {
						deviceInstDetailsRow.set("PARENT_DEVICE_INSTANCE_ID", deviceInstanceBean.getParentID());
						isUpdate = true;
					}
					if(isUpdate)
						deviceInstanceDetailsDO.updateRow(deviceInstDetailsRow);
				} else {
					deviceInstDetailsRow = new Row("DeviceInstanceDetails");
					deviceInstDetailsRow.set("DEVICE_INSTANCE_ID", deviceInstanceBean.getDeviceInstanceID());
					deviceInstDetailsRow.set("PARENT_DEVICE_INSTANCE_ID", deviceInstanceBean.getParentID());
					deviceInstDetailsRow.set("VENDOR_ID", deviceInstanceBean.getVendorID());
					deviceInstDetailsRow.set("PRODUCT_ID", deviceInstanceBean.getProductID());
					deviceInstDetailsRow.set("CUSTOMER_ID", customerID);
					deviceInstDetailsRow.set("DEVICE_TYPE_ID", deviceInstanceBean.getDeviceTypeID());
					deviceInstDetailsRow.set("SERIAL_NUMBER", deviceInstanceBean.getSerialNO());
					deviceInstanceDetailsDO.addRow(deviceInstDetailsRow);
					devInstDetUVH = (UniqueValueHolder) deviceInstanceDetailsDO.getValue("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID", deviceInstDetailsRow);
					deviceInstanceDetailsMap.put(agentDeviceInstID, devInstDetUVH);
				}
			}
			// One update writes the parent fills and the new rows together, giving the stored
			// holders their values.
			DCMSyMUtil.getPersistence().update(deviceInstanceDetailsDO);
			return deviceInstanceDetailsMap;
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE,"Exception in insertOrUpdateDeviceInstanceDetails : DeviceInstanceDetails array contains duplicate device details", e );
			throw e;
		} 
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in insertOrUpdateDeviceInstanceDetails ", e );
			throw e;
		}
	}

	/**
	 * Maps AURID to the IDs of existing user Resource rows, processing USERDETAILS in slices of at
	 * most 200 entries; for example, 450 entries give [0,200), [200,400) and [400,450). Each slice
	 * is queried separately, and its matches are added to the one map that is returned. Exceptions
	 * are logged and rethrown.
	 */
	private HashMap<Long, Object> populateUserResource(JSONObject jsonObject, Long customerID) throws Exception {
		String sourceMethod = "populateUserResource";
		List<Object> userList = null;
		HashMap<Long, Object> userResourceMap = new HashMap<>();
		try {
			logger.log(Level.INFO, "method invoked: {0}", new Object[] { sourceMethod });
			userList = jsonObject.getJSONArray("USERDETAILS").toList();
			int userListSize = userList.size();
			int start = 0;
			int end = ((userListSize < 201) ? userListSize : 200);
			do {
				HashMap<Long, UserResourceBean> uniqueUserResource = new HashMap<>();
				DataObject userDO = fetchUserDO(userList.subList(start, end), customerID, uniqueUserResource);
				userResourceMap = fetchExistingUserDetails(userDO, uniqueUserResource, userResourceMap, customerID);
				start = end;
				end = Math.min(start + 200, userListSize);
			} while (start < end);
			return userResourceMap;
		} catch (Exception e) {
			SMPLogUtil.addLog(logger, Level.SEVERE, "{0} : {1} : Exception occurred",
					new Object[] { sourceClass, sourceMethod }, e);
			throw e;
		}
	}

	/**
	 * Builds a UserResourceBean, keyed by AURID, for each entry with a usable CU and DON, meaning
	 * non-empty and not Unknown in any case. The beans' criteria are OR-ed into one Resource query
	 * limited to the customer and resource type 2. If no entry qualifies, only the customer and
	 * type filter remains, so all type-2 resources of the customer are read. A missing key
	 * surfaces as NullPointerException and is rethrown; other errors return an empty DataObject.
	 */
	private DataObject fetchUserDO(List<Object> subUserList, Long customerID,
			HashMap<Long, UserResourceBean> uniqueUserResource) {
		UserResourceBean userResourceBean = null;
		Criteria criteria = null;
		DataObject userDO = new WritableDataObject();
		String userName;
		String domainName = "";
		HashMap map = null;
		try {
			logger.log(Level.INFO, "method invoked: fetchUserDO");
			for (Object object : subUserList) {
				map = (HashMap<String, Object>) object;
				userName = map.get("CU") != null ? map.get("CU").toString() : null;
				domainName = (map.get("DON") != null) ? map.get("DON").toString() : null;
				if (userName != null && !userName.equalsIgnoreCase("") && !userName.equalsIgnoreCase("Unknown")
						&& domainName != null && !domainName.equalsIgnoreCase("")
						&& !domainName.equalsIgnoreCase("Unknown")) {
					userResourceBean = new UserResourceBean(userName, domainName);
					Long agentUserResId = map.get("AURID").toString() != null ? Long.parseLong(map.get("AURID").toString()) : -1L;
					uniqueUserResource.put(agentUserResId, userResourceBean);
					criteria = (criteria != null) ? criteria.or(userResourceBean.getUserCriteria())
							: userResourceBean.getUserCriteria();
				}
			}
			Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
					customerID, QueryConstants.EQUAL).and(new Criteria(
							Column.getColumn("Resource", "RESOURCE_TYPE"),
							Integer.valueOf(2), QueryConstants.EQUAL));
			criteria = (criteria != null) ? criteria.and(customerCriteria) : customerCriteria;
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			
			userDO = DataAccess.get(selectQuery);
		} catch(NullPointerException e) {
			logger.log(Level.SEVERE, "fetchUserDO : Missing keys in json {0} : Exception {1}",new Object[] { map.toString(), e });
			throw e;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in fetchUserDO", e );
		}
		return userDO;
	}

	/**
	 * Looks each bean up by user name and domain in the fetched resources and adds only the IDs
	 * that were found. Beans without a Resource row are left out of the map, and nothing is
	 * created.
	 */
	private HashMap<Long, Object> fetchExistingUserDetails(DataObject userDO, HashMap<Long, UserResourceBean> uniqueUserResource, HashMap<Long, Object> userResourceMap, Long customerID) throws DataAccessException {
		Object userResID;
		UserResourceBean userResourceBean = null;
		try {
			logger.log(Level.INFO, "method invoked: insertOrUpdateUserResource");
			MultiKeyMap multiKeyMap = convertDOIntoMultiKeyMap(userDO, "Resource");
			for (Long agentUserResID : uniqueUserResource.keySet()) {
				userResourceBean = uniqueUserResource.get(agentUserResID);
				userResID = multiKeyMap.get(userResourceBean.getUserName(), userResourceBean.getDomainName());
				if (userResID != null) {
					userResourceMap.put(agentUserResID, userResID);
				}
			}
			return userResourceMap;
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE,"Exception in insertOrUpdateUserResource : UserDetails contains duplicate user data", e );
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in insertOrUpdateUserResource ", e );
			throw e;
		}
	}

	/**
	 * Builds the audit event rows and user links for every NEWDEVICES entry of the staging path.
	 * All of them share one DB_UPDATED_TIME, and they are added in a single call when any were
	 * built. The device type lists are loaded once and reused for each entry.
	 */
	private void persistDeviceAuditRow(JSONObject jsonObject, DataObject dipDetDo, DataObject deviceInstanceDo,
			DataObject userDo, Long customerId, Long resourceId) throws Exception {
		DataObject dataObject = new WritableDataObject();
		DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
		List<DeviceTypeBean> deviceTypes = deviceAuditUtil.getAllDeviceTypes();
		List<SupportedDeviceTypeBean> supportedDeviceTypes = deviceAuditUtil.getAllSupportedDeviceTypes();
		Long currentTime = System.currentTimeMillis();
		JSONArray jsonArray = jsonObject.getJSONArray("NEWDEVICES");
		logger.log(Level.INFO, "method invoked: persistDeviceAuditRow : {0}", jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			dataObject = fillDAuditRowInDO(jsonArray.getJSONObject(i), dataObject, userDo, dipDetDo, deviceInstanceDo,
					deviceTypes, supportedDeviceTypes, customerId, resourceId, currentTime);
		}
		if (!dataObject.isEmpty()) {
			logger.log(Level.INFO, "persistDeviceAuditRow DO {0}", dataObject);
			DCMSyMUtil.getPersistence().add(dataObject);
		}
	}

	/**
	 * Stages one TempDeviceInstanceDetails row per distinct instance, type and customer, taking
	 * instance IDs from deviceInstanceDo. It then inserts the new details rows, fills missing
	 * parent IDs on existing ones, and returns the main-table details rows joined to the staged
	 * ones. Entries whose instance is not in deviceInstanceDo are skipped, so the DeviceInstance
	 * rows have to be in place first.
	 */
	private DataObject extractDIPDetailsDOFromJson(JSONObject jsonObject,
			Long customerId, DataObject deviceInstanceDo) throws Exception {
		DataObject dataObject = new WritableDataObject();
		DataObject deviceInstanceDetailDo;
		logger.log(Level.INFO, "method invoked: extractDIPDetailsDOFromJson");
		DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
		List<DeviceTypeBean> deviceTypes = deviceAuditUtil.getAllDeviceTypes();
		logger.log(Level.INFO, "DT : {0}", deviceTypes.size());
		List<SupportedDeviceTypeBean> supportedDeviceTypes = deviceAuditUtil.getAllSupportedDeviceTypes();
		logger.log(Level.INFO, "SDT : {0}", supportedDeviceTypes.size());
		JSONArray jsonArray = jsonObject.getJSONArray("NEWDEVICES");
		for (int i = 0; i < jsonArray.length(); i++) {
			dataObject = fillDIPDetailsRowInDO(jsonArray.getJSONObject(i), customerId, dataObject, deviceInstanceDo,
					deviceTypes, supportedDeviceTypes);
		}
		if (!dataObject.isEmpty()) {
			logger.log(Level.INFO, "extractDIPDetailsDOFromJson DO: {0}", dataObject);

			DCMSyMUtil.getPersistence().add(dataObject);
		}
		// New details rows are inserted, and existing rows get their missing parent IDs, before
		// the read-back, so the read-back returns every staged combination that now exists.
		persistNewDeviceInstanceDetailsIntoDB();
		updateExistingDeviceInstanceDetailsIntoDB();
		deviceInstanceDetailDo = compareTempAndGetDeviceInstanceDetailDO();
		return deviceInstanceDetailDo;
	}

	/**
	 * Stages all NEWDEVICES data, then inserts the users, vendors, products and device instances
	 * that are missing from the main tables. It also fills placeholder paths of existing instances
	 * and returns the Resource rows that match the staged users. Every step after
	 * persistTempDeviceData reads the staging tables, so that call has to come first.
	 */
	private DataObject extractDoFromDeviceJson(JSONObject jsonObject, Long customerId) throws Exception {
		DataObject resultDo = null;

		// persist the device data into the temp tables
		persistTempDeviceData(jsonObject, customerId);

		// compare the DO(temp table) with main table and persist new value in table.
		persistNewUserIntoDB();
		persistNewVendorIntoDB();
		persistNewProductIntoDB();
		
		persistNewDeviceInstanceIntoDB();
		updateExistingDeviceInstancePathIntoDB();
		
		// get the user resources matching the temp users
		resultDo = compareTempAndGetuserDO();
		return resultDo;
	}

	/**
	 * Returns the DeviceInstanceDetails rows whose instance, type and customer match a staged row;
	 * fillDAuditRowInDO reads detail IDs from this result.
	 */
	private DataObject compareTempAndGetDeviceInstanceDetailDO() throws Exception {
		DataObject resultDIPDo = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceInstanceDetails"));
			selectQuery.addJoin(new Join("TempDeviceInstanceDetails",
					"DeviceInstanceDetails",
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID"));
			resultDIPDo = DCMSyMUtil.getPersistence().get(selectQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught obtaining New device instance : ", ex);
			throw ex;
		}
		return resultDIPDo;
	}
	
	/**
	 * Returns the DeviceInstance rows that match staged instances on vendor hex, product hex,
	 * serial and customer. The details step and the audit step read instance IDs from this result.
	 */
	protected DataObject compareTempAndGetDeviceInstanceDO() throws Exception {
		DataObject resultDIPDo = null;
		try {
			logger.log(Level.INFO, "method invoked: compareTempAndGetDeviceInstanceDO");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceInstance"));
			selectQuery.addJoin(new Join("TempDeviceInstance", "DeviceInstance",
					new String[] { "VENDOR_HEX_ID", "PRODUCT_HEX_ID", "SERIAL_NUMBER", "CUSTOMER_ID" },
					new String[] { "VENDOR_HEX_ID", "PRODUCT_HEX_ID", "SERIAL_NUMBER", "CUSTOMER_ID" },
					Join.INNER_JOIN));
			
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOMER_ID"));
			resultDIPDo = DCMSyMUtil.getPersistence().get(selectQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught obtaining New device instance : ", ex);
			throw ex;
		}
		return resultDIPDo;
	}

	/**
	 * Returns the Resource rows that match staged users on name, domain, resource type and
	 * customer; fillDAuditRowInDO picks user IDs from this result.
	 */
	private DataObject compareTempAndGetuserDO() throws Exception {
		DataObject userDo = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceUser"));
			selectQuery.addJoin(new Join("TempDeviceUser", "Resource",
					new String[] { "RESOURCE_NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_TYPE", "CUSTOMER_ID"},
					new String[] { "NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_TYPE", "CUSTOMER_ID"},
					Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			userDo = DCMSyMUtil.getPersistence().get(selectQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught obtaining New user resource : ", ex);
			throw ex;
		}
		return userDo;
	}
	
	/**
	 * Left-joins staged users to Resource and keeps those with no matching RESOURCE_ID, which are
	 * users not yet present for that customer and type. For each one it adds a Resource row to the
	 * same DataObject, and one update writes them all. Errors are logged and swallowed, so the
	 * load goes on and those users simply get no link.
	 */
	private void persistNewUserIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: persistNewUserIntoDB");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceUser"));
			selectQuery.addJoin(new Join("TempDeviceUser", "Resource",
					new String[] { "RESOURCE_NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_TYPE", "CUSTOMER_ID" },
					new String[] { "NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_TYPE", "CUSTOMER_ID" },
					Join.LEFT_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), null, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("TempDeviceUser", "*"));
			DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("TempDeviceUser");
				while (iterator.hasNext()) {
					Row tempUserRow = iterator.next();
					Row resRow = new Row("Resource");
					resRow.set("NAME", tempUserRow.get("RESOURCE_NAME"));
					resRow.set("DOMAIN_NETBIOS_NAME",tempUserRow.get("DOMAIN_NETBIOS_NAME"));
					resRow.set("RESOURCE_TYPE", tempUserRow.get("RESOURCE_TYPE"));
					resRow.set("CUSTOMER_ID", tempUserRow.get("CUSTOMER_ID"));
					resRow.set("DB_ADDED_TIME", DCMSyMUtil.getCurrentTime());
					dataObject.addRow(resRow);
				}
				DCMSyMUtil.getPersistence().update(dataObject);
			} else {
				logger.log(Level.INFO, "persistNewUserIntoDB DO empty");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New user resource : ", ex);
		}
	}

	/**
	 * Uses the same left-join check on VENDOR_ID: staged vendors missing from DeviceVendorDetails
	 * are inserted with the name Unknown.
	 */
	private void persistNewVendorIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: persistVendorIntoDB");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempVendorDetail"));
			selectQuery.addJoin(new Join("TempVendorDetail", "DeviceVendorDetails",
					new String[] { "VENDOR_ID" },
					new String[] { "VENDOR_ID" }, Join.LEFT_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_ID"), null, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("TempVendorDetail", "*"));
			DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("TempVendorDetail");
				while (iterator.hasNext()) {
					Row tempVendorRow = iterator.next();
					Row vendorDetilsRow = new Row("DeviceVendorDetails");
					vendorDetilsRow.set("VENDOR_ID", tempVendorRow.get("VENDOR_ID"));
					vendorDetilsRow.set("VENDOR_HEX_ID", tempVendorRow.get("VENDOR_HEX_ID"));
					vendorDetilsRow.set("VENDOR_NAME", "Unknown");
					dataObject.addRow(vendorDetilsRow);
				}
				DCMSyMUtil.getPersistence().update(dataObject);
			} else {
				logger.log(Level.INFO, "persistNewVendorIntoDB DO empty");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New user resource : ", ex);
		}
	}
	
	/**
	 * Copies path and parent from the staged row onto existing DeviceInstance rows matched by
	 * vendor hex, product hex and serial. This happens only where both the stored path and the
	 * stored parent are null or "--"; a row with either of them set keeps both values.
	 */
	protected void updateExistingDeviceInstancePathIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: updateExistingDeviceInstancePathIntoDB");
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), null, QueryConstants.NOT_EQUAL);
			
			Criteria dipCriteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), null, QueryConstants.EQUAL);
			dipCriteria = dipCriteria.or(new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), "--", QueryConstants.EQUAL));
			criteria = criteria.and(dipCriteria);
			
			Criteria pdiiCriteria = new Criteria(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"), null, QueryConstants.EQUAL);
			pdiiCriteria = pdiiCriteria.or(new Criteria(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"), "--", QueryConstants.EQUAL));
			criteria = criteria.and(pdiiCriteria);
			
			UpdateQuery updateQuery = new UpdateQueryImpl("DeviceInstance");
			Criteria joinCriteria = new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), Column.getColumn("TempDeviceInstance", "VENDOR_HEX_ID"), QueryConstants.EQUAL);
			joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), Column.getColumn("TempDeviceInstance", "PRODUCT_HEX_ID"), QueryConstants.EQUAL));
			joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), Column.getColumn("TempDeviceInstance", "SERIAL_NUMBER"), QueryConstants.EQUAL));
			updateQuery.addJoin(new Join("DeviceInstance", "TempDeviceInstance", joinCriteria, Join.INNER_JOIN));
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("DEVICE_INSTANCE_PATH", Column.getColumn("TempDeviceInstance", "DEVICE_INSTANCE_PATH"));
			updateQuery.setUpdateColumn("PARENT_DEVICE_INSTANCE_ID", Column.getColumn("TempDeviceInstance", "PARENT_DEVICE_INSTANCE_ID"));
			DCMSyMUtil.getPersistence().update(updateQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New product data : ", ex);
		}
	}

	/**
	 * Sets PARENT_DEVICE_INSTANCE_ID on existing details rows where it is null, taking it from the
	 * staged row with the same instance, type and customer.
	 */
	private void updateExistingDeviceInstanceDetailsIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: updateExistingDeviceInstanceDetailsIntoDB");
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"), null, QueryConstants.NOT_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"), null, QueryConstants.EQUAL));

			UpdateQuery updateQuery = new UpdateQueryImpl("DeviceInstanceDetails");
			updateQuery.addJoin(new Join("DeviceInstanceDetails",
					"TempDeviceInstanceDetails",
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					Join.INNER_JOIN));
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("PARENT_DEVICE_INSTANCE_ID", new Column("TempDeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"));
			DCMSyMUtil.getPersistence().update(updateQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New product data : ", ex);
		}
	}

	/**
	 * Inserts staged instances that have no DeviceInstance row with the same vendor hex, product
	 * hex and serial, copying path, parent and customer from the staged row.
	 */
	private void persistNewDeviceInstanceIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: persistNewDeviceInstanceData");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceInstance"));
			selectQuery.addJoin(new Join("TempDeviceInstance", "DeviceInstance",
					new String[] { "VENDOR_HEX_ID", "PRODUCT_HEX_ID", "SERIAL_NUMBER" },
					new String[] { "VENDOR_HEX_ID", "PRODUCT_HEX_ID", "SERIAL_NUMBER" },
					Join.LEFT_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), null, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("TempDeviceInstance", "*"));
			DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("TempDeviceInstance");
				while (iterator.hasNext()) {
					Row tempDIPRow = iterator.next();
					Row deviceInstanceRow = new Row("DeviceInstance");
					deviceInstanceRow.set("DEVICE_INSTANCE_PATH", tempDIPRow.get("DEVICE_INSTANCE_PATH"));
					deviceInstanceRow.set("CUSTOMER_ID", tempDIPRow.get("CUSTOMER_ID"));
					deviceInstanceRow.set("PARENT_DEVICE_INSTANCE_ID", tempDIPRow.get("PARENT_DEVICE_INSTANCE_ID"));
					deviceInstanceRow.set("VENDOR_HEX_ID", tempDIPRow.get("VENDOR_HEX_ID"));
					deviceInstanceRow.set("PRODUCT_HEX_ID", tempDIPRow.get("PRODUCT_HEX_ID"));
					deviceInstanceRow.set("SERIAL_NUMBER", tempDIPRow.get("SERIAL_NUMBER"));
					dataObject.addRow(deviceInstanceRow);
				}
				DCMSyMUtil.getPersistence().update(dataObject);
			} else {
				logger.log(Level.INFO, "persistNewDIPIntoDB DO is empty");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New Device data : ", ex);
		}
	}

	/**
	 * Inserts staged details whose combination of instance, type and customer is missing from
	 * DeviceInstanceDetails, carrying vendor, product and serial along.
	 */
	private void persistNewDeviceInstanceDetailsIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: persistNewDeviceInstanceDetailsIntoDB");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDeviceInstanceDetails"));
			selectQuery.addJoin(new Join("TempDeviceInstanceDetails",
					"DeviceInstanceDetails",
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					new String[] { "DEVICE_INSTANCE_ID", "DEVICE_TYPE_ID", "CUSTOMER_ID" },
					Join.LEFT_JOIN));
			selectQuery.setCriteria(new Criteria(
					Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"), null, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("TempDeviceInstanceDetails", "*"));
			DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("TempDeviceInstanceDetails");
				while (iterator.hasNext()) {
					Row tempDIPRow = iterator.next();
					Row deviceInstanceRow = new Row("DeviceInstanceDetails");
					deviceInstanceRow.set("CUSTOMER_ID", tempDIPRow.get("CUSTOMER_ID"));
					deviceInstanceRow.set("DEVICE_INSTANCE_ID", tempDIPRow.get("DEVICE_INSTANCE_ID"));
					deviceInstanceRow.set("DEVICE_TYPE_ID", tempDIPRow.get("DEVICE_TYPE_ID"));
					deviceInstanceRow.set("PARENT_DEVICE_INSTANCE_ID", tempDIPRow.get("PARENT_DEVICE_INSTANCE_ID"));
					deviceInstanceRow.set("VENDOR_ID", tempDIPRow.get("VENDOR_ID"));
					deviceInstanceRow.set("PRODUCT_ID", tempDIPRow.get("PRODUCT_ID"));
					deviceInstanceRow.set("SERIAL_NUMBER", tempDIPRow.get("SERIAL_NUMBER"));
					dataObject.addRow(deviceInstanceRow);
				}
				DCMSyMUtil.getPersistence().update(dataObject);
			} else {
				logger.log(Level.INFO, "persistNewDeviceInstanceDetailsIntoDB DO empty");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New product data : ", ex);
		}
	}

	/**
	 * Inserts staged vendor and product pairs that are missing from DeviceProductDetails, with the
	 * product name Unknown; the staged name taken from DN is not written to that table.
	 */
	private void persistNewProductIntoDB() {
		try {
			logger.log(Level.INFO, "method invoked: persistNewProdIntoDB");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempDevProdDetail"));
			selectQuery.addJoin(new Join("TempDevProdDetail", "DeviceProductDetails",
					new String[] { "VENDOR_ID", "PRODUCT_ID" },
					new String[] { "VENDOR_ID", "PRODUCT_ID" },
					Join.LEFT_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("DeviceProductDetails", "DEVICE_PRODUCT_ID"), null, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("TempDevProdDetail", "*"));
			DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("TempDevProdDetail");
				DeviceProductDetailsBean deviceProductDetailsBean = null;
				while (iterator.hasNext()) {
					Row tempProdRow = iterator.next();
					Row prodDetilsRow = new Row("DeviceProductDetails");
					prodDetilsRow.set("VENDOR_ID", tempProdRow.get("VENDOR_ID"));
					prodDetilsRow.set("PRODUCT_ID", tempProdRow.get("PRODUCT_ID"));
					prodDetilsRow.set("PRODUCT_HEX_ID", tempProdRow.get("PRODUCT_HEX_ID"));
					prodDetilsRow.set("PRODUCT_NAME", "Unknown");
					dataObject.addRow(prodDetilsRow);
					deviceProductDetailsBean = new DeviceProductDetailsBean();
					deviceProductDetailsBean.setProductName(tempProdRow.get("PRODUCT_NAME").toString());
				}
				DCMSyMUtil.getPersistence().update(dataObject);
			}else {
				logger.log(Level.INFO, "persist new prod Do empty");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in creating New product data : ", ex);
		}
	}

	/**
	 * Fills the four staging tables from NEWDEVICES in one DataObject and adds it once. Each fill
	 * helper first searches that DataObject for an equal staged row, so a user, vendor, product or
	 * instance repeated in the report is staged only once.
	 */
	private void persistTempDeviceData(JSONObject jsonObject, Long customerId) throws Exception {
		DataObject dataObject = new WritableDataObject();
		JSONArray jsonArray = jsonObject.getJSONArray("NEWDEVICES");
		logger.log(Level.INFO, "method invoked: persistTempDeviceData");
		for (int i = 0; i < jsonArray.length(); i++) {
			dataObject = fillUserRowInDO(jsonArray.getJSONObject(i), customerId, dataObject);
			dataObject = fillVendorDetailsRowInDO(jsonArray.getJSONObject(i), dataObject);
			dataObject = fillProductDetailsRowInDO(jsonArray.getJSONObject(i), dataObject);
			dataObject = fillDeviceInstanceRowInDO(jsonArray.getJSONObject(i), customerId, dataObject);
		}
		if (!dataObject.isEmpty()) {
			DCMSyMUtil.getPersistence().add(dataObject);
		}
	}

	/**
	 * Adds the audit event for one entry when vendor, product and serial are present. It resolves
	 * the instance ID, then the type ID, then the detail ID from the read-back DataObjects; each
	 * is -5 when not found, and the entry is skipped at the first -5. A user link row is added
	 * when the entry's user is among the fetched Resource rows.
	 */
	private DataObject fillDAuditRowInDO(JSONObject jsonObject, DataObject dataObject, DataObject userDO, DataObject dipDetDO, DataObject deviceInstanceDO,
			List<DeviceTypeBean> deviceTypes, List<SupportedDeviceTypeBean> supportedDeviceTypes, Long customerId, Long resourceId, Long currentTime)
			throws Exception {
		logger.log(Level.FINE, "method invoked: fillDAuditRowInDO");
		Long deviceInstanceDetailId;
		Long userResourceId;
		boolean vendorExist = jsonObject.has("VENDORID") && jsonObject.get("VENDORID") != null;
		boolean productExist = jsonObject.has("PRODID") && jsonObject.get("PRODID") != null;
		boolean serialNumberExist = jsonObject.has("SERIALNO") && jsonObject.get("SERIALNO") != null;

		if (vendorExist && productExist && serialNumberExist && customerId != null) {
			Long deviceInstanceId = getDeviceInstanceId(deviceInstanceDO, jsonObject, customerId);
			Long deviceTypeId = getDeviceTypeId(jsonObject, deviceTypes, supportedDeviceTypes);
			logger.log(Level.FINEST, "DTID: {0}", deviceTypeId);
			logger.log(Level.FINEST, "DIID: {0}", deviceInstanceId);
			if (deviceInstanceId != -5l && deviceTypeId != -5l) {
				deviceInstanceDetailId = getDeviceInstanceDetailID(dipDetDO, deviceInstanceId, deviceTypeId,
						customerId);
				logger.log(Level.FINEST, "DIDID: {0}", deviceInstanceDetailId);
				if (deviceInstanceDetailId != -5l) {
					Row deviceAuditRow = new Row("DeviceAuditEvents");
					deviceAuditRow.set("DEVICE_INSTANCE_DETAILS_ID", deviceInstanceDetailId);
					deviceAuditRow.set("RESOURCE_ID", resourceId);
					deviceAuditRow.set("EVENT_TYPE", jsonObject.getInt("EVENTTYPE"));
					deviceAuditRow.set("DEVICE_INSERTED_TIME", jsonObject.getLong("CT"));
					deviceAuditRow.set("DEVICE_REMOVED_TIME", jsonObject.getLong("TT"));
					deviceAuditRow.set("TIME_DURATION", jsonObject.getLong("TD"));
					deviceAuditRow.set("DB_UPDATED_TIME", currentTime);
					deviceAuditRow.set("TARGET_DEVICE_NAME", jsonObject.getString("DN"));
					deviceAuditRow.set("TARGET_MANUFACTURER_NAME", jsonObject.getString("DM"));
					dataObject.addRow(deviceAuditRow);

					userResourceId = getUserResourceId(userDO, jsonObject, customerId);
					logger.log(Level.FINEST, "UR_ID: {0}", userResourceId);
					if (userResourceId != -5l) {
						Row deviceAuditUserRow = new Row("DeviceAuditToUserResourceRel");
						deviceAuditUserRow.set("DEVICEAUDIT_ID", deviceAuditRow.get("DEVICEAUDIT_ID"));
						deviceAuditUserRow.set("USER_RESOURCE_ID", userResourceId);
						dataObject.addRow(deviceAuditUserRow);
					}
				}
			}
		}
		return dataObject;
	}

	/**
	 * Stages one TempDeviceInstanceDetails row for the entry's instance and type, unless an equal
	 * row for the same customer is already staged in the DataObject. The instance must have been
	 * found in deviceInstanceDO and the type resolved, otherwise the entry is skipped. PARENTID is
	 * XML-unescaped but not trimmed, and the serial is lowercased.
	 */
	private DataObject fillDIPDetailsRowInDO(JSONObject jsonObject, Long customerId, DataObject dataObject,
			DataObject deviceInstanceDO, List<DeviceTypeBean> deviceTypes,
			List<SupportedDeviceTypeBean> supportedDeviceTypes) throws Exception {
		Long deviceInstanceId;
		Long deviceTypeId;
		boolean vendorExist = jsonObject.has("VENDORID") && jsonObject.get("VENDORID") != null;
		boolean productExist = jsonObject.has("PRODID") && jsonObject.get("PRODID") != null;
		boolean serialNumberExist = jsonObject.has("SERIALNO") && jsonObject.get("SERIALNO") != null;

		if (vendorExist && productExist && serialNumberExist && customerId != null) {
			logger.log(Level.INFO, "VID,PID,SN exist");
			deviceInstanceId = getDeviceInstanceId(deviceInstanceDO, jsonObject, customerId);
			logger.log(Level.INFO, "DIID {0}", deviceInstanceId);
			deviceTypeId = getDeviceTypeId(jsonObject, deviceTypes, supportedDeviceTypes);
			logger.log(Level.INFO, "DTID {0}", deviceTypeId);
			if (deviceInstanceId != -5l && deviceTypeId != -5l) {
				
				// A DataObject that does not yet hold this staging table cannot contain a
				// duplicate, so the else branch adds the row directly.
				if (!dataObject.isEmpty() && dataObject.containsTable("TempDeviceInstanceDetails")) {
					Criteria criteria = new Criteria(Column.getColumn("TempDeviceInstanceDetails", "DEVICE_INSTANCE_ID"), deviceInstanceId, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceTypeId, QueryConstants.EQUAL));
					criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceInstanceDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
					Row dipDetTempRow = dataObject.getRow("TempDeviceInstanceDetails", criteria);
					if (dipDetTempRow == null) {
						dipDetTempRow = new Row("TempDeviceInstanceDetails");
						dipDetTempRow.set("CUSTOMER_ID", customerId);
						dipDetTempRow.set("DEVICE_INSTANCE_ID", deviceInstanceId);
						dipDetTempRow.set("DEVICE_TYPE_ID", deviceTypeId);
						if (jsonObject.has("PARENTID")) {
							dipDetTempRow.set("PARENT_DEVICE_INSTANCE_ID", StringEscapeUtils.unescapeXml(jsonObject.get("PARENTID").toString()));
						} 
						dipDetTempRow.set("VENDOR_ID", Long.valueOf(jsonObject.get("VENDORID").toString()));
						dipDetTempRow.set("PRODUCT_ID", jsonObject.get("PRODID").toString());
						dipDetTempRow.set("SERIAL_NUMBER", jsonObject.get("SERIALNO").toString().toLowerCase());
						dataObject.addRow(dipDetTempRow);
					} 
				}else {
					Row dipDetTempRow = new Row("TempDeviceInstanceDetails");
					dipDetTempRow.set("CUSTOMER_ID", customerId);
					dipDetTempRow.set("DEVICE_INSTANCE_ID", deviceInstanceId);
					dipDetTempRow.set("DEVICE_TYPE_ID", deviceTypeId);
					if (jsonObject.has("PARENTID")) {
						dipDetTempRow.set("PARENT_DEVICE_INSTANCE_ID", StringEscapeUtils.unescapeXml(jsonObject.get("PARENTID").toString()));
					}
					dipDetTempRow.set("VENDOR_ID", Long.valueOf(jsonObject.get("VENDORID").toString()));
					dipDetTempRow.set("PRODUCT_ID", jsonObject.get("PRODID").toString());
					dipDetTempRow.set("SERIAL_NUMBER", jsonObject.get("SERIALNO").toString().toLowerCase());
					dataObject.addRow(dipDetTempRow);
				}
			}
		}
		return dataObject;
	}

	/**
	 * Resolves the device type ID for an entry. It first uses the supported-type entry whose ID
	 * equals SDCT, and if there is none, the device type whose class equals DC, ignoring case. A
	 * USB or WPD result becomes WPD_AppleDevices when DIP or PARENTID contains "VID_05AC". Returns
	 * -5 when nothing matches, and the reclassification also yields -5 if WPD_AppleDevices is not
	 * defined.
	 */
	private Long getDeviceTypeId(JSONObject jsonObject, List<DeviceTypeBean> deviceTypes,
			List<SupportedDeviceTypeBean> supportedDeviceTypes) throws Exception {
		Long supportId;
		String classValue;
		Long devTypeID = -5l;

		if (jsonObject.has("SDCT")) {
			// SDCT may arrive as a number or a string; parsing its text handles both, so 3 and "3"
			// both give 3.
			supportId = Long.parseLong(jsonObject.get("SDCT").toString());
			logger.log(Level.FINEST, "SDCT: {0}", supportId);
			for (Iterator i = supportedDeviceTypes.iterator(); i.hasNext();) {
				SupportedDeviceTypeBean supportedDevType = (SupportedDeviceTypeBean) i.next();
				if (supportedDevType.getSupportedDeviceTypeId().longValue() == supportId.longValue()) {
					devTypeID = supportedDevType.getDeviceTypeId();
					break;
				}
			}
		}
		if (devTypeID == -5l && jsonObject.has("DC")) {
			classValue = (String) jsonObject.get("DC");
			logger.log(Level.FINEST, "DC: {0}", classValue);
			if (classValue != null) {
				devTypeID = getDeviceTypeIdByClass(deviceTypes, classValue);
			}
		}
		if (devTypeID != -5l) {
			if (devTypeID.equals(getDeviceTypeIdByClass(deviceTypes, "USB"))
					|| devTypeID.equals(getDeviceTypeIdByClass(deviceTypes, "WPD"))) {
				boolean dipExists = jsonObject.has("DIP") && jsonObject.get("DIP") != null;
				boolean parentdipExists = jsonObject.has("PARENTID") && jsonObject.get("PARENTID") != null;
				logger.log(Level.FINEST, "inside apple");
				if (dipExists && jsonObject.get("DIP").toString().contains("VID_05AC")
						|| parentdipExists && jsonObject.get("PARENTID").toString().contains("VID_05AC")) {
					devTypeID = getDeviceTypeIdByClass(deviceTypes, "WPD_AppleDevices");
				}
			}
		}
		return devTypeID;
	}

	/**
	 * Searches the device type list linearly by class name, ignoring case. The first match wins,
	 * and the result is -5 when there is none.
	 */
	private Long getDeviceTypeIdByClass(List<DeviceTypeBean> deviceTypes, String classValue) {
		Long devTypeID = -5l;
		for (DeviceTypeBean devTypeBean : deviceTypes) {
			if (devTypeBean.getDeviceClass().equalsIgnoreCase(classValue)) {
				devTypeID = devTypeBean.getDeviceTypeId();
				break;
			}
		}
		return devTypeID;
	}

	/**
	 * Finds the detail row in the read-back DataObject by instance ID, type ID and customer.
	 * Returns -5 when no row matches or on error.
	 */
	private Long getDeviceInstanceDetailID(DataObject deviceInstanceDetailsDO, Long deviceInstanceId, Long deviceTypeId,
			Long customerId) {
		Long deviceInstanceDetailsId = -5l;
		try {
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"), deviceInstanceId,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceTypeId, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));

			Row deviceInstanceDetailRow = deviceInstanceDetailsDO.getRow("DeviceInstanceDetails", criteria);
			if (deviceInstanceDetailRow != null) {
				deviceInstanceDetailsId = (Long) deviceInstanceDetailRow
						.get("DEVICE_INSTANCE_DETAILS_ID");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while retriving DIP Details from DO {0}", e);
		}
		return deviceInstanceDetailsId;

	}

	/**
	 * Rebuilds the hex keys the way the staging step stored them (lowercase, with "--" for
	 * "0000"). It then finds the instance in the read-back DataObject by customer, vendor hex,
	 * product hex and the entry's SERIALNO. Returns -5 when no row matches or on error, which
	 * makes the callers skip the entry.
	 */
	private Long getDeviceInstanceId(DataObject deviceInstanceDO, JSONObject jsonObject, Long customerId) {
		Long deviceInstanceId = -5l;
		try {
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			String vendorHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(jsonObject.get("VENDORID").toString()));
			vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase();
			String productHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(jsonObject.get("PRODID").toString()));
			productHexID = productHexID.equals("0000") ? "--" : productHexID.toLowerCase();
			logger.log(Level.INFO, "Vendor Hex {0}", vendorHexID);
			logger.log(Level.INFO, "Product Hex {0}", productHexID);
			logger.log(Level.INFO, "CustId {0}", customerId);
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), vendorHexID,
					QueryConstants.EQUAL, false));
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID,
					QueryConstants.EQUAL, false));
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), jsonObject.get("SERIALNO").toString(),
					QueryConstants.EQUAL, false));
			Row deviceInstanceRow = deviceInstanceDO.getRow("DeviceInstance", criteria);
			if (deviceInstanceRow != null) {
				deviceInstanceId = (Long) deviceInstanceRow.get("DEVICE_INSTANCE_ID");
			} else {
				logger.log(Level.INFO, "DeviceInstanceDo empty");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while retriving DIP from DO {0}", e);
		}
		return deviceInstanceId;
	}

	/**
	 * Stages one TempDeviceInstance row per distinct device. Hex IDs are lowercased, with "--" for
	 * "0000"; path and parent are XML-unescaped, or "--" when absent; and the serial is
	 * lowercased. Duplicates are found with getDeviceInstanceCriteria against rows already staged
	 * in the DataObject. Nothing is staged when customerId is null.
	 */
	private DataObject fillDeviceInstanceRowInDO(JSONObject jsonObject, Long customerId, DataObject dataObject)
			throws Exception {
		if (customerId != null) {
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			boolean vendorExist = jsonObject.has("VENDORID") && jsonObject.get("VENDORID") != null;
			boolean productExist = jsonObject.has("PRODID") && jsonObject.get("PRODID") != null;
			boolean serialNumberExist = jsonObject.has("SERIALNO") && jsonObject.get("SERIALNO") != null;
			boolean dipExist = jsonObject.has("DIP") && jsonObject.get("DIP") != null;
			boolean parentDIPExist = jsonObject.has("PARENTID")
					&& jsonObject.get("PARENTID") != null;
			if ((vendorExist && productExist && serialNumberExist) || (dipExist && parentDIPExist)) {
				String vendorHexID = deviceAuditUtil
						.ConvertLongToHex(Long.valueOf(jsonObject.get("VENDORID").toString()));
				vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase();
				String productHexID = deviceAuditUtil
						.ConvertLongToHex(Long.valueOf(jsonObject.get("PRODID").toString()));
				productHexID = productHexID.equals("0000") ? "--" : productHexID.toLowerCase();
				// Rows only need checking against the staging table once it exists in this
				// DataObject; before that, the row is added directly.
				if (!dataObject.isEmpty() && dataObject.containsTable("TempDeviceInstance")) {
					Criteria criteria = getDeviceInstanceCriteria(jsonObject, customerId, vendorHexID, productHexID);
					Row deviceInstTempRow = dataObject.getRow("TempDeviceInstance", criteria);
					if (deviceInstTempRow == null) {
						deviceInstTempRow = new Row("TempDeviceInstance");
						deviceInstTempRow.set("DEVICE_INSTANCE_PATH", dipExist
								? StringEscapeUtils.unescapeXml(jsonObject.get("DIP").toString())
								: "--");
						deviceInstTempRow.set("CUSTOMER_ID", customerId);
						deviceInstTempRow.set("PARENT_DEVICE_INSTANCE_ID",
								parentDIPExist
										? StringEscapeUtils.unescapeXml(jsonObject.get("PARENTID").toString())
										: "--");
						deviceInstTempRow.set("VENDOR_HEX_ID", vendorHexID);
						deviceInstTempRow.set("PRODUCT_HEX_ID", productHexID);
						deviceInstTempRow.set("SERIAL_NUMBER",
								jsonObject.get("SERIALNO").toString().toLowerCase());
						dataObject.addRow(deviceInstTempRow);
					}
				} else {
					Row deviceInstTempRow = new Row("TempDeviceInstance");
					deviceInstTempRow.set("DEVICE_INSTANCE_PATH", dipExist
							? StringEscapeUtils.unescapeXml(jsonObject.get("DIP").toString())
							: "--");
					deviceInstTempRow.set("CUSTOMER_ID", customerId);
					deviceInstTempRow.set("PARENT_DEVICE_INSTANCE_ID",
							parentDIPExist
									? StringEscapeUtils.unescapeXml(jsonObject.get("PARENTID").toString())
									: "--");
					deviceInstTempRow.set("VENDOR_HEX_ID", vendorHexID);
					deviceInstTempRow.set("PRODUCT_HEX_ID", productHexID);
					deviceInstTempRow.set("SERIAL_NUMBER",
							jsonObject.get("SERIALNO").toString().toLowerCase());
					dataObject.addRow(deviceInstTempRow);
				}
			}
		}
		return dataObject;
	}

	/**
	 * Stages one TempDevProdDetail row per vendor and product pair, with the product hex ID
	 * lowercased or "--" and the name taken from DN or left empty. A pair that is already staged
	 * is not added again, so the first entry's name is kept.
	 */
	private DataObject fillProductDetailsRowInDO(JSONObject jsonObject, DataObject dataObject) throws Exception {
		Long vendorID = 0l;
		Long productID = 0l;
		String productName = "";
		if (jsonObject.has("VENDORID") && jsonObject.get("VENDORID") != null && jsonObject.has("PRODID")
				&& jsonObject.get("PRODID") != null) {
			vendorID = Long.valueOf(jsonObject.get("VENDORID").toString());
			productID = Long.valueOf(jsonObject.get("PRODID").toString());
			if (jsonObject.has("DN")) {
				productName = jsonObject.get("DN").toString();
			}
			String productHexID = new DeviceAuditUtil().ConvertLongToHex(productID);
			if (!dataObject.isEmpty() && dataObject.containsTable("TempDevProdDetail")) {
				Criteria criteria = new Criteria(Column.getColumn("TempDevProdDetail", "VENDOR_ID"), vendorID, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("TempDevProdDetail", "PRODUCT_ID"), productID, QueryConstants.EQUAL));
				Row prodTempRow = dataObject.getRow("TempDevProdDetail", criteria);
				if (prodTempRow == null) {
					prodTempRow = new Row("TempDevProdDetail");
					prodTempRow.set("VENDOR_ID", vendorID);
					prodTempRow.set("PRODUCT_ID", productID);
					prodTempRow.set("PRODUCT_HEX_ID", productHexID.equals("0000") ? "--" : productHexID.toLowerCase());
					prodTempRow.set("PRODUCT_NAME", productName);
					dataObject.addRow(prodTempRow);
				} 
			}else {
				Row prodTempRow = new Row("TempDevProdDetail");
				prodTempRow.set("VENDOR_ID", vendorID);
				prodTempRow.set("PRODUCT_ID", productID);
				prodTempRow.set("PRODUCT_HEX_ID", productHexID.equals("0000") ? "--" : productHexID.toLowerCase());
				prodTempRow.set("PRODUCT_NAME", productName);
				dataObject.addRow(prodTempRow);
			}
		}
		return dataObject;
	}

	/**
	 * Stages one TempVendorDetail row per vendor ID, with the lowercase hex ID (or "--") and the
	 * name Unknown, skipping vendors that are already staged.
	 */
	private DataObject fillVendorDetailsRowInDO(JSONObject jsonObject, DataObject dataObject) throws Exception {
		if (jsonObject.has("VENDORID")
				&& jsonObject.get("VENDORID") != null) {
			Long vendorID = Long.valueOf(jsonObject.get("VENDORID").toString());
			String vendorHexID = new DeviceAuditUtil().ConvertLongToHex(vendorID);
			if (!dataObject.isEmpty() && dataObject.containsTable("TempVendorDetail")) {
				Criteria criteria = new Criteria(
						Column.getColumn("TempVendorDetail", "VENDOR_ID"),
						jsonObject.get("VENDORID"), QueryConstants.EQUAL);
				Row vendorTempRow = dataObject.getRow("TempVendorDetail", criteria);
				if (vendorTempRow == null) {
					vendorTempRow = new Row("TempVendorDetail");
					vendorTempRow.set("VENDOR_ID", vendorID);
					vendorTempRow.set("VENDOR_HEX_ID",
							vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase());
					vendorTempRow.set("VENDOR_NAME", "Unknown");
					dataObject.addRow(vendorTempRow);
				}
			}else {
				Row vendorTempRow = new Row("TempVendorDetail");
				vendorTempRow.set("VENDOR_ID", vendorID);
				vendorTempRow.set("VENDOR_HEX_ID",
						vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase());
				vendorTempRow.set("VENDOR_NAME", "Unknown");
				dataObject.addRow(vendorTempRow);
			}
		}
		return dataObject;
	}

	/**
	 * Stages the entry's user as a resource of type 2 for the customer when CU and DON are usable,
	 * unless the same name, domain and customer is already staged.
	 */
	private DataObject fillUserRowInDO(JSONObject jsonObject, Long customerId, DataObject dataObject)
			throws Exception {
		if ((jsonObject.get("CU") != null && !jsonObject.getString("CU").equalsIgnoreCase(""))
				&& (!jsonObject.getString("CU").equalsIgnoreCase("Unknown"))
				&& ((jsonObject.get("DON") != null && !jsonObject.getString("DON").equalsIgnoreCase("")))
				&& (!jsonObject.getString("DON").equalsIgnoreCase("Unknown"))) {

			if (!dataObject.isEmpty() && dataObject.containsTable("TempDeviceUser")) {
				Criteria criteria = new Criteria(Column.getColumn("TempDeviceUser", "RESOURCE_NAME"),
						jsonObject.get("CU"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceUser", "DOMAIN_NETBIOS_NAME"),
						jsonObject.get("DON"), QueryConstants.EQUAL));
				criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceUser", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
				Row userTempRow = dataObject.getRow("TempDeviceUser", criteria);
				if (userTempRow == null) {
					userTempRow = new Row("TempDeviceUser");
					userTempRow.set("CUSTOMER_ID", customerId);
					userTempRow.set("DOMAIN_NETBIOS_NAME", jsonObject.getString("DON"));
					userTempRow.set("RESOURCE_NAME", jsonObject.getString("CU"));
					userTempRow.set("RESOURCE_TYPE", 2);
					dataObject.addRow(userTempRow);
				}
			} else {
				Row userTempRow = new Row("TempDeviceUser");
				userTempRow.set("CUSTOMER_ID", customerId);
				userTempRow.set("DOMAIN_NETBIOS_NAME", jsonObject.getString("DON"));
				userTempRow.set("RESOURCE_NAME", jsonObject.getString("CU"));
				userTempRow.set("RESOURCE_TYPE", 2);
				dataObject.addRow(userTempRow);
			}
		}
		return dataObject;

	}

	/**
	 * Resolves the computer resource for the staging and batched paths. A non-empty RESOURCE_ID is
	 * parsed from its text; otherwise CN and DON, with optional UV and OS_PLATFORM, are looked up
	 * as a Computer. Returns -1 when neither source is available, which makes both callers stop.
	 */
	private Long getResourceIdFromDeviceAuditJson(JSONObject jsonObject, Long customerID) throws Exception {
		Long resourceId = -1l;
		if (jsonObject.get("RESOURCE_ID") != null && !jsonObject.getString("RESOURCE_ID").isEmpty()) {
			resourceId = Long.parseLong(jsonObject.getString("RESOURCE_ID"));
		} else {
			if ((jsonObject.get("CN") == null || jsonObject.getString("CN").isEmpty())
					|| (jsonObject.get("DON") == null || jsonObject.getString("DON").isEmpty())) {
				logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
				return resourceId;
			} else {
				String uniqueValue = null;
				if (jsonObject.has("UV")) {
					uniqueValue = jsonObject.getString("UV");
				}
				Integer platformType = null;
				if(jsonObject.has("OS_PLATFORM")) {
					platformType = jsonObject.optInt("OS_PLATFORM");
				}
				Computer computerObj = new Computer(jsonObject.getString("CN"), jsonObject.getString("DON"), customerID,
						uniqueValue,platformType);
				resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
			}
		}
		return resourceId;
	}
	
	/**
	 * Builds the search used to find an instance that is already staged. Vendor hex, product hex
	 * and serial conditions are joined with AND for whichever keys the entry has, and a path
	 * condition is built when DIP is present and not "--". The customer condition is attached when
	 * only one of the two groups exists, and it is the whole criteria when neither exists.
	 */
	private Criteria getDeviceInstanceCriteria(JSONObject jsonObject, Long customerId, String vendorHexID,
			String productHexID) throws Exception {
		Criteria customerCriteria = new Criteria(Column.getColumn("TempDeviceInstance", "CUSTOMER_ID"),
				customerId, QueryConstants.EQUAL);
		Criteria criteria = null;
		Criteria dipCriteria = null;
		if (jsonObject.has("VENDORID") && jsonObject.get("VENDORID") != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("TempDeviceInstance", "VENDOR_HEX_ID"),
						vendorHexID, QueryConstants.EQUAL, false);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceInstance", "VENDOR_HEX_ID"),
						vendorHexID, QueryConstants.EQUAL, false));
			}
		}
		if (jsonObject.has("PRODID") && jsonObject.get("PRODID") != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("TempDeviceInstance", "PRODUCT_HEX_ID"),
						productHexID, QueryConstants.EQUAL, false);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceInstance", "PRODUCT_HEX_ID"),
						productHexID, QueryConstants.EQUAL, false));
			}
		}
		if (jsonObject.has("SERIALNO") && jsonObject.get("SERIALNO") != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("TempDeviceInstance", "SERIAL_NUMBER"),
						jsonObject.get("SERIALNO").toString(), QueryConstants.EQUAL, false);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("TempDeviceInstance", "SERIAL_NUMBER"),
						jsonObject.get("SERIALNO").toString(), QueryConstants.EQUAL, false));
			}
		}
		if (jsonObject.has("DIP") && !jsonObject.get("DIP").equals("--")) {
			if (dipCriteria == null) {
				dipCriteria = new Criteria(Column.getColumn("TempDeviceInstance", "DEVICE_INSTANCE_PATH"),
						jsonObject.get("DIP").toString(), QueryConstants.EQUAL, false);
			} else {
				dipCriteria = dipCriteria.and(new Criteria(Column.getColumn("TempDeviceInstance", "SERIAL_NUMBER"),
						jsonObject.get("DIP").toString(), QueryConstants.EQUAL, false));
			}
		}
		if (dipCriteria != null && criteria != null) {
			criteria = criteria.or(dipCriteria);
		} else if (criteria != null) {
			criteria = criteria.and(customerCriteria);
		} else if (dipCriteria != null) {
			criteria = dipCriteria.and(customerCriteria);
		} else {
			criteria = customerCriteria;
		}
		return criteria;
	}
	
	
	/**
	 * Deletes all rows from the five staging tables. The deletes share one try block, so a failure
	 * on one table skips the tables after it, and the error is only logged.
	 */
	private void truncateAllTempTables() {

		try {
			logger.log(Level.INFO, "method invoked: truncateAllTempTables");
			DeleteQuery deleteQuery = new DeleteQueryImpl("TempDeviceUser");
			DCMSyMUtil.getPersistence().delete(deleteQuery);

			deleteQuery = new DeleteQueryImpl("TempVendorDetail");
			DCMSyMUtil.getPersistence().delete(deleteQuery);

			deleteQuery = new DeleteQueryImpl("TempDevProdDetail");
			DCMSyMUtil.getPersistence().delete(deleteQuery);

			deleteQuery = new DeleteQueryImpl("TempDeviceInstance");
			DCMSyMUtil.getPersistence().delete(deleteQuery);

			deleteQuery = new DeleteQueryImpl("TempDeviceInstanceDetails");
			DCMSyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while truncating device temp table {0}", e);
		}
	}
	
	/**
	 * Logging wrapper around loadDeviceAuditReportIntoTable. That method catches and logs its own
	 * exceptions, so this method logs completion even when the load failed.
	 */
	public void processDeviceAudit(String strqData, Long customerID)
	{logger.log(Level.INFO,"Going to process device audit summary detail.");
	try{
		loadDeviceAuditReportIntoTable(strqData, customerID);
		
		logger.log(Level.INFO,"Device audit summary detail processing completed.");
	} catch(Exception ex){
		logger.log(Level.SEVERE,"Error while processing device audit report",ex);
	}
	}
}
