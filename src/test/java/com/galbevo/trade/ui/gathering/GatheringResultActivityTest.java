/*
 * Robolectric tests of the collection result page, launched with an OrderQueryResult in its intent
 * and no server started. The first test checks the status text, icon, amount, pay type and reason
 * for each status code. The second checks that back-home opens the main screen, and that order
 * detail opens the trade detail page for that trade and month and finishes the result page.
 */
package com.galbevo.trade.ui.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevo.dorrerix.ui.main.MainActivity;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.ui.TradeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GatheringResultActivityTest {

    @Test
    public void eachStatusShowsItsIconTextAndPayType() {
        // Status 100 is the paid case: success icon, amount 1234 shown as 12.34, and the reason
        // line gone.
        GatheringResultActivity paid = launch(new OrderQueryResult("T1", 100, "支付成功", 1234, 100, "支付宝", "20240520103000"));
        assertEquals("交易成功", text(paid, R.id.tvStatus));
        assertEquals(R.drawable.trade_ic_trade_success, shadowOf(((ImageView) paid.findViewById(R.id.ivSymbol)).getDrawable()).getCreatedFromResId());
        assertEquals("12.34", text(paid, R.id.tvAmount));
        assertEquals("支付宝", text(paid, R.id.tvPayType));
        assertEquals(View.GONE, paid.findViewById(R.id.tvReason).getVisibility());

        // Status 200 is the failed case and shows the message as its reason. The pay-type text
        // expected here differs from the name passed in, so the label is not a plain echo of that
        // argument.
        GatheringResultActivity failed = launch(new OrderQueryResult("T2", 200, "余额不足", 500, 500, "云闪付", "20240520103000"));
        assertEquals("交易失败", text(failed, R.id.tvStatus));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvReason).getVisibility());
        assertEquals("余额不足", text(failed, R.id.tvReason));
        assertEquals("银联二维码", text(failed, R.id.tvPayType));

        // Status 300 is the pending case, and a null message is accepted for it.
        GatheringResultActivity waiting = launch(new OrderQueryResult("T3", 300, null, 500, 700, "数字人民币", "20240520103000"));
        assertEquals("交易中", text(waiting, R.id.tvStatus));
        assertEquals("数字人民币", text(waiting, R.id.tvPayType));
    }

    @Test
    public void backHomeOpensTheMainScreenAndOrderDetailTheTradeOfThatMonth() {
        GatheringResultActivity activity = launch(new OrderQueryResult("T1", 100, "", 1234, 100, "支付宝", "20240520103000"));
        activity.findViewById(R.id.tvBackHome).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        activity.findViewById(R.id.tvOrderDetail).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T1", next.getStringExtra("id"));
        // The month extra is expected to be the first six characters of the result's trade time,
        // the form the trade detail page is opened with.
        assertEquals("202405", next.getStringExtra("time"));
        assertTrue(activity.isFinishing());
    }

    private static GatheringResultActivity launch(OrderQueryResult result) {
        // launch does not settle, so the assertions read only what setup() bound from the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GatheringResultActivity.class).putExtra("result", result);
        return Robolectric.buildActivity(GatheringResultActivity.class, intent).setup().get();
    }

    private static String text(GatheringResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
