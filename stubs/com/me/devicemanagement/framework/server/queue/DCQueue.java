// Stand-in for the host server: an in-process queue; items are handed, in order, to a new
// instance of the queue's processor class on the queue's single worker thread.
package com.me.devicemanagement.framework.server.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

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

    public String getQueueName() {
        return name;
    }

    public void addToQueue(DCQueueData data) {
        worker.execute(() -> process(data));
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
