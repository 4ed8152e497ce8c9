/*
 * Keeps the device-audit tables in step with reported device data, and writes per-customer audit
 * settings as JSON files followed by a metadata refresh. The tables covered are DeviceInstance,
 * DeviceInstanceDetails, vendor and product details, and device types; the data arrives in
 * Properties maps or beans. Instance handling is layered: addOrUpdateDeviceInstanceDetailsRow
 * resolves a device type id, then calls getDeviceInstanceID, which goes through
 * addOrUpdateDeviceInstanceRow, and only then finds or inserts the details row. Vendor and product
 * rows are keyed by numeric ids and carry a four-digit hex form from ConvertLongToHex, with "0000"
 * stored as "--". Many methods catch and log exceptions and return a default such as null, 0, -1
 * or an empty value, while the three JSON generators rethrow. Device type lists come from a cache
 * that is filled from the database on a miss.
 */
package com.me.smp.dcm.core.handler.deviceaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.api.v1.model.DeviceAuditBean;
import com.me.smp.dcm.api.v1.model.DeviceProductDetailsBean;
import com.me.smp.dcm.api.v1.model.DeviceTypeBean;
import com.me.smp.dcm.api.v1.model.FileAuditBean;
import com.me.smp.dcm.api.v1.model.FileShadowAuditBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceTypeBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileShadowConfigDataProvider;
import com.me.smp.dcm.core.util.DCMMetaDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides the logger, so separate instances behave the same.
 */
public class DeviceAuditUtil {

    /**
     * Named logger shared by all methods; most failures are only recorded here and turned into
     * default return values.
     */
    Logger logger = Logger.getLogger("DeviceAuditLogger");

