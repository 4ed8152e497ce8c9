/*
 * Checks the favourite report endpoints on a running host. A favourite is first written straight
 * into DCMFavouriteReport for user 7770. The caller then posts two favourites and replaces one
 * with PUT. The GET list and the stored row are checked last. The posted bodies carry userId 7770,
 * yet the row for module 9102 must belong to the admin user id from HostSettings, so the owner is
 * not taken from the body.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J11: each user's favourite view per report module. */
class FavouriteReportTest {

    @Test
    void favouritesAreStoredPerUserAndModuleAndReplacedOnUpdate() throws Exception {
        // Started first, so the host that answers the api calls below is up.
        RunningHost.start();
        // Another user's favourite for the same module stays out of the caller's list.
        update("INSERT INTO DCMFavouriteReport (USER_ID, MODULE_ID, VIEW_ID) VALUES (?, ?, ?)", 7770L, 9101, 5);
        assertEquals(9101, ok(RunningHost.api("POST", "device/dcmfavreports", favourite(9101, 7))).getInt("moduleId"));
        assertEquals(9102, ok(RunningHost.api("POST", "device/dcmfavreports", favourite(9102, 1))).getInt("moduleId"));
        // PUT on the module path must replace the view of the existing 9101 favourite, not add a
        // second row; the merge below would expose a second row.
        JSONObject updated = ok(RunningHost.api("PUT", "device/dcmfavreports/9101", favourite(9101, 9)));
        assertEquals(9101, updated.getInt("moduleId"));
        assertEquals(9, updated.getInt("viewId"));

        HttpResponse<String> listed = RunningHost.api("GET", "device/dcmfavreports", null);
        assertEquals(200, listed.statusCode(), listed.body());
        JSONArray favourites = new JSONObject(listed.body()).getJSONArray("dcmfavreports");
        Map<Integer, Integer> views = new HashMap<>();
        for (int i = 0; i < favourites.length(); i++) {
            // Duplicate module ids collapse to -1 through the merge function, so a leftover row
            // fails the check instead of hiding. For example, rows (9101, 7) and (9101, 9) give
            // -1, not 9. The seeded 7770 row for 9101 would do the same if it appeared in the
            // caller's list.
            views.merge(favourites.getJSONObject(i).getInt("moduleId"), favourites.getJSONObject(i).getInt("viewId"), (a, b) -> -1);
        }
        assertEquals(9, views.get(9101), listed.body());
        assertEquals(1, views.get(9102), listed.body());

        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT USER_ID FROM DCMFavouriteReport WHERE MODULE_ID = 9102")) {
            try (ResultSet rs = ps.executeQuery()) {
                // The result of next() is not checked, so this needs at least one row for module
                // 9102.
                rs.next();
                assertEquals(HostSettings.adminUserId(), rs.getLong(1));
            }
        }
    }

    static String favourite(int module, int view) {
        // The body is wrapped under dcmfavreport. Its userId 7770 equals the other user seeded
        // above, which is why the owner check can tell body from caller.
        return new JSONObject().put("dcmfavreport", new JSONObject().put("moduleId", module).put("viewId", view).put("userId", 7770)).toString();
    }

    static JSONObject ok(HttpResponse<String> response) {
        // Any status other than 200 fails with the body as the message. Otherwise the dcmfavreport
        // object is unwrapped from the reply.
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("dcmfavreport");
    }
}
