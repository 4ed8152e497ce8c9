/*
 * Seeds one computer, one user and a set of linked device, file, shadow and temporary-access rows,
 * then runs each API list view through DCMDeviceAPIViewController the way the host does.
 * updateSelectQuery tailors a base query built by ListViewTest.base, setCriteria adds the
 * request's filters, and TestDb.values executes the result. The parameterized test expects each
 * view to run without a SEVERE record on SMPAPILogger and to list one seeded value. The second
 * test checks the summary's counts, the restricted view's forced filter, a non-numeric platform
 * and an untouched unknown view. Requests resolve $-placeholders from ID, which seed fills, so
 * they work only once seed has run.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.ListViewTest.base;
import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.smp.dcm.api.v1.controller.DCMDeviceAPIViewController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** J28: the API list views, tailored by DCMDeviceAPIViewController as the host calls it, run on the DB. */
class ApiViewTest {

    /**
     * Read once, so the seeded times and the expected values derived from them, such as NOW - 999
     * in the summary, come from the same instant.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * Generated row ids by key ("pc", "user"), filled only by seed; request swaps a query value
     * like $pc for the id stored here.
     */
    static final HashMap<String, Object> ID = new HashMap<>();

    @BeforeAll
    static void seed() throws Exception {
        // The host is started before any row is written.
        RunningHost.start();
        // Both resources sit in domain AV8DOM, which the domain=AV8DOM filters of the views ask
        // for; type 1 is the computer and type 2 the user.
        long pc = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('av8-pc', 'AV8DOM', 1, 1)");
        long user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('av8-user', 'AV8DOM', 2, 1)");
        insert("INSERT INTO ManagedComputer VALUES (?, 'av8-friendly', 61)", pc);
        insert("INSERT INTO Computer VALUES (?, 1)", pc);
        insert("INSERT INTO SecurityManagedResource VALUES (?)", pc);
        // The Java literal holds one backslash, so the path is USB\AV8; DeviceAuditView's
        // dipid=AV8 is expected to find this row.
        long di = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOM_DEVICE_NAME, CUSTOMER_ID) VALUES ('USB\\AV8', 'av8-device', 1)");
        // Device type 5 is what DCMDeviceView's devicetype=5 asks for.
        long did = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, CUSTOMER_ID) VALUES (?, 5, 1)", di);
        // blocked 0 then 1 gives event types 0 and 1, inserted at NOW - 1000 and NOW - 999 and
        // removed at NOW and NOW + 1, so the blocked event is the latest one.
        for (int blocked = 0; blocked <= 1; blocked++) { // an allowed and a later blocked connection
            long event = insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE, DEVICE_INSERTED_TIME, DEVICE_REMOVED_TIME) VALUES (?, ?, ?, ?, ?)",
                    did, pc, blocked, NOW - 1000 + blocked, NOW + blocked);
            // Each event is tied to the user, so DeviceAuditView's UserResource join yields
            // av8-user.
            insert("INSERT INTO DeviceAuditToUserResourceRel VALUES (?, ?)", event, user);
        }
        // Event type 1, blocked, notified at NOW; FileAuditView asks for event=1, isblocked=1 and
        // end=NOW + 1, so NOW lies inside the start..end range.
        long fa = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, OPERATION_BLOCKED, EVENT_NOTIFIED_TIME) VALUES (?, 1, 'av8-file.txt', 1, ?)", pc, NOW);
        insert("INSERT INTO FileAuditToUserResourceRel VALUES (?, ?)", fa, user);
        long fs = insert("INSERT INTO FileShadowAudit (RESOURCE_ID, CONNECTED_TIME) VALUES (?, ?)", pc, NOW);
        // Status 1 matches FileShadowAuditView's status=1.
        insert("INSERT INTO FileShadowInfo (FILESHADOW_AUDIT_ID, FILE_NAME, STATUS) VALUES (?, 'av8-shadow.txt', 1)", fs);
        insert("INSERT INTO ResourceToDeviceStatusRel VALUES (?, 1, 1)", pc);
        // Policy status 2 matches status=2 in both temporary-access reports.
        long policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, STATUS, IS_DELETED, CREATED_TIME, MODIFIED_TIME) VALUES ('av8-ta', 'TemporaryAccess', 2, FALSE, ?, ?)", NOW, NOW);
        long ta = insert("INSERT INTO TemporaryAccess (POLICY_ID, ALLOWED_DEVICES, DURATION_TYPE, DURATION) VALUES (?, 2, 1, 60)", policy);
        insert("INSERT INTO TempAccessStatus (TEMPORARY_ACCESS_ID, APPLIED_TIME) VALUES (?, ?)", ta, NOW);
        insert("INSERT INTO TempAccessToResource (TEMPORARY_ACCESS_ID, RESOURCE_ID) VALUES (?, ?)", ta, pc);
        insert("INSERT INTO TempAccessToUser VALUES (?, ?)", ta, user);
        // Only the ids that the requests reference through $-placeholders are kept.
        ID.put("pc", pc);
        ID.put("user", user);
    }

    /**
     * Each case is a view name, the request's query string, a base query built by
     * ListViewTest.base from a table, a comma list of joins and a column list, and a value the
     * result must contain.
     */
    static Stream<Arguments> views() {
        // Joins each device event to its computer resource and managed computer, and to its
        // instance details and instance.
        String device = "DeviceAuditEvents.RESOURCE_ID=Resource.RESOURCE_ID,Resource.RESOURCE_ID=ManagedComputer.RESOURCE_ID,"
                + "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID=DeviceInstanceDetails.DEVICE_INSTANCE_DETAILS_ID,DeviceInstanceDetails.DEVICE_INSTANCE_ID=DeviceInstance.DEVICE_INSTANCE_ID";
        // Adds the user link, with Resource aliased as UserResource so the computer and user names
        // are separate columns.
        String audit = device + ",+DeviceAuditEvents.DEVICEAUDIT_ID=DeviceAuditToUserResourceRel.DEVICEAUDIT_ID,+DeviceAuditToUserResourceRel.USER_RESOURCE_ID=Resource UserResource.RESOURCE_ID";
        // ResourceToDeviceStatusRel is joined twice, under the aliases RDS and Mouse; the status
        // views select Mouse.STATUS_ID.
        String status = "Resource.RESOURCE_ID=ManagedComputer.RESOURCE_ID,ManagedComputer.RESOURCE_ID=Computer.RESOURCE_ID,Resource.RESOURCE_ID=ResourceToDeviceStatusRel RDS.RESOURCE_ID,+RDS.RESOURCE_ID=ResourceToDeviceStatusRel Mouse.RESOURCE_ID";
        // Walks from the policy through its temporary access, status and targeted resource (alias
        // CR) to the managed computer.
        String ta = "Policy.POLICY_ID=TemporaryAccess.POLICY_ID,TemporaryAccess.TEMPORARY_ACCESS_ID=TempAccessStatus.TEMPORARY_ACCESS_ID,"
                + "TemporaryAccess.TEMPORARY_ACCESS_ID=TempAccessToResource.TEMPORARY_ACCESS_ID,TempAccessToResource.RESOURCE_ID=Resource CR.RESOURCE_ID,CR.RESOURCE_ID=ManagedComputer.RESOURCE_ID";
        // A null expectation, as for MacSystemDeviceView, checks only that nothing SEVERE was
        // logged. TempAccessAllStatusReport starts from a SupportedDeviceTypes query that cannot
        // hold av8-ta, so finding it depends on the view's tailoring.
        return Stream.of(
                Arguments.of("DCMDeviceView", "isblocked=1&devicetype=5&os_platform=1", base("DeviceAuditEvents", device, "Resource.NAME,DeviceInstance.CUSTOM_DEVICE_NAME"), "av8-device"),
                Arguments.of("DeviceAuditView", "domain=AV8DOM&computer=$pc&user=$user&isblocked=1&dipid=AV8&period=9&os_platform=1", base("DeviceAuditEvents", audit, "Resource.NAME,UserResource.NAME"), "av8-user"),
                Arguments.of("FileAuditView", "event=1&domain=AV8DOM&computer=$pc&user=$user&isblocked=1&period=9&numberOfDays=1&start=0&end=" + (NOW + 1),
                        base("FileAuditOperation", "FileAuditOperation.RESOURCE_ID=Resource.RESOURCE_ID,FileAuditOperation.FILEAUDIT_ID=FileAuditToUserResourceRel.FILEAUDIT_ID,+FileAuditOperation.EXT_ID=FileExtensions.EXT_ID", "FileAuditOperation.FILENAME"), "av8-file.txt"),
                Arguments.of("FileShadowAuditView", "domain=AV8DOM&status=1&computer=$pc&period=9&numberOfDays=1",
                        base("FileShadowAudit", "FileShadowAudit.RESOURCE_ID=Resource ComputerResource.RESOURCE_ID,FileShadowAudit.FILESHADOW_AUDIT_ID=FileShadowInfo.FILESHADOW_AUDIT_ID,+FileShadowAudit.FILESHADOW_AUDIT_ID=FSAuditToUserResourceRel.FILESHADOW_AUDIT_ID", "FileShadowInfo.FILE_NAME"), "av8-shadow.txt"),
                Arguments.of("SystemDeviceView", "os_platform=1", base("Resource", status, "Resource.NAME,Mouse.STATUS_ID"), "av8-pc"),
                Arguments.of("MacSystemDeviceView", "", base("Resource", status, "Resource.NAME,Mouse.STATUS_ID"), null),
                Arguments.of("TempAccessStatusReport", "domain=AV8DOM&period=9&status=2&os_platform=1", base("Policy", ta, "Policy.POLICY_NAME"), "av8-ta"),
                Arguments.of("TempAccessAllStatusReport", "domain=AV8DOM&period=9&status=2", base("SupportedDeviceTypes", "", "SupportedDeviceTypes.SUPPORTED_ID"), "av8-ta"));
    }

    static APIRequest request(String view, String query) {
        HashMap<String, Object> params = new HashMap<>();
        // An empty query maps to no parameters, since splitting "" would give one pair without
        // '='.
        for (String pair : query.isEmpty() ? new String[0] : query.split("&")) {
            // Limit 2 keeps any further '=' inside the value; a pair with no '=' makes kv[1]
            // throw.
            String[] kv = pair.split("=", 2);
            // Example: computer=$pc becomes computer -> the pc id as a string; a key missing from
            // ID gives the text "null" through String.valueOf.
            params.put(kv[0], kv[1].startsWith("$") ? String.valueOf(ID.get(kv[1].substring(1))) : kv[1]);
        }
        return new APIRequest(new RequestMapper.Entity.Request(new RequestMapper.Entity.Request.ViewConfiguration(view)), params);
    }

    /** The host's part: tailor the view's query, add the request's filters, run it. */
    static List<Object> run(String view, String query, SelectQuery base) throws Exception {
        DCMDeviceAPIViewController controller = new DCMDeviceAPIViewController();
        APIRequest request = request(view, query);
        // The same request feeds both steps, and setCriteria works on the query that
        // updateSelectQuery returned; TestDb.values yields one flat list of values, which callers
        // search with contains and indexOf.
        SelectQuery selectQuery = controller.setCriteria(controller.updateSelectQuery(base, request), request);
        return TestDb.values(selectQuery);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("views")
    void apiViewQueryRunsAndListsTheSeededRow(String view, String query, SelectQuery base, String expected) throws Exception {
        List<String> severe = new ArrayList<>();
        // Collects SEVERE and higher records, with their parameters, so a view that fails and only
        // logs still fails the test.
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    severe.add(r.getMessage() + " " + java.util.Arrays.toString(r.getParameters()));
                }
            }
            public void flush() { }
            public void close() { }
        };
        // Attached only around the run and removed in finally, so a throwing view does not leave
        // the handler on the shared logger.
        Logger.getLogger("SMPAPILogger").addHandler(handler);
        List<Object> values;
        try {
            values = run(view, query, base);
        } finally {
            Logger.getLogger("SMPAPILogger").removeHandler(handler);
        }
        // Comparing with an empty list prints the captured messages when a view logged a failure.
        assertEquals(List.of(), severe, view + " logged a failure");
        assertTrue(expected == null || values.contains(expected), view + " lists " + values);
    }

    @Test
    void summaryCountsConnectionsAndFiltersFollowTheRequest() throws Exception {
        // A shorter join chain without Resource, used by both summary checks.
        String device = "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID=DeviceInstanceDetails.DEVICE_INSTANCE_DETAILS_ID,DeviceInstanceDetails.DEVICE_INSTANCE_ID=DeviceInstance.DEVICE_INSTANCE_ID,DeviceAuditEvents.RESOURCE_ID=ManagedComputer.RESOURCE_ID";
        // One row per device: its latest event, with the count of its connections.
        List<Object> summary = run("DCMDeviceView", "", base("DeviceAuditEvents", device, "DeviceInstance.CUSTOM_DEVICE_NAME,DeviceAuditEvents.EVENT_TYPE"));
        // indexOf takes the first occurrence, and the next five values are read from there.
        int at = summary.indexOf("av8-device");
        // EVENT_TYPE 1 and the insert time NOW - 999 come from the blocked event seeded second,
        // the latest; 2 counts the device's two connections.
        assertEquals(List.of("av8-device", 1, 1, 2, NOW - 999), summary.subList(at, at + 5));
        // The restricted view lists blocked connections only, whatever the client asked.
        List<Object> restricted = run("RestrictedDeviceAuditView", "isblocked=0", base("DeviceAuditEvents", device, "DeviceInstance.CUSTOM_DEVICE_NAME,DeviceAuditEvents.EVENT_TYPE"));
        // Event type 0 must be absent although the client asked for isblocked=0.
        assertTrue(restricted.contains("av8-device") && !restricted.contains(0), restricted.toString());
        // A platform that is not a number is refused; an unknown view is left as it was.
        assertThrows(NumberFormatException.class, () -> run("SystemDeviceView", "os_platform=windows", base("Resource", "", "Resource.NAME")));
        SelectQuery other = base("Resource", "", "Resource.NAME");
        DCMDeviceAPIViewController controller = new DCMDeviceAPIViewController();
        // assertSame proves the very query object comes back for a view name the controller does
        // not handle.
        assertSame(other, controller.setCriteria(controller.updateSelectQuery(other, request("OtherView", "")), request("OtherView", "")));
        // No WHERE or ORDER in its text shows that neither step changed it.
        assertFalse(other.toString().contains("WHERE") || other.toString().contains("ORDER"), other.toString());
    }
}
