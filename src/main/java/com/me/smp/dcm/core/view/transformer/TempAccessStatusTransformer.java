/*
 * Works out the displayed state of a temporary access grant for a table cell: yet to apply,
 * active, expired, yet to execute, unknown or revoked. The cell value is stripped of i18n markers
 * and localized. Only when it matches the localized success text are the applied time and the
 * grant's duration type read from the row and compared against the current clock. Other values
 * resolve to revoked or yet to apply. A failure falls back to the smp.status.ytdeploy message.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class TempAccessStatusTransformer extends NewViewRolecheckerTransformer {
    static final String SOURCE_CLASS = TempAccessStatusTransformer.class.getName();
    static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        final String sourceMethod = "renderCell";	
        final ViewContext viewCtx = tableContext.getViewContext();
        final String viewName = viewCtx.getUniqueId();
        final String displayColumn  = tableContext.getDisplayName();
        final String columnAlias  = tableContext.getPropertyName();
        SyMLogger.debug( LOGGER,SOURCE_CLASS, sourceMethod,"Entered into TempAccessStatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);	
        try {
            super.renderCell(tableContext);
            String typeID = tableContext.getPropertyValue() != null ? tableContext.getPropertyValue().toString() : null;
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            if(typeID == null) {
                columnProperties.put("VALUE",I18N.getMsg("smp.dcm.yet_to_apply")); //No I18N
            }
            else if(columnAlias.equalsIgnoreCase("TempAccessStatus.IS_AGENT_DEPLOYED_ACCESS")){
                // Removes the "[i18n]" and "[/i18n]" markers so the rest of the value can be
                // passed to I18N.getMsg as a message key.
                typeID = typeID.toString().replace("[/i18n]", "").replace("[i18n]", "");
                typeID = I18N.getMsg(typeID);
                // Compared against the localized success text because typeID was just localized;
                // case and surrounding spaces are ignored.
                if(typeID.trim().equalsIgnoreCase(I18N.getMsg("dc.common.SUCCESS")))  //No I18N
                {	                	
                    Long appliedTime = -1L;
                    if(tableContext.getAssociatedPropertyValue("TempAccessStatus.APPLIED_TIME") == null)
                    {
                        appliedTime = -1L;                   	
                    }
                    else
                    {
                        // A value that is not a Long throws ClassCastException and ends in the
                        // catch fallback.
                        appliedTime = (Long)tableContext.getAssociatedPropertyValue("TempAccessStatus.APPLIED_TIME");                    	
                    }
                    // No recorded apply time means the grant shows as yet to apply. A null is read
                    // as -1, and 0 also counts as no time.
                    if(appliedTime < 1)
                    {                   	
                        columnProperties.put("VALUE",I18N.getMsg("smp.dcm.yet_to_apply")); //No I18N
                    }
                    else
                    {
                        Long timeToFail = 0L;
                        Long currentTime = System.currentTimeMillis();
                        Integer durationTypeID = -1;
                        if(tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TYPE") == null)
                        {
                            durationTypeID = -1;
                        }
                        else
                        {
                            durationTypeID =(Integer)tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TYPE");                        	
                        }
                        if(durationTypeID == 1) //When temp access is enabled for duration 
                        {
                            Long durationInMinutes = 0L;
                            if (tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION") == null)
                            {
                                durationInMinutes = 0L;
                            }
                            else
                            {
                                durationInMinutes = (Long) tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION");                            	
                            }
                            // The duration is stored in minutes. For example, an apply time of
                            // 1,000,000 ms with 30 minutes gives 1,000,000 + 1,800,000 = 2,800,000
                            // ms, and any current time after that shows expired.
                            Long durationInMilliseconds = durationInMinutes * 60 * 1000;
                            timeToFail = appliedTime + durationInMilliseconds;
                            // Expiry is strict, so a current time equal to timeToFail still shows
                            // active.
                            if(timeToFail < currentTime) {
                                columnProperties.put("VALUE",I18N.getMsg("dc.common.EXPIRED")); //No I18N
                                
                            }
                            else{
                                columnProperties.put("VALUE",I18N.getMsg("dc.common.Active")); //No I18N

                            }
                        }
                        else if(durationTypeID == 2) {//When temp access is enabled for period
                            Long durationTo = 0L;
                            Long durationFrom = 0L;
                            if (tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TO") == null) {
                                durationTo = 0L;
                            }
                            else{
                                durationTo = (Long) tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TO"); //No I18N
                            }
                            if (tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_FROM") == null) {
                                durationFrom = 0L;
                            }
                            else{
                                durationFrom = (Long) tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_FROM"); //No I18N
                            }
                            // A period needs both bounds set, since missing ones are read as 0;
                            // otherwise the state is unknown.
                            if(durationTo < 1 || durationFrom < 1)
                            {
                                columnProperties.put("VALUE",I18N.getMsg("dc.common.UNKNOWN")); //No I18N
                            }
                            else
                            {
                                // Checks run in order: past the end is expired, inside the
                                // inclusive window is active, and before the start is yet to
                                // execute. A start after the end, with the end still ahead, lands
                                // in the last case.
                                if (durationTo<currentTime)
                                {
                                	columnProperties.put("VALUE",I18N.getMsg("dc.common.EXPIRED")); //No I18N
                                }
                                else if (durationFrom <= currentTime && currentTime <= durationTo)
                                {
                                	columnProperties.put("VALUE",I18N.getMsg("dc.common.Active")); //No I18N 
                                }
                                else if (currentTime < durationFrom)
                                {
                                    columnProperties.put("VALUE",I18N.getMsg("smp.common.yet_to_exec")); //No I18N
                                                         
                                }
                            }                                                      
                        }
                        else
                        {
                            // Duration types other than 1 and 2 show unknown, including a missing
                            // type, which is read as -1.
                            columnProperties.put("VALUE",I18N.getMsg("dc.common.UNKNOWN")); //No I18N
                        }
                    }	                    
                }
                else if(typeID.trim().equalsIgnoreCase(I18N.getMsg("smp.status.revoked"))  || typeID.trim().equalsIgnoreCase("smp.status.revoked")) //No I18N
                {
                	columnProperties.put("VALUE",I18N.getMsg("smp.status.revoked")); //No I18N 
                }	                 
                else
                {
                    // Any other localized value is shown as yet to apply.
                    columnProperties.put("VALUE",I18N.getMsg("smp.dcm.yet_to_apply")); //No I18N
                }
            }	                 	               
        }
        catch(Exception ex){
            SyMLogger.error( LOGGER,SOURCE_CLASS, sourceMethod,"Exception occured while rendering cell value for TempAccessStatusTransformer view: " + viewName , ex);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            // The message lookup has its own try, so a failure inside the handler is logged and no
            // exception leaves renderCell.
            try {
                columnProperties.put("VALUE",I18N.getMsg("smp.status.ytdeploy")); //No I18N
            } catch (Exception e) {
                SyMLogger.error( LOGGER,SOURCE_CLASS, sourceMethod,"Exception occured while I18N conversion value for TempAccessStatusTransformer view: " + viewName , e);
            }
        }
    }
}
