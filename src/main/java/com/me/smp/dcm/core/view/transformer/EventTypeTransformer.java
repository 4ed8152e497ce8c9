/*
 * Renders the FileAuditOperation.EVENT_TYPE column as localized text. FileAuditOperationTypes maps
 * the Integer event type to a message key, which I18N resolves. A null type, or any failure while
 * rendering, shows the dc.common.UNKNOWN message. Other columns keep whatever the parent rendering
 * produced.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;

import java.util.HashMap;
import java.util.logging.Logger;

public class EventTypeTransformer extends NewViewRolecheckerTransformer {

    static final String SOURCE_CLASS = EventTypeTransformer.class.getName();
    static final Logger LOGGER = Logger.getLogger("WebClientLogger"); // No i18n

    @Override
    public void renderCell(TransformerContext tableContext) {
        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();
        SyMLogger.debug(LOGGER, SOURCE_CLASS, sourceMethod, "Entered into EventTypeTransformer.renderCell() for the " + // No i18n
                "viewName: " + viewName + "and displayColumn: " + displayColumn); // No i18n
        try {
            super.renderCell(tableContext);
            if (columnAlias.equalsIgnoreCase("FileAuditOperation.EVENT_TYPE")) { // No i18n
                Object eventType = tableContext.getPropertyValue();
                HashMap columnProperties = tableContext.getRenderedAttributes();
                if (eventType == null) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN")); // No i18n
                } else {
                    // The value must be an Integer: any other type fails the cast and ends in the
                    // catch, which shows the unknown message.
                    columnProperties.put("VALUE", I18N.getMsg(FileAuditOperationTypes.getFileAuditOperationWithId((Integer) eventType))); // No i18n
                }
            }

        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception occured while rendering cell value for EventTypeTransformer view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // The I18N lookup can itself throw, so the fallback has its own try; if it fails too,
            // the error is only logged and no VALUE is written here.
            try {
                columnProperties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN")); // No i18n
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception occured while I18N conversion value for EventTypeTransformer view: " + viewName, e);
            }

        }

    }
}
