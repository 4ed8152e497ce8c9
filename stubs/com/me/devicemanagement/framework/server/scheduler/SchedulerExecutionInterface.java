// Stand-in for the host server: a task the scheduler runs, with its properties.
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

public interface SchedulerExecutionInterface {

    void executeTask(Properties props);
}
