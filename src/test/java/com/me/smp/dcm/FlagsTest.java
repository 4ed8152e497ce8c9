/*
 * Checks small flag endpoints through the running api. The tour and Mac promotion flags go out by
 * POST and come back by GET, and the promotion answer depends on the DCPMacPromo parameter. Each
 * usage tracking POST raises its counter by one. The smtp endpoint reports whether any
 * SmtpConfiguration row exists.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.RunningHost.ok;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.util.METrackJSONFileUtil;
import org.junit.jupiter.api.Test;

/** J12: the signed-in user's tour and Mac promotion flags, usage tracking, whether mail is configured. */
class FlagsTest {

    @Test
    void tourFlagIsStoredForTheSignedInUser() throws Exception {
        // The POST answers with the stored value, and GET on /1 reads the same value back.
        assertEquals("true", ok(RunningHost.api("POST", "device/diptour?status=true", null)));
        assertEquals("true", ok(RunningHost.api("GET", "device/diptour/1", null)));
        assertEquals("false", ok(RunningHost.api("POST", "device/diptour?status=false", null)));
        assertEquals("false", ok(RunningHost.api("GET", "device/diptour/1", null)));
    }

    @Test
    void macPromoFlagCountsOnlyWhileThePromotionRuns() throws Exception {
        assertEquals("false", ok(RunningHost.api("POST", "device/macpromo?status=false", null)));
        // Without the product's DCPMacPromo switch the promotion is always shown.
        assertEquals("true", ok(RunningHost.api("GET", "device/macpromo/1", null)));
        // With the switch set, the false stored above now counts, and only a posted true turns the
        // promotion on.
        SyMUtil.updateSyMParameter("DCPMacPromo", "true");
        try {
            assertEquals("false", ok(RunningHost.api("GET", "device/macpromo/1", null)));
            ok(RunningHost.api("POST", "device/macpromo?status=true", null));
            assertEquals("true", ok(RunningHost.api("GET", "device/macpromo/1", null)));
        } finally {
            // Deleted in finally, so other tests again see the promotion shown without the switch.
            SyMUtil.deleteSyMParameter("DCPMacPromo");
        }
    }

    @Test
    void usageTrackingCountsEachAction() throws Exception {
        RunningHost.start();
        // The counter may be absent on a fresh host, which counts as 0. Two posts must add exactly
        // 2; for example, 5 before gives 7 after.
        Object before = new METrackJSONFileUtil().gettrackingParams("flg-installPopupClosed", null);
        assertEquals("dc.common.SUCCESS", ok(RunningHost.api("POST", "device/metrack", "flg-installPopupClosed")));
        ok(RunningHost.api("POST", "device/metrack", "flg-installPopupClosed"));
        assertEquals((before == null ? 0L : (Long) before) + 2, new METrackJSONFileUtil().gettrackingParams("flg-installPopupClosed", null));
    }

    @Test
    void mailIsConfiguredOnceTheHostHasMailSettings() throws Exception {
        RunningHost.start();
        // Every row is removed first, so the false answer does not depend on settings left by
        // earlier runs.
        update("DELETE FROM SmtpConfiguration");
        assertEquals("{\"isMailConfigured\":false}", ok(RunningHost.api("GET", "device/smtp", null)));
        update("INSERT INTO SmtpConfiguration (SERVERNAME, PORT, SENDER_NAME, SENDER_ADDRESS) VALUES ('smtp.flg', 25, 'Admin', 'admin@flg')");
        assertEquals("{\"isMailConfigured\":true}", ok(RunningHost.api("GET", "device/smtp", null)));
    }
}