    /**
     * Finds the DeviceInstance row matching the reported device, inserting it when absent and
     * filling empty fields when present, and returns it. VENDORID and PRODID must be decimal
     * numbers, since both are parsed before any key check; a missing one throws, and the catch
     * leaves the result null. SERIALNO, DIP and PARENTID are read with toString on the insert and
     * update paths, so they must be present there too. Filling a missing vendor, product or serial
     * on an existing row also starts whitelist file generation.
     */
    public Row addOrUpdateDeviceInstanceRow(Properties devInstProp, Long customerID) {
        Criteria criteria = null, dipCriteria = null;
        Row devInstRow = null;
        DataObject dataObject = null;

        String sourceMethod = "addOrUpdateDeviceInstanceRow";
        logger.fine(sourceMethod + " invoked");

        try {

            // Ids are kept as four-digit lowercase hex, with "0000" (zero, or a failed conversion)
            // stored as "--"; for example VENDORID 4660 gives "1234".
            String vendorHexID = ConvertLongToHex(Long.valueOf(devInstProp.get("VENDORID").toString()));
            vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase();
            String productHexID = ConvertLongToHex(Long.valueOf(devInstProp.get("PRODID").toString()));
            productHexID = productHexID.equals("0000") ? "--" : productHexID.toLowerCase();
            // The id conditions are chained with AND and compared case-insensitively; the
            // containsKey checks only guard the criteria, because the parse above already required
            // both keys.
            if (devInstProp.containsKey("VENDORID")) {
                criteria = new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), vendorHexID, QueryConstants.EQUAL, false);
            }
            if (devInstProp.containsKey("PRODID")) {
                if (criteria == null) {
                    criteria = new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL, false);
                }
                else {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL, false));
                }
            }
            if (devInstProp.containsKey("SERIALNO")) {
                if (criteria == null) {
                    criteria = new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), devInstProp.get("SERIALNO").toString(), QueryConstants.EQUAL, false);
                }
                else {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), devInstProp.get("SERIALNO").toString(), QueryConstants.EQUAL, false));
                }
            }

            // A null customer leaves the id match unrestricted by customer.
            if (customerID != null) {
                if (criteria == null) {
                    criteria = new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                }
                else {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                }
            }

            // The path-and-parent alternative is built only when both values are present and not
            // "--". It is ORed with the id match, so a row is found either by vendor, product,
            // serial and customer, or by instance path plus parent id; this alternative has no
            // customer condition.
            if (devInstProp.containsKey("DIP") && !devInstProp.get("DIP").equals("--") && devInstProp.containsKey("PARENTID") && !devInstProp.get("PARENTID").equals("--")) {
                dipCriteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), devInstProp.get("DIP").toString(), QueryConstants.EQUAL, false);
                dipCriteria = dipCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"), devInstProp.get("PARENTID").toString(), QueryConstants.EQUAL, false));
            }

            // dipCriteria is used only when criteria is non-null, which holds whenever execution
            // gets here, because reaching this point means VENDORID and PRODID were both present.
            if (dipCriteria != null && criteria != null) {
                criteria = criteria.or(dipCriteria);
            }
            // If several rows match, the update path works only on the first row returned by
            // getRow.
            dataObject = SyMUtil.getPersistence().get("DeviceInstance", criteria);
            // New rows take every value from the input; the serial is lowercased on insert, and
            // the case-insensitive serial condition above still matches it later.
            if (dataObject.isEmpty()) {
                devInstRow = new Row("DeviceInstance");
                devInstRow.set("DEVICE_INSTANCE_PATH", devInstProp.get("DIP").toString());
                devInstRow.set("CUSTOMER_ID", customerID);
                devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstProp.get("PARENTID").toString());
                devInstRow.set("VENDOR_HEX_ID", vendorHexID);
                devInstRow.set("PRODUCT_HEX_ID", productHexID);
                devInstRow.set("SERIAL_NUMBER", devInstProp.get("SERIALNO").toString().toLowerCase());
                dataObject.addRow(devInstRow);
                SyMUtil.getPersistence().add(dataObject);
            }
            else {
                // update marks any change to persist; whiteListUpdate marks a newly filled vendor,
                // product or serial, which also triggers whitelist file generation.
                boolean update = false;
                boolean whiteListUpdate = false;
                devInstRow = dataObject.getRow("DeviceInstance");
                // Parent id is filled when stored as null, or replaced when stored as "--" and the
                // input has a real value; a stored real parent is never overwritten.
                if (devInstRow.get("PARENT_DEVICE_INSTANCE_ID") != null) {
                    if (devInstRow.get("PARENT_DEVICE_INSTANCE_ID").toString().equals("--") && !devInstProp.get("PARENTID").toString().equals("--")) {
                        devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstProp.get("PARENTID").toString());
                        update = true;
                    }
                }
                else {
                    devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstProp.get("PARENTID").toString());
                    update = true;
                }
                // Path follows the same rule as the parent. When the stored path is real, or both
                // stored and reported are "--", and it is not empty, the missing id columns are
                // filled instead. For example, a row first found by path and parent that lacks
                // SERIAL_NUMBER gets the reported serial here.
                if (devInstRow.get("DEVICE_INSTANCE_PATH") != null) {
                    if (devInstRow.get("DEVICE_INSTANCE_PATH").toString().equals("--") && !devInstProp.get("DIP").toString().equals("--")) {
                        devInstRow.set("DEVICE_INSTANCE_PATH", devInstProp.get("DIP").toString());
                        update = true;
                    }
                    else if(!devInstRow.get("DEVICE_INSTANCE_PATH").equals("")) {

                        if (devInstRow.get("VENDOR_HEX_ID") == null){
                            devInstRow.set("VENDOR_HEX_ID", vendorHexID);
                            update = true;
                            whiteListUpdate = true;
                        }

                        if (devInstRow.get("PRODUCT_HEX_ID") == null) {
                            devInstRow.set("PRODUCT_HEX_ID", productHexID);
                            update = true;
                            whiteListUpdate = true;
                        }

                        if (devInstRow.get("SERIAL_NUMBER") == null) {
                            devInstRow.set("SERIAL_NUMBER", devInstProp.get("SERIALNO").toString().toLowerCase());
                            update = true;
                            whiteListUpdate = true;
                        }

                    }
                }
                else {
                    devInstRow.set("DEVICE_INSTANCE_PATH", devInstProp.get("DIP").toString());
                    update = true;
                }
                // Nothing is written when no field changed, so repeated reports of the same device
                // cost only the read.
                if (update) {
                    dataObject.updateRow(devInstRow);
                    SyMUtil.getPersistence().update(dataObject);

                    if(whiteListUpdate) {
                        // Started only after the update call returns, with the updated row's
                        // instance and customer ids.
                        new DCMBeanProcessService().whiteListFileGenerationAsync((Long) devInstRow.get("DEVICE_INSTANCE_ID"), (Long) devInstRow.get("CUSTOMER_ID"));
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including a missing key, is logged, and the method returns whatever row
            // was assigned so far, which may be null or a row whose add failed.
            logger.log(Level.WARNING, "Exception while adding or updating device instance table : ", ex);
        }

        return devInstRow;
    }

    /**
     * Finds or creates the DeviceInstanceDetails row for the instance, device type and customer.
     * Returns null when no device type id or device instance id can be resolved, or when an
     * exception occurs before a row is obtained.
     */
    public Row addOrUpdateDeviceInstanceDetailsRow(Properties devInstdetailsProp, Long customerID) {
        Criteria devInstPathCriteria = null, devTypeIdCriteria = null, customerIdCriteria = null, criteria = null;
        Row devInstRow = null;
        DataObject dataObject = null;
        // 0 is the failure value returned by getDeviceInstanceID and checked below.
        Long deviceInstanceId = 0L;
        HashMap<String, Long> deviceTypeMap = new HashMap<>();

        String sourceMethod = "addOrUpdateDeviceInstanceDetailsRow";
        logger.fine(sourceMethod + " invoked");

        try {
            // Resolve the device type ID when it is not supplied.
            if (!devInstdetailsProp.containsKey("DEVTYPEID")) {
                // SDCT is cast straight to Long, so it must be stored as a Long; getDeviceTypeID
                // returns -1 when no SupportedDeviceTypes row matches.
                Long devTypeID = getDeviceTypeID((Long)devInstdetailsProp.get("SDCT"));

                // The DC class is added to the query only when the supported-type lookup failed;
                // the USB, WPD and WPD_AppleDevices ids are always fetched for the check below,
                // all in one query.
                if (devTypeID < 0) {
                    deviceTypeMap = getDeviceTypeID(new String[]{devInstdetailsProp.get("DC").toString(), "USB", "WPD","WPD_AppleDevices"});
                } else {
                    deviceTypeMap = getDeviceTypeID(new String[]{"USB", "WPD", "WPD_AppleDevices"});
                }

                if (devTypeID < 0) {
                    // getDeviceTypeID(String[]) maps a class with no DeviceTypes row to the
                    // Unknown type id, so -1 here means neither the class nor Unknown was found.
                    // If that lookup threw, the map is empty, the value is null, and the
                    // comparison throws into the catch, which returns null.
                    devTypeID = deviceTypeMap.get(devInstdetailsProp.get("DC").toString());

                    if (devTypeID < 0) {
                        logger.log(Level.WARNING, "Unable to obtain the device type ID.");
                        return null;
                    }
                }

                // A USB or WPD type whose instance path or parent id contains VID_05AC is switched
                // to the WPD_AppleDevices id; DIP and PARENTID are read only when the type test
                // passes.
                if ((devTypeID.equals(deviceTypeMap.get("USB")) || devTypeID.equals(deviceTypeMap.get("WPD")))
                        && (devInstdetailsProp.get("DIP").toString().contains("VID_05AC") || devInstdetailsProp.get("PARENTID").toString().contains("VID_05AC"))) {
                    devTypeID = deviceTypeMap.get("WPD_AppleDevices");
                }

                // The resolved id is written back into the caller's Properties, and
                // getDeviceInstanceID receives the same map, so callers see DEVTYPEID afterwards.
                devInstdetailsProp.put("DEVTYPEID", devTypeID);
            }

            // This call also adds or updates the DeviceInstance row. On failure it returns 0, and
            // no details row is looked up or added.
            deviceInstanceId = getDeviceInstanceID(devInstdetailsProp, customerID);
            if (deviceInstanceId == 0) {
                logger.log(Level.WARNING, "Unable to obtain the device instance ID.");
                return null;
            }
            // Details rows are looked up per instance, device type and customer; DEVTYPEID is
            // compared in its string form whether it was supplied or resolved above.
            devInstPathCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"), deviceInstanceId, QueryConstants.EQUAL);
            devTypeIdCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), devInstdetailsProp.get("DEVTYPEID").toString(), QueryConstants.EQUAL);
            customerIdCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            criteria = devInstPathCriteria.and(devTypeIdCriteria).and(customerIdCriteria);
            dataObject = SyMUtil.getPersistence().get("DeviceInstanceDetails", criteria);
            // A new details row stores VENDOR_ID as a number but PRODUCT_ID as the raw string, and
            // needs VENDORID, PRODID and SERIALNO; PARENTID is optional only on this insert path.
            if (dataObject.isEmpty()) {
                devInstRow = new Row("DeviceInstanceDetails");
                devInstRow.set("CUSTOMER_ID", customerID);
                devInstRow.set("DEVICE_INSTANCE_ID", deviceInstanceId);
                devInstRow.set("DEVICE_TYPE_ID", Long.valueOf(devInstdetailsProp.get("DEVTYPEID").toString()));
                if (devInstdetailsProp.containsKey("PARENTID")) {
                    devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstdetailsProp.get("PARENTID").toString());
                }
                devInstRow.set("VENDOR_ID", Long.valueOf(devInstdetailsProp.get("VENDORID").toString()));
                devInstRow.set("PRODUCT_ID", devInstdetailsProp.get("PRODID").toString());
                devInstRow.set("SERIAL_NUMBER", devInstdetailsProp.get("SERIALNO").toString().toLowerCase());
                dataObject.addRow(devInstRow);
                SyMUtil.getPersistence().add(dataObject);
            }
            else {
                // On an existing row only the parent id can change, by the same fill rule as in
                // addOrUpdateDeviceInstanceRow; PARENTID is read whenever the stored parent is
                // null or "--".
                boolean update = false;
                devInstRow = dataObject.getRow("DeviceInstanceDetails");
                if (devInstRow.get("PARENT_DEVICE_INSTANCE_ID") != null) {
                    if (devInstRow.get("PARENT_DEVICE_INSTANCE_ID").toString().equals("--") && !devInstdetailsProp.get("PARENTID").toString().equals("--")) {
                        devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstdetailsProp.get("PARENTID").toString());
                        update = true;
                    }
                }
                else {
                    devInstRow.set("PARENT_DEVICE_INSTANCE_ID", devInstdetailsProp.get("PARENTID").toString());
                    update = true;
                }
                if (update) {
                    dataObject.updateRow(devInstRow);
                    SyMUtil.getPersistence().update(dataObject);
                }
            }
        }
        catch (Exception ex) {
            // Failures are logged, and the row assigned so far, possibly null, is returned.
            logger.log(Level.WARNING, "Exception while adding or updating device instance details table : ", ex);
        }
        return devInstRow;
    }

    /**
     * Returns the DeviceVendorDetails row for VENDORID, inserting one named Unknown when absent;
     * an existing row is returned without changes. A missing VENDORID looks up vendor 0, whose hex
     * form "0000" is stored as "--". Returns null only when an exception occurs before a row is
     * assigned.
     */
    public Row addOrUpdateDeviceVendorDetailsRow(Properties devVenProp) {
        Criteria criteria = null;
        DataObject dataObject = null;
        Row row = null;
        Long vendorID = 0L;

        String sourceMethod = "addOrUpdateDeviceVendorDetailsRow";
        logger.fine(sourceMethod + " invoked");

        try {
            if (devVenProp.containsKey("VENDORID")) {
                vendorID = Long.valueOf(devVenProp.get("VENDORID").toString());
            }
            criteria = new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_ID"), vendorID, QueryConstants.EQUAL);
            dataObject = SyMUtil.getPersistence().get("DeviceVendorDetails", criteria);
            if (dataObject.isEmpty()) {
                String vendorHexID = ConvertLongToHex(vendorID);
                row = new Row("DeviceVendorDetails");
                row.set("VENDOR_ID", vendorID);
                row.set("VENDOR_HEX_ID", vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase());
                row.set("VENDOR_NAME", "Unknown");
                dataObject.addRow(row);
                SyMUtil.getPersistence().add(dataObject);
            }
            else {
                row = dataObject.getRow("DeviceVendorDetails");
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding or updating device vendor details table : ", ex);
        }
        return row;
    }

    /**
     * Returns the DeviceProductDetails row for the vendor and product pair, inserting one named
     * Unknown when absent; either id defaults to 0 when missing. Only the product hex is stored,
     * for example PRODID 255 gives "00ff".
     */
    public Row addOrUpdateDeviceProductDetailsRow(Properties devProductProp) {
        Criteria vendorIdCriteria, productIdCriteria, criteria = null;
        DataObject dataObject = null;
        Row row = null;
        Long vendorID = 0L, productID = 0L;

        String sourceMethod = "addOrUpdateDeviceProductDetailsRow";
        logger.fine(sourceMethod + " invoked");

        try {
            if (devProductProp.containsKey("VENDORID")) {
                vendorID = Long.valueOf(devProductProp.get("VENDORID").toString());
            }
            if (devProductProp.containsKey("PRODID")) {
                productID = Long.valueOf(devProductProp.get("PRODID").toString());
            }
            vendorIdCriteria = new Criteria(Column.getColumn("DeviceProductDetails", "VENDOR_ID"), vendorID, QueryConstants.EQUAL);
            productIdCriteria = new Criteria(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"), productID, QueryConstants.EQUAL);
            criteria = (vendorIdCriteria).and(productIdCriteria);
            dataObject = SyMUtil.getPersistence().get("DeviceProductDetails", criteria);
            if (dataObject.isEmpty()) {
                String productHexID = ConvertLongToHex(productID);
                row = new Row("DeviceProductDetails");
                row.set("VENDOR_ID", vendorID);
                row.set("PRODUCT_ID", productID);
                row.set("PRODUCT_HEX_ID", productHexID.equals("0000") ? "--" : productHexID.toLowerCase());
                row.set("PRODUCT_NAME", "Unknown");
                dataObject.addRow(row);
                SyMUtil.getPersistence().add(dataObject);
            }
            else {
                row = dataObject.getRow("DeviceProductDetails");
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding or updating device product details table : ", ex);
        }
        return row;
    }

    /**
     * Inserts a product row named Unknown for each map key that has no row yet. Keys must be
     * decimal vendor and product joined by "###", for example "4660###255", because existing rows
     * are queried and compared in exactly that form. The stored vendor and product values come
     * from the bean, not the key.
     */
    public void addOrIgnoreDeviceProductDetailsRow(HashMap<String, DeviceProductDetailsBean> productDetails) {
        DataObject existingDataObject = null, dataObject = null;
        HashSet<String> existingProductDetails = new HashSet<String>();

        String sourceMethod = "addOrIgnoreDeviceProductDetailsRow";
        logger.fine(sourceMethod + " invoked");

        Row row = null, devProrow;
        int count = 0;
        DeviceProductDetailsBean deviceProductDetailsBean = null;

        try {

            // The database concatenates VENDOR_ID, "###" and PRODUCT_ID so all keys are tested in
            // a single IN query; older MSSQL servers use a different function name for this.
            String concatSyntax = "STRING_CONCAT";
            Boolean isOldMSSQL = SoMApiFactoryProvider.getSoMDependenciesApi().isOldMSSQL();
            if (isOldMSSQL != null && isOldMSSQL) {
                concatSyntax = "STRING_CONCAT_BEFORE_MSSQL_2012";
            }

            Column vendorColumn = Column.getColumn("DeviceProductDetails", "VENDOR_ID");
            Column productColumn = Column.getColumn("DeviceProductDetails", "PRODUCT_ID");
            Column vendorProductFunctionColumn = Column.createFunction(concatSyntax, new Object[]{vendorColumn,"###",productColumn});
            vendorProductFunctionColumn.setColumnAlias("vendor_product_func_col");
            // Typed as CHAR so the concatenated value is compared against the string keys.
            vendorProductFunctionColumn.setDataType("CHAR");
            Criteria vendorProductCriteria = new Criteria(vendorProductFunctionColumn,productDetails.keySet().toArray(), QueryConstants.IN);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "DEVICE_PRODUCT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "VENDOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"));
            selectQuery.setCriteria(vendorProductCriteria);
            existingDataObject = SyMUtil.getPersistence().get(selectQuery);

            if(!existingDataObject.isEmpty()) {
                Iterator iterator = existingDataObject.getRows("DeviceProductDetails");
                while(iterator.hasNext()){
                    devProrow = (Row) iterator.next();
                    // Rebuilds each found key in the same vendor###product form as the map keys,
                    // so the contains check below skips rows that already exist.
                    existingProductDetails.add(devProrow.get("VENDOR_ID").toString().concat("###").concat(devProrow.get("PRODUCT_ID").toString()));
                }
            }

            // Rows collect in a writable data object and are flushed in batches. Because count is
            // checked before it is incremented, the first flush holds 2002 rows and each later one
            // 2001, and the remainder is added after the loop.
            dataObject = new WritableDataObject();
            for(String productDetial:productDetails.keySet()) {
                if(!existingProductDetails.contains(productDetial)){
                    deviceProductDetailsBean = productDetails.get(productDetial);
                    row = new Row("DeviceProductDetails");
                    row.set("VENDOR_ID",deviceProductDetailsBean.getVendorID());
                    row.set("PRODUCT_ID",deviceProductDetailsBean.getProductID());

                    // Hex comes from the bean's product id; a value that does not fit in four hex
                    // digits comes back as "0000" and is stored as "--".
                    String productHexID = ConvertLongToHex(deviceProductDetailsBean.getProductID());
                    row.set("PRODUCT_HEX_ID", productHexID.equals("0000") ? "--" : productHexID.toLowerCase());
                    row.set("PRODUCT_NAME","Unknown");
                    dataObject.addRow(row);

                    if(count > 2000) {
                        SyMUtil.getPersistence().add(dataObject);
                        dataObject = new WritableDataObject();
                        count = 0;
                    }
                    count++;
                }
            }
            if(!dataObject.isEmpty()){
                SyMUtil.getPersistence().add(dataObject);
            }
        }
        catch (Exception ex) {
            // A failure stops the pass; batches already flushed stay added.
            logger.log(Level.SEVERE, "addOrIgnoreDeviceProductDetailsRow :: Exception while adding or updating device product details table : ", ex);
        }
    }

    /**
     * Same goal for a list of beans, done in chunks of up to 250. Each bean's own criteria are
     * ORed together, the chunk is queried once, and the result goes to
     * insertOrUpdateProductDetails with the matching sublist.
     */
    public void addOrIgnoreDeviceProductDetailsRow(List<DeviceProductDetailsBean> productDetails) {
        DataObject dataObject = null;
        String sourceMethod = "addOrIgnoreDeviceProductDetailsRow";
        logger.fine(sourceMethod + " invoked");
        int count = 0, start = 0, end = 0;

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "DEVICE_PRODUCT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "VENDOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"));
            Criteria vendorProductCriteria = null;

            for(DeviceProductDetailsBean deviceProductDetailsBean : productDetails) {

                vendorProductCriteria = vendorProductCriteria != null ? vendorProductCriteria.or(deviceProductDetailsBean.getProductDetailsCriteria()) : deviceProductDetailsBean.getProductDetailsCriteria();
                // count is incremented before the sum, so a chunk closes at 250 beans or at the
                // last bean. For 600 beans the chunks are [0,250), [250,500) and [500,600); an
                // empty list runs no query.
                if((end + ++count == productDetails.size()) || count == 250) {
                    start = end;
                    end = end + count;
                    selectQuery.setCriteria(vendorProductCriteria);
                    dataObject = SyMUtil.getPersistence().get(selectQuery);
                    insertOrUpdateProductDetails(dataObject, productDetails.subList(start, end));
                    // Resetting both starts the next chunk's criteria and count from scratch.
                    vendorProductCriteria = null;count = 0;
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "addOrIgnoreDeviceProductDetailsRow :: Exception while adding or updating device product details table : ", ex);
        }
    }

    /**
     * Adds a row for each bean whose own criteria match no row in productDO, taking hex and name
     * from the bean, then writes the whole data object with one update when anything was added.
     * productDO must already hold the existing rows for these beans, as the list overload
     * provides, because a bean whose row is absent from it is treated as new.
     */
    public void insertOrUpdateProductDetails(DataObject productDO, List<DeviceProductDetailsBean> productDetails) {
        Boolean isUpdated = false;
        try {
            logger.log(Level.INFO, "method invoked: insertOrUpdateProductDetails");
            for(DeviceProductDetailsBean deviceProductDetailsBean:productDetails) {
                Row productDORow = productDO.getRow("DeviceProductDetails", deviceProductDetailsBean.getProductDetailsCriteria());
                if(productDORow == null) {
                    productDORow = new Row("DeviceProductDetails");
                    productDORow.set("VENDOR_ID",deviceProductDetailsBean.getVendorID());
                    productDORow.set("PRODUCT_ID",deviceProductDetailsBean.getProductID());
                    productDORow.set("PRODUCT_HEX_ID",deviceProductDetailsBean.getProductHexID());
                    productDORow.set("PRODUCT_NAME",deviceProductDetailsBean.getProductName());
                    productDO.addRow(productDORow);
                    isUpdated = true;
                }
            }
            if (isUpdated) {
                SyMUtil.getPersistence().update(productDO);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in insertOrUpdateProductDetails", e);
        }
    }

    /**
     * Returns the VENDOR_ID of the vendor row, creating the row if needed, so the result equals
     * the input when a row is found or added. Returns 0 when the input is null or no row is
     * obtained.
     */
    public Long getVendorID(Long vendorID) {
        Long vid = 0L;
        Row devVendorRow = null;
        Properties properties = null;
        String sourceMethod = "getVendorID";
        logger.fine(sourceMethod + " invoked");

        try {
            properties = new Properties();
            properties.setProperty("VENDORID", vendorID.toString());
            devVendorRow = addOrUpdateDeviceVendorDetailsRow(properties);
            vid = Long.valueOf(devVendorRow.get("VENDOR_ID").toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while obtaining vendor ID (autogenId) : ", ex);
        }
        return vid;
    }

    /**
     * Bulk form of addOrUpdateDeviceVendorDetailsRow: one IN query finds existing vendor ids, and
     * each id not found is inserted, named Unknown, with the same 2002 then 2001 batch sizes as
     * the product insert.
     */
    public void addOrIgnoreDeviceVendorDetailsRow(HashSet<Long> vendorDetails) {
        Row devVendorRow = null;
        int count = 0;
        HashSet existingVendorDetails = new HashSet();
        DataObject dataObject = null;
        DataObject existingDO = null;
        String sourceMethod = "addOrIgnoreDeviceVendorDetailsRow";
        logger.fine(sourceMethod + " invoked");

        try {
            existingDO = SyMUtil.getPersistence().get("DeviceVendorDetails", new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_ID"), vendorDetails.toArray(), QueryConstants.IN));
            if (!existingDO.isEmpty()) {
                // Stays empty when nothing matched, so every id is then inserted.
                existingVendorDetails = DBUtil.getColumnValuesAsSet(existingDO.getRows("DeviceVendorDetails"), "VENDOR_ID");
            }

            dataObject = new WritableDataObject();
            for (Long vendorID : vendorDetails) {

                if(!existingVendorDetails.contains(vendorID)) {
                    String vendorHexID = ConvertLongToHex(vendorID);
                    devVendorRow = new Row("DeviceVendorDetails");
                    devVendorRow.set("VENDOR_ID", vendorID);
                    devVendorRow.set("VENDOR_HEX_ID", vendorHexID.equals("0000") ? "--" : vendorHexID.toLowerCase());
                    devVendorRow.set("VENDOR_NAME", "Unknown");
                    dataObject.addRow(devVendorRow);

                    if (count > 2000) {
                        SyMUtil.getPersistence().add(dataObject);
                        dataObject = new WritableDataObject();
                        count = 0;
                    }
                    count++;
                }
            }
            if (!dataObject.isEmpty()) {
                SyMUtil.getPersistence().add(dataObject);
            }

        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining vendor ID (autogenId) : ", ex);
        }
    }
    
    /**
     * Returns the DEVICE_TYPE_ID of the SupportedDeviceTypes row with this supported id, or -1
     * when there is none or the lookup fails.
     */
    public Long getDeviceTypeID(Long supportedDeviceId){
        Long devTypeID = -1L;
        try{
            Criteria criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), supportedDeviceId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SupportedDeviceTypes", criteria);
            if (!dataObject.isEmpty()) {
                devTypeID = (Long) dataObject.getFirstValue("SupportedDeviceTypes", "DEVICE_TYPE_ID");
            }
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception while obtaining device type ID (autogenID) : ", ex);
        }
        return devTypeID;
    }
    
    /**
     * Returns the CLASS of the device type linked to this supported id through an inner join on
     * DEVICE_TYPE_ID, or an empty string when nothing joins or the query fails.
     */
    public String getDeviceClassName(Long supportedDeviceId){
        String devTypeName = "";
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceTypes"));
            selectQuery.addJoin(new Join("DeviceTypes", "SupportedDeviceTypes", new String[]{"DEVICE_TYPE_ID"},
                    new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), supportedDeviceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()){
                devTypeName = dataObject.getFirstValue("DeviceTypes", "CLASS")+"";
            }
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception while obtaining device type ID (autogenID) : ", ex);
        }
        return devTypeName;
    }

    /**
     * Single-class form; returns null when the batch lookup threw before storing this class.
     */
    public Long getDeviceTypeID(String devClass) {
        return getDeviceTypeID(new String[]{devClass}).get(devClass);
    }

    /**
     * Maps each requested class to its DEVICE_TYPE_ID with one case-insensitive IN query. A class
     * with no row gets the id of the Unknown class, or -1 if that is missing too. On an exception
     * the map holds only the classes handled before it.
     */
    public HashMap<String, Long> getDeviceTypeID(String[] devClassList) {
        Criteria criteria = null;
        DataObject dataObject = null;
        HashMap<String, Long> devClassMap = new HashMap<String, Long>();
        Long unknownDeviceTypeID = -1L;

        try {
            criteria = new Criteria(Column.getColumn("DeviceTypes", "CLASS"), devClassList, QueryConstants.IN, false);
            dataObject = SyMUtil.getPersistence().get("DeviceTypes", criteria);
            for (String devClass : devClassList) {

                Long currentDeviceTypeID = -1L;
                // The per-class match is made against the fetched rows with the same
                // case-insensitive criteria, instead of a query per class.
                Row devClassRow = dataObject.getRow("DeviceTypes", new Criteria(Column.getColumn("DeviceTypes", "CLASS"), devClass, QueryConstants.EQUAL, false));

                if (devClassRow != null) {
                    currentDeviceTypeID = Long.valueOf(devClassRow.get("DEVICE_TYPE_ID").toString());
                }
                else {
                    // The Unknown id is fetched lazily while it is still negative: once found,
                    // later misses reuse it; if no Unknown row exists, the query repeats for each
                    // missing class and -1 is stored.
                    if (unknownDeviceTypeID < 0) {
                        criteria = new Criteria(Column.getColumn("DeviceTypes", "CLASS"), "Unknown", QueryConstants.EQUAL, false);
                        DataObject unknownDeviceTypeDO = SyMUtil.getPersistence().get("DeviceTypes", criteria);
                        if (!unknownDeviceTypeDO.isEmpty()) {
                            Row unknownDevClassRow = unknownDeviceTypeDO.getRow("DeviceTypes");
                            unknownDeviceTypeID = Long.valueOf(unknownDevClassRow.get("DEVICE_TYPE_ID").toString());
                        }
                    }
                    else {
                        logger.log(Level.WARNING, "Unable to get Unknown device class type ID.");
                    }

                    currentDeviceTypeID = unknownDeviceTypeID;
                }
                devClassMap.put(devClass, currentDeviceTypeID);

            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while obtaining device type ID (autogenID) : ", ex);
        }
        return devClassMap;
    }

    /**
     * Returns the DEVICE_INSTANCE_ID of the row found or created by addOrUpdateDeviceInstanceRow,
     * or 0 when no row comes back or its id cannot be read. Callers therefore also get that
     * method's inserts, updates and whitelist trigger.
     */
    public Long getDeviceInstanceID(Properties devInstProp, Long customerID) {
        Long devInstID = 0L;
        Row devInstRow = null;
        String sourceMethod = "getDeviceInstanceID";
        logger.fine(sourceMethod + " invoked");

        try {
            devInstRow = addOrUpdateDeviceInstanceRow(devInstProp, customerID);
            if (devInstRow == null) {
                logger.log(Level.WARNING, "Unable to obtain the Device Instance Row.");
                return devInstID;
            }
            devInstID = Long.parseLong(devInstRow.get("DEVICE_INSTANCE_ID").toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while obtaining device instance (autogen) ID : ", ex);
        }

        return devInstID;
    }

    /**
     * Finds or creates the DeviceInstance row by vendor, product and serial for the customer, and
     * reports its state in a new Properties. The keys are devInstID (0 until found), agentData
     * (true when a details row exists) and customDeviceName (set only on success). Unlike
     * addOrUpdateDeviceInstanceRow, VENDORID and PRODID are treated as hex strings, and there is
     * no match on path and parent.
     */
    public Properties getDeviceInstanceIDState(Properties devInstProp, Long customerID, int osType) {
        Long devInstID = 0L;
        Row devInstRow = null;
        Properties properties = new Properties();
        Criteria devicePathsCriteria = null, idsCriteria = null;
        DataObject dataObject = null;


        try {

            // Defaults are stored first so every early return and every caught failure still
            // yields both keys.
            properties.put("devInstID", devInstID);
            properties.put("agentData", Boolean.FALSE);
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceInstance"));
                selectQuery.addJoin(new Join("DeviceInstance", "DeviceInstanceDetails", new String[]{"DEVICE_INSTANCE_ID"},
                        new String[]{"DEVICE_INSTANCE_ID"}, Join.LEFT_JOIN));

                // Ids are lowercased, stripped of "0x", turned from empty into "--", and written
                // back into the caller's Properties; for example "0X1A2B" becomes "1a2b".
                // VENDORID, PRODID and SERIALNO must be present, since they are read with
                // toString.
                String vendorHexID = devInstProp.get("VENDORID").toString();
                vendorHexID = vendorHexID.isEmpty() ? "--" : vendorHexID.toLowerCase().replace("0x",""); //No I18N
                String productHexID = devInstProp.get("PRODID").toString();
                productHexID = productHexID.isEmpty() ? "--" : productHexID.toLowerCase().replace("0x","");//No I18N
                String serialNumber = devInstProp.get("SERIALNO").toString();
                serialNumber = serialNumber.isEmpty() ? "--" : serialNumber.toLowerCase();

                devInstProp.put("VENDORID", vendorHexID);
                devInstProp.put("PRODID", productHexID);
                devInstProp.put("SERIALNO", serialNumber);


                // Path and parent default to "--" when missing or empty, and are used only for a
                // new row.
                String deviceInstancePath = devInstProp.getOrDefault("DIP", "--").toString();
                deviceInstancePath = deviceInstancePath.isEmpty() ? "--" : deviceInstancePath;
                String parentInstancePath = devInstProp.getOrDefault("PARENTID", "--").toString();
                parentInstancePath = parentInstancePath.isEmpty() ? "--" : parentInstancePath;

                // All four conditions must hold; the string ones are case-insensitive, and the
                // serial is already lowercased.
                idsCriteria = new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), vendorHexID, QueryConstants.EQUAL, false);
                idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL, false));
                idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL, false));
                idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                selectQuery.setCriteria(idsCriteria);
                // The left join with a select of all columns brings any DeviceInstanceDetails rows
                // into the same data object for the agentData check.
                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                // A new row gets the normalized values, plus the custom name only when CDN was
                // given; it has no details yet, so agentData stays false.
                if (dataObject.isEmpty()) {
                    devInstRow = new Row("DeviceInstance");
                    devInstRow.set("DEVICE_INSTANCE_PATH", deviceInstancePath);
                    devInstRow.set("CUSTOMER_ID", customerID);
                    if(devInstProp.containsKey("CDN")) {
                        devInstRow.set("CUSTOM_DEVICE_NAME", devInstProp.get("CDN"));
                    }
                    devInstRow.set("PARENT_DEVICE_INSTANCE_ID", parentInstancePath);
                    devInstRow.set("VENDOR_HEX_ID", vendorHexID);
                    devInstRow.set("PRODUCT_HEX_ID", productHexID);
                    devInstRow.set("SERIAL_NUMBER", serialNumber);
                    dataObject.addRow(devInstRow);
                    SyMUtil.getPersistence().add(dataObject);
                }
                else {
                    devInstRow = dataObject.getRow("DeviceInstance");
                    if (devInstRow != null) {
                        // A stored null name counts as empty, so a CDN of "" never rewrites a null
                        // name, while any other differing CDN is saved.
                        Object customName = devInstRow.get("CUSTOM_DEVICE_NAME") == null ? "" : devInstRow.get("CUSTOM_DEVICE_NAME");
                        if (devInstProp.containsKey("CDN") && !customName.equals(devInstProp.get("CDN"))) {
                            devInstRow.set("CUSTOM_DEVICE_NAME", devInstProp.get("CDN"));
                            dataObject.updateRow(devInstRow);
                            SyMUtil.getPersistence().update(dataObject);
                            logger.info("Custom name updated");
                        }
                        Row devInstDetRow =dataObject.getRow("DeviceInstanceDetails",new Criteria(Column.getColumn("DeviceInstanceDetails","DEVICE_INSTANCE_ID"), devInstRow.get("DEVICE_INSTANCE_ID"), QueryConstants.EQUAL));
                        // agentData is set only when a joined details row for this instance has a
                        // positive DEVICE_INSTANCE_DETAILS_ID.
                        if(devInstDetRow != null && (Long) devInstDetRow.get("DEVICE_INSTANCE_DETAILS_ID") > 0) {
                            //agentData received from the device.
                            properties.put("agentData", Boolean.TRUE);
                        }
                    }
                }

            // A null row here comes from a fetched data object without a DeviceInstance row; the
            // defaults are returned.
            if (devInstRow == null) {
                logger.log(Level.WARNING, "Unable to obtain the Device Instance Row.");
                return properties;
            }
            devInstID = Long.parseLong(devInstRow.get("DEVICE_INSTANCE_ID").toString());
            properties.put("devInstID", devInstID);
            // A missing custom name is reported as an empty string.
            properties.put("customDeviceName", devInstRow.get("CUSTOM_DEVICE_NAME") != null ? devInstRow.get("CUSTOM_DEVICE_NAME").toString() : "" );
        }
        catch (Exception ex) {
            // On failure the returned Properties keep whatever was stored before the exception.
            logger.log(Level.WARNING, "Exception while obtaining device instance (autogen) ID : ", ex);
        }

        return properties;
    }

    /**
     * Returns the DEVICE_INSTANCE_DETAILS_ID of the details row found or created by
     * addOrUpdateDeviceInstanceDetailsRow, or 0 when none is returned or the id cannot be read;
     * the passed Properties may gain DEVTYPEID.
     */
    public Long getDeviceInstanceDetailsID(Properties devInstProp, Long customerID) {
        Long devInstID = 0L;
        Row devInstRow = null;
        String sourceMethod = "getDeviceInstanceDetailsID";
        logger.fine(sourceMethod + " invoked");

        try {
            devInstRow = addOrUpdateDeviceInstanceDetailsRow(devInstProp, customerID);
            if (devInstRow == null) {
                logger.log(Level.WARNING, "Unable to obtain the Device Instance Row.");
                return devInstID;
            }
            devInstID = Long.valueOf(devInstRow.get("DEVICE_INSTANCE_DETAILS_ID").toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while obtaining device instance (autogen) ID : ", ex);
        }

        return devInstID;
    }

    /**
     * Writes the customer's device-audit settings to device-audit-settings.json in the directory
     * from checkAndCreateDeviceSettingDir, then refreshes the metadata for that key. Failures
     * inside the try are logged and rethrown; the directory lookup sits outside the try, so its
     * exceptions propagate without that log.
     */
    public void generateDeviceAuditJSON(Long customerID) throws Exception {
        logger.log(Level.INFO, "generateDeviceAuditJSON method invoked");

        String fileName = new DCMMetaDataUtil().checkAndCreateDeviceSettingDir(customerID) + File.separator + "device-audit-settings.json";
        try {
            Long intervalInSec = 0L;
            DeviceAuditBean deviceAuditBean = new DeviceAuditBean();
            deviceAuditBean.fillDataFromMap(new DeviceAuditDataProvider().getDeviceAuditSetting(customerID));

            logger.log(Level.FINEST, "DeviceAudit data fetched from DB");
            logger.log(Level.FINEST, "DeviceAudit data file path:".concat(fileName));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_report_enabled", deviceAuditBean.getReportEnabled());
            // The interval is converted to seconds: hours multiply by 3600, any other unit by
            // 86400. For example 2 hours gives 7200 and 3 days gives 259200; a null unit or a
            // non-positive interval writes 0.
            if (deviceAuditBean.getUnitOfTime() != null && deviceAuditBean.getDataCollectionInterval() > 0) {
                if (deviceAuditBean.getUnitOfTime().equalsIgnoreCase("hours")) {
                    intervalInSec = (long) (deviceAuditBean.getDataCollectionInterval() * 60 * 60);
                }
                else {
                    intervalInSec = (long) (deviceAuditBean.getDataCollectionInterval() * 24 * 60 * 60);
                }
            }
            jsonObject.put("data_collection_interval", intervalInSec);
            Long selectedDeviceTypes = deviceAuditBean.getselectedDeviceTypes();
            logger.log(Level.INFO,"Fetched selected device type sum from DB {0}", selectedDeviceTypes);
            // Passed through unchanged as selected_device_types.
            jsonObject.put("selected_device_types", selectedDeviceTypes);
            // The metadata update runs only after the write returns without an exception.
            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, jsonObject.toString().getBytes());
            updateCustomerMetaDataVersionAndGenerateJSON("device-audit-settings", customerID);
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invokation : {0}", e);
            throw e;
        }
    }

    /**
     * Same flow for file-audit settings, plus a file_operations array of operation ids that is
     * empty when the bean has none. Returns true on success; any failure is rethrown, so false is
     * never returned.
     */
    public boolean generateFileAuditJSON(Long customerID) throws Exception {
        logger.log(Level.INFO, "generateFileAuditJSON method invoked");
        Boolean status = false;
        String fileName = new DCMMetaDataUtil().checkAndCreateDeviceSettingDir(customerID) + File.separator + "file-audit-settings.json";
        try {
            Long intervalInSec = 0L;
            FileAuditBean fileAuditBean = new FileAuditBean();
            fileAuditBean.fillDataFromMap(new FileAuditDataProvider().getFileAuditSetting(customerID));

            logger.log(Level.FINEST, "FileAudit data fetched from DB");
            logger.log(Level.FINEST, "FileAudit data file path:".concat(fileName));
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("is_report_enabled", fileAuditBean.getReportEnabled());
            if (fileAuditBean.getUnitOfTime() != null && fileAuditBean.getDataCollectionInterval() > 0) {
                if (fileAuditBean.getUnitOfTime().equalsIgnoreCase("hours")) {
                    intervalInSec = (long) (fileAuditBean.getDataCollectionInterval() * 60 * 60);
                }
                else {
                    intervalInSec = (long) (fileAuditBean.getDataCollectionInterval() * 24 * 60 * 60);
                }
            }
            // Ids are copied in the bean's iteration order.
            if(fileAuditBean.getFileOperations() != null && fileAuditBean.getFileOperations().size() > 0) {
                for(Integer fileOperationId : fileAuditBean.getFileOperations()) {
                    jsonArray.put(fileOperationId);
                }
            }

            jsonObject.put("data_collection_interval",intervalInSec);
            jsonObject.put("file_operations",jsonArray);
            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, jsonObject.toString().getBytes());
            updateCustomerMetaDataVersionAndGenerateJSON("file-audit-settings", customerID);
            status = true;
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invokation : {0}", e);
            throw e;
        }
        return status;
    }
    
    /**
     * Marks metaDataKey as changed for each managed domain of the customer, then regenerates, in
     * this order, the customer's metadata for that key, the master repository entry and the master
     * metadata. When the customer has no managed domains, nothing is updated or generated.
     */
    public void updateCustomerMetaDataVersionAndGenerateJSON(String metaDataKey, Long customerID) throws Exception {
        
        logger.log(Level.INFO, "updateCustomerMetaDataVersionAndGenerateJSON method invoked");
        
        logger.log(Level.INFO, "version update of key:{0} to metadata.xml", new Object[]{metaDataKey});
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        List domainList = SoMADUtil.getInstance().getAllManagedDomains(custCriteria);
        // Case-insensitive, so domain names that differ only in case are passed to generation
        // once, while addOrUpdateMetaData is still called for each list entry.
        Set<String> availableDomains = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (domainList != null && !domainList.isEmpty()) {
            int size = domainList.size();
            for (int s = 0; s < size; s++) {
                Properties domainProp = (Properties) domainList.get(s);
                String domainName = (String) domainProp.get("DOMAIN_NETBIOS_NAME");
                SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMetaData(metaDataKey, customerID, domainName);
                availableDomains.add(domainName);
            }
            DcMetaDataObject metaDataObject = new DcMetaDataObject(customerID, availableDomains,
                    Boolean.FALSE, Boolean.FALSE, new String[]{metaDataKey}, "DEVICE_CONTROL_PLUS");

            DCMetaDataUtil.getInstance().generateMetaData(metaDataObject);
            //Master Repository with settings.json details
            SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMasterRepository(metaDataKey, null, null, DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerID);
            SoMApiFactoryProvider.getDcMetaDataAPI().generateMasterMetaData(customerID);
        }
    }

    /**
     * Like ConvertLongToHex, but lowercased and with "0000" shown as "--"; 0 and null both give
     * "--".
     */
    public String ConvertLongToHexString(Long longValue) {
        String hexId = ConvertLongToHex(longValue);
        hexId = hexId.equals("0000") ? "--" : hexId.toLowerCase();
        return hexId;
    }

    /**
     * Returns the value as at least four lowercase hex digits, left-padded with zeros: 255 gives
     * "00ff". Padding takes a substring of "0000" at the hex length, so a value needing more than
     * four digits (above 65535, or any negative) throws and returns "0000", as does null.
     */
    public String ConvertLongToHex(Long longValue) {
        String hexValue = "0000";
        try {
            hexValue = Long.toHexString(longValue);
            hexValue = "0000".substring(hexValue.length()) + hexValue;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while converting Long value to HEX : ", ex);
            hexValue = "0000";
        }
        return hexValue;
    }

    /**
     * Parses hex digits by prefixing "#", which Long.decode reads as a hex marker: "00ff" gives
     * 255. Input that is not plain hex digits, including input already starting with "0x" or "#",
     * is logged and yields 0.
     */
    public Long ConvertHexToLong(String hexValue) {
        Long result = 0L;
        StringBuffer buffer = new StringBuffer("#");
        buffer.append(hexValue);
        try {
            result = Long.decode(buffer.toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while converting HEX value to Long : ", ex);
        }

        return result;
    }

    /**
     * Same flow for file-shadow settings, writing only is_report_enabled and
     * data_collection_interval to fileshadow-audit-settings.json; returns true or rethrows.
     */
    public boolean generateFileShadowAuditJSON(Long customerID) throws Exception {
        logger.log(Level.INFO, "generateFileAuditJSON method invoked");
        Boolean status = false;
        String fileName = new DCMMetaDataUtil().checkAndCreateDeviceSettingDir(customerID) + File.separator + "fileshadow-audit-settings.json";
        try {
            Long intervalInSec = 0L;
            FileShadowAuditBean fileShadowAuditBean = new FileShadowAuditBean();
            fileShadowAuditBean.setProperties(new FileShadowConfigDataProvider().getFileShadowAuditSettings(customerID));

            logger.log(Level.FINEST, "FileAudit data fetched from DB");
            logger.log(Level.FINEST, "FileAudit data file path:".concat(fileName));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_report_enabled", fileShadowAuditBean.getReportEnabled());
            if (fileShadowAuditBean.getUnitOfTime() != null && fileShadowAuditBean.getDataCollectionInterval() > 0) {
                if (fileShadowAuditBean.getUnitOfTime().equalsIgnoreCase("hours")) {
                    intervalInSec = (long) (fileShadowAuditBean.getDataCollectionInterval() * 60 * 60);
                }
                else {
                    intervalInSec = (long) (fileShadowAuditBean.getDataCollectionInterval() * 24 * 60 * 60);
                }
            }

            jsonObject.put("data_collection_interval",intervalInSec);
            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, jsonObject.toString().getBytes());
            updateCustomerMetaDataVersionAndGenerateJSON("fileshadow-audit-settings", customerID);
            status = true;
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invokation : {0}", e);
            throw e;
        }
        return status;
    }

    /**
     * Returns supported device types from the DCM_SUPPORT_DEVICE_TYPE cache entry, loading them
     * from the database and caching them on a miss. A load failure yields an empty list, which is
     * cached like any other result, so later calls return it from the cache as long as the entry
     * stays.
     */
    public List<SupportedDeviceTypeBean> getAllSupportedDeviceTypes() {
        List<SupportedDeviceTypeBean> deviceTypes  = ApiFactoryProvider.getCacheAccessAPI().getCache("DCM_SUPPORT_DEVICE_TYPE", 2) != null ? (List<SupportedDeviceTypeBean>) ApiFactoryProvider.getCacheAccessAPI().getCache("DCM_SUPPORT_DEVICE_TYPE", 2) : null;
        if (deviceTypes == null) {
            deviceTypes = getAllSupportedDeviceTypesFromDB();
            ApiFactoryProvider.getCacheAccessAPI().putCache("DCM_SUPPORT_DEVICE_TYPE", deviceTypes, 2);
        }
        return deviceTypes;
    }

    /**
     * Same cache-then-database pattern for all device types under DCM_DEVICE_TYPE, with the same
     * caching of an empty list after a failed load.
     */
    public List<DeviceTypeBean> getAllDeviceTypes() {
        List<DeviceTypeBean> deviceTypes  = ApiFactoryProvider.getCacheAccessAPI().getCache("DCM_DEVICE_TYPE", 2) != null ? (List<DeviceTypeBean>) ApiFactoryProvider.getCacheAccessAPI().getCache("DCM_DEVICE_TYPE", 2) : null;
        if (deviceTypes == null) {
            deviceTypes = getAllDeviceTypesFromDB();
            ApiFactoryProvider.getCacheAccessAPI().putCache("DCM_DEVICE_TYPE", deviceTypes, 2);
        }
        return deviceTypes;
    }

    /**
     * Reads every DeviceTypes row, with no criteria, into beans holding id, class and class GUID;
     * returns an empty list when there are no rows or the read fails.
     */
    private List<DeviceTypeBean> getAllDeviceTypesFromDB(){
        List<DeviceTypeBean> deviceTypeBeans = new ArrayList<>();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("DeviceTypes", (Criteria)null);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("DeviceTypes");
                while (iterator.hasNext()) {
                    Row devTypeRow = iterator.next();
                    DeviceTypeBean deviceTypeBean = new DeviceTypeBean();
                    deviceTypeBean.setDeviceTypeId((Long) devTypeRow.get("DEVICE_TYPE_ID"));
                    deviceTypeBean.setDeviceClass((String) devTypeRow.get("CLASS"));
                    deviceTypeBean.setDeviceGuid((String)devTypeRow.get("CLASS_GUID"));
                    deviceTypeBeans.add(deviceTypeBean);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getAllDeviceTypesFromDB method invokation : {0}", e);
        }
        return deviceTypeBeans;
    }

    /**
     * Reads every SupportedDeviceTypes row into beans pairing the supported id with its
     * DEVICE_TYPE_ID; returns an empty list when there are no rows or the read fails.
     */
    private List<SupportedDeviceTypeBean> getAllSupportedDeviceTypesFromDB(){
        List<SupportedDeviceTypeBean> supportedDeviceTypeBeans = new ArrayList<>();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("SupportedDeviceTypes", (Criteria)null);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("SupportedDeviceTypes");
                while (iterator.hasNext()) {
                    Row devTypeRow = iterator.next();
                    SupportedDeviceTypeBean supportedDeviceTypeBean = new SupportedDeviceTypeBean();
                    supportedDeviceTypeBean.setDeviceTypeId((Long)devTypeRow.get("DEVICE_TYPE_ID"));
                    supportedDeviceTypeBean.setSupportedDeviceTypeId((Long)devTypeRow.get("SUPPORTED_ID"));
                    supportedDeviceTypeBeans.add(supportedDeviceTypeBean);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getAllSupportedDeviceTypesFromDB method invokation : {0}", e);
        }
        return supportedDeviceTypeBeans;
    }
}
