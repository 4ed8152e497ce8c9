/*
 * Renders a count of supported devices into a cell whose value is a numeric type mask. The
 * constructor loads the supported device list once per instance, from the SDCT cache when present
 * or from DCMDataProvider otherwise, and turns each map into a SupportedDeviceBean. renderCell
 * then counts the devices whose id bits are all set in the cell's value, and falls back to 0 on
 * any error.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBean;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceCountTransformer extends NewViewRolecheckerTransformer {

    static final String SOURCE_CLASS = DeviceCountTransformer.class.getName();
    static final Logger LOGGER = Logger.getLogger("WebClientLogger");
    /**
     * Filled once in the constructor and only read afterwards. It stays null if loading throws
     * SQLException; renderCell then ends in its catch and shows 0.
     */
    private List<SupportedDeviceBean> supportedDeviceBeans = null;

    public DeviceCountTransformer() {
        try {

            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            // The cache is read twice, once to test and once for the value. On a miss, the
            // provider is queried with Boolean.FALSE.
            List<HashMap<String, Object>> mapList = ApiFactoryProvider.getCacheAccessAPI().getCache("SDCT", 2) != null ? (List<HashMap<String, Object>>) ApiFactoryProvider.getCacheAccessAPI().getCache("SDCT", 2) : dcmDataProvider.getSupportedDevices(Boolean.FALSE);
            supportedDeviceBeans = new ArrayList<>();
            for (HashMap<String, Object> map : mapList) {
                SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
                supportedDeviceBean.fillDataFromMap(map);
                supportedDeviceBeans.add(supportedDeviceBean);
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Exception in supported device fetch of TA {0}", e);
        }
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "Entered into StatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);
        int count = 0;
        try {
            super.renderCell(tableContext);
            // The property value is parsed as a long mask. An absent or non-numeric value ends in
            // the catch, which writes 0.
            String typeID = tableContext.getPropertyValue().toString();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            if (typeID == null) {
                columnProperties.put("VALUE", "0");
            } else {
                Long deviceID = Long.parseLong(typeID);

                for (SupportedDeviceBean supporteddevice : supportedDeviceBeans) {

                    // A device counts when its id is a subset of the mask: mask 6 (binary 110)
                    // matches ids 2, 4 and 6 but not 1 or 3, and an id of 0 matches any mask.
                    if ((supporteddevice.getSupportedDeviceID() & deviceID) == supporteddevice.getSupportedDeviceID()) {
                        count++;
                    }
                }

                columnProperties.put("VALUE", count);

            }

        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception occured while rendering cell value for device control policy view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "0");
        }

    }
}
