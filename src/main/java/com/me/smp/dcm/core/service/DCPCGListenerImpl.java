/*
 * Turns custom-group deletion and modification events into JSON payloads posted on the
 * "dcm-cg-listener-data" queue, while group additions post nothing. A deletion carries the login
 * name, customer id and group id. A modification copies the domain and resource change properties
 * of the event through fillCGJSON and then adds the group id. Each post reads the clock once and
 * uses that value for both the entry's post time and its file name, so the two always match. Any
 * exception is logged and swallowed, so a failed post never reaches the caller.
 */
package com.me.smp.dcm.core.service;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DCPCGListenerImpl implements CustomGroupListener{

    /**
     * Instance logger shared by both event handlers and fillCGJSON.
     */
    Logger logger = Logger.getLogger(DCPCGListenerImpl.class.getName());
    /**
     * Additions produce no queue entry because the body is empty.
     */
    @Override
    public void customGroupAdded(CustomGroupEvent cgEvent) {

    }

    @Override
    public void customGroupDeleted(CustomGroupEvent cgEvent) {

        try {
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Read once so that postTime and the file name agree: a postTime of 12345 gives the
            // file name dcm-cg-listener-data-cg-delete-12345.txt.
            Long postTime = System.currentTimeMillis();
            JSONObject queueData = new JSONObject();
            queueData.put("loginName", loginName);
            queueData.put("customerId", cgEvent.customerID);
            queueData.put("customGroupId", cgEvent.customGroupID);
            DCQueue queue = DCQueueHandler.getQueue("dcm-cg-listener-data");
            DCQueueData qData = new DCQueueData();
            qData.postTime = postTime;
            // Deletions are posted with type 3 and modifications with type 2, so a queue consumer
            // can tell the two payloads apart.
            qData.queueDataType = 3;
            qData.queueData = queueData.toString();
            qData.fileName="dcm-cg-listener-data-cg-delete-" + postTime + ".txt";
            // The customer id is carried both on the queue entry and inside the JSON payload.
            qData.customerID = cgEvent.customerID;
            queue.addToQueue(qData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in DCPCGListenerImpl.customGroupDeleted - remove resource",e);
        }
    }

    @Override
    public void customGroupModified(CustomGroupEvent cgEvent) {

        try {
            JSONObject queueData = fillCGJSON(cgEvent.cgProperties);
            Long postTime = System.currentTimeMillis();
            // fillCGJSON returns null when the event has no properties or when copying them
            // failed, and in either case nothing is queued.
            if(queueData!=null) {
                queueData.put("customGroupID", cgEvent.customGroupID);
                DCQueue queue = DCQueueHandler.getQueue("dcm-cg-listener-data");
                DCQueueData qData = new DCQueueData();
                qData.postTime = postTime;
                qData.queueDataType = 2;
                qData.queueData = queueData.toString();
                qData.fileName = "dcm-cg-listener-data-cg-modified-" + postTime + ".txt";
                qData.customerID = cgEvent.customerID;
                queue.addToQueue(qData);
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE , "Exception in DCPCGListenerImpl.customGroupModified - remove resource", e);
        }
    }

    /**
     * Copies eight fixed change keys from the event properties. A key that is absent yields null
     * from Properties.get, and org.json's put with a null value leaves the key out, so the payload
     * holds only the keys that were present. Returns null when properties is null or when copying
     * throws.
     */
    private JSONObject fillCGJSON(Properties properties) {
        JSONObject jsonObject=null;
        try {
            if( properties != null) {
                jsonObject = new JSONObject();
                jsonObject.put( "newDomainAdded", properties.get("newDomainAdded"));
                jsonObject.put( "domainRemoved", properties.get("domainRemoved"));
                jsonObject.put( "newlyAddedDomains", properties.get("newlyAddedDomains"));
                jsonObject.put( "removedDomains", properties.get("removedDomains"));
                jsonObject.put( "newResourceAdded", properties.get("newResourceAdded"));
                jsonObject.put( "newlyAddedResources", properties.get("newlyAddedResources"));
                jsonObject.put( "resourcesRemoved", properties.get("resourcesRemoved"));
                jsonObject.put( "removedResources", properties.get("removedResources"));
            }
        }catch (Exception ex){
            logger.log(Level.WARNING, "DCM processData Exception", ex);
            jsonObject=null;
        }
        return  jsonObject;
    }
}
