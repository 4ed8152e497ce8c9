/*
 * Decides whether a column of a device control list view is shown, using the servlet roles the
 * request's user holds, the view's unique id and the column alias. Export requests hide every
 * column handled here. Temporary access views and whitelist views have their own rules first.
 * Cases those rules leave open reach general rules, which can in turn defer to the parent's role
 * check.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import javax.servlet.http.HttpServletRequest;

public class RoleTransformer extends NewViewRolecheckerTransformer{
		  
	/**
	 * Returns true to show the column; the checks run top to bottom and the first matching branch
	 * decides.
	 */
	@Override
	 protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
	  {
	  		ViewContext vc=tableContext.getViewContext();
	  		String viewName=vc.getUniqueId();
			HttpServletRequest request = vc.getRequest();
			String columnalias = tableContext.getPropertyName();
			Boolean isAdmin = request.isUserInRole("DeviceControlMgmt_Admin");
			Boolean isTempAdmin = request.isUserInRole("DeviceControlTempAccess_Admin");
			Boolean isTempWrite = request.isUserInRole("DeviceControlTempAccess_Write");
			Boolean isWrite = request.isUserInRole("DeviceControlMgmt_Write");
			String isExport = request.getParameter("isExport");
			Boolean isFullScope = request.isUserInRole("All_Managed_Computer");
			
			// Only the text "true", with case ignored, counts as an export.
			if( isExport != null && isExport.equalsIgnoreCase("true") ){ //No I18N
				return false;
			}
			
			if(viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView") ) {
				// A temporary access admin sees every column of these two views. Anyone else loses
				// the checkbox and device count columns. The status action column shows only in
				// the non-trash list view, and only with temporary access write.
				if(isTempAdmin) {
					return true;
				}
				else if(columnalias.equalsIgnoreCase("CHECKBOX") && (viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView")) ){
					return false;
				}
				else if(columnalias.equalsIgnoreCase("DEVICE_COUNT")){ //No I18N
					return false;
				}
				else if(columnalias.equalsIgnoreCase("STATUS_ACTION") &&( viewName.equalsIgnoreCase("TemporaryAccessPolicyListView"))) { //No I18N
					if(isTempWrite){
						return true;
					}					
					else{
						return false;
					}
				}
				else if(columnalias.equalsIgnoreCase("STATUS_ACTION")){ //No I18N
					return false;
				}
				return super.checkIfColumnRendererable(tableContext);
			}
			else if(viewName.equalsIgnoreCase("WhiteListView") || viewName.equalsIgnoreCase("WhiteListTrashView") ) {
				if(isAdmin && isFullScope) {
					return true;
				}
				else if(columnalias.equalsIgnoreCase("CHECKBOX")){
					return false;
				}
				else if(columnalias.equalsIgnoreCase("STATUS_ACTION") && (viewName.equalsIgnoreCase("WhiteListView") || viewName.equalsIgnoreCase("WhiteListTrashView"))) { //No I18N
					if(isWrite){
						return true;
					}					
					else{
						return false;
					}
				}
			}
			// General rules: admins see everything. For everyone else the checkbox and device
			// count are hidden, and status action shows only with write access in the listed
			// policy views.
			if(isAdmin) {
				return true;
			}
			else if(columnalias.equalsIgnoreCase("CHECKBOX") && (viewName.equalsIgnoreCase("PolicyListView") || viewName.equalsIgnoreCase("PolicyListTrashView")  || viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView") )  ){
				return false;
			}
			else if(columnalias.equalsIgnoreCase("DEVICE_COUNT")){ //No I18N
				return false;
			}
			else if(columnalias.equalsIgnoreCase("STATUS_ACTION") && (( viewName.equalsIgnoreCase("PolicyListTrashView")) || ( viewName.equalsIgnoreCase("PolicyListView")) || ( viewName.equalsIgnoreCase("TemporaryAccessPolicyListView")))) { //No I18N
				if(isWrite){
					return true;
				}					
				else{
					return false;
				}
			}
			else if(columnalias.equalsIgnoreCase("STATUS_ACTION")){ //No I18N
				return false;
			}
			// Columns that no rule above decides are left to the parent's role check.
			return super.checkIfColumnRendererable(tableContext);
	  }
	}
