/*
 * Stores a pending purchase in OnestoreChargeLogic and charges it against the local ServiceServer.
 * It checks that the posted form carries the index, transaction id, receipt and package name
 * unchanged, and that explicit removal afterwards clears the pending state.
 */
package app.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.net.response.ResultResponse;
import host.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class OnestoreChargeLogicTest {

    @Test
    public void pendingPurchaseIsChargedOnTheServerThenRemoved() throws Exception {
        ServiceServer server = ServiceServer.startOnce();
        OnestoreChargeLogic logic = OnestoreChargeLogic.getInstance(RuntimeEnvironment.getApplication());
        String txid = "tx" + System.nanoTime();
        // The receipt contains a space, an ampersand and an equals sign, so the equality check on
        // the stored form shows that form encoding carried them through intact.
        String receipt = "{\"r\":\"a b&c=d\"}";
        logic.keepTempPurchaseItem("idx7", txid, receipt);
        assertTrue(logic.hasPendingPurchase());

        ResultResponse r = logic.chargeCoin();
        assertTrue(r.result);
        assertEquals("charged", r.msg);
        Map<String, String> sent = null;
        // Finds this run's txid among all STORE_PURCHASE records. If nothing matches, sent stays
        // null and the next line fails with a NullPointerException.
        for (Map<String, String> m : server.records(ServiceServer.STORE_PURCHASE)) {
            if (txid.equals(m.get("txid"))) sent = m;
        }
        assertEquals("idx7", sent.get("plog_inapp_idx"));
        assertEquals(receipt, sent.get("receipt"));
        assertEquals("kr.co.teltavik.me.google", sent.get("packageName"));

        // Removal is a call separate from charging; only after it does hasPendingPurchase report
        // false.
        logic.removeTempPurchaseItem();
        assertFalse(logic.hasPendingPurchase());
    }
}
