/*
 * Seeds trashed and live policies, trashed whitelists and device-control collections targeting
 * computers. It then runs TrashCleanupDailyTasks and RemoveLinuxTargetsDailyTask directly or
 * through the host scheduler, and checks which rows are left. The add-on is switched with
 * AddonTest.switchAddOn; the test that turns it off restores it in finally, so later tests find it
 * on.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.column;
import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.poll;
import static com.me.smp.dcm.TestDb.update;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.dcm.core.addon.DCMAddonHandler;
import com.me.smp.dcm.core.handler.removelinuxtargets.RemoveLinuxTargetsDailyTask;
import com.me.smp.dcm.core.handler.trash.TrashCleanupDailyTasks;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** J24: the daily clean-up tasks, run as the host's scheduler runs them. */
class CleanupTasksTest {

    /**
     * 86,400,000 milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * IS_DELETED marks trash; created and modified times are both set daysAgo back, e.g. 31 gives
     * 31 * DAY before now; each policy is tied to customer 1.
     */
    private static long policy(String name, boolean trashed, long daysAgo) throws Exception {
        long time = System.currentTimeMillis() - daysAgo * DAY;
        long id = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED, CREATED_TIME, MODIFIED_TIME) VALUES (?, 'Device', 1, 2, ?, ?, ?)",
                name, trashed, time, time);
        insert("INSERT INTO PolicyToCustomerRel (POLICY_ID, CUSTOMER_ID) VALUES (?, 1)", id);
        return id;
    }

    /**
     * Always trashed and owned by customer 1.
     */
    private static long whitelist(String name, long daysAgo) throws Exception {
        long time = System.currentTimeMillis() - daysAgo * DAY;
        return insert("INSERT INTO WhitelistDetails (WHITELIST_NAME, WHITELIST_TYPE, IS_DELETED, CUSTOMER_ID, CREATED_TIME, MODIFIED_TIME) VALUES (?, 1, TRUE, 1, ?, ?)",
                name, time, time);
    }

    private static List<Object> policies(long... ids) throws Exception {
        // Exactly four ids are read, so fewer makes the varargs index throw; the result holds the
        // ids still present, in ascending order.
        return column("SELECT POLICY_ID FROM Policy WHERE POLICY_ID IN (?, ?, ?, ?) ORDER BY POLICY_ID", ids[0], ids[1], ids[2], ids[3]);
    }

    @Test
    void trashCleanupDeletesWhatStayedTrashedLongerThanTheRetention() throws Exception {
        RunningHost.start();
        AddonTest.switchAddOn(new DCMAddonHandler(), 1);
        long old = policy("CT-trashed-31d", true, 31);
        long week = policy("CT-trashed-6d", true, 6);
        long recent = policy("CT-trashed-1d", true, 1);
        long live = policy("CT-live-40d", false, 40);
        long oldList = whitelist("CT-list-31d", 31);
        long weekList = whitelist("CT-list-6d", 6);
        // Six days old but owned by customer 2.
        long otherCustomersList = insert("INSERT INTO WhitelistDetails (WHITELIST_NAME, IS_DELETED, CUSTOMER_ID, MODIFIED_TIME) VALUES ('CT-list-other', TRUE, 2, ?)",
                System.currentTimeMillis() - 6 * DAY);

        // No retention set: 30 days.
        new TrashCleanupDailyTasks().executeTask(new Properties());
        // With the 30-day default, only the 31-day policy goes; the 40-day one stays because it is
        // not trashed.
        assertEquals(List.of(week, recent, live), policies(old, week, recent, live));
        // Only the 31-day whitelist is removed.
        assertEquals(List.of(weekList), column("SELECT WHITELIST_ID FROM WhitelistDetails WHERE WHITELIST_ID IN (?, ?)", oldList, weekList));

        // The customer's own retention.
        update("MERGE INTO SMPTrashSettings (CUSTOMER_ID, DAYS_TO_RETAIN) KEY (CUSTOMER_ID) VALUES (1, 5)");
        try {
            new TrashCleanupDailyTasks().executeTask(new Properties());
        } finally {
            // Removed in finally, so the 5-day retention never reaches later tests.
            update("DELETE FROM SMPTrashSettings WHERE CUSTOMER_ID = 1");
        }
        assertEquals(List.of(recent, live), policies(old, week, recent, live));
        assertEquals(List.of(), column("SELECT WHITELIST_ID FROM WhitelistDetails WHERE WHITELIST_ID = ?", weekList));
        // Customer 1's retention leaves another customer's trash alone.
        assertEquals(List.of(otherCustomersList), column("SELECT WHITELIST_ID FROM WhitelistDetails WHERE WHITELIST_ID = ?", otherCustomersList));
    }

    @Test
    void cleanupTasksWaitWhileTheAddOnIsOff() throws Exception {
        RunningHost.start();
        DCMAddonHandler handler = new DCMAddonHandler();
        long old = policy("CT-off-trashed-40d", true, 40);
        long[] linux = linuxTarget();
        // Switched off only after seeding, so just the tasks run with the add-on off.
        AddonTest.switchAddOn(handler, 0);
        try {
            new TrashCleanupDailyTasks().executeTask(new Properties());
            new RemoveLinuxTargetsDailyTask().executeTask(new Properties());
        } finally {
            AddonTest.switchAddOn(handler, 1);
        }
        // Both the 40-day trashed policy and the Linux target are still there.
        assertEquals(List.of(old), column("SELECT POLICY_ID FROM Policy WHERE POLICY_ID = ?", old));
        assertEquals(List.of(linux[1]), column("SELECT RESOURCE_ID FROM CollnToResources WHERE COLLECTION_ID = ?", linux[0]));
    }

    /** A device-control collection (configuration 1010) targeting one Linux computer: [collection, computer]. */
    private static long[] linuxTarget() throws Exception {
        return target(1010, 3);
    }

    /**
     * One computer of the given platform in a new collection linked to one configuration; returns
     * [collection, computer].
     */
    private static long[] target(int configId, int osPlatform) throws Exception {
        long computer = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('CT-pc', 1, 1)");
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, ?)", computer, osPlatform);
        long collection = insert("INSERT INTO Collection (PLATFORM_ID) VALUES (1)");
        long configData = insert("INSERT INTO ConfigData (CONFIG_ID) VALUES (?)", configId);
        insert("INSERT INTO CfgDataToCollection (CONFIG_DATA_ID, COLLECTION_ID) VALUES (?, ?)", configData, collection);
        insert("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, ?, 12)", collection, computer);
        return new long[] {collection, computer};
    }

    @Test
    void removeLinuxTargetsDropsOnlyLinuxComputersOfDeviceControlCollections() throws Exception {
        RunningHost.start();
        AddonTest.switchAddOn(new DCMAddonHandler(), 1);
        long[] linux = linuxTarget();
        long[] windows = target(1010, 1);
        long[] otherConfig = target(1020, 3);

        // The host's daily schedule of the task, as its scheduler runs it.
        String task = (String) value("SELECT CLASS_NAME FROM HostSchedule WHERE SCHEDULE_NAME = 'RemoveLinuxTargetsDailyTask' AND SCHEDULE_TYPE = 'Daily' AND IS_ENABLED");
        // The run is asynchronous, so the result is awaited below rather than checked at once.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(task, new HashMap(), new Properties(), "RemoveLinuxTargetsDailyTask");

        // The HAVING clause yields a row only once the Linux collection has no targets left, which
        // poll waits for.
        poll("SELECT COUNT(*) FROM CollnToResources WHERE COLLECTION_ID = ? HAVING COUNT(*) = 0", linux[0]);
        // A Windows computer and a Linux computer under configuration 1020 keep their targets.
        assertEquals(List.of(windows[1]), column("SELECT RESOURCE_ID FROM CollnToResources WHERE COLLECTION_ID = ?", windows[0]));
        assertEquals(List.of(otherConfig[1]), column("SELECT RESOURCE_ID FROM CollnToResources WHERE COLLECTION_ID = ?", otherConfig[0]));
    }
}
