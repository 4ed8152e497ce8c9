// Stand-in for the host server: the in-process queues by name. A queue's processor class is
// registered with addQueue (the start does this), or named by the setting queue.<name>.processor.
package com.me.devicemanagement.framework.server.queue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DCQueueHandler {

    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();

    private DCQueueHandler() {
    }

    public static DCQueue addQueue(String queueName, String processorClassName) {
        return QUEUES.computeIfAbsent(queueName, name -> new DCQueue(name, processorClassName));
    }

    /** The named queue; an unknown name without a processor setting throws IllegalArgumentException. */
    public static DCQueue getQueue(String queueName) {
        DCQueue queue = QUEUES.get(queueName);
        if (queue == null) {
            String processor = HostSettings.get("queue." + queueName + ".processor", null);
            if (processor == null) {
                throw new IllegalArgumentException("No processor registered for queue " + queueName);
            }
            queue = addQueue(queueName, processor);
        }
        return queue;
    }

    /** Adds the item with its posted data (the item's queueData, when it carries none yet). */
    public static void addToQueue(String queueName, DCQueueData data, String postedData) {
        if (data.queueData == null) {
            data.queueData = postedData;
        }
        getQueue(queueName).addToQueue(data);
    }
}
