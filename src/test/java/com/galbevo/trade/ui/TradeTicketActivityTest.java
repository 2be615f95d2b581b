/*
 * Robolectric tests of the trade slip page, started by order number with a fixed month. One order
 * has a signed slip, whose fields and signature image are checked. The other order has none, so
 * the slip layout stays gone. Each test starts from the reset seed server with the seed merchant
 * signed in.
 */
package com.galbevo.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevo.testing.TestServer;
import com.galbevo.trade.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TradeTicketActivityTest {

    @Before
    public void signIn() {
        TestServer.start();
        TestServer.signIn("13800000000");
    }

    @Test
    public void showsTheSignedSlipWithItsSignature() throws InterruptedException {
        TradeTicketActivity activity = launch("20240520103000123456");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clLayout).getVisibility());
        assertEquals("王记小卖部", text(activity, R.id.tradeMerchantName));
        assertEquals("6222****1234", text(activity, R.id.tradeMerchantCardId));
        assertEquals("1000.00", text(activity, R.id.tradeMerchantOrderMoney));
        assertEquals("A12345", text(activity, R.id.tradeMerchantAuthCode));
        assertEquals("000123456789", text(activity, R.id.tradeMerchantSRC));
        ImageView sign = activity.findViewById(R.id.tradeMerchantSignImg);
        // TestServer.settle waits only for work on the counted RxJava io scheduler, so the
        // signature image is polled for separately. The loop runs up to 500 rounds of a 10 ms
        // sleep and a main-looper idle, about 5 s, and stops as soon as a drawable is set.
        for (int i = 0; i < 500 && sign.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(sign.getDrawable());
    }

    @Test
    public void aTradeWithoutSlipLeavesTheSlipHidden() {
        TradeTicketActivity activity = launch("20240521090000654321");
        // For an order without a slip, the page leaves the slip layout gone once its request has
        // settled.
        assertEquals(View.GONE, activity.findViewById(R.id.clLayout).getVisibility());
    }

    private static TradeTicketActivity launch(String orderNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeTicketActivity.class)
                .putExtra("orderNo", orderNo).putExtra("time", "202405");
        TradeTicketActivity activity = Robolectric.buildActivity(TradeTicketActivity.class, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    private static String text(TradeTicketActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
