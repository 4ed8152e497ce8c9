/*
 * Renders device instance cells. Path and parent id columns are shown as stored, while vendor hex
 * id, product hex id and serial number are upper-cased; both groups show -- for a null or empty
 * value and return early. Any other column is parsed as a numeric device status id and shown as
 * the text from DCMBeanProcessService.getDeviceStatus. Failures show the NO_CHANGE message, or --
 * if that lookup itself has not yet succeeded.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;

import java.util.HashMap;
import java.util.logging.Logger;

public class DeviceStatusTransformer extends NewViewRolecheckerTransformer {

    static final String SOURCE_CLASS = DeviceStatusTransformer.class.getName();
    static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();
        String defaultValue = "--";
        try {
            super.renderCell(tableContext);
            // From here on the catch shows this message instead of --, so a parse failure in the
            // status branch renders the NO_CHANGE text.
            defaultValue = I18N.getMsg("smp.dcm.NO_CHANGE");
            HashMap columnProperties = tableContext.getRenderedAttributes();
            if (columnAlias.equalsIgnoreCase("DeviceInstance.DEVICE_INSTANCE_PATH")
                    || columnAlias.equalsIgnoreCase("DeviceInstance.PARENT_DEVICE_INSTANCE_ID") 
                    || columnAlias.equalsIgnoreCase("DeviceInstanceDetails.PARENT_DEVICE_INSTANCE_ID")) {
                Object currentValue = tableContext.getPropertyValue();
                if (currentValue == null) {
                    columnProperties.put("VALUE", "--");
                } else {
                    String value = currentValue.toString();
                    columnProperties.put("VALUE", value.equals("") ? "--" : value);
                }
                // Returning here keeps these text columns out of the numeric status parsing below.
                return;
            }
            if (columnAlias.equalsIgnoreCase("DeviceInstance.VENDOR_HEX_ID") || columnAlias.equalsIgnoreCase("DeviceInstance.PRODUCT_HEX_ID") || columnAlias.equalsIgnoreCase("DeviceInstance.SERIAL_NUMBER")) {
                Object currentValue = tableContext.getPropertyValue();
                if (currentValue == null) {
                    columnProperties.put("VALUE", "--");
                } else {
                    // Upper-cased for display: a stored 1a2b shows as 1A2B.
                    String value = currentValue.toString().toUpperCase();
                    columnProperties.put("VALUE", value.equals("") ? "--" : value);
                }
                return;
            }

            String typeID = tableContext.getPropertyValue().toString();
            if (typeID == null) {
                columnProperties.put("VALUE", defaultValue);
            } else {
                // Parsed as a long; a non-numeric value ends in the catch and shows the default
                // message.
                Long devicestatusID = Long.parseLong(typeID);
                columnProperties.put("VALUE", DCMBeanProcessService.getDeviceStatus(devicestatusID));
            }

        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception occured while rendering cell value for device control policy view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", defaultValue);
        }

    }
}
