// Stand-in for the host server: base of a queue's processor. The queue makes a new processor for
// each item, sets qData and logger, then calls processData.
package com.me.devicemanagement.framework.server.queue;

import java.util.logging.Logger;

public abstract class DCQueueDataProcessor {

    protected Logger logger;
    protected DCQueueData qData;

    public abstract void processData(DCQueueData data);
}
