package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.SdkServer;

import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSMetricsTest {

    @Test
    public void metricsAndPurchasesReachTheServer() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        SdkServer server = TestService.server();

        MRGSMetrics.addMetric(12);
        MRGSMetrics.addMetric("level_up", 3, 4, 5);
        JSONObject byId = null;
        JSONObject byCode = null;
        while (byId == null || byCode == null) {
            JSONArray events = server.awaitCall("metrics", 5000).json().getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (event.optInt("metricId") == 12) {
                    byId = event;
                } else if ("level_up".equals(event.optString("metricCode"))) {
                    byCode = event;
                }
            }
        }
        assertEquals(1, byId.getInt("value"));
        assertEquals(5, byCode.getInt("objectId"));
        assertTrue(byCode.getLong("eventTime") > 0);

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent("{\"productId\":\"gem\"}", "{\"orderId\":\"o1\"}", "sig"));
        SdkServer.Call purchase;
        do {
            purchase = server.awaitCall("bankCheckReceipt", 5000);
        } while (!"sig".equals(purchase.json().optString("signature")));
        assertEquals("test-app", purchase.query.get("appId"));
        assertEquals(1, purchase.json().getInt("externalPurchase"));
        assertEquals("sig", purchase.json().getString("signature"));
        assertEquals("", MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).getRecommendations());
    }
}
