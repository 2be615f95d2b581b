/*
 * Robolectric tests of the trade detail page. Each test resets the stub server, signs in the seed
 * merchant, starts the page with a trade id and a month in its intent, and waits for its requests
 * before reading the views. The first test checks a settled card trade's fields and that its
 * banner item opens the web page. It also checks that the slip link opens the slip page with that
 * trade's order number. The second test checks a failed trade's reason and tips, and that the slip
 * link and settle section stay hidden.
 */
package com.galbevo.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.testing.TestServer;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.DrainageBean;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TradeDetailActivityTest {

    /**
     * TestServer.start puts the server back at its seed and empties the app caches before every
     * test, so both trades are read from the same seed data each time. signIn then stores the
     * token the page's requests need.
     */
    @Before
    public void signIn() {
        TestServer.start();
        TestServer.signIn("13800000000");
    }

    @Test
    public void settledCardTradeShowsItsFieldsBannersAndSlipLink() {
        TradeDetailActivity activity = launch("T2024052000001", "202405");
        assertEquals("1000.00", text(activity, R.id.tvAmount));
        assertEquals("交易成功", text(activity, R.id.tvTradeStatus));
        // getCreatedFromResId gives the drawable resource the image was set from, so this checks
        // for the success icon, not just that some icon is shown.
        assertEquals(R.drawable.account_success, shadowOf(((ImageView) activity.findViewById(R.id.paySuccessImg)).getDrawable()).getCreatedFromResId());
        assertEquals("刷卡消费 尾号1234", text(activity, R.id.tvChannel));
        assertEquals("2024.05.20 10:30:00", text(activity, R.id.tvTradeTime));
        assertEquals("994.00", text(activity, R.id.tvSettleAmount));
        assertEquals("-6.00", text(activity, R.id.tvFee));
        assertEquals("2024.05.01-2024.05.31", text(activity, R.id.tvDeductEndTime));
        // On a settled trade the fee-way line, the settle-failure block and the error message row
        // are all expected to stay gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tvFeeWay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llSettleFail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlErrMsg).getVisibility());

        Banner<?, ?> banner = activity.findViewById(R.id.banner);
        assertEquals("经营贷款", ((DrainageBean) banner.getAdapter().getRealData(0)).getHeadline());
        // The banner item is passed to openBannerLink directly, not clicked in the banner view;
        // the intent it starts is then the next one recorded.
        activity.openBannerLink((DrainageBean) banner.getAdapter().getRealData(0));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/loan", web.getStringExtra("path"));

        // The slip intent must carry the trade's order number and the same month the page was
        // opened with.
        activity.findViewById(R.id.tvMerTradeTicket).performClick();
        Intent slip = shadowOf(activity).getNextStartedActivity();
        assertEquals(TradeTicketActivity.class.getName(), slip.getComponent().getClassName());
        assertEquals("20240520103000123456", slip.getStringExtra("orderNo"));
        assertEquals("202405", slip.getStringExtra("time"));
    }

    @Test
    public void failedScanTradeShowsItsReasonAndUnfreezeTipButNoSlip() {
        TradeDetailActivity activity = launch("T2024052100002", "202405");
        assertEquals(R.drawable.account_fail, shadowOf(((ImageView) activity.findViewById(R.id.paySuccessImg)).getDrawable()).getCreatedFromResId());
        assertEquals("余额不足", text(activity, R.id.tvErrMsg));
        assertEquals("SVIP·30天", text(activity, R.id.tvSVipDay));
        assertEquals("-3.00", text(activity, R.id.tvSVipDeductAmount));
        assertEquals(View.GONE, activity.findViewById(R.id.tvMerTradeTicket).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llSettle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlHeaveTip).getVisibility());
    }

    private static TradeDetailActivity launch(String id, String month) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeDetailActivity.class)
                .putExtra("id", id).putExtra("time", month);
        // setup() runs the page through create, start and resume; settle then runs the main looper
        // until the detail request on the io scheduler has returned and been bound.
        TradeDetailActivity activity = Robolectric.buildActivity(TradeDetailActivity.class, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    private static String text(TradeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
