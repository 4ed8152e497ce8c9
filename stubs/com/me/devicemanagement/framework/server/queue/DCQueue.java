// Stand-in for the host server: an in-process queue; items are kept as they are when added (callers may
// reuse the item) and handed, in order, to a new instance of the queue's processor class on one worker thread.
package com.me.devicemanagement.framework.server.queue;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class DCQueue {

    private static final Logger LOGGER = Logger.getLogger(DCQueue.class.getName());

    private final String name;
    private final String processorClassName;
    private final ExecutorService worker;

    DCQueue(String name, String processorClassName) {
        this.name = name;
        this.processorClassName = processorClassName;
        this.worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "queue-" + name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void addToQueue(DCQueueData data) {
        DCQueueData item = new DCQueueData();
        try {
            for (Field field : DCQueueData.class.getFields()) {
                field.set(item, field.get(data));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (item.queueData instanceof JSONObject json) {
            String[] keys = JSONObject.getNames(json);
            item.queueData = new JSONObject(json, keys == null ? new String[0] : keys);
        }
        worker.execute(() -> process(item));
    }

    private void process(DCQueueData data) {
        try {
            DCQueueDataProcessor processor = (DCQueueDataProcessor) Class.forName(processorClassName).getDeclaredConstructor().newInstance();
            processor.logger = Logger.getLogger(processor.getClass().getName());
            processor.qData = data;
            processor.processData(data);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Queue " + name + ": processing of " + data.fileName + " failed", e);
        }
    }
}
