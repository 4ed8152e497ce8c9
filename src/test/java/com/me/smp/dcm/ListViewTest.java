/*
 * Builds each list view's query the way the host does and runs it on the database. An action's
 * getViewQuery is applied to a ViewContext holding a proxy request, a one-row view config and an
 * optional base SelectQuery. Cells are also rendered through the column transformers. seed()
 * writes one linked set of rows once for the class and keeps the generated ids in ID, so request
 * strings can name them as $pc and the like. Rows are tagged lv8-, lvw- or lvs-, so checks can
 * pick them out of whatever else the database holds.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.dcm.core.view.action.*;
import com.me.smp.dcm.core.view.transformer.DBCheckTransformer;
import com.me.smp.dcm.core.view.transformer.DeviceCountTransformer;
import com.me.smp.dcm.core.view.transformer.RemarksTransformer;
import com.me.smp.dcm.core.view.transformer.RoleTransformer;
import com.me.smp.dcm.core.view.transformer.StatusTransformer;
import com.me.smp.dcm.core.view.transformer.TempAccessStatusTransformer;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** J29: the list views (queries built as the host builds them, run on the DB) and their cell transformers. */
class ListViewTest {

    static final Map<String, Long> ID = new HashMap<>();
    /**
     * Fixed once per class, and seeded times and transformer inputs are offsets from it. For
     * example, NOW - 7_200_000L is two hours earlier.
     */
    static final long NOW = System.currentTimeMillis();

