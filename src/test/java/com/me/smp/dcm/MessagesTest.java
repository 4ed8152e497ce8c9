/*
 * Calls the module's message, alert-mail and usage-tracking classes directly, as the host would,
 * after starting the host once. banner builds a MsgContent row with placeholder title and content
 * and passes it to the message handler, and settings wraps two address lists in an alert settings
 * bean. Each test writes the agent status parameter or the ConfiguredEmail rows it depends on
 * before calling, and tracking counters are read back through the tracking file utility.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.Row;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.common.api.v1.model.AlertSettingsBean;
import com.me.smp.common.api.v1.model.MailIdsBean;
import com.me.smp.common.api.v1.model.MailSettingsDetails;
import com.me.smp.common.util.METrackJSONFileUtil;
import com.me.smp.dcm.api.v1.service.DCMAlertSettingsDataProvider;
import com.me.smp.dcm.core.messages.DevCtrlMessageHandler;
import com.me.smp.dcm.core.metracking.METrackerDeviceControlService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.MultivaluedHashMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J32: message banners, alert mail settings and usage tracking, as the host calls them. */
class MessagesTest {

    /**
     * ADMIN + 1000 is used below as a login id expected to lack the admin role.
     */
    static final Long ADMIN = HostSettings.adminLoginId();

    @BeforeAll
    static void start() throws Exception {
        RunningHost.start();
    }

    /**
     * Returns the title and content the handler would show, or null when it shows nothing; it
     * passes the admin user, customer 1 and no extra parameters.
     */
    static Map<?, ?> banner(String name) throws Exception {
        Row row = new Row("MsgContent");
        row.set("MSG_NAME", name);
        row.set("MSG_TITLE", "dcm.msg.title {0}");
        row.set("MSG_CONTENT", "dcm.msg.content {0}");
        return new DevCtrlMessageHandler().modifyMessageContent(row, HostSettings.adminUserId(), new ArrayList<>(List.of(1L)), new MultivaluedHashMap<>());
    }

    @Test
    void installationFailureBannerShowsOnlyWhenTheAgentReportedIt() throws Exception {
        // The provisioning status the banner depends on is stored under a parameter name built
        // from the DeviceControl agent's id.
        Object agentId = MEAgentHandler.getInstance().getMeApplicationAgentByName("DeviceControl").get("APPLICATION_AGENT_ID");
        String param = "meagent_prov_status_" + agentId;
        // MERGE keyed on PARAM_NAME replaces the value on the second write instead of adding a
        // row; status 200 is expected to hide the banner.
        insert("MERGE INTO UESParams KEY (PARAM_NAME) VALUES (?, '200')", param);
        assertNull(banner("DCP_ADDON_COMPONENT_INSTALLATION_FAILED"));
        // With status 412 the banner is shown, and {0} in both title and content is replaced by
        // "DeviceControl".
        insert("MERGE INTO UESParams KEY (PARAM_NAME) VALUES (?, '412')", param);
        assertEquals(Map.of("title", "dcm.msg.title DeviceControl", "content", "dcm.msg.content DeviceControl"), banner("DCP_ADDON_COMPONENT_INSTALLATION_FAILED"));
        // Other banners are shown as written.
        assertEquals(Map.of("title", "dcm.msg.title {0}", "content", "dcm.msg.content {0}"), banner("DCP_OTHER_MESSAGE"));
    }

    static AlertSettingsBean settings(List<String> temporaryAccess, List<String> blocked) {
        AlertSettingsBean bean = new AlertSettingsBean();
        MailIdsBean ta = new MailIdsBean();
        ta.setMailIds(temporaryAccess);
        MailIdsBean block = new MailIdsBean();
        block.setMailIds(blocked);
        bean.setTemporaryaccess(ta);
        bean.setBlockedmail(block);
        return bean;
    }

    @Test
    void alertMailsAreStoredAndReadBack() throws Exception {
        DCMAlertSettingsDataProvider provider = new DCMAlertSettingsDataProvider();
        // Removing existing type-1 rows first means the read-back sees only the row inserted next.
        insert("DELETE FROM ConfiguredEmail WHERE TYPE_ID = 1 AND CUSTOMER_ID = 1");
        insert("INSERT INTO ConfiguredEmail (CUSTOMER_ID, TYPE_ID, EMAIL_IDS) VALUES (1, 1, 'ta1@ms8.test, ta2@ms8.test')");
        // Blocked-device mails are stored by the module; temporary-access mails are handed back to be stored as type 1.
        List<MailSettingsDetails> toStore = provider.constructMailSettingsData(settings(List.of("ta3@ms8.test"), List.of("b1@ms8.test", "b2@ms8.test")), ADMIN);
        // Only the temporary-access entry comes back: type 1 holding ta3.
        assertEquals(1, toStore.size());
        assertEquals(List.of(1, List.of("ta3@ms8.test")), List.of(toStore.get(0).getTypeId(), toStore.get(0).getMailIds()));
        AlertSettingsBean read = provider.getMailSettingsData(ADMIN, 1L);
        // ta3 was only handed back, not stored, so the stored "ta1, ta2" string is read, split at
        // the comma and returned without the space.
        assertEquals(List.of("ta1@ms8.test", "ta2@ms8.test"), read.getTemporaryaccess().getMailIds());
        assertEquals(List.of("b1@ms8.test", "b2@ms8.test"), read.getBlockedmail().getMailIds());
        // A blank address refuses the whole request and stores nothing; a user without the admin role is refused.
        DCAPIException blank = assertThrows(DCAPIException.class,
                () -> provider.constructMailSettingsData(settings(List.of(), List.of("b3@ms8.test", " ")), ADMIN));
        assertEquals(400, blank.getResponse().getStatus());
        // The refused request stored nothing: b3 is absent and the blocked list is still b1, b2.
        assertEquals(List.of("b1@ms8.test", "b2@ms8.test"), provider.getMailSettingsData(ADMIN, 1L).getBlockedmail().getMailIds());
        // Both reading and writing are refused with 401 for a login id that lacks the admin role.
        assertEquals(401, assertThrows(DCAPIException.class, () -> provider.getMailSettingsData(ADMIN + 1000, 1L)).getResponse().getStatus());
        assertEquals(401, assertThrows(DCAPIException.class,
                () -> provider.constructMailSettingsData(settings(List.of(), List.of("b4@ms8.test")), ADMIN + 1000)).getResponse().getStatus());
    }

    @Test
    void usageCountersAddUp() {
        METrackJSONFileUtil file = new METrackJSONFileUtil();
        METrackerDeviceControlService tracker = new METrackerDeviceControlService();
        tracker.updateInstallationPopupEvent("ms8_popup_closed");
        tracker.updateInstallationPopupEvent("ms8_popup_closed");
        // Two calls with the same event name are expected to give exactly 2, so the counter must
        // start absent or at zero.
        assertEquals(2L, file.gettrackingParams("ms8_popup_closed", null));
        // Policies made by an administrator are not counted as a technician's.
        Object before = file.gettrackingParams("Tech_Req", null);
        tracker.updateTechPolicyCreationCount(1);
        assertEquals(before, file.gettrackingParams("Tech_Req", null));
    }
}
