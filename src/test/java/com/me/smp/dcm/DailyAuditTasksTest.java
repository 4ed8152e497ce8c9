/*
 * Runs the daily device audit, file audit and file shadow tasks and the file audit archive and
 * delete tasks, against rows of a customer id used by only one test. settings() sets each audit to
 * 10 days of retention and archiving on or off into its own folder. seed() inserts one row of each
 * audit kind at a given age, and remaining() counts which of them are still there. Tasks run
 * either through the scheduler on deviceCtrlPool, with a wait loop of up to 30 seconds, or
 * directly through executeTask. The add-on flag is switched on for the class and put back
 * afterwards.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.count;
import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.csv.UEMSCSVReader;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.dcm.core.handler.archive.FileAuditArchive;
import com.me.smp.dcm.core.handler.fileaudit.FileAuditDeleteTask;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J23: the daily device audit, file audit and file shadow tasks and the file audit archive and
 * delete tasks. Each test uses a customer of its own so that only its rows fall under the retention.
 */
class DailyAuditTasksTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    /**
     * Given as class names, because the tasks are started by name through the scheduler or made by
     * reflection.
     */
    private static final String[] DAILY = {"com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditDailyTasks",
        "com.me.smp.dcm.core.handler.fileaudit.FileAuditDailyTasks", "com.me.smp.dcm.core.handler.fileshadow.FileShadowDailyTasks"};
    /**
     * The add-on flag seen before the class ran, which restore() sets again.
     */
    private static boolean addonWas;

    @BeforeAll
    static void start() throws Exception {
        RunningHost.start();
        addonWas = CustomerInfoUtil.isDCPAddonEnabled();
        CustomerInfoUtil.setIsDCPAddonEnabledProperty("true");
        // MERGE keeps the vendor and product rows to one each across runs. seed() refers to vendor
        // 9100 and product 7.
        insert("MERGE INTO DeviceVendorDetails KEY (VENDOR_ID) VALUES (9100, '0x9100', 'G5 Vendor')");
        insert("MERGE INTO DeviceProductDetails KEY (DEVICE_PRODUCT_ID) VALUES (9100, 9100, 7, '0x7', 'G5 Stick')");
    }

    @AfterAll
    static void restore() {
        CustomerInfoUtil.setIsDCPAddonEnabledProperty(String.valueOf(addonWas));
    }

    @Test
    void oldAuditRowsAreArchivedToCsvAndDeleted() throws Exception {
        long customer = 9101;
        File folder = settings(customer, true);
        // An archive file that already exists, with a name in the customer's file audit pattern.
        File expired = new File(folder, "FileAudit_" + customer + "_01_01_2020_0.csv");
        Files.writeString(expired.toPath(), "old archive\n");
        // Set 40 days back; the test expects the daily run to remove this file.
        expired.setLastModified(System.currentTimeMillis() - 40 * DAY);
        // 15 days old is past the 10-day retention, while 2 days old is within it.
        long[] old = seed(customer, System.currentTimeMillis() - 15 * DAY);
        long[] recent = seed(customer, System.currentTimeMillis() - 2 * DAY);

        // The tasks run asynchronously, so the loop below checks every 300 ms for up to 30 seconds
        // until the old rows and the expired file are gone.
        for (String task : DAILY) {
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(task, new HashMap<>(), new Properties(), "deviceCtrlPool");
        }
        long deadline = System.currentTimeMillis() + 30000;
        while ((remaining(old) > 0 || expired.exists()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(300);
        }
        assertEquals(0, remaining(old));
        // The recent rows are all four still there: device audit, file audit, shadow audit and
        // shadow info.
        assertEquals(4, remaining(recent));
        // The leading newline and the comma after the id mean the id starts a data row that
        // carries the computer's name, not the header.
        assertTrue(archived(folder, "DeviceAudit_" + customer + "_").contains("\n" + old[0] + ",g5-pc-"));
        assertTrue(archived(folder, "FileAudit_" + customer + "_").contains("\n" + old[1] + ",g5-pc-"));
        // File shadow archive rows start with the FileShadowInfo id (old[3]), not the
        // FileShadowAudit id.
        assertTrue(archived(folder, "FileShadowAudit_" + customer + "_").contains("\n" + old[3] + ",g5-pc-"));
        assertFalse(expired.exists());
    }

    @Test
    void withoutTheAddOnNothingRunsAndWithoutArchivingRowsAreOnlyDeleted() throws Exception {
        long customer = 9102;
        File folder = settings(customer, false);
        long[] old = seed(customer, System.currentTimeMillis() - 15 * DAY);
        long[] recent = seed(customer, System.currentTimeMillis() - 2 * DAY);

        // The same old rows face two runs: with the add-on off all four remain, and once it is on
        // they are all deleted. Here the tasks are made by reflection and run at once through
        // executeTask, so no waiting is needed.
        for (String addon : new String[] {"false", "true"}) {
            CustomerInfoUtil.setIsDCPAddonEnabledProperty(addon);
            for (String task : DAILY) {
                ((SchedulerExecutionInterface) Class.forName(task).getDeclaredConstructor().newInstance()).executeTask(new Properties());
            }
            assertEquals(addon.equals("false") ? 4 : 0, remaining(old));
        }
        assertEquals(4, remaining(recent));
        // With archiving off, nothing is written to the customer's folder.
        assertEquals(0, folder.list().length);
    }

    @Test
    void theArchiveAndDeleteTasksWorkOnOnePageOfTheirCustomer() throws Exception {
        long customer = 9103;
        File folder = settings(customer, true);
        long time = System.currentTimeMillis() - 15 * DAY;
        // Three old file audits, of which a page with limit 2 can take only two.
        for (int i = 0; i < 3; i++) {
            seed(customer, time);
        }
        // Batch 4, from row 0, with a limit of 2 rows.
        Properties page = page(customer, 4, 2, folder);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.smp.dcm.core.handler.archive.FileAuditArchive",
                new HashMap<>(), page, "deviceCtrlPool");
        long deadline = System.currentTimeMillis() + 30000;
        while (fileAudits(customer) > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(300);
        }
        assertEquals(1, fileAudits(customer));
        String csv = archived(folder, "FileAudit_" + customer + "_");
        // A header and two rows make three lines, one per archived audit.
        assertEquals(3, csv.split("\n").length, csv);
        // The file is named FileAudit_<customer>_<today as dd_MM_yyyy>_<batch>.csv, so batch 4
        // ends in _4.csv.
        assertTrue(new File(folder, "FileAudit_" + customer + "_" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "_4.csv").exists());

        // Without a customerId the delete task removes nothing. Once the id is put back, it
        // removes the audit that is left.
        page.remove("customerId");
        new FileAuditDeleteTask().executeTask(page);
        assertEquals(1, fileAudits(customer));
        page.put("customerId", customer);
        new FileAuditDeleteTask().executeTask(page);
        assertEquals(0, fileAudits(customer));
    }

    @Test
    void anAuditWhoseUserRowsCrossThePageEndIsArchivedWhole() throws Exception {
        long customer = 9104;
        File folder = settings(customer, true);
        long time = System.currentTimeMillis() - 15 * DAY;
        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('g5-pc-users', 'G5', 1, ?)", customer);
        // Audit 0 gets one user (g5-user-00) and audit 1 gets two (g5-user-10 and g5-user-11).
        // Joined with users, that makes three rows, so a page of 2 would end inside audit 1.
        for (int i = 0; i < 2; i++) {
            long audit = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, EVENT_NOTIFIED_TIME, CREATED_TIME, MODIFIED_TIME,"
                    + " ACCESSED_TIME) VALUES (?, 1, 'E:\\g5.txt', ?, ?, ?, ?)", computer, time, time, time, time);
            for (int u = 0; u <= i; u++) {
                long user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'G5', 2, ?)", "g5-user-" + i + u, customer);
                insert("INSERT INTO FileAuditToUserResourceRel (FILEAUDIT_ID, USER_RESOURCE_ID) VALUES (?, ?)", audit, user);
            }
        }
        // The first page archives only one audit, not a part of the second. The run as batch 1
        // then archives the second audit with both of its users.
        Properties page = page(customer, 0, 2, folder);
        new FileAuditArchive().executeTask(page);
        assertEquals(1, fileAudits(customer));
        page.put("batch", 1);
        new FileAuditArchive().executeTask(page);
        assertEquals(0, fileAudits(customer));
        String csv = archived(folder, "FileAudit_" + customer + "_");
        assertTrue(csv.contains(",g5-user-10,") && csv.contains(",g5-user-11,"), csv);
    }

    @Test
    void archivedValuesWithCommasReadBackIntoTheirColumns() throws Exception {
        long customer = 9105;
        File folder = settings(customer, true);
        long time = System.currentTimeMillis() - 15 * DAY;
        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('g5-pc-comma', 'G5', 1, ?)", customer);
        // The file name holds a comma, which the CSV has to keep in a single column.
        insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, PROCESSNAME, EVENT_NOTIFIED_TIME, CREATED_TIME, MODIFIED_TIME,"
                + " ACCESSED_TIME) VALUES (?, 1, 'E:\\report, final.txt', 'explorer.exe', ?, ?, ?, ?)", computer, time, time, time, time);
        Properties page = page(customer, 0, 2500, folder);
        new FileAuditArchive().executeTask(page);
        String csv = archived(folder, "FileAudit_" + customer + "_");
        // Read back as CSV: a header and one record. Column 5 is the file name and column 7 the
        // process name; the comma must not shift them.
        List<String[]> records = new UEMSCSVReader(new StringReader(csv)).readAll();
        assertEquals(2, records.size(), csv);
        assertEquals("E:\\report, final.txt", records.get(1)[5]);
        assertEquals("explorer.exe", records.get(1)[7]);
    }

    /** Retention of 10 days for the three audits, archiving on or off into a fresh folder. */
    /** The archive tasks' page: from row 0, limit rows of the customer's audits older than 9 days, into folder. */
    private static Properties page(long customer, int batch, int limit, File folder) {
        // Every task gets the same page shape; only the batch, the limit and, in one case, the
        // customerId are changed by the tests.
        Properties page = new Properties();
        page.put("batch", batch);
        page.put("start", 0);
        page.put("limit", limit);
        // The cutoff is a time in milliseconds 9 days back, so rows seeded 15 days ago fall before
        // it.
        page.put("beforeNDays", System.currentTimeMillis() - 9 * DAY);
        page.put("customerId", customer);
        page.put("path", folder.getAbsolutePath());
        return page;
    }

    /**
     * Each customer gets a folder under the server home named after it; mkdirs does nothing if the
     * folder already exists.
     */
    private static File settings(long customer, boolean archive) throws Exception {
        File folder = new File(HostSettings.serverHome(), "g5-archive-" + customer);
        folder.mkdirs();
        // Modules 1 to 3 are the three audits, each with report on and 10 days to maintain.
        for (int module = 1; module <= 3; module++) {
            insert("INSERT INTO AuditSetting (CUSTOMER_ID, MODULE_ID, IS_REPORT_ENABLED, DAYS_TO_MAINTAIN) VALUES (?, ?, TRUE, 10)", customer, module);
        }
        // MERGE on customer and module 1 replaces the row on reruns, setting the archive flag and
        // the folder path.
        insert("MERGE INTO UESArchiveSetting KEY (CUSTOMER_ID, MODULE_ID) VALUES (?, 1, ?, 30, ?)", customer, archive, folder.getAbsolutePath());
        return folder;
    }

    /** One device audit, file audit and file shadow audit (with its file) at the time; their ids. */
    private static long[] seed(long customer, long time) throws Exception {
        // Customer plus nanoTime makes each call's names, device path and extension unique, even
        // for several seeds at the same time.
        String tag = customer + "-" + System.nanoTime();
        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'G5', 1, ?)", "g5-pc-" + tag, customer);
        long instance = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOMER_ID) VALUES (?, ?)", "USB\\VID_G5\\" + tag, customer);
        // Device type is the lowest id in DeviceTypes, with vendor 9100 and product 7 from
        // start().
        long details = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, VENDOR_ID, PRODUCT_ID, CUSTOMER_ID)"
                + " VALUES (?, (SELECT MIN(DEVICE_TYPE_ID) FROM DeviceTypes), 9100, 7, ?)", instance, customer);
        long device = insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE, DEVICE_INSERTED_TIME,"
                + " DEVICE_REMOVED_TIME, TIME_DURATION, DB_UPDATED_TIME) VALUES (?, ?, 1, ?, ?, 60, ?)", details, computer, time, time, time);
        long file = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, EVENT_NOTIFIED_TIME, CREATED_TIME, MODIFIED_TIME,"
                + " ACCESSED_TIME) VALUES (?, 1, 'E:\\g5.txt', ?, ?, ?, ?)", computer, time, time, time, time);
        long extension = insert("INSERT INTO FileExtensions (EXTENSIONS) VALUES (?)", "g5" + tag);
        long shadow = insert("INSERT INTO FileShadowAudit (RESOURCE_ID, DEVICE_NAME, DEVICE_INSTANCE_ID, CONNECTED_TIME, TERMINATED_TIME)"
                + " VALUES (?, 'G5 Stick', ?, ?, ?)", computer, instance, time, time);
        long info = insert("INSERT INTO FileShadowInfo (FILESHADOW_AUDIT_ID, EVENT_TYPE, FILE_NAME, SOURCE_FILE_PATH, FILE_LENGTH, EXTENSION_ID,"
                + " LAST_MODIFIED_TIME, REMOTE_SHADOW_PATH, REMARKS, STATUS) VALUES (?, 1, 'a.g5', 'E:\\a.g5', 10, ?, ?, '\\\\share', 1, 1)",
                shadow, extension, time);
        // The ids in the order {device audit, file audit, shadow audit, shadow info}, which
        // remaining() uses.
        return new long[] {device, file, shadow, info};
    }

    /**
     * The sum of four counts by id, one per seeded row. It gives 4 when nothing is deleted and 0
     * when all are gone.
     */
    private static long remaining(long[] ids) throws Exception {
        return count("SELECT (SELECT COUNT(*) FROM DeviceAuditEvents WHERE DEVICEAUDIT_ID = ?) + (SELECT COUNT(*) FROM FileAuditOperation"
                + " WHERE FILEAUDIT_ID = ?) + (SELECT COUNT(*) FROM FileShadowAudit WHERE FILESHADOW_AUDIT_ID = ?)"
                + " + (SELECT COUNT(*) FROM FileShadowInfo WHERE FILE_SHADOW_INFO_ID = ?)", ids[0], ids[1], ids[2], ids[3]);
    }

    /**
     * File audits are linked to a customer only through their computer's Resource row.
     */
    private static long fileAudits(long customer) throws Exception {
        return count("SELECT COUNT(*) FROM FileAuditOperation f JOIN Resource r ON r.RESOURCE_ID = f.RESOURCE_ID WHERE r.CUSTOMER_ID = ?", customer);
    }

    /** The text of the customer's archive files of one kind. */
    private static String archived(File folder, String prefix) throws Exception {
        // listFiles gives no fixed order, and several files can match, so callers only search the
        // joined text or count its lines.
        StringBuilder text = new StringBuilder();
        for (File file : folder.listFiles()) {
            if (file.getName().startsWith(prefix)) {
                text.append(Files.readString(file.toPath()));
            }
        }
        return text.toString();
    }
}
