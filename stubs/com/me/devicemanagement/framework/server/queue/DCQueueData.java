// Stand-in for the host server: one item of an in-process queue.
package com.me.devicemanagement.framework.server.queue;

public class DCQueueData {

    public int queueDataType;
    public Object queueData;
    public String fileName;
    public long postTime;
    public Long customerID;
    public Long resourceId;
    public Long remoteOfficeID;
    public String operationValue;
    public boolean isAgentQueue;
    public String servletContextPath;
    public String requestURI;
    public String contentType;
    public String zaaid;
}
