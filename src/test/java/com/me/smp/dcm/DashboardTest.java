/*
 * Seeds one custom group once, with three audited computers in a policy's collection (a Mac among
 * them) and one member outside it. It then calls the dashboard's count producer, graph producer
 * and chart JSON generator directly inside the running host. Each result is checked against
 * numbers that follow from the seed. The static group, policy and whitelist ids that seed fills
 * are the state every test reads, so seed has to finish first, which @BeforeAll ensures. The
 * helpers build request properties and flatten the producers' JSON or entry lists into plain lists
 * and maps that compare with List.of and Map.of.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.smp.dcm.core.dashboard.DCMChartJSONGeneratorImpl;
import com.me.smp.dcm.core.dashboard.DCMCountDataProducerImpl;
import com.me.smp.dcm.core.dashboard.DCMGraphDataProducerImpl;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J31: dashboard cards and graphs of one custom group, as the host asks for them. */
class DashboardTest {

    /**
     * Taken once when the class loads, so the audit rows written in seed and the trend point
     * expected later carry the same millisecond value; reading the clock again would break that
     * exact match.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * Ids generated by the database in seed and shared by all tests; group serves as the dashboard
     * componentId and as the graphId of the group deployment summary.
     */
    static long group;
    static long policy;
    static long whitelist;

