package com.me.smp.dcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J1: the supported device catalogue. */
class CatalogueTest {

    @Test
    void supportedDevicesComeFromTheCatalogue() throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "device/supportedDevices", null);
        assertEquals(200, response.statusCode(), response.body());
        JSONObject body = new JSONObject(response.body());
        assertTrue(body.getJSONArray("supportedDevices").length() > 10, response.body());
    }
}
