/*
 * Rewrites the query behind a per-computer device listing. Each joined table whose alias is one of
 * eighteen known device aliases gets its join condition rebuilt to match the RDS resource and that
 * device's supported-type id. The query is then restricted by managed status and OS platform.
 * tableAliases and deviceKeys are parallel lists filled by the constructor, so position i in one
 * pairs with position i in the other. getSupportedID turns a key into an id by matching its
 * localized message against the supportedDevices list.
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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <code>SystemDeviceAction</code> implements Modifiers to the Query
 * 
 */
public class SystemDeviceAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = SystemDeviceAction.class.getName();
    /**
     * Join aliases; each index must line up with the same index in deviceKeys.
     */
    private List<String> tableAliases;
    private List<String> deviceKeys;
    /**
     * Each map is read through its "deviceName" and "supportedDeviceID" entries; stays null if the
     * constructor's read failed.
     */
    private List<HashMap<String, Object>> supportedDevices;

    /**
     * The lists must be filled before setCriteria runs, since it indexes both by the same
     * position.
     */
    public SystemDeviceAction() {
        this.fillTAbleAliases();
        this.fillDeviceKeys();
        try {
            // The supported-device list is read once, when the action is constructed (or on first
            // use if that read failed), so later changes are not seen by this instance.
            supportedDevices = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, 1);
        } catch (SQLException e) {
            // The failure is only logged, so construction succeeds and getSupportedID retries the
            // read later.
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceClass)
                    .append("()").append("::").append("Exception in system device status unable to get supported devices report").toString(), e);
        }

    }

    /**
     * Delegates to the default pre-rendering <br>
     * 
     * 
     * @param ViewContext
     *            viewCtx
     * @return String object representing the view to be forwarded if
     *         <code>null</code> is returned the default forwarding mechanism is
     *         applied.
     * @throws Exception
     */
    @Override
    public String processPreRendering(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * Modifies the criteria for the query
     * 
     * @param ViewContext
     *            viewCtx
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        final String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[] { sourceClass, sourceMethod });
        String viewName = "";
        try {
            viewName = viewCtx.getUniqueId();
            viewCtx.getRequest();
            logger.log(Level.INFO, "{0} : {1} :: Handling criteria for the viewName: {2}", new Object[] { sourceClass, sourceMethod, viewName });
            // Only joins already on the incoming query are examined; none are added.
            Iterator joinIterator = selectQuery.getJoins().iterator();
            while (joinIterator.hasNext()) {
                Join join = (Join) joinIterator.next();
                String table = join.getReferencedTableAlias();
                // Alias matching is case-sensitive; e.g. "DiskDrive" is at index 1, so its id
                // comes from key "smp.dcm.removablestoragedevice".
                if (tableAliases.contains(table)) {
                    int index = tableAliases.indexOf(table);
                    Criteria joinCrit = new Criteria(Column.getColumn("RDS", "RESOURCE_ID"), Column.getColumn(tableAliases.get(index), "RESOURCE_ID"), QueryConstants.EQUAL);
                    joinCrit = joinCrit.and(new Criteria(Column.getColumn(tableAliases.get(index), "SUPPORTED_DEVICE_TYPE_ID"), getSupportedID(deviceKeys.get(index)), QueryConstants.EQUAL));
                    // Replaces whatever join condition the view defined for that table.
                    join.setCriteria(joinCrit);
                }
            }
            // Later steps use the query returned by the provider.
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            // This criteria replaces any existing one when set below; the values 61 and 1 are used
            // as they stand.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
            selectQuery.setCriteria(criteria);
            selectQuery.setDistinct(true);
            List sortColumns = selectQuery.getSortColumns();
            // Resource.NAME descending is the default only when no sort column is present.
            if (sortColumns.size() < 1) {
                selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[] { sourceClass, sourceMethod });
            }
            // The superclass runs after the local criteria are set.
            super.setCriteria(selectQuery, viewCtx);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[] { sourceClass, sourceMethod, viewName });
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[] { sourceClass, sourceMethod, viewName, ex });
            // Unlike the constructor, failures here are wrapped and rethrown so the caller sees
            // them.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Public, so calling it again rebuilds the list; the order must stay aligned with
     * fillDeviceKeys.
     */
    public void fillTAbleAliases() {
        tableAliases = new ArrayList<String>();
        tableAliases.add("Mouse");
        tableAliases.add("DiskDrive");
        tableAliases.add("CDROM");
        tableAliases.add("WPD");
        tableAliases.add("FloppyDisk");
        tableAliases.add("Bluetooth");
        tableAliases.add("Image");
        tableAliases.add("Printer");
        tableAliases.add("Modem");
        tableAliases.add("AppleDevices");
        tableAliases.add("Biometric");
        tableAliases.add("Infrared");
        tableAliases.add("SmartCardReader");
        tableAliases.add("TapeDrive");
        tableAliases.add("SerialPorts");
        tableAliases.add("ParallelPorts");
        tableAliases.add("WirelessNetworkAdapters");
        tableAliases.add("Keyboard");

    }

    /**
     * Keys are message keys, resolved through I18N in getSupportedID, not matched as raw text.
     */
    private void fillDeviceKeys() {
        deviceKeys = new ArrayList<String>();
        deviceKeys.add("smp.dcm.mouse");
        deviceKeys.add("smp.dcm.removablestoragedevice");
        deviceKeys.add("smp.dcm.cdrom");
        deviceKeys.add("smp.dcm.wpd");
        deviceKeys.add("smp.dcm.floppydisk");
        deviceKeys.add("smp.dcm.bluetooth");
        deviceKeys.add("smp.dcm.image");
        deviceKeys.add("smp.dcm.printer");
        deviceKeys.add("smp.dcm.modem");
        deviceKeys.add("smp.dcm.wpd_apple");
        deviceKeys.add("smp.dcm.biometric");
        deviceKeys.add("smp.dcm.infrared");
        deviceKeys.add("smp.dcm.smartcardreader");
        deviceKeys.add("smp.dcm.tapedrive");
        deviceKeys.add("smp.dcm.serialports");
        deviceKeys.add("smp.dcm.parallelports");
        deviceKeys.add("smp.dcm.wifinetworkadapters");
        deviceKeys.add("smp.dcm.keyboard");
    }

    /**
     * Loads supportedDevices on first use if the constructor left it null, then scans it in order.
     */
    private Object getSupportedID(String key) throws Exception {
        if (key != null && !key.trim().isEmpty()) {
            if (supportedDevices == null) {
                supportedDevices = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, 1);
            }
            for (HashMap<String, Object> supportedDevice : supportedDevices) {
                // Compares the localized message for the key, ignoring case, with each deviceName;
                // the first match wins.
                if (supportedDevice.get("deviceName") != null && supportedDevice.get("deviceName").toString().equalsIgnoreCase(I18N.getMsg(key))) {
                    return supportedDevice.get("supportedDeviceID");
                }
            }
        }
        // Returned for a null or blank key or when no device name matches, so the join then
        // compares against 0.
        return 0L;
    }

}
