/*
 * Calls each ChargeClient endpoint against the local ServiceServer and compares the form the
 * server recorded with an expected field map. The nanoTime-based id finds this test's record among
 * those kept from earlier tests. Further tests check that server refusals come back as result
 * false with a message, that a stopped server or a non-2xx status throws NetworkException, and
 * that a body ResultResponse cannot parse throws JSONException.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.logic.ReferrerLogic.ReferrerAction;
import app.net.error.NetworkException;
import app.net.params.MarketReferrerParameters;
import app.net.response.ResultResponse;
import host.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeClientTest {
    private static final String PKG = "kr.co.teltavik.me.google";
    private final ChargeClient client = ChargeClient.getInstance();
    /**
     * JUnit creates a new instance for each test method, so each test gets its own id.
     */
    private final String id = "t" + System.nanoTime();

    @Before
    public void startServer() throws Exception {
        // startOnce starts the server only if it is not already running; the test that stops the
        // server relies on this to bring it back.
        ServiceServer.startOnce();
    }

    /** The record of endpoint whose key holds value, or null. */
    static Map<String, String> record(String endpoint, String key, String value) throws Exception {
        // Returns the first match, or null when there is none, so a caller chaining .get on the
        // result fails with a NullPointerException.
        for (Map<String, String> r : ServiceServer.startOnce().records(endpoint)) {
            if (value.equals(r.get(key))) return r;
        }
        return null;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException when
        // the last key reads its value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void chargeCoinGoogleChargesTheOrder() throws Exception {
        ResultResponse r = client.chargeCoinGoogle("pay", id, "coin_100", PKG, "tok." + id);
        assertTrue(r.result);
        assertEquals("charged", r.msg);
        // Map equality requires the recorded form to have exactly these fields, with nothing
        // extra.
        assertEquals(map("plog_inapp_idx", "pay", "orderId", id, "packageName", PKG, "productId", "coin_100",
                "purchaseToken", "tok." + id), record(ServiceServer.PURCHASE, "orderId", id));
    }

    @Test
    public void chargeSubscriptionIsVerified() throws Exception {
        // The long 1500 is recorded as the text "1500" under subDate.
        ResultResponse r = client.chargeSubscription("1", "1", "pay", id, "sub_month", PKG, "tok", 1500L);
        assertTrue(r.result);
        assertEquals("subscription verified", r.msg);
        assertEquals(map("inappState", "1", "inappType", "1", "plog_inapp_idx", "pay", "orderId", id,
                "packageName", PKG, "productId", "sub_month", "purchaseToken", "tok", "subDate", "1500"),
                record(ServiceServer.SUBSCRIPTION, "orderId", id));
    }

    @Test
    public void insertPhoneInfoIsSaved() throws Exception {
        // The record is found by email equal to id, and the first argument is stored as deviceId.
        assertTrue(client.insertPhoneInfo("01012345678", null, id));
        assertEquals("01012345678", record(ServiceServer.PHONE_INFO, "email", id).get("deviceId"));
    }

    @Test
    public void updateGcmMemberIsSaved() throws Exception {
        assertTrue(client.updateGcmMember("YOUR_GCM_API_KEY", PKG, "uuid", id, "1.0", "user1"));
        assertEquals(map("apikey", "YOUR_GCM_API_KEY", "pkgname", PKG, "uid", "uuid", "gcmid", id, "ver", "1.0",
                "loginid", "user1"), record(ServiceServer.GCM_MEMBER, "gcmid", id));
    }

    @Test
    public void sendCpiSendsTheEncodedAv() throws Exception {
        String ua = "Mozilla/5.0 (Linux; Android 15) robolectric15";
        // INSTALL is recorded as type "1". The null argument adds no field, because the expected
        // map has no entry for it.
        assertTrue(client.sendCpi(ReferrerAction.INSTALL, "dev", "", id, "YOUR_CPI_KEY", ua, null, PKG));
        assertEquals(map("type", "1", "deviceid", "dev", "phone", "", "ref", id, "appagent", "YOUR_CPI_KEY",
                "useragent", ua, "package_name", PKG), record(ServiceServer.CPI, "ref", id));
    }

    @Test
    public void sendMarketReferrerIsSaved() throws Exception {
        // The third argument does not appear among the recorded fields.
        assertTrue(client.sendMarketReferrer("meevent_" + id, PKG, "ME_EVENT"));
        assertEquals(map("market_referrer", "meevent_" + id, "package_name", PKG),
                record(ServiceServer.MARKET_REFERRER, "market_referrer", "meevent_" + id));
    }

    @Test
    public void refusedChargesAnswerFalseWithMsg() throws Exception {
        // The first charge of id succeeds. Charging the same orderId again is refused by the
        // server as result false with a message, not thrown. A charge with an empty plog_inapp_idx
        // is refused the same way.
        assertTrue(client.chargeCoinGoogle("pay", id, "coin_100", PKG, "tok").result);
        ResultResponse twice = client.chargeCoinGoogle("pay", id, "coin_100", PKG, "tok");
        assertFalse(twice.result);
        assertEquals("orderId already charged", twice.msg);
        ResultResponse noPayload = client.chargeCoinGoogle("", id + "b", "coin_100", PKG, "tok");
        assertFalse(noPayload.result);
        assertEquals("plog_inapp_idx is missing", noPayload.msg);
    }

    @Test
    public void noServerOrNon2xxIsNetworkException() throws Exception {
        // Stops the shared server; the finally block restarts it so later tests find it running
        // even if the assertion fails.
        ServiceServer.startOnce().stop();
        try {
            assertThrows(NetworkException.class, () -> client.sendMarketReferrer("r", PKG, "ME_EVENT"));
        } finally {
            ServiceServer.startOnce();
        }
        // The server answers the unknown "/none" path with a non-2xx status, which HttpClient
        // turns into NetworkException.
        assertThrows(NetworkException.class, () -> new HttpClient().send("POST", ApiUrls.API_HOST + "/none",
                new MarketReferrerParameters("r", PKG), 5000));
    }

    @Test
    public void emptyOrNonJsonBodyIsJsonException() {
        // An empty body, HTML, and JSON without a "result" key all fail to parse.
        assertThrows(JSONException.class, () -> new ResultResponse(""));
        assertThrows(JSONException.class, () -> new ResultResponse("<html>busy</html>"));
        assertThrows(JSONException.class, () -> new ResultResponse("{\"msg\":\"no result\"}"));
    }
}