    @BeforeAll
    static void seed() throws Exception {
        // The host and its database must be up before insert can write rows or the producers can
        // read them.
        RunningHost.start();
        group = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('db8-group', 101, 1)");
        insert("INSERT INTO CustomGroup VALUES (?, 1, 1)", group);
        long user = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('db8-user', 2, 1)");
        long system = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('SYSTEM', 2, 1)");
        // Config data goes into a collection, and a filter ties that collection to the group; the
        // policy below is linked to the same config data, and the computers later put in this
        // collection are the ones the policy reaches.
        long cd = insert("INSERT INTO ConfigData (CONFIG_ID) VALUES (1010)");
        long coll = insert("INSERT INTO Collection (PLATFORM_ID, IS_DELETED) VALUES (1, FALSE)");
        long filter = insert("INSERT INTO Filter (FILTER_TYPE_VALUE) VALUES ('db8')");
        insert("INSERT INTO CfgDataToCollection VALUES (?, ?)", cd, coll);
        insert("INSERT INTO FilterToCollection VALUES (?, ?)", filter, coll);
        insert("INSERT INTO FilterToCustomGroupRel VALUES (?, ?)", filter, group);
        // The policy belongs to customer 1 and to the collection's config data; its id is the
        // graphId of the deployment summary.
        policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED) VALUES ('db8-policy', 'Device', 1, 2, FALSE)");
        insert("INSERT INTO PolicyToCustomerRel (POLICY_ID, CUSTOMER_ID) VALUES (?, 1)", policy);
        insert("INSERT INTO CFGDataToPolicy (CONFIG_DATA_ID, POLICY_ID) VALUES (?, ?)", cd, policy);
        // Linking this whitelist to the policy is what the whitelist summary reports as one
        // policy_with_whitelist.
        whitelist = insert("INSERT INTO WhitelistDetails (WHITELIST_NAME, WHITELIST_TYPE, IS_DELETED, CUSTOMER_ID) VALUES ('db8-wl', 1, FALSE, 1)");
        insert("INSERT INTO PolicyToWhitelistRel (POLICY_ID, WHITELIST_ID) VALUES (?, ?)", policy, whitelist);
        // Every file audit row below points at this one extension, so the extension graphs report
        // a single db8x entry.
        long ext = insert("INSERT INTO FileExtensions (EXTENSIONS) VALUES ('db8x')");
        // Two Windows computers (the first has the policy applied, blocked its device, took files) and a Mac.
        String[] names = {"db8-win", "db8-win2", "db8-mac"};
        for (int i = 0; i < 3; i++) {
            // Each computer becomes a managed, security-managed Resource of customer 1, a group
            // member, and a member of the policy's collection.
            long pc = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 1, 1)", names[i]);
            insert("INSERT INTO ManagedComputer VALUES (?, ?, 61)", pc, names[i]);
            // Only db8-mac gets a different OS platform value, which is what puts one computer
            // under not_applicable in the deployment summary.
            insert("INSERT INTO Computer VALUES (?, ?)", pc, i == 2 ? 2 : 1);
            insert("INSERT INTO SecurityManagedResource VALUES (?)", pc);
            insert("INSERT INTO CustomGroupMemberRel VALUES (?, ?)", group, pc);
            insert("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, ?, 1)", coll, pc);
            // The first computer alone gets a status value that differs from the other two, giving
            // the 1 and 2 of the device_status card.
            insert("INSERT INTO ResourceToDeviceStatusRel VALUES (?, 2, ?)", pc, i == 0 ? 0 : 1);
            long di = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOMER_ID) VALUES (?, 1)", "USB\\" + names[i]);
            long did = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, CUSTOMER_ID) VALUES (?, 5, 1)", di);
            // Only db8-win's event has EVENT_TYPE 1, so the block graphs name it and its user
            // once; all three events sit at NOW, which makes the trend point count 3.
            long event = insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE, DEVICE_INSERTED_TIME, DEVICE_REMOVED_TIME) VALUES (?, ?, ?, ?, ?)",
                    did, pc, i == 0 ? 1 : 0, NOW, NOW);
            insert("INSERT INTO DeviceAuditToUserResourceRel VALUES (?, ?)", event, user);
            if (i == 0) {
                // Only db8-win gets a ResourcePolicy row, which leaves db8-win2 as yet_to_deploy.
                insert("INSERT INTO ResourcePolicy (RESOURCE_ID, POLICY_ID, STATUS_ID) VALUES (?, ?, 1)", pc, policy);
                // Files taken off (1, now and 3 days ago) and copied on (8); SYSTEM's files are not counted.
                Object[][] files = {{1, NOW, user}, {1, NOW - 3 * 86_400_000L, user}, {8, NOW, user}, {1, NOW, system}};
                for (Object[] file : files) {
                    // Every file row has the same extension and differs only in event type, time
                    // and the owner linked next; the SYSTEM-owned row is the one left out of the
                    // counts.
                    long fa = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, IS_DIRECTORY, OPERATION_BLOCKED, EVENT_NOTIFIED_TIME, EXT_ID) VALUES (?, ?, 'f.db8x', 0, 0, ?, ?)",
                            pc, file[0], file[1], ext);
                    insert("INSERT INTO FileAuditToUserResourceRel VALUES (?, ?)", fa, file[2]);
                }
            }
        }
        // A managed member of the group that no policy of it reaches.
        long bare = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('db8-bare', 1, 1)");
        // db8-bare repeats the computer inserts but gets no collection membership and no audit
        // data, which makes it the 1 in the machine_policy card.
        insert("INSERT INTO ManagedComputer VALUES (?, 'db8-bare', 61)", bare);
        insert("INSERT INTO Computer VALUES (?, 1)", bare);
        insert("INSERT INTO SecurityManagedResource VALUES (?)", bare);
        insert("INSERT INTO CustomGroupMemberRel VALUES (?, ?)", group, bare);
    }

    /**
     * extra is read as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
     * the last key; componentId goes in as a Long.
     */
    static Properties groupCard(Object... extra) {
        Properties props = new Properties();
        props.put("dashType", "group_dashboard");
        props.put("componentId", group);
        for (int i = 0; i < extra.length; i += 2) {
            props.put(extra[i], extra[i + 1]);
        }
        return props;
    }

    /**
     * Count cards come back in two shapes, a top-level count or one nested under
     * countInfo.specificCount, and both reduce to the bare number here.
     */
    static Object count(Object card) {
        JSONObject json = (JSONObject) card;
        return json.containsKey("count") ? json.get("count") : ((JSONObject) ((JSONObject) json.get("countInfo")).get("specificCount")).get("count");
    }

    /**
     * List equality uses each element's equals, so a Long 1 and an Integer 1 differ; the expected
     * lists therefore also pin the boxed type each card returns.
     */
    static List<Object> counts(String card, Properties props) {
        return ((List<?>) new DCMCountDataProducerImpl().getCountDataArray(card, props)).stream().map(DashboardTest::count).toList();
    }

    @Test
    void cardsCountTheGroupsData() {
        // Files taken off the group's computers today (SYSTEM's are not counted), and within 7 days.
        assertEquals(List.of(1L), counts("file_from_machine", groupCard("isCardFilterApplied", false)));
        // filterValue 7 widens the window to seven days, which takes in the row written three days
        // back: 1 + 1 = 2.
        assertEquals(List.of(2L), counts("file_from_machine", groupCard("isCardFilterApplied", true, "filterValue", "7")));
        assertEquals(List.of(1L), counts("file_to_machine", groupCard("isCardFilterApplied", false)));
        // Devices whose latest connection was blocked / allowed; computers with and without a policy.
        assertEquals(List.of(1, 2), counts("device_status", groupCard()));
        // 3 is the three computers in the policy's collection; 1 is db8-bare.
        assertEquals(List.of(3, 1), counts("machine_policy", groupCard()));
        // A file card without the filter flag, or an unknown card, gives no counts.
        assertEquals(List.of(), counts("file_from_machine", groupCard()));
        assertEquals(List.of(), counts("no_such_card", groupCard()));
    }

    /**
     * A repeated entry name would keep only its last value; the LinkedHashMap keeps the producer's
     * order, though Map equality ignores order anyway.
     */
    static Map<String, Long> entries(String graph, HashMap params) throws Exception {
        Map<String, Long> values = new LinkedHashMap<>();
        for (GraphEntry entry : new DCMGraphDataProducerImpl().getGraphColumnsWithValues(graph, params)) {
            values.put(entry.getName(), entry.getValue());
        }
        return values;
    }

    @Test
    void graphsShowTheGroupsData() throws Exception {
        DCMGraphDataProducerImpl graphs = new DCMGraphDataProducerImpl();
        HashMap params = new HashMap(Map.of("dashType", "group_dashboard", "componentId", group));
        assertEquals(Map.of("db8-win", 1L), entries("computer_block_device", params));
        assertEquals(Map.of("db8-user", 1L), entries("user_block_device", params));
        // 2 is db8-user's two taken-off files across both dates, since no filter value is passed
        // here; SYSTEM's file is not included.
        assertEquals(Map.of("db8x", 2L), entries("file_extn_from_machine", params));
        assertEquals(Map.of("db8x", 1L), entries("file_extn_to_machine", params));
        // The policy reaches two Windows computers (applied on one) and a Mac.
        assertEquals(Map.of("deployment_success", 1L, "yet_to_deploy", 1L, "not_applicable", 1L),
                graphs.getGraphValues("policy_deployment_summary_dcm", new HashMap(Map.of("graphId", policy))));
        // The one seeded group lands in partially_apply, and the other three buckets stay at zero.
        assertEquals(Map.of("partially_apply", 1L, "yet_to_apply", 0L, "applied_success", 0L, "not_applicable", 0L),
                graphs.getGraphValues("policy_group_deployment_summary_dcm", new HashMap(Map.of("graphId", group))));
        assertEquals(1L, graphs.getGraphValues("policy_whitelist_summary_dcm", new HashMap(Map.of("graphId", whitelist))).get("policy_with_whitelist"));
        assertNull(graphs.getGraphValues("no_such_graph", new HashMap()));
        // Takes the first point list of the first series; json-simple's JSONArray is an ArrayList,
        // so it equals List.of with a Long time and an Integer count.
        JSONArray trend = (JSONArray) ((JSONArray) ((JSONObject) graphs.getGraphDataForAreaMap("device_connect_trend", params).get(0)).get("data")).get(0);
        assertEquals(List.of(List.of(NOW, 3)), trend);
    }

    @Test
    void aStoredFilterTurnsAFileCardIntoItsGroupCard() throws Exception {
        // Only the filter's name is stored; with filterValue TRUE its generated id makes
        // getCardNameFromFilter swap the to-machine extension card for its group card.
        long filter = insert("INSERT INTO DashboardFilter (FILTER_NAME) VALUES ('FileExtnGroup')");
        Properties props = new Properties();
        props.putAll(Map.of("viewName", "file_extn_to_machine", "filterId", filter, "filterValue", "TRUE"));
        assertEquals("file_extn_group_to_machine", new DCMGraphDataProducerImpl().getCardNameFromFilter(props));
    }

    @Test
    void chartsAreBuiltPerGraphType() throws Exception {
        DCMGraphDataProducerImpl graphs = new DCMGraphDataProducerImpl();
        HashMap params = new HashMap(Map.of("dashType", "group_dashboard", "componentId", group));
        JSONObject pie = new DCMChartJSONGeneratorImpl().getChartJSON("computer_block_device", "pie", params, graphs);
        // The pie series carries db8-win's single blocked count, and the chart wires clicks to
        // redirectToURL.
        assertEquals("{\"chartdata\":[{\"data\":[[[\"db8-win\",1]]],\"type\":\"pie\"}]}", pie.get("seriesdata").toString());
        assertTrue(pie.toString().contains("\"click\":\"redirectToURL\""), pie.toString());
        JSONObject area = new DCMChartJSONGeneratorImpl().getChartJSON("device_connect_trend", "area", params, graphs);
        assertTrue(area.toString().contains("\"datatype\":\"time\"") && area.toString().contains("[[[" + NOW + ",3]]]"), area.toString());
        // This graph is asked for with empty params; it yields an allowed and a blocked series,
        // named by message keys and laid out vertically.
        JSONObject bars = new DCMChartJSONGeneratorImpl().getChartJSON("device_restrictions_summary", "multiple_bar", new HashMap(), graphs);
        JSONArray series = (JSONArray) ((JSONObject) bars.get("seriesdata")).get("chartdata");
        assertEquals(List.of("dc.common.ALLOWED", "smp.dcm.blocked"), series.stream().map(s -> ((JSONObject) s).get("seriesname")).toList());
        assertTrue(series.toString().contains("smp.dcm.removablestoragedevice") && bars.toString().contains("\"layout\":\"vertical\""), bars.toString());
        JSONObject files = new DCMChartJSONGeneratorImpl().getChartJSON("file_extn_from_machine", "bar", params, graphs);
        // The extension bar chart reports its axes as rotated under chart.axes.
        assertEquals(true, ((JSONObject) ((JSONObject) files.get("chart")).get("axes")).get("rotated"));
    }
}
