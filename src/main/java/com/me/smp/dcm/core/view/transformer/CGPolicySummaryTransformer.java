/*
 * Renders cells of configuration group policy views by writing into the context's rendered
 * attribute map after the parent's rendering. For the policy name column in the listed views it
 * stores the name as VALUE and a PAYLOAD holding a redirectLink to that policy's summary route,
 * built from the row's Policy.POLICY_ID. For DEPLOYED_STATUS it turns the row's DEVICE_COUNT and
 * APPLIED_COUNT into a localized status, written either as VALUE or as styled prefix text.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.common.api.v1.model.StatusBean;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The transformer implementation for Configuration Group Policy view. This
 * transformer derives the hyper link of PolicyName and renders the deployment status
 */

public class CGPolicySummaryTransformer extends NewViewRolecheckerTransformer {
	
	private Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = CGPolicySummaryTransformer.class.getName();

	@Override
	public void renderCell(TransformerContext tableContext) {
		String sourceMethod = "renderCell";
		ViewContext viewCtx = tableContext.getViewContext();
		String viewName = viewCtx.getUniqueId();
		String displayColumn ;
        HashMap columnProperties = tableContext.getRenderedAttributes();
        try {
        	// The parent renders first, so the attributes put below override whatever it wrote
        	// under the same keys.
        	super.renderCell(tableContext); 
			columnAlias = tableContext.getPropertyName();
			displayColumn = tableContext.getDisplayName();
        	StatusBean statusBean= new StatusBean();
        	String redirectLink;
        	logger.info(sourceClass +" : " + sourceMethod + ":: " + "Entered into the viewName: " + viewName + "and displayColumn: "
					+ displayColumn);
			// The first two views are matched ignoring case. The policy id is URL-encoded before
			// it is placed in the path.
			if((viewName.equalsIgnoreCase("BLMCGPolicySummaryView") || viewName.equalsIgnoreCase("BLMDynamicGroupDeployView")) && (columnAlias.equals("Policy.POLICY_NAME"))){
				String policyName=tableContext.getPropertyValue().toString();
				Long policyId=(Long)tableContext.getAssociatedPropertyValue("Policy.POLICY_ID");
				JSONObject payload=new JSONObject();
	            columnProperties.put("VALUE", policyName );
	            redirectLink="/webclient#/uems/bitlocker/manage/policies/policy/"+IAMEncoder.encodeURL(String.valueOf(policyId))+"/summary";
	            payload.put("redirectLink", redirectLink);
	            columnProperties.put("PAYLOAD",payload);
			}
			
			// Same link building for the device-control route, but this view name is matched
			// case-sensitively.
			if(viewName.equals("DCPCGPolicySummaryView") && columnAlias.equals("Policy.POLICY_NAME")){
				String policyName=tableContext.getPropertyValue().toString();
				Long policyId=(Long)tableContext.getAssociatedPropertyValue("Policy.POLICY_ID");
				JSONObject payload=new JSONObject();
	            columnProperties.put("VALUE", policyName );
	            redirectLink="/webclient#/uems/device-control/manage/policies/policy/"+IAMEncoder.encodeURL(String.valueOf(policyId))+"/summary";
	            payload.put("redirectLink", redirectLink);
	            columnProperties.put("PAYLOAD",payload);
				}
            
            // Missing counts read as 0. No applied devices gives yet-to-apply, equal counts give
            // applied-success, and fewer applied than devices gives in-progress: 5 devices with 3
            // applied shows in progress.
            if (columnAlias.equalsIgnoreCase("DEPLOYED_STATUS")) {
				Integer deviceCount = (tableContext.getAssociatedPropertyValue("DEVICE_COUNT") != null) ? Integer.parseInt(tableContext.getAssociatedPropertyValue("DEVICE_COUNT").toString()) : 0;
            	Integer appliedDeviceCount = (tableContext.getAssociatedPropertyValue("APPLIED_COUNT") != null) ? Integer.parseInt(tableContext.getAssociatedPropertyValue("APPLIED_COUNT").toString()) : 0;
            	if (appliedDeviceCount != 0) {
            		if (deviceCount.equals(appliedDeviceCount)) {
                	statusBean.setStatus(I18N.getMsg("blm.applied_success"));
            	} else if (deviceCount > appliedDeviceCount) {
                	statusBean.setStatus(I18N.getMsg("smp.common.inprogress"));
	            }
            } else {
            	statusBean.setStatus(I18N.getMsg("blm.yet_to_apply"));
	            }
	            // Without a CSS class the status is the plain cell value. With one, VALUE is
	            // emptied and the status moves to prefix text styled by that class.
	            if(statusBean.getClassPath() == null) {
	            	columnProperties.put("VALUE", statusBean.getStatus());
				}
				else {
					columnProperties.put("VALUE","");
					columnProperties.put("PREFIX_TEXT", statusBean.getStatus());
					columnProperties.put("PREFIX_TEXT_CSS",statusBean.getClassPath());
				}
            }
		} catch (Exception ex) {
			// Any failure, such as a missing property value, leaves the cell showing --.
			logger.log(Level.SEVERE, sourceClass +" : " + sourceMethod + ":: " + "Exception while using transformer for the column name: " + columnAlias, ex);
			columnProperties.put("VALUE", "--");
		}
	}
}
