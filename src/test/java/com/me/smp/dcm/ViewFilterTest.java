package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.common.api.v1.model.LiteFilterValue;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.smp.dcm.core.view.filter.DCMViewFilterColValueFetchImpl;
import com.me.smp.dcm.view.filter.DCMLiteFilterFetchValue;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.ws.rs.core.MultivaluedHashMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J30: the choices of the view filters, and the browse values of a report-criteria column, as the host asks for them. */
class ViewFilterTest {

    static final User ADMIN = new User(HostSettings.adminLogin(), HostSettings.adminLoginId(), HostSettings.adminUserId(), null, null);

    @BeforeAll
    static void seed() throws Exception {
        RunningHost.start();
        long pc = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('vf8-pc', 'VF8DOM', 1, 1)");
        long domain = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('VF8DOM', 'VF8DOM', 5, 1)");
        long scoped = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('vf8-scoped', 'VF8SCOPE', 1, 1)");
        insert("INSERT INTO ManagedDomain VALUES (?, TRUE)", domain);
        insert("INSERT INTO UserResourceMapping VALUES (880081, ?)", scoped);
        insert("INSERT INTO ManagedComputer VALUES (?, 'vf8-pc', 61)", pc);
        // Parallel ports (type 103, flag 32768; no other test uses the type: the choices count every computer's devices):
        // one device whose latest connection was allowed; the computer has them read-only.
        long di = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOMER_ID) VALUES ('LPTENUM\\VF8', 1)");
        long did = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, CUSTOMER_ID) VALUES (?, 103, 1)", di);
        insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE, DEVICE_INSERTED_TIME) VALUES (?, ?, 1, 100), (?, ?, 0, 200)", did, pc, did, pc);
        insert("INSERT INTO ResourceToDeviceStatusRel VALUES (?, 32768, 2)", pc);
        insert("INSERT INTO CRColumns (COLUMN_ID, COLUMN_NAME, TABLE_NAME_ALIAS) VALUES (880081, 'CLASS_I18N', 'DeviceTypes'), (880082, 'STATUS', 'Policy')");
        insert("INSERT INTO HostCRTransformValue VALUES (880082, '2', 'Published'), (880082, '0', 'Draft'), (880082, '5', 'Declined')");
    }

    static Map<Object, Object> choices(String filter, User user, String dt) {
        MultivaluedHashMap<String, String> params = new MultivaluedHashMap<>();
        if (dt != null) {
            params.add("dt", dt);
        }
        LiteFilter liteFilter = new DCMLiteFilterFetchValue().fetchValuesForFilter(filter, user, params);
        assertEquals(filter, liteFilter.getFilterName());
        return liteFilter.getValues().stream().collect(Collectors.toMap(LiteFilterValue::getKey, LiteFilterValue::getDisplayName, (a, b) -> a, HashMap::new));
    }

    @Test
    void filterChoicesComeFromTheData() {
        // Only the statuses that occur are offered: the parallel port's latest connection was allowed.
        assertEquals(Map.of(0, "dc.common.ALLOWED"), choices("blockCountStatus", ADMIN, "103"));
        assertEquals(Map.of(2, "smp.dcm.READ_ONLY"), choices("deviceTypeCountStatus", ADMIN, "103"));
        assertEquals(Map.of(), choices("blockCountStatus", ADMIN, null));
        assertEquals("smp.dcm.keyboard", choices("deviceType", ADMIN, null).get(21L));
        assertEquals("smp.dcm.fileshadow.status.success", choices("fsStatus", ADMIN, null).get("1"));
        assertEquals(Map.of(true, "smp.dcm.with_policy", false, "smp.dcm.without_policy"), choices("tdPolicyStatus", ADMIN, null));
        // Domains: an administrator sees the managed ones, another user only those of the computers mapped to him.
        assertEquals("VF8DOM", choices("domain", ADMIN, null).get("VF8DOM"));
        assertEquals(Map.of("VF8SCOPE", "VF8SCOPE"), choices("domain", new User("vf8", 880081L, 880081L, null, List.of()), null));
        // An unknown filter, or a device type that is not a number, gives a filter without choices.
        assertEquals(Map.of(), choices("noSuchFilter", ADMIN, null));
        assertEquals(Map.of(), choices("deviceTypeCountStatus", ADMIN, "tape"));
    }

    static List<?> browse(long column, String filter, int offset, int limit, List<String> custom) throws Exception {
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("filter", filter);
        filterMap.put("offset", offset);
        filterMap.put("limit", limit);
        filterMap.put("customSearchValues", custom);
        return new DCMViewFilterColValueFetchImpl().getColumnBrowseValues(column, 1L, filterMap, HostSettings.adminLoginId());
    }

    @Test
    void browseValuesAreFilteredAndPaged() throws Exception {
        // Message-key columns are matched on their text, in sort order, and paged after matching.
        assertEquals(List.of("smp.dcm.wpd", "smp.dcm.wpd_apple"), browse(880081, "WPD", 0, 0, null));
        assertEquals(List.of("smp.dcm.wpd_apple"), browse(880081, "wpd", 2, 1, null));
        assertEquals(List.of("smp.dcm.mouse"), browse(880081, null, 0, 10, List.of("smp.dcm.mouse")));
        assertEquals(18, browse(880081, "", 0, 0, null).size());
        // Columns with display values are listed from them.
        assertEquals(List.of("Declined", "Published"), browse(880082, "ED", 0, 0, null));
        assertEquals(List.of("Published"), browse(880082, null, 0, 0, List.of("2")));
    }
}
