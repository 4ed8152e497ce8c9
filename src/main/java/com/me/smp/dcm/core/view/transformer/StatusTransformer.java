/*
 * Turns raw status, type and platform values in device control table cells into localized display
 * text, optionally with a CSS class and an icon. After the parent transformer renders the cell,
 * the column alias chooses how the value becomes a StatusBean: some columns are looked up through
 * DCMBeanProcessService and others are built here. The bean is then written into the rendered
 * attribute map, either as plain VALUE or as prefix text with a CSS class. An ICON is added when
 * the bean carries an image path. Any exception is logged and the cell falls back to "--".
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.api.v1.model.StatusBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class StatusTransformer extends NewViewRolecheckerTransformer {

    static final String SOURCE_CLASS = StatusTransformer.class.getName();
    static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        final String sourceMethod = "renderCell";	
        final ViewContext viewCtx = tableContext.getViewContext();
        final String viewName = viewCtx.getUniqueId();
        tableContext.getDisplayName();
        final String columnAlias  = tableContext.getPropertyName();		
        final HttpServletRequest request = viewCtx.getRequest();
        // Read before the try so that the icon rule at the end can check whether the request is an
        // export.
        String isExport = request.getParameter("isExport");
        try {
            super.renderCell(tableContext);
            Object status = tableContext.getPropertyValue();
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            // A missing resource policy status becomes "-1", so it is rendered by the status
            // branch below instead of as "--".
            if(columnAlias.equalsIgnoreCase("ResourcePolicy.STATUS_ID") && status == null){ //No I18N
                status = "-1";
            }
            if(status == null){
                columnProperties.put("VALUE","--");
            }
            else if(columnAlias.equalsIgnoreCase("POLICY_STATUS")){
                // Any positive count shows "with policy"; zero or a negative count shows "without
                // policy". A non-numeric value throws NumberFormatException, and the catch then
                // renders "--".
                if(Integer.parseInt(status.toString()) > 0){
                    columnProperties.put("VALUE",I18N.getMsg("smp.dcm.with_policy")); //No I18N
                } else {
                    columnProperties.put("VALUE",I18N.getMsg("smp.dcm.without_policy")); //No I18N
                }
            }
            else {
                final String statusID = status.toString();
                StatusBean statusBean;
                if(columnAlias.equalsIgnoreCase("Policy.STATUS")){ //No I18N
                    String ID = statusID;
                    // A policy status of 0 is looked up as 4 when the row's temporary access type
                    // is 4. Any other type, or none, keeps 0.
                    if(Integer.parseInt(ID) == 0) {
                        final Integer taStatus = (Integer) tableContext.getAssociatedPropertyValue("TemporaryAccess.TA_TYPE"); //No I18N
                        if((taStatus != null) && (taStatus == 4)) {
                            ID = String.valueOf(4);
                        }
                    }
                    statusBean = DCMBeanProcessService.getPolicyStatus(Integer.parseInt(ID));
                }
                else if(columnAlias.equalsIgnoreCase("WhitelistDetails.WHITELIST_TYPE")){ //No I18N
                    statusBean = DCMBeanProcessService.getWhiteListStatus(Integer.parseInt(statusID));

                }
                else if(columnAlias.equalsIgnoreCase("ResourcePolicy.STATUS_ID")){ //No I18N
                    final String lastContact = tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("LAST_CONTACT_TIME").toString() : null;
                    if(lastContact != null) {
                        // StringUtils.isNumeric accepts only digits, so the "-1" set above fails
                        // here and reaches the next branch. A value such as "3" passes and is
                        // looked up as a status.
                        if (StringUtils.isNumeric(statusID)) {
                            if(viewName.equalsIgnoreCase("SystemPolicyListView")){ //No I18N
                                statusBean = DCMBeanProcessService.getSystemPolicyFilterStatus(Integer.parseInt(statusID));
                            }
                            else {
                                statusBean = DCMBeanProcessService.getSystemPolicyStatus(Integer.parseInt(statusID));
                            }
                        }
                        else if(statusID.equals("-1") && viewName.equalsIgnoreCase("SystemPolicyListView")) { ////No I18N
                            final String policyPlatformID = tableContext.getAssociatedPropertyValue("Policy.PLATFORM_ID").toString(); //No I18N
                            final String resourcePlatformID = tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM").toString(); //No I18N
                            if(policyPlatformID.equals(resourcePlatformID)){
                                statusBean = new StatusBean();
                                statusBean.setStatusID(-1);
                                statusBean.setStatus(I18N.getMsg("smp.dcm.yet_to_apply"));//No I18N
                            }
                            else {
                                statusBean = new StatusBean();
                                statusBean.setStatusID(-1);
                                statusBean.setStatus(I18N.getMsg("dc.common.NOT_APPLICABLE"));
                            }
                        }
                        else{
                            statusBean = new StatusBean();
                            statusBean.setStatusID(-1);
                            statusBean.setStatus(I18N.getMsg("smp.dcm.yet_to_apply"));//No I18N
                        }
                    }
                    else {
                        // With no contact time the cell always shows yet to apply, whatever the
                        // status value.
                        statusBean = new StatusBean();
                        statusBean.setStatusID(-1);
                        statusBean.setStatus(I18N.getMsg("smp.dcm.yet_to_apply"));//No I18N
                    }
                }
                else if(columnAlias.equalsIgnoreCase("DeviceAuditEvents.EVENT_TYPE")){ //No I18N
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);
                    // Event type 1 is blocked and 0 is allowed, each with its own CSS class. Other
                    // values show "--" with no class, so they are written as plain VALUE.
                    if(Integer.parseInt(statusID) == 1){
                        statusBean.setStatus(I18N.getMsg("smp.dcm.blocked")); //No I18N
                        statusBean.setClassPath("smp-status--blocked"); //No I18N
                    }
                    else if(Integer.parseInt(statusID) == 0) {
                        statusBean.setStatus(I18N.getMsg("dc.common.ALLOWED")); //No I18N
                        statusBean.setClassPath("smp-status--allowed"); //No I18N
                    }
                    else {
                        statusBean.setStatus("--"); //No I18N
                    }
                }
                else if(columnAlias.equalsIgnoreCase("FileAuditOperation.OPERATION_BLOCKED")){ //No I18N
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);
                    // Any positive count of blocked operations shows blocked; zero or less shows
                    // allowed.
                    if(Integer.parseInt(statusID) > 0){
                        statusBean.setStatus(I18N.getMsg("smp.dcm.blocked")); //No I18N
                        statusBean.setClassPath("smp-status--draft");  //No I18N
                    }
                    else {
                        statusBean.setStatus(I18N.getMsg("dc.common.ALLOWED")); //No I18N
                        statusBean.setClassPath("smp-status--publish");  //No I18N
                    }
                }
                else if(columnAlias.equalsIgnoreCase("Policy.PLATFORM_ID") || columnAlias.equalsIgnoreCase("Computer.OS_PLATFORM")){ //No I18N
                    statusBean = new StatusBean();
                    // Platform 1 shows the WINDOWS message and icon, and 2 the MAC ones. These
                    // beans never set a class path, so they render as plain VALUE plus ICON. Other
                    // values show "--" with no icon.
                    if (Integer.parseInt(statusID) == 1) {
                        statusBean.setStatus(I18N.getMsg("dc.common.WINDOWS"));
                        statusBean.setImagePath("/images/dcm/windows.png");
                    }
                    else if(Integer.parseInt(statusID) == 2){
                        statusBean.setStatus(I18N.getMsg("dc.common.MAC"));
                        statusBean.setImagePath("/images/dcm/mac.png");
                    }
                    else{
                        statusBean.setStatus("--");
                    }
                }
                else{
                    // Columns with no rule of their own show yet to apply with its CSS class.
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);
                    statusBean.setStatus(I18N.getMsg("smp.dcm.yet_to_apply"));
                    statusBean.setClassPath("smp-status--ytp"); //No I18N
                }
                // With no class path the text becomes the cell value. With one, VALUE is emptied
                // and the text moves to the styled prefix, so the class applies to it.
                if(statusBean.getClassPath() == null){	
                    columnProperties.put("VALUE",statusBean.getStatus());							
                }
                else {
                    columnProperties.put("VALUE","");
                    columnProperties.put("PREFIX_TEXT",statusBean.getStatus());
                    columnProperties.put("PREFIX_TEXT_CSS",statusBean.getClassPath());
                }
                if(statusBean.getImagePath() != null) {
                    // The icon is skipped only when the deployment is SAS and the request is an
                    // export with exactly "true"; in every other case it is attached.
                    if ((!CustomerInfoUtil.isSAS()) || (isExport == null || !isExport.equals("true"))) {
                        tableContext.getRenderedAttributes().put("ICON", statusBean.getImagePath()); //No I18N
                    }
                }
            }
        }
        catch(Exception ex){
            SyMLogger.error( LOGGER,SOURCE_CLASS, sourceMethod,"Exception occured while rendering cell value for device control policy view: " + viewName , ex);
            // Overwrites any partly written value so that a failed cell shows "--".
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE","--");
        }
    }

}
