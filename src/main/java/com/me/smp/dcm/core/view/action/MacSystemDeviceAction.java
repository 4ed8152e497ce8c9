/*
 * Prepares the query behind a device-status list of managed computers with MANAGED_STATUS 61 and
 * OS_PLATFORM 2. The constructor fills two parallel lists, table aliases and i18n device keys at
 * matching indexes, and loads the supported-device rows. For each join to one of those aliases,
 * setCriteria sets a criterion pairing RDS.RESOURCE_ID with that table and restricting
 * SUPPORTED_DEVICE_TYPE_ID to the id from getSupportedID. getSupportedID finds that id by
 * comparing localized device names. After that the query gets its status and platform criterion,
 * distinct rows and a default sort by Resource.NAME before the parent runs.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MacSystemDeviceAction extends DCViewRetrieverAction {
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = MacSystemDeviceAction.class.getName();
    /**
     * Indexed in step with deviceKeys, so an alias added here needs its key at the same position
     * there.
     */
    private List<String> tableAliases;
    private List<String> deviceKeys;
    private List<HashMap<String, Object>> supportedDevices;

    /**
     * Supported devices are loaded once per instance. On SQLException this is logged and
     * supportedDevices stays null until getSupportedID loads it on first use.
     */
    public MacSystemDeviceAction() {
        // Both lists must exist before setCriteria runs, since it looks up each join's alias and
        // its matching key by the same index.
        fillTAbleAliases();
        fillDeviceKeys();
        try {
            supportedDevices = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, 2);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceClass + "()" + "::" + "Exception in system device status unable to get supported devices report", e);
        }
    }

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        String viewName = "";
        try {
            viewName = viewCtx.getUniqueId();
            viewCtx.getRequest();
            logger.log(Level.INFO, "{0} : {1} :: Handling criteria for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            /* Adding proper criteria to the device table joins */
            for (Object o : selectQuery.getJoins()) {
                // Joins whose referenced alias is not in tableAliases keep their existing
                // criteria.
                Join join = (Join) o;
                String table = join.getReferencedTableAlias();
                if (tableAliases.contains(table)) {
                    int index = tableAliases.indexOf(table);
                    Criteria joinCrit = new Criteria(Column.getColumn("RDS", "RESOURCE_ID"), Column.getColumn(tableAliases.get(index), "RESOURCE_ID"), QueryConstants.EQUAL);
                    // For example, a join to "Printer" (index 6) takes key "smp.dcm.printer" and
                    // compares with the id whose deviceName equals that key's localized message.
                    // When no name matches, it compares with 0.
                    joinCrit = joinCrit.and(new Criteria(Column.getColumn(tableAliases.get(index), "SUPPORTED_DEVICE_TYPE_ID"), getSupportedID(deviceKeys.get(index)), QueryConstants.EQUAL));
                    // This replaces the join's own criterion rather than adding to it.
                    join.setCriteria(joinCrit);
                }
            }
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            // The query's criterion becomes managed status 61 AND OS_PLATFORM 2.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object) 61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object) 2, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.setDistinct(true);
            // The platform is selected under the alias "Computer.OS_PLATFORM".
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
            List sortColumns = selectQuery.getSortColumns();
            if (sortColumns.size() < 1) {
                // With no sort column requested, rows fall back to Resource.NAME with the
                // ascending flag false.
                selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
            // The parent runs after every change, so it sees the final joins and criteria.
            super.setCriteria(selectQuery, viewCtx);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "Finished {0} : {1} ::  for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            // Any failure, including one from getSupportedID, is logged with the view id and
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Each call starts a new list, so calling it again resets the aliases rather than appending to
     * them.
     */
    public void fillTAbleAliases() {
        tableAliases = new ArrayList<String>();
        tableAliases.add("Mouse");
        tableAliases.add("DiskDrive");
        tableAliases.add("CDROM");
        tableAliases.add("WPD");
        tableAliases.add("Bluetooth");
        tableAliases.add("Image");
        tableAliases.add("Printer");
        tableAliases.add("AppleDevices");
        tableAliases.add("WirelessNetworkAdapters");
    }

    private void fillDeviceKeys() {
        deviceKeys = new ArrayList<String>();
        deviceKeys.add("smp.dcm.mouse");
        deviceKeys.add("smp.dcm.removablestoragedevice");
        deviceKeys.add("smp.dcm.cdrom");
        deviceKeys.add("smp.dcm.wpd");
        deviceKeys.add("smp.dcm.bluetooth");
        deviceKeys.add("smp.dcm.image");
        deviceKeys.add("smp.dcm.printer");
        deviceKeys.add("smp.dcm.wpd_apple");
        deviceKeys.add("smp.dcm.wifinetworkadapters");
    }

    /**
     *
     * @param key i18n key of the device type
     * @return the supported device id, or 0 if not found.
     */
    private Object getSupportedID(String key) throws Exception {

        // A null or blank key returns 0 at once, without loading anything.
        if (key != null && !key.trim().isEmpty()) {
            // This covers a failed load in the constructor. An SQLException here propagates to
            // setCriteria, which wraps and rethrows it.
            if (supportedDevices == null) {
                supportedDevices = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, 2);
            }
            for (HashMap<String, Object> supportedDevice : supportedDevices) {
                // Entries with a null deviceName are skipped. The key's localized text is compared
                // ignoring case, and the first match wins.
                if (supportedDevice.get("deviceName") != null && supportedDevice.get("deviceName").toString().equalsIgnoreCase(I18N.getMsg(key, new Object[0]))) {
                    return supportedDevice.get("supportedDeviceID");
                }
            }
        }
        // The literal is a long, so the caller receives a boxed Long 0.
        return 0l;
    }
}
