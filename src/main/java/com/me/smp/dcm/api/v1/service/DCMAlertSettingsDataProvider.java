/*
 * Reads and saves the device control alert mail settings behind the shared
 * AlertSettingsDataProvider interface. Both methods require the DeviceControlMgmt_Admin role.
 * Temporary access mail IDs are handled only when the user also has DeviceControlTempAccess_Admin.
 * Blocked-device mail IDs are read through AuditBeanProcessService and written through
 * AuditDataProvider. Access and validation failures are raised as DCAPIException, then logged and
 * rewrapped in a new DCAPIException.
 */
package com.me.smp.dcm.api.v1.service;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.api.v1.model.AlertSettingsBean;
import com.me.smp.common.api.v1.model.MailIdsBean;
import com.me.smp.common.api.v1.model.MailSettingsDetails;
import com.me.smp.common.dataprovider.EmailConfigDataProvider;
import com.me.smp.common.service.AlertSettingsDataProvider;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.AlertAuditEmailBean;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class DCMAlertSettingsDataProvider implements AlertSettingsDataProvider
{
    private static Logger logger = Logger.getLogger("DCMLogger");
    
    @Override
    public AlertSettingsBean getMailSettingsData(final Long loginID, final Long customerId) throws Exception
    {
        AlertSettingsBean alertSettingsBean=new AlertSettingsBean();
        MailIdsBean mailIdsBean = new MailIdsBean();
        try 
        {
            if(!DMUserHandler.isUserInRole(loginID, "DeviceControlMgmt_Admin"))
            {
                logger.log(Level.SEVERE, " DCMAlertSettingsDataProvider :: User does not have access for this operation");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UNAUTHORIZED_ACCESS, "User does not have access for this operation", new String[]{});
            }
            if (DMUserHandler.isUserInRole(loginID, "DeviceControlTempAccess_Admin")) 
            {
            	// Type 1 is the same type ID that constructMailSettingsData assigns to the
            	// temporary access entry.
            	String mailValue = new EmailConfigDataProvider().getAgentRequestMailIds(1, customerId);
            	mailIdsBean.setMailIds(mailValue.equalsIgnoreCase("") ? new ArrayList() : SMPUtil.convertStringtoArray(mailValue));
            	alertSettingsBean.setTemporaryaccess(mailIdsBean);             
            }
            // A fresh bean is needed because the previous one is already held by the temporary
            // access field and would otherwise be overwritten.
            mailIdsBean = new MailIdsBean();
            String mailValue = new AuditBeanProcessService().getBlockedDeviceMailId(customerId);
            mailIdsBean.setMailIds(mailValue.equalsIgnoreCase("") ? new ArrayList() : SMPUtil.convertStringtoArray(mailValue));
            alertSettingsBean.setBlockedmail(mailIdsBean);
            
            return alertSettingsBean;
            
        }
        catch (final DCAPIException e) 
        {
            logger.log(Level.SEVERE, " DCMAlertSettingsDataProvider :: Exception in getMailSettingsData :: {0}", new Object[]{ e });
            throw new DCAPIException(e);
        }       
        
    }
    
    @Override
    public ArrayList<MailSettingsDetails> constructMailSettingsData(final AlertSettingsBean alertSettingsBean, final Long loginID) throws Exception
    {
    	
    	// The customer comes from the current context, not from the bean or the login ID.
    	Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

        ArrayList<MailSettingsDetails> mailSettingsDetailsArray=new ArrayList();
        try 
        {
            if(!DMUserHandler.isUserInRole(loginID, "DeviceControlMgmt_Admin"))
            {
                logger.log(Level.SEVERE, " DCMAlertSettingsDataProvider :: User does not have access for this operation");

                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UNAUTHORIZED_ACCESS, "User does not have access for this operation", new String[]{});
            }
            if (DMUserHandler.isUserInRole(loginID, "DeviceControlTempAccess_Admin")) {
            	// Any null or blank address rejects the whole request with BAD_REQUEST. A null
            	// temporary access bean or mail list would fail here instead.
            	for(String mailIds : alertSettingsBean.getTemporaryaccess().getMailIds()){
            		if(mailIds==null || mailIds.trim().isEmpty()){
            			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "MailIds are empty kindly provide proper data", new String[]{});
            		}
            	}
            	MailSettingsDetails mailSettingsDetails = new MailSettingsDetails();
            	mailSettingsDetails.setMailIds(alertSettingsBean.getTemporaryaccess().getMailIds());
            	mailSettingsDetails.setTypeId(1);
            	mailSettingsDetails.setMailSub(I18N.getMsg("smp.dcm.ta.mailsubject.AGENT_REQUEST", new Object[]{}));
            	mailSettingsDetails.setMailTemplate(I18N.getMsg("smp.dcm.ta.mailtemplate.AGENT_REQUEST", new Object[]{}));
            	mailSettingsDetailsArray.add(mailSettingsDetails);
            }
            // Blocked addresses are all checked before anything is written, so one blank entry
            // stops the save. By this point the temporary access entry has already been built in
            // memory, but nothing has been persisted.
            for(String mailIds : alertSettingsBean.getBlockedmail().getMailIds()){
    			if(mailIds==null || mailIds.trim().isEmpty()){
    				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "MailIds are empty kindly provide proper data", new String[]{});
    			}
            }
            AlertAuditEmailBean alertAuditEmailBean = new AlertAuditEmailBean();
            // The list is joined into a single string, the form that is later read back as
            // EMAIL_IDS.
            alertAuditEmailBean.setMailIds(alertSettingsBean.getBlockedmail().fetchMailIdsAsString());
            new AuditDataProvider().addUpdateAlertSettingEmail(alertAuditEmailBean , customerId);
            
            // The security log records the login name followed by the numeric login ID.
            SecurityOneLineLogger.log("DeviceControl", "MAIL_SETTINGS_UPDATED", DCMApiFactoryProvider.getDCMMetaDataApi().getLoginNameFromId(loginID.longValue()) + " " + loginID, Level.INFO);

            return mailSettingsDetailsArray;
        
        }
        catch (final DCAPIException e) 
        {
            logger.log(Level.SEVERE, " DCMAlertSettingsDataProvider :: Exception in constructMailSettingsData :: {0}", new Object[]{ e });
            throw new DCAPIException(e);
        }
          
    }       
    
}
