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
        JSONArray events = new JSONArray();
        while (events.length() < 2) {
            JSONArray received = server.awaitCall("metrics", 5000).json().getJSONArray("events");
            for (int i = 0; i < received.length(); i++) {
                // events of other tests (such as a notification click's) are not this test's
                if (received.getJSONObject(i).optInt("metricId") == 12 || received.getJSONObject(i).has("metricCode")) {
                    events.put(received.get(i));
                }
            }
        }
        JSONObject byId = events.getJSONObject(0).has("metricId") ? events.getJSONObject(0) : events.getJSONObject(1);
        JSONObject byCode = events.getJSONObject(0).has("metricId") ? events.getJSONObject(1) : events.getJSONObject(0);
        assertEquals(12, byId.getInt("metricId"));
        assertEquals(1, byId.getInt("value"));
        assertEquals("level_up", byCode.getString("metricCode"));
        assertEquals(5, byCode.getInt("objectId"));
        assertTrue(byCode.getLong("eventTime") > 0);

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent("{\"productId\":\"gem\"}", "{\"orderId\":\"o1\"}", "sig"));
        SdkServer.Call purchase = server.awaitCall("bankCheckReceipt", 5000);
        assertEquals("test-app", purchase.query.get("appId"));
        assertEquals(1, purchase.json().getInt("externalPurchase"));
        assertEquals("sig", purchase.json().getString("signature"));
        assertEquals("", MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).getRecommendations());
    }
}
