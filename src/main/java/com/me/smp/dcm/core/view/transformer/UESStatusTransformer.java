/*
 * Renders the UES_STATUS column as a localized label. A status of 1 shows the enabled message, and
 * any other number shows the yet-to-enable message. A null value is read as 0, so it also shows
 * yet-to-enable. The superclass renders first and VALUE is then replaced, while cells of other
 * columns keep the superclass output. On failure the cell falls back to the yet-to-enable label,
 * and a failure of that lookup as well is only logged.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class UESStatusTransformer extends NewViewRolecheckerTransformer {

	static final String SOURCE_CLASS = UESStatusTransformer.class.getName();

	static final Logger LOGGER = Logger.getLogger("WebClientLogger");

	@Override
	public void renderCell(final TransformerContext tableContext) {

		final String sourceMethod = "renderCell";
		final ViewContext viewCtx = tableContext.getViewContext();
		final String viewName = viewCtx.getUniqueId();
		final String displayColumn = tableContext.getDisplayName();
		final String columnAlias = tableContext.getPropertyName();

		SyMLogger.debug(LOGGER, SOURCE_CLASS, sourceMethod,
				"Entered into UESStatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: "
						+ displayColumn);

		try {
			super.renderCell(tableContext);
			final Object status = tableContext.getPropertyValue();
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			// The match ignores case, so "ues_status" is handled the same way.
			if (columnAlias.equalsIgnoreCase("UES_STATUS")) {
				// A null property becomes 0 and reads as not enabled, while a non-numeric string
				// throws and is handled by the catch below.
				final int componentStatus = (status != null) ? Integer.parseInt(status.toString()) : 0;
				if (componentStatus == 1) {
					columnProperties.put("VALUE", I18N.getMsg("dc.security_addon.component.enabled", new Object[0]));
				} else {
					columnProperties.put("VALUE", I18N.getMsg("dc.security_addon.component.yet_to_enable", new Object[0]));
				}
			}
		} catch (final Exception ex) {
			SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
					"Exception occured while rendering cell value for UESStatusTransformer view: " + viewName, ex);
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			// The fallback lookup has its own try, so an I18N failure here is logged and does not
			// escape renderCell.
			try {
				columnProperties.put("VALUE", I18N.getMsg("dc.security_addon.component.yet_to_enable", new Object[0]));
			} catch (final Exception e) {
				SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
						"Exception occured while I18N conversion value for UESStatusTransformer view: " + viewName, e);
			}
		}

	}
}
