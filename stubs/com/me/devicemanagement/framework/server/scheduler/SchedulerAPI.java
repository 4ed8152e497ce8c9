// Stand-in for the host server: the scheduler. Tasks run on a worker pool; schedules are rows of
// HostSchedule, and each minute the enabled daily schedules whose time has come run once that day.
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerAPI {

    private static final Logger LOGGER = Logger.getLogger(SchedulerAPI.class.getName());

    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "scheduler-task");
        thread.setDaemon(true);
        return thread;
    });
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "scheduler-clock");
        thread.setDaemon(true);
        return thread;
    });

    public SchedulerAPI() {
        clock.scheduleAtFixedRate(this::runDueSchedules, 1, 1, TimeUnit.MINUTES);
    }

    /** Runs the named SchedulerExecutionInterface class with the properties on the worker pool. */
    public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps, String poolName) {
        LOGGER.log(Level.INFO, "Task {0} ({1}) queued on pool {2}", new Object[] {className, taskInfo, poolName});
        pool.execute(() -> runTask(className, taskProps));
    }

    private static void runTask(String className, Properties props) {
        try {
            SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance();
            task.executeTask(props);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Task " + className + " failed", e);
        }
    }

    /** Adds the schedule row (disabled until setSchedulerState enables it). */
    public void createScheduler(HashMap props) throws Exception {
        HostDB.update("INSERT INTO HostSchedule (SCHEDULE_NAME, WORKFLOW_NAME, TASK_NAME, CLASS_NAME, OPERATION_TYPE,"
                + " SCHEDULE_TYPE, SCHEDULE_TIME, START_DATE, USER_ID, IS_ENABLED, LAST_RUN_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, FALSE, NULL)",
                str(props.get("schedulerName")), str(props.get("workflowName")), str(props.get("taskName")), str(props.get("className")),
                str(props.get("operationType")), str(props.get("schType")), str(props.get("time")), str(props.get("date")), props.get("userID"));
    }

    public boolean isScheduleCreated(String scheduleName) {
        try {
            return HostDB.value("SELECT COUNT(*) FROM HostSchedule WHERE SCHEDULE_NAME = ?", scheduleName) instanceof Number n && n.longValue() > 0;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read schedule " + scheduleName, e);
            return false;
        }
    }

    public void setSchedulerState(boolean enabled, String scheduleName) {
        try {
            HostDB.update("UPDATE HostSchedule SET IS_ENABLED = ? WHERE SCHEDULE_NAME = ?", enabled, scheduleName);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot change schedule " + scheduleName, e);
        }
    }

    public List<String> getScheduleNamesForWorkflow(String workflowName) {
        List<String> names = new ArrayList<>();
        try {
            for (Object[] row : HostDB.query("SELECT SCHEDULE_NAME FROM HostSchedule WHERE WORKFLOW_NAME = ?", workflowName)) {
                names.add((String) row[0]);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read schedules of " + workflowName, e);
        }
        return names;
    }

    private void runDueSchedules() {
        try {
            String today = LocalDate.now().toString();
            LocalTime now = LocalTime.now();
            for (Object[] row : HostDB.query("SELECT SCHEDULE_NAME, CLASS_NAME, SCHEDULE_TIME, TASK_NAME FROM HostSchedule"
                    + " WHERE IS_ENABLED = TRUE AND SCHEDULE_TYPE = 'Daily' AND (LAST_RUN_DATE IS NULL OR LAST_RUN_DATE <> ?)", today)) {
                LocalTime at = LocalTime.parse((String) row[2]);
                if (!now.isBefore(at) && now.isBefore(at.plusMinutes(2))
                        && HostDB.update("UPDATE HostSchedule SET LAST_RUN_DATE = ? WHERE SCHEDULE_NAME = ?", today, row[0]) > 0) {
                    Properties props = new Properties();
                    props.put("schedulerName", row[0]);
                    if (row[3] != null) {
                        props.put("taskName", row[3]);
                    }
                    pool.execute(() -> runTask((String) row[1], props));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check due schedules", e);
        }
    }

    private static String str(Object value) {
        return value == null ? null : value.toString();
    }
}
