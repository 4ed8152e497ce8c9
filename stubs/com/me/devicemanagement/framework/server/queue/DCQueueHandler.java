// Stand-in for the host server: the in-process queues by name. A queue's processor class is
// named by the setting queue.<name>.processor.
package com.me.devicemanagement.framework.server.queue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DCQueueHandler {

    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();

    private DCQueueHandler() {
    }

    /** The named queue; an unknown name without a processor setting throws IllegalArgumentException. */
    public static DCQueue getQueue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, name -> {
            String processor = HostSettings.get("queue." + name + ".processor", null);
            if (processor == null) {
                throw new IllegalArgumentException("No processor registered for queue " + name);
            }
            return new DCQueue(name, processor);
        });
    }

    /** Adds the item with its posted data (the item's queueData, when it carries none yet). */
    public static void addToQueue(String queueName, DCQueueData data, String postedData) {
        if (data.queueData == null) {
            data.queueData = postedData;
        }
        getQueue(queueName).addToQueue(data);
    }
}
