/*
 * Replaces the raw numeric code in two table columns with a label looked up through
 * DCMBeanProcessService. The superclass renders the cell first, and then the cell's VALUE
 * attribute is overwritten for the WhitelistDetails.ENCRYPT_OPTION or
 * TemporaryAccess.DURATION_TYPE alias. Cells of any other column keep what the superclass
 * produced. Any exception in rendering or lookup is logged, and the cell shows "--".
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;

import java.util.HashMap;
import java.util.logging.Logger;

public class TypeTransformer extends NewViewRolecheckerTransformer {

	static final String SOURCE_CLASS = TypeTransformer.class.getName();

	static final Logger LOGGER = Logger.getLogger("WebClientLogger");

	@Override
	public void renderCell(final TransformerContext tableContext) {

		final String sourceMethod = "renderCell";
		final ViewContext viewCtx = tableContext.getViewContext();

		final String viewName = viewCtx.getUniqueId();
		final String displayColumn = tableContext.getDisplayName();
		final String columnAlias = tableContext.getPropertyName();

		SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod,
				"Entered into StatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: "
						+ displayColumn);

		try {
			// The inherited rendering runs first, so the VALUE written below replaces whatever it
			// stored.
			super.renderCell(tableContext);
			final String typeID = tableContext.getPropertyValue().toString();
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			if(typeID == null) {
				columnProperties.put("VALUE", "--");
			}
			else if (columnAlias.equalsIgnoreCase("WhitelistDetails.ENCRYPT_OPTION")) {
				// A code such as "2" is parsed and looked up as 2, while a non-numeric code makes
				// parseInt throw and ends in the catch with "--".
				columnProperties.put("VALUE", DCMBeanProcessService.getWhiteListEncryptStatus(Integer.parseInt(typeID)));
			} 
			else if(columnAlias.equalsIgnoreCase("TemporaryAccess.DURATION_TYPE")){
				columnProperties.put("VALUE", DCMBeanProcessService.getTADurationType(Integer.parseInt(typeID)));
			}
		} catch (final Exception ex) {
			SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
					"Exception occured while rendering cell value for device control policy view: " + viewName, ex);
			// The map is fetched again because the try block's variable is out of scope here.
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}

}
