/*
 * Fills the display value of device control remark and deployment cells in a table view, after the
 * parent role-checking transformer has rendered them. When the cell's own value is null,
 * DEPLOY_STATUS and DEPLOY_REMARKS are worked out from the row's last contact time and its policy
 * and applied-policy counts. A non-null ResourcePolicy.REMARKS value is treated as a message key
 * and localized. Any exception during this work is logged and the cell shows "--".
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class RemarksTransformer extends NewViewRolecheckerTransformer{
	
	static final String SOURCE_CLASS = RemarksTransformer.class.getName();
	static final Logger LOGGER = Logger.getLogger("WebClientLogger");

	/**
	 * Runs the parent rendering first so its attribute map exists, then overwrites that map's
	 * VALUE entry. A cell whose value is non-null and whose alias is not ResourcePolicy.REMARKS
	 * keeps whatever the parent put there.
	 */
	@Override
	public void renderCell(TransformerContext tableContext) {
		final String sourceMethod = "renderCell";	
		final ViewContext viewCtx = tableContext.getViewContext();
		final String viewName = viewCtx.getUniqueId();
		final String displayColumn  = tableContext.getDisplayName();
		final String columnAlias  = tableContext.getPropertyName();
		SyMLogger.info( LOGGER,SOURCE_CLASS, sourceMethod,"Entered into StatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);
		try {
			super.renderCell(tableContext);
			// The cast assumes the column holds text; any other type throws ClassCastException,
			// which lands in the catch and renders "--".
			final String typeID = (String) tableContext.getPropertyValue();
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			
			if(typeID == null) {
				// Default for a null cell; it stays only when the alias matches neither
				// DEPLOY_STATUS nor DEPLOY_REMARKS.
				columnProperties.put("VALUE","--");
				if(columnAlias.equalsIgnoreCase("DEPLOY_STATUS")){
					final String lastContact = tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME").toString() : null;
					// Missing counts are read as 0, so a row that has a contact time but no count
					// columns falls into the not-applicable branch below.
					final Integer policyCount = tableContext.getAssociatedPropertyValue("POLICY_COUNT") != null ? (Integer)tableContext.getAssociatedPropertyValue("POLICY_COUNT") : 0;
					final Integer appliedPolicyCount = tableContext.getAssociatedPropertyValue("APPLIED_POLICY_COUNT") != null ? (Integer)tableContext.getAssociatedPropertyValue("APPLIED_POLICY_COUNT") : 0;
					if(lastContact != null) { //Agent is installed
						// Branch order matters: both counts zero means not applicable, then no
						// policy applied, then every policy applied (applied count at least the
						// total), then partial. For example, 5 policies with 3 applied reaches the
						// in-progress branch.
						if(appliedPolicyCount == 0 && policyCount == 0) {
							columnProperties.put("VALUE",I18N.getMsg("dc.common.NOT_APPLICABLE"));
						}
						else if(appliedPolicyCount == 0) {
							columnProperties.put("VALUE",I18N.getMsg("smp.dcm.yet_to_apply")); //No I18N
						}
						else if(policyCount <= appliedPolicyCount) { //No I18N
							columnProperties.put("VALUE",I18N.getMsg("smp.dcm.applied_success")); 
						}
						else if(policyCount > appliedPolicyCount) {
							columnProperties.put("VALUE",I18N.getMsg("dc.common.status.in_progress")); //No I18N
						}
						else {
							columnProperties.put("VALUE","--");
						}
					}
					else {
						// With no contact time the status is yet to apply, whatever the counts
						// are.
						columnProperties.put("VALUE",I18N.getMsg("smp.dcm.yet_to_apply")); //No I18N
					}
				}
				else if(columnAlias.equalsIgnoreCase("DEPLOY_REMARKS")){
					final String lastContact = tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME").toString() : null;
					final Integer policyCount = tableContext.getAssociatedPropertyValue("POLICY_COUNT") != null ? (Integer)tableContext.getAssociatedPropertyValue("POLICY_COUNT") : 0;
					final Integer appliedPolicyCount = tableContext.getAssociatedPropertyValue("APPLIED_POLICY_COUNT") != null ? (Integer)tableContext.getAssociatedPropertyValue("APPLIED_POLICY_COUNT") : 0;
					// A null platform defaults to 1. The value 1 selects the MAC-keyed
					// not-applicable message, and any other value selects the WINDOWS-keyed one.
					final Integer computerPlatformID = tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM") != null ? (Integer)tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM") : 1;
					if(lastContact != null) { //Agent is installed
						if(appliedPolicyCount == 0 && policyCount == 0) {
							columnProperties.put("VALUE",I18N.getMsg(computerPlatformID == 1 ? "smp.dcm.remarks.MAC_POLICY_NOT_APPLICABLE" : "smp.dcm.remarks.WINDOWS_POLICY_NOT_APPLICABLE"));
						}
						else if(appliedPolicyCount == 0) {
							columnProperties.put("VALUE",I18N.getMsg("smp.dcm.NONE_POLICY_APPLIED")); //No I18N
						}
						else if(policyCount <= appliedPolicyCount) { //No I18N
							columnProperties.put("VALUE",I18N.getMsg("smp.dcm.ALL_POLICY_APPLIED")); 
						}
						else if(policyCount > appliedPolicyCount) {
							columnProperties.put("VALUE",I18N.getMsg("smp.dcm.partially_apply")); //No I18N
						}
						else {
							columnProperties.put("VALUE","--");
						}
					}
					else {
						// Without a contact time the remark reports that the device component is
						// not installed, and the counts are not checked.
						columnProperties.put("VALUE",I18N.getMsg("smp.dcm.DEVICE_COMPONENT_NOT_INSTALLED"));
					}
				}
			}
			else if(columnAlias.equalsIgnoreCase("ResourcePolicy.REMARKS")) { 	
				final String lastContact = tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME").toString() : null;
				if(lastContact != null) {
					// Here the cell value itself is the message key that gets localized for
					// display.
					columnProperties.put("VALUE",I18N.getMsg(typeID));
				}
				else {
					columnProperties.put("VALUE",I18N.getMsg("smp.dcm.DEVICE_COMPONENT_NOT_INSTALLED"));	
				}				
			}
		}
		catch(Exception ex){
			SyMLogger.error( LOGGER,SOURCE_CLASS, sourceMethod,"Exception occured while rendering cell value for device control policy view: " + viewName , ex);
			// Reads the attribute map again because the one from the try block is out of scope;
			// this overwrites any partly written value with "--".
			final HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--");
		}
	}

}