    @BeforeAll
    static void seed() throws Exception {
        // The host must be up before the inserts and before any action reads the database.
        RunningHost.start();
        long pc = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('lv8-pc', 'LV8DOM', 1, 1)");
        long user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('lv8-user', 'LV8DOM', 2, 1)");
        long cg = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('lv8-group', 101, 1)");
        // ManagedComputer, Computer and SecurityManagedResource take positional values in table
        // column order. The pc resource gets the same companion rows as the mac below, except
        // Computer value 1 instead of 2, plus an AgentContact row that gives it a last contact
        // time.
        insert("INSERT INTO ManagedComputer VALUES (?, 'lv8-friendly', 61)", pc);
        insert("INSERT INTO Computer VALUES (?, 1)", pc);
        insert("INSERT INTO SecurityManagedResource VALUES (?)", pc);
        insert("INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) VALUES (?, ?)", pc, NOW);
        long mac = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('lv8-mac', 1, 1)");
        insert("INSERT INTO ManagedComputer VALUES (?, 'lv8-mac', 61)", mac);
        insert("INSERT INTO Computer VALUES (?, 2)", mac);
        insert("INSERT INTO SecurityManagedResource VALUES (?)", mac);
        // This is the mac's only device status row. The pc gets its two rows further down.
        insert("INSERT INTO ResourceToDeviceStatusRel VALUES (?, 1, 0)", mac);
        insert("INSERT INTO CustomGroup VALUES (?, 1, 1)", cg);
        insert("INSERT INTO CustomGroupMemberRel VALUES (?, ?)", cg, pc);
        // Vendor and product use fixed ids, which the DeviceInstanceDetails insert below refers
        // to.
        insert("INSERT INTO DeviceVendorDetails VALUES (880001, '0LV8', 'lv8-vendor')");
        insert("INSERT INTO DeviceProductDetails (VENDOR_ID, PRODUCT_ID, PRODUCT_HEX_ID, PRODUCT_NAME) VALUES (880001, 880002, '0LV8', 'lv8-product')");
        // di is the device instance. did ties it to the vendor, the product and device type 5,
        // which the DCMDeviceView and DeviceAuditView entries select with deviceType=5.
        long di = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOM_DEVICE_NAME, CUSTOMER_ID) VALUES ('USB\\LV8', 'lv8-device', 1)");
        long did = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, VENDOR_ID, PRODUCT_ID, CUSTOMER_ID) VALUES (?, 5, 880001, 880002, 1)", di);
        // The audit event links the device details to the pc, with both insert and removal time
        // set to NOW. The next line ties the event to the user.
        long dae = insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE, DEVICE_INSERTED_TIME, DEVICE_REMOVED_TIME) VALUES (?, ?, 1, ?, ?)", did, pc, NOW, NOW);
        insert("INSERT INTO DeviceAuditToUserResourceRel VALUES (?, ?)", dae, user);
        // STATUS 2 and PLATFORM_ID 1 match the dcmPolicyStatus=2 and platform=1 parameters used in
        // views().
        long policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED, MODIFIED_TIME) VALUES ('lv8-policy', 'Device', 1, 2, FALSE, ?)", NOW);
        long wl = insert("INSERT INTO WhitelistDetails (WHITELIST_NAME, WHITELIST_TYPE, IS_DELETED, MODIFIED_TIME) VALUES ('lv8-whitelist', 1, FALSE, ?)", NOW);
        insert("INSERT INTO PolicyToWhitelistRel (POLICY_ID, WHITELIST_ID) VALUES (?, ?)", policy, wl);
        insert("INSERT INTO WhitelistToDevice (WHITELIST_ID, DEVICE_INSTANCE_ID, SUPPORTED_DEVICE_TYPE_ID) VALUES (?, ?, 2)", wl, di);
        // The policy reaches the group through CFGDataToPolicy, CfgDataToCollection,
        // FilterToCollection and FilterToCustomGroupRel. This is the same chain that policyChain
        // and groupChain join in views().
        long cd = insert("INSERT INTO ConfigData (CONFIG_ID) VALUES (1010)");
        long coll = insert("INSERT INTO Collection (PLATFORM_ID, IS_DELETED, MODIFIED_TIME) VALUES (1, FALSE, ?)", NOW);
        long filter = insert("INSERT INTO Filter (FILTER_TYPE_VALUE) VALUES ('lv8')");
        insert("INSERT INTO CfgDataToCollection VALUES (?, ?)", cd, coll);
        insert("INSERT INTO CFGDataToPolicy (CONFIG_DATA_ID, POLICY_ID) VALUES (?, ?)", cd, policy);
        insert("INSERT INTO FilterToCollection VALUES (?, ?)", filter, coll);
        insert("INSERT INTO FilterToCustomGroupRel VALUES (?, ?)", filter, cg);
        // CollnToResources puts the pc in the policy's collection, and ResourcePolicy gives it
        // status 1 for that policy.
        insert("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, ?, 1)", coll, pc);
        insert("INSERT INTO ResourcePolicy (RESOURCE_ID, POLICY_ID, STATUS_ID) VALUES (?, ?, 1)", pc, policy);
        // Two status rows for the pc, with device types 1 and 2. The devices join in views() reads
        // them through separate aliases.
        insert("INSERT INTO ResourceToDeviceStatusRel VALUES (?, 1, 1), (?, 2, 0)", pc, pc);
        // lv8ext is the extension that the fileExtn parameter of the FileAuditView entry selects.
        long ext = insert("INSERT INTO FileExtensions (EXTENSIONS) VALUES ('lv8ext')");
        long fa = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, OPERATION_BLOCKED, IS_DIRECTORY, EVENT_NOTIFIED_TIME, EXT_ID) VALUES (?, 1, 'lv8-file.txt', 0, 0, ?, ?)", pc, NOW, ext);
        insert("INSERT INTO FileAuditToUserResourceRel VALUES (?, ?)", fa, user);
        long fs = insert("INSERT INTO FileShadowAudit (RESOURCE_ID, DEVICE_NAME, CONNECTED_TIME) VALUES (?, 'lv8-shadowdev', ?)", pc, NOW);
        insert("INSERT INTO FSAuditToUserResourceRel VALUES (?, ?)", fs, user);
        insert("INSERT INTO FileShadowInfo (FILESHADOW_AUDIT_ID, FILE_NAME, STATUS) VALUES (?, 'lv8-shadow.txt', 1)", fs);
        // The archive row belongs to the admin login id from HostSettings. The
        // FileAuditArchiveView entry passes no parameters at all.
        insert("INSERT INTO DCMFileAuditArchive (CUSTOMER_ID, LOGIN_ID, FILENAME) VALUES (1, ?, 'lv8-archived.txt')", HostSettings.adminLoginId());
        // A second policy of type TemporaryAccess, with its access, status, resource and user
        // rows, feeds TemporaryAccessPolicyListView and TempAccessAllStatusReport.
        long taPolicy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED, CREATED_TIME, MODIFIED_TIME) VALUES ('lv8-ta', 'TemporaryAccess', 1, 2, FALSE, ?, ?)", NOW, NOW);
        long ta = insert("INSERT INTO TemporaryAccess (POLICY_ID, TA_TYPE, ALLOWED_DEVICES, DURATION_TYPE, DURATION) VALUES (?, 1, 2, 1, 60)", taPolicy);
        // The status column holds the text dc.common.SUCCESS as stored.
        insert("INSERT INTO TempAccessStatus (TEMPORARY_ACCESS_ID, IS_AGENT_DEPLOYED_ACCESS, APPLIED_TIME) VALUES (?, 'dc.common.SUCCESS', ?)", ta, NOW);
        insert("INSERT INTO TempAccessToResource (TEMPORARY_ACCESS_ID, RESOURCE_ID) VALUES (?, ?)", ta, pc);
        insert("INSERT INTO TempAccessToUser VALUES (?, ?)", ta, user);
        // Only these six ids are named by $ parameters; the other generated ids stay local to
        // seed.
        ID.putAll(Map.of("pc", pc, "user", user, "cg", cg, "policy", policy, "wl", wl, "di", di));
    }

    /**
     * A dynamic proxy implementing HttpServletRequest. getParameter reads the map, isUserInRole is
     * always true, and every other method returns null. A method with a primitive return type
     * would therefore throw NullPointerException on unboxing if an action called it.
     */
    static HttpServletRequest request(Map<String, String> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(ListViewTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getParameter" -> params.get((String) args[0]);
                    case "isUserInRole" -> true;
                    default -> null;
                });
    }

    /**
     * Parses a=b&c=d into a map, and an empty string gives an empty map. For example, cid=$pc maps
     * cid to the pc's id as text. A pair without = throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // An unknown $name gives the text "null", because String.valueOf receives a null Long.
            params.put(kv[0], kv[1].startsWith("$") ? String.valueOf(ID.get(kv[1].substring(1))) : kv[1]);
        }
        return params;
    }

    /**
     * The view config is a single ACTableViewConfig row with NAME and CVNAME both set to the view
     * name. It is not read from the database, unlike the stored config in the DCMDeviceView test
     * below.
     */
    static ViewContext context(String view, String query, SelectQuery base) throws Exception {
        DataObject config = DataAccess.constructDataObject();
        Row row = new Row("ACTableViewConfig");
        row.set("NAME", view);
        row.set("CVNAME", view);
        config.addRow(row);
        return new ViewContext(view, request(params(query)), config, base);
    }

    /** A view's base query as the host defines it: base table, joins "Table.COL=Table.COL" (alias as "Table Alias", "+" for left), columns. */
    static SelectQuery base(String table, String joins, String columns) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        // For example, "+RDS.RESOURCE_ID=ResourceToDeviceStatusRel Mouse.RESOURCE_ID" left-joins
        // that table under alias Mouse to the earlier alias RDS.
        for (String join : joins.isEmpty() ? new String[0] : joins.split(",")) {
            boolean left = join.startsWith("+");
            // Every + is stripped, so + only has meaning as a prefix. The right side splits into
            // table and optional alias at the space.
            String[] sides = join.replace("+", "").split("=");
            String[] l = sides[0].split("\\."), r = sides[1].split("\\."), ref = r[0].split(" ");
            String refAlias = ref.length > 1 ? ref[1] : ref[0];
            // The left name serves as both table and alias, so a join can start from an alias such
            // as RDS that an earlier join set.
            query.addJoin(new Join(l[0], ref[0], new String[] {l[1]}, new String[] {r[1]}, l[0], refAlias, left ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        for (String column : columns.split(",")) {
            String[] c = column.split("\\.");
            // Each select column is aliased by its full text, for example Resource.NAME.
            query.addSelectColumn(Column.getColumn(c[0], c[1], column));
        }
        return query;
    }

    /**
     * Each entry holds the action class, the view name, the request query with $ ids, the base
     * query, and a value the results must contain. The base query is null where the action builds
     * from none.
     */
    static Stream<Arguments> views() {
        String policyChain = "Policy.POLICY_ID=CFGDataToPolicy.POLICY_ID,CFGDataToPolicy.CONFIG_DATA_ID=CfgDataToCollection.CONFIG_DATA_ID";
        String groupChain = "CfgDataToCollection.COLLECTION_ID=FilterToCollection.COLLECTION_ID,FilterToCollection.FILTER_ID=FilterToCustomGroupRel.FILTER_ID";
        String computer = "Resource.RESOURCE_ID=ManagedComputer.RESOURCE_ID,ManagedComputer.RESOURCE_ID=Computer.RESOURCE_ID";
        // Three aliases of ResourceToDeviceStatusRel are used. RDS is inner-joined to Resource,
        // and Mouse and DiskDrive are left-joined from RDS. A computer with one status row, like
        // the mac, therefore still appears.
        String devices = computer + ",Resource.RESOURCE_ID=ResourceToDeviceStatusRel RDS.RESOURCE_ID,+RDS.RESOURCE_ID=ResourceToDeviceStatusRel Mouse.RESOURCE_ID,+RDS.RESOURCE_ID=ResourceToDeviceStatusRel DiskDrive.RESOURCE_ID";
        return Stream.of(
                Arguments.of(AppliedPolicyAction.class, "AppliedPolicyView", "whitelistId=$wl&platform=1", base("Policy", "Policy.POLICY_ID=PolicyToWhitelistRel.POLICY_ID", "Policy.POLICY_NAME"), "lv8-policy"),
                Arguments.of(AppliedWhiteListAction.class, "AppliedWhiteListView", "pid=$policy", base("WhitelistDetails", "WhitelistDetails.WHITELIST_ID=PolicyToWhitelistRel.WHITELIST_ID", "WhitelistDetails.WHITELIST_NAME,WhitelistDetails.MODIFIED_TIME"), "lv8-whitelist"),
                Arguments.of(DCMCGPolicySummaryAction.class, "DCPCGPolicySummaryView", "customGroupId=$cg", base("Policy", policyChain + "," + groupChain, "Policy.POLICY_ID,Policy.POLICY_NAME"), "lv8-policy"),
                Arguments.of(DeviceAction.class, "DCMDeviceView", "deviceType=5&blockStatus=1&platform=1&SEARCH_COLUMN=Resource.NAME&SEARCH_VALUE=lv8", null, "lv8-pc"),
                Arguments.of(DeviceAuditAction.class, "DeviceAuditView", "dipId=$di&deviceType=5&domain=LV8DOM&user=$user&gid=$cg&platform=1&_SB=Resource.NAME", null, "lv8-user"),
                Arguments.of(DeviceSystemAction.class, "DeviceSystemView", "dt=26&deviceTypeCountStatus=1&platform=1", base("Resource", computer + ",Resource.RESOURCE_ID=ResourceToDeviceStatusRel.RESOURCE_ID,ResourceToDeviceStatusRel.SUPPORTED_DEVICE_TYPE_ID=SupportedDeviceTypes.SUPPORTED_ID", "Resource.NAME"), "lv8-pc"),
                Arguments.of(FileAuditArchiveAction.class, "FileAuditArchiveView", "", base("DCMFileAuditArchive", "", "DCMFileAuditArchive.FILENAME"), "lv8-archived.txt"),
                Arguments.of(FileAuditAction.class, "FileAuditView", "computer=$pc&user=$user&domain=LV8DOM&event=1&status=0&isdir=false&period=0&numberOfDays=1&fileExtn=lv8ext&gid=$cg", base("FileAuditOperation", "FileAuditOperation.RESOURCE_ID=Resource.RESOURCE_ID,FileAuditOperation.FILEAUDIT_ID=FileAuditToUserResourceRel.FILEAUDIT_ID,+FileAuditOperation.EXT_ID=FileExtensions.EXT_ID", "FileAuditOperation.FILENAME"), "lv8-file.txt"),
                Arguments.of(FileShadowAuditAction.class, "FileShadowAuditView", "cid=$pc&user=$user&domain=LV8DOM&fsStatus=1&period=0&numberOfDays=1&gid=$cg", base("FileShadowAudit", "FileShadowAudit.RESOURCE_ID=Resource ComputerResource.RESOURCE_ID,FileShadowAudit.FILESHADOW_AUDIT_ID=FileShadowInfo.FILESHADOW_AUDIT_ID,+FileShadowAudit.FILESHADOW_AUDIT_ID=FSAuditToUserResourceRel.FILESHADOW_AUDIT_ID", "FileShadowInfo.FILE_NAME"), "lv8-shadow.txt"),
                Arguments.of(GroupCollectionAction.class, "GroupPolicyListView", "pid=$policy&_SB=ASSOCIATED_POLICY_COUNT", base("Collection", "Collection.COLLECTION_ID=CfgDataToCollection.COLLECTION_ID,CfgDataToCollection.CONFIG_DATA_ID=CFGDataToPolicy.CONFIG_DATA_ID,CFGDataToPolicy.POLICY_ID=Policy.POLICY_ID,Collection.COLLECTION_ID=FilterToCollection.COLLECTION_ID,FilterToCollection.FILTER_ID=FilterToCustomGroupRel.FILTER_ID,FilterToCustomGroupRel.GROUP_RESOURCE_ID=CustomGroup.RESOURCE_ID,CustomGroup.RESOURCE_ID=Resource.RESOURCE_ID", "Resource.NAME,Collection.MODIFIED_TIME"), "lv8-group"),
                Arguments.of(GroupSystemAction.class, "GroupSystemSummaryView", "cid=$pc", base("CustomGroup", "CustomGroup.RESOURCE_ID=Resource.RESOURCE_ID", "Resource.NAME,Resource.RESOURCE_ID"), "lv8-group"),
                Arguments.of(MacSystemDeviceAction.class, "MacSystemDeviceView", "", base("Resource", devices, "Resource.NAME,Mouse.STATUS_ID"), "lv8-mac"),
                Arguments.of(SystemDeviceAction.class, "SystemDeviceView", "", base("Resource", devices, "Resource.NAME,Mouse.STATUS_ID"), "lv8-pc"),
                Arguments.of(ManagedSystemAction.class, "ManagedSystemsView", "inclPolicy=true&cid=$pc&gid=$cg&platform=1&_SB=LAST_CONTACT_TIME", base("Resource", computer, "Resource.NAME"), "lv8-pc"),
                Arguments.of(PolicyAction.class, "PolicyListView", "dcmPolicyStatus=2&ptype=Device&delFlag=false&platform=1", base("Policy", "", "Policy.POLICY_NAME"), "lv8-policy"),
                Arguments.of(PolicyAction.class, "TemporaryAccessPolicyListView", "taStatus=2&computer=$pc&_SB=DEVICE_COUNT", base("Policy", "Policy.POLICY_ID=TemporaryAccess.POLICY_ID,TemporaryAccess.TEMPORARY_ACCESS_ID=TempAccessToResource.TEMPORARY_ACCESS_ID", "Policy.POLICY_NAME"), "lv8-ta"),
                Arguments.of(PolicyGroupAction.class, "PolicyGroupView", "gid=$cg&platform=1", base("Policy", policyChain + "," + groupChain, "Policy.POLICY_NAME,Policy.MODIFIED_TIME"), "lv8-policy"),
                Arguments.of(PolicySystemAction.class, "PolicySystemView", "cid=$pc&_SB=excl_users", base("Policy", policyChain + ",CfgDataToCollection.COLLECTION_ID=CollnToResources.COLLECTION_ID,CollnToResources.RESOURCE_ID=Resource.RESOURCE_ID", "Resource.NAME,Policy.MODIFIED_TIME"), "lv8-pc"),
                Arguments.of(SystemGroupAction.class, "SystemGroupView", "gid=$cg&policyAppliedStatus=2&platform=1", base("Resource", "Resource.RESOURCE_ID=CollnToResources.RESOURCE_ID", "Resource.NAME,Resource.RESOURCE_ID"), "lv8-pc"),
                Arguments.of(SystemPolicyAction.class, "SystemPolicyListView", "pid=$policy&systemPolicyStatus=2&platform=1", base("Resource", computer + ",Resource.RESOURCE_ID=CollnToResources.RESOURCE_ID,CollnToResources.COLLECTION_ID=CfgDataToCollection.COLLECTION_ID,CfgDataToCollection.CONFIG_DATA_ID=CFGDataToPolicy.CONFIG_DATA_ID,CFGDataToPolicy.POLICY_ID=Policy.POLICY_ID", "Resource.NAME,Resource.RESOURCE_ID"), "lv8-pc"),
                Arguments.of(TempAccessStatusAction.class, "TempAccessAllStatusReport", "domain=LV8DOM&currentPeriod=9&deviceExemptStatus=2&platform=1", base("SupportedDeviceTypes", "", "SupportedDeviceTypes.SUPPORTED_ID"), "lv8-ta"),
                Arguments.of(TopSystemDeviceAction.class, "TopSystemDeviceBlockView", "dashType=group_dashboard&componentId=$cg", base("Resource", "", "Resource.NAME"), "lv8-pc"),
                Arguments.of(TopUserDeviceAction.class, "TopUserDeviceBlockView", "dashType=group_dashboard&componentId=$cg", base("Resource", "", "Resource.NAME"), "lv8-user"),
                Arguments.of(TrustedDeviceGroupAction.class, "TrustedDevGrpFilterView", "gid=$cg", base("WhitelistDetails", "WhitelistDetails.WHITELIST_ID=PolicyToWhitelistRel.WHITELIST_ID,PolicyToWhitelistRel.POLICY_ID=Policy.POLICY_ID," + policyChain + "," + groupChain, "WhitelistDetails.WHITELIST_NAME,WhitelistDetails.MODIFIED_TIME"), "lv8-whitelist"),
                Arguments.of(WhiteListAction.class, "WhiteListView", "tdStatus=1&delFlag=false&tdPolicyStatus=true", base("WhitelistDetails", "", "WhitelistDetails.WHITELIST_NAME"), "lv8-whitelist"));
    }

    @ParameterizedTest(name = "{1}")
    @MethodSource("views")
    void viewQueryRunsAndListsTheSeededRow(Class<? extends DCViewRetrieverAction> action, String view, String query,
            SelectQuery base, String expected) throws Exception {
        // SEVERE records on WebClientLogger are collected, so a failure logged there fails the
        // test even when no exception escapes.
        List<String> severe = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    severe.add(r.getMessage() + " " + java.util.Arrays.toString(r.getParameters()) + " " + r.getThrown());
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger("WebClientLogger");
        // The handler is attached only while the query is built and run and is removed in finally,
        // so records from other tests are not collected.
        logger.addHandler(handler);
        List<Object> values = new ArrayList<>();
        SelectQuery selectQuery;
        try {
            selectQuery = action.getDeclaredConstructor().newInstance().getViewQuery(context(view, query, base));
            // The values returned for the query are searched below for the expected seeded value.
            values.addAll(TestDb.values(selectQuery));
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(List.of(), severe, view + " logged a failure");
        if (expected != null) {
            // The message carries the listed values and the query text, so a missing row can be
            // traced to its criteria.
            assertTrue(values.contains(expected), view + " lists " + values + "\n" + selectQuery);
        }
    }

    @Test
    void deviceViewTakesItsCustomViewFromTheStoredViewConfiguration() throws Exception {
        // A real config row is stored, so this context's configuration comes from the database
        // instead of from context().
        insert("MERGE INTO ACTableViewConfig (NAME, CVNAME) KEY (NAME) VALUES ('DCMDeviceView', 'DCMDeviceView')");
        DataObject config = DataAccess.get("ACTableViewConfig", new Criteria(Column.getColumn("ACTableViewConfig", "NAME"), "DCMDeviceView", QueryConstants.EQUAL));
        // No base query is passed, as in the DCMDeviceView entry of views().
        ViewContext context = new ViewContext("DCMDeviceView", request(params("deviceType=5&blockStatus=1&platform=1")), config, null);
        assertTrue(TestDb.values(new DeviceAction().getViewQuery(context)).contains("lv8-pc"));
    }

    @Test
    void thisWeeksReportStartsOnTheWeeksFirstDay() throws Exception {
        // A file event a minute after midnight of this week's first day (as the locale counts weeks).
        LocalDate first = LocalDate.now().with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault(Locale.Category.FORMAT)).getFirstDayOfWeek()));
        // The event is set one minute after that midnight in the system zone. For example, if
        // Monday is the first day and today is Thursday, the event lies on Monday at 00:01, and
        // period=0 must still list it.
        long time = first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 60_000L;
        // No EXT_ID is set here, and the base query below has no FileExtensions join.
        long fa = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, OPERATION_BLOCKED, IS_DIRECTORY, EVENT_NOTIFIED_TIME) VALUES (?, 1, 'lvw-weekstart.txt', 0, 0, ?)", ID.get("pc"), time);
        insert("INSERT INTO FileAuditToUserResourceRel VALUES (?, ?)", fa, ID.get("user"));
        SelectQuery base = base("FileAuditOperation", "FileAuditOperation.RESOURCE_ID=Resource.RESOURCE_ID,FileAuditOperation.FILEAUDIT_ID=FileAuditToUserResourceRel.FILEAUDIT_ID", "FileAuditOperation.FILENAME");
        assertTrue(TestDb.values(new FileAuditAction().getViewQuery(context("FileAuditView", "computer=$pc&period=0", base))).contains("lvw-weekstart.txt"));
    }

    @Test
    void aViewWhoseFilterCannotBeReadFailsInsteadOfListingEveryRow() {
        // A status that is not a number: the view must not run without its criteria (deleted and other policies).
        assertThrows(RuntimeException.class, () -> new SystemPolicyAction().getViewQuery(
                context("SystemPolicyListView", "systemPolicyStatus=applied", base("Resource", "", "Resource.NAME"))));
    }

    /** The names of this test's policies (lvs-*) in the order the view lists them. */
    static List<Object> policyNames(String view, String query, SelectQuery base) throws Exception {
        // Values that are not lvs- strings are dropped. What remains is this test's names in the
        // order the query returned them.
        List<Object> values = TestDb.values(new PolicyAction().getViewQuery(context(view, query, base)));
        values.removeIf(value -> !(value instanceof String name && name.startsWith("lvs-")));
        return values;
    }

    @Test
    void policyListsFollowTheRequestedSortElseTheirDefault() throws Exception {
        // A separate computer that only this test's temporary access policies target, so the
        // computer filter isolates them.
        long pc = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('lvs-pc', 1, 1)");
        insert("INSERT INTO ManagedComputer VALUES (?, 'lvs-pc', 61)", pc);
        insert("INSERT INTO Computer VALUES (?, 1)", pc);
        insert("INSERT INTO SecurityManagedResource VALUES (?)", pc);
        // Newest first: lvs-a, lvs-c, lvs-b; by device count: lvs-b (3), lvs-a (2), lvs-c (1).
        String[] names = {"lvs-b", "lvs-c", "lvs-a"};
        // The device count of each policy's whitelist, paired by index with names.
        int[] devices = {3, 1, 2};
        for (int i = 0; i < names.length; i++) {
            // MODIFIED_TIME NOW + i makes lvs-a (i = 2) newest, then lvs-c, then lvs-b. That is
            // the default order asserted below.
            long policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED, MODIFIED_TIME) VALUES (?, 'TemporaryAccess', 1, 2, FALSE, ?)", names[i], NOW + i);
            long ta = insert("INSERT INTO TemporaryAccess (POLICY_ID, TA_TYPE) VALUES (?, 1)", policy);
            insert("INSERT INTO TempAccessToResource (TEMPORARY_ACCESS_ID, RESOURCE_ID) VALUES (?, ?)", ta, pc);
            // Each policy gets its own whitelist with devices[i] entries, so the counts are lvs-b
            // 3, lvs-c 1 and lvs-a 2.
            long wl = insert("INSERT INTO WhitelistDetails (WHITELIST_NAME, WHITELIST_TYPE) VALUES (?, 1)", names[i]);
            insert("INSERT INTO PolicyToWhitelistRel (POLICY_ID, WHITELIST_ID) VALUES (?, ?)", policy, wl);
            for (int d = 0; d < devices[i]; d++) {
                // The device ids are the loop indices 0 to devices[i] - 1, and the same ids recur
                // across whitelists.
                insert("INSERT INTO WhitelistToDevice (WHITELIST_ID, DEVICE_INSTANCE_ID) VALUES (?, ?)", wl, d);
            }
        }
        // _SB names the sort column and _SO=D makes it descending, so the names come c, b, a.
        assertEquals(List.of("lvs-c", "lvs-b", "lvs-a"), policyNames("PolicyListView", "dcmPolicyStatus=2&_SB=Policy.POLICY_NAME&_SO=D", base("Policy", "", "Policy.POLICY_NAME")));
        // Without _SB, the list falls back to the most recently modified first.
        assertEquals(List.of("lvs-a", "lvs-c", "lvs-b"), policyNames("PolicyListView", "dcmPolicyStatus=2", base("Policy", "", "Policy.POLICY_NAME")));
        // Sorting by DEVICE_COUNT gives counts 3, 2, 1, that is lvs-b, lvs-a, lvs-c. The computer
        // parameter limits the list to lvs-pc.
        assertEquals(List.of("lvs-b", "lvs-a", "lvs-c"), policyNames("TemporaryAccessPolicyListView", "taStatus=2&_SB=DEVICE_COUNT&computer=" + pc,
                base("Policy", "Policy.POLICY_ID=TemporaryAccess.POLICY_ID,TemporaryAccess.TEMPORARY_ACCESS_ID=TempAccessToResource.TEMPORARY_ACCESS_ID", "Policy.POLICY_NAME")));
    }

    /**
     * Renders one cell and returns the attributes the transformer set, such as PREFIX_TEXT, VALUE
     * or ICON. value is the cell's own value, and row gives the other columns as alternating name,
     * value pairs.
     */
    static Map<?, ?> render(NewViewRolecheckerTransformer transformer, String view, String column, Object value, Object... row) throws Exception {
        Map<String, Object> rowValues = new HashMap<>();
        for (int i = 0; i < row.length; i += 2) {
            rowValues.put((String) row[i], row[i + 1]);
        }
        // The column name is passed both as the column and as its alias. The view context has no
        // request parameters and no base query.
        TransformerContext cell = new TransformerContext(context(view, "", null), column, column, value, rowValues);
        transformer.renderCell(cell);
        return cell.getRenderedAttributes();
    }

    @Test
    void statusCodesBecomeLabels() throws Exception {
        StatusTransformer status = new StatusTransformer();
        // The same status 0 gives agentrequest here, with TA_TYPE 4 in the row, and draft in
        // PolicyListView on the next line.
        assertEquals("smp.status.agentrequest", render(status, "TemporaryAccessPolicyListView", "Policy.STATUS", 0, "TemporaryAccess.TA_TYPE", 4).get("PREFIX_TEXT"));
        assertEquals("smp.status.draft", render(status, "PolicyListView", "Policy.STATUS", 0).get("PREFIX_TEXT"));
        // In DeviceAuditView, EVENT_TYPE 1 renders as blocked and 0 as allowed.
        assertEquals("smp.dcm.blocked", render(status, "DeviceAuditView", "DeviceAuditEvents.EVENT_TYPE", 1).get("PREFIX_TEXT"));
        assertEquals("dc.common.ALLOWED", render(status, "DeviceAuditView", "DeviceAuditEvents.EVENT_TYPE", 0).get("PREFIX_TEXT"));
        // A computer without a status row: not applicable for another platform's policy, else yet to apply.
        assertEquals("dc.common.NOT_APPLICABLE", render(status, "SystemPolicyListView", "ResourcePolicy.STATUS_ID", null,
                "LAST_CONTACT_TIME", NOW, "Policy.PLATFORM_ID", 2, "Computer.OS_PLATFORM", 1).get("VALUE"));
        // This is the same row as above except that the policy's platform 1 matches the computer's
        // OS_PLATFORM 1.
        assertEquals("smp.dcm.yet_to_apply", render(status, "SystemPolicyListView", "ResourcePolicy.STATUS_ID", null,
                "LAST_CONTACT_TIME", NOW, "Policy.PLATFORM_ID", 1, "Computer.OS_PLATFORM", 1).get("VALUE"));
        // OS_PLATFORM 2 gets both a Mac label and an icon path.
        Map<?, ?> mac = render(status, "ManagedSystemsView", "Computer.OS_PLATFORM", 2);
        assertEquals(List.of("dc.common.MAC", "/images/dcm/mac.png"), List.of(mac.get("VALUE"), mac.get("ICON")));
    }

    @Test
    void temporaryAccessStateFollowsAppliedTimeAndDuration() throws Exception {
        TempAccessStatusTransformer state = new TempAccessStatusTransformer();
        String column = "TempAccessStatus.IS_AGENT_DEPLOYED_ACCESS";
        String success = "[i18n]dc.common.SUCCESS[/i18n]";
        // Applied at NOW with duration type 1 and duration 60, the access still counts as active.
        assertEquals("dc.common.Active", render(state, "TempAccessAllStatusReport", column, success,
                "TempAccessStatus.APPLIED_TIME", NOW, "TemporaryAccess.DURATION_TYPE", 1, "TemporaryAccess.DURATION", 60L).get("VALUE"));
        // Applied two hours before NOW (7,200,000 ms) with the same duration 60, the access has
        // expired.
        assertEquals("dc.common.EXPIRED", render(state, "TempAccessAllStatusReport", column, success,
                "TempAccessStatus.APPLIED_TIME", NOW - 7_200_000L, "TemporaryAccess.DURATION_TYPE", 1, "TemporaryAccess.DURATION", 60L).get("VALUE"));
        // Duration type 2 takes an explicit from and to window. A window starting an hour after
        // NOW has not begun, so it renders as yet to execute.
        assertEquals("smp.common.yet_to_exec", render(state, "TempAccessAllStatusReport", column, success, "TempAccessStatus.APPLIED_TIME", NOW,
                "TemporaryAccess.DURATION_TYPE", 2, "TemporaryAccess.DURATION_FROM", NOW + 3_600_000L, "TemporaryAccess.DURATION_TO", NOW + 7_200_000L).get("VALUE"));
        // The success marker with no applied time or duration in the row renders as yet to apply.
        assertEquals("smp.dcm.yet_to_apply", render(state, "TempAccessAllStatusReport", column, success).get("VALUE"));
        // A value other than the success marker comes back unchanged as the label.
        assertEquals("smp.status.revoked", render(state, "TempAccessAllStatusReport", column, "smp.status.revoked").get("VALUE"));
    }

    @Test
    void deviceMaskAndDeploymentCountsBecomeText() throws Exception {
        // Mask 6 holds the flags of removable storage (2) and CD-ROM (4).
        assertEquals(2, render(new DeviceCountTransformer(), "TemporaryAccessPolicyListView", "TemporaryAccess.ALLOWED_DEVICES", 6L).get("VALUE"));
        // RemarksTransformer reads the counts and the contact time from the row.
        RemarksTransformer remarks = new RemarksTransformer();
        // In SystemGroupView, DEPLOY_STATUS compares the counts: 1 of 3 applied is in progress,
        // and 3 of 3 is success.
        assertEquals("dc.common.status.in_progress", render(remarks, "SystemGroupView", "DEPLOY_STATUS", null,
                "LAST_CONTACT_TIME", NOW, "POLICY_COUNT", 3, "APPLIED_POLICY_COUNT", 1).get("VALUE"));
        assertEquals("smp.dcm.applied_success", render(remarks, "SystemGroupView", "DEPLOY_STATUS", null,
                "LAST_CONTACT_TIME", NOW, "POLICY_COUNT", 3, "APPLIED_POLICY_COUNT", 3).get("VALUE"));
        // Without LAST_CONTACT_TIME in the row, DEPLOY_REMARKS renders as device component not
        // installed.
        assertEquals("smp.dcm.DEVICE_COMPONENT_NOT_INSTALLED", render(remarks, "SystemGroupView", "DEPLOY_REMARKS", null,
                "POLICY_COUNT", 3).get("VALUE"));
        // A policy's remark shows once the computer's agent has reported (the last contact time is a number).
        assertEquals("smp.dcm.applied_success", render(remarks, "SystemPolicyListView", "ResourcePolicy.REMARKS", "smp.dcm.applied_success",
                "LAST_CONTACT_TIME", NOW).get("VALUE"));
        // The same remark without a contact time is replaced by not installed.
        assertEquals("smp.dcm.DEVICE_COMPONENT_NOT_INSTALLED", render(remarks, "SystemPolicyListView", "ResourcePolicy.REMARKS", "smp.dcm.applied_success").get("VALUE"));
    }

    @Test
    void guardedColumnsAreLeftOutOfExports() throws Exception {
        // The host asks each transformer whether a column renders before it renders a cell.
        Method check = NewViewRolecheckerTransformer.class.getDeclaredMethod("checkIfColumnRendererable", TransformerContext.class);
        check.setAccessible(true);
        // isExport=true in the request is the only difference between the two contexts.
        TransformerContext exported = new TransformerContext(context("WhiteListView", "isExport=true", null), "CHECKBOX", "CHECKBOX", null, new HashMap<>());
        TransformerContext shown = new TransformerContext(context("WhiteListView", "", null), "CHECKBOX", "CHECKBOX", null, new HashMap<>());
        // RoleTransformer refuses CHECKBOX in the export and renders it otherwise.
        // DBCheckTransformer renders it outside an export.
        assertEquals(false, check.invoke(new RoleTransformer(), exported));
        assertEquals(true, check.invoke(new RoleTransformer(), shown));
        assertEquals(true, check.invoke(new DBCheckTransformer(), shown));
    }
}
