/*
 * Listens for scope-of-management events and turns domain additions, computer additions, renames
 * and agent moves into messages on the "dcm-som-listener-data" queue. Each handler reads the
 * current customer ID and one timestamp, builds a JSON payload per event, tags it with a numeric
 * type and adds it to the queue. The types are 1 for domain added, 4 for computer added, 5 for
 * renamed and 6 for agent moved. Computer events are queued only for the DCP product, and agent
 * moves also need the dcp_ro_disabled parameter to be present and not "true". Each handler logs
 * and swallows its own exceptions, so an error stops the rest of that batch without reaching the
 * caller.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DCMSoMListenerImpl extends AbstractSoMListenerImpl {

    Logger logger = Logger.getLogger("DCMLogger");

    @Override
    public void domainsAdded(SoMEvent[] somEvents) {
        try {
            // The context customer goes on the queue entry itself and into the payload. The
            // computer handlers below instead take the payload's customer from each event.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long postTime = System.currentTimeMillis();
            DCQueue queue = DCQueueHandler.getQueue("dcm-som-listener-data");
            DCQueueData qData = new DCQueueData();
            JSONObject queueData = new JSONObject();
            for (int i = 0; i < somEvents.length; i++) {
                Properties resourceProperties=somEvents[i].resourceProperties;
                String netBiasName=(String)resourceProperties.get("DOMAIN_NETBIOS_NAME");
                queueData.put("netBiasName", netBiasName);
                queueData.put("customerId", customerId);
                qData.postTime = postTime;
                qData.queueDataType = 1; // domain added event //NO I18N 
                // Domain events store the payload as JSON text, whereas the computer handlers
                // store the JSONObject itself.
                qData.queueData = queueData.toString();
                // The file name is built from the single postTime taken before the loop, so all
                // events from one call share the same name.
                qData.fileName = "dcm-som-listener-data-domain-" + postTime + ".txt"; //No I18N 
                qData.customerID = customerId;
                queue.addToQueue(qData);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in DCMSoMListenerImpl.domainsAdded - ", e);
        }
    }

    @Override
    public void firstComputerAdded(SoMEvent[] somEvents) {
        logger.log(Level.INFO, "Computer firstComputerAdded method invoked");
        computersAdded(somEvents);
    }
    
    @Override
	public void computersAdded(SoMEvent[] somEvents) {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long postTime = System.currentTimeMillis();
            DCQueue queue = DCQueueHandler.getQueue("dcm-som-listener-data");
            DCQueueData qData = new DCQueueData();
            JSONObject queueData = new JSONObject();
            // Outside the DCP product no computer-added events are queued, though the queue has
            // already been looked up.
            if (CustomerInfoUtil.isDCPProduct()) {
                for (int i = 0; i < somEvents.length; i++) {
                    queueData.put("resourceId", somEvents[i].resourceID);
                    queueData.put("customerId", somEvents[i].customerID);
                    qData.postTime = postTime;
                    qData.queueDataType = 4; // computer added event // No I18N
                    qData.queueData = queueData;
                    qData.fileName = "dcm-som-listener-data-computer-add-" + postTime + ".txt";//No I18N
                    qData.customerID = customerId;
                    queue.addToQueue(qData);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in DCMSoMListenerImpl.computersAdded - ", e);
        }
    }
    
    @Override
	public void computerRenamed(SoMEvent[] somEvents) {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long postTime = System.currentTimeMillis();
            DCQueue queue = DCQueueHandler.getQueue("dcm-som-listener-data");
            DCQueueData qData = new DCQueueData();
            JSONObject queueData = new JSONObject();
            if (CustomerInfoUtil.isDCPProduct() && somEvents.length > 0) {
                for (int i = 0; i < somEvents.length; i++) {
                    SoMEvent soMEvent = somEvents[i];
                    Properties resourceProperties = soMEvent.resourceProperties;
                    queueData.put("resourceId", soMEvent.resourceID);
                    queueData.put("customerId", soMEvent.customerID);
                    // DomainChanged is cast to Boolean and unboxed, so a missing value throws
                    // NullPointerException. That is logged below and stops the remaining events of
                    // this call.
                    queueData.put("domainChanged", ((Boolean)resourceProperties.get("DomainChanged")).booleanValue() );
                    qData.postTime = postTime;
                    qData.queueDataType = 5; // computer renamed event // No I18N
                    qData.queueData = queueData;
                    qData.fileName = "dcm-som-listener-data-computer-rename-" + postTime + ".txt"; //No I18N
                    qData.customerID = customerId;
                    queue.addToQueue(qData);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in DCMSoMListenerImpl.computerRenamed - ", e);
        }
    }

    @Override
	public void computerAgentMoved(SoMEvent[] somEvents) {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long postTime = System.currentTimeMillis();
            DCQueue queue = DCQueueHandler.getQueue("dcm-som-listener-data");
            DCQueueData qData = new DCQueueData();
            JSONObject queueData = new JSONObject();
            // A missing dcp_ro_disabled parameter blocks queuing just like a value of "true". The
            // parameter is read twice, once for the null check and once for the comparison.
            if (CustomerInfoUtil.isDCPProduct() && (SyMUtil.getSyMParameter("dcp_ro_disabled") != null && !SyMUtil.getSyMParameter("dcp_ro_disabled").equalsIgnoreCase("true"))) {
                for (SoMEvent soMEvent : somEvents) {
                    Properties resourceProperties = soMEvent.resourceProperties;
                    queueData.put("resourceId", soMEvent.resourceID);
                    queueData.put("customerId", soMEvent.customerID);
                    // Both branch office IDs are read from the event's properties as Long. A value
                    // of another type throws ClassCastException, which is logged below.
                    queueData.put("oldBOID", (Long)resourceProperties.get("OLD_BRANCH_OFFICE_ID") );
                    queueData.put("newBOID", (Long)resourceProperties.get("BRANCH_OFFICE_ID"));
                    qData.postTime = postTime;
                    qData.queueDataType = 6; // computer agent moved event // No I18N
                    qData.queueData = queueData;
                    qData.fileName = "dcm-som-listener-data-computer-agent-moved-" + postTime + ".txt"; // No I18N
                    qData.customerID = customerId;
                    queue.addToQueue(qData);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in DCMSoMListenerImpl.computerAgentMoved - ", e);
        }
    }

}
