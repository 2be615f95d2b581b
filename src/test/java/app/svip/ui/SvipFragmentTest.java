/*
 * Robolectric tests of the SVIP tab fragment, run against a stub server that each test starts in
 * setUp. A test signs the seed merchant in, attaches the fragment to a bare AppCompatActivity and
 * checks the views it binds. To change the screen, tests edit the merchant's JSON on the server
 * and then call rebind, which asks AppCache for fresh merchant info and waits for the stub's
 * replies, so the fragment redraws from the new state. idle advances the main looper's clock and
 * then settles the server work that clock started; most assertions depend on that pairing. Started
 * activities are read from the activity's shadow first and from the application's shadow second.
 */
package app.svip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.module.business.record.ConfigManager;

import com.galbevo.commonbase.util.DisplayUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.vip.PaySvipActivity;
import com.galbevo.dorrerix.ui.vip.SvipOrderActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SvipFragmentTest {
    /**
     * The seed merchant that every test signs in as; the stub server holds its info, plans and
     * orders.
     */
    private static final String PHONE = "13800000000";
    /**
     * Set again by setUp before each test.
     */
    private StubServer server;
    private AppCompatActivity activity;
    /**
     * Set by open(), or directly by the first test when it has to pause the Choreographer before
     * the fragment exists.
     */
    private SvipFragment fragment;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /**
     * Returns the merchant's live info object on the stub. Tests add properties to it in place, so
     * the next merchant refresh answers with the changed fields.
     */
    private JsonObject info() {
        return server.merchant(PHONE).getAsJsonObject("info");
    }

    /** Signed in, the static config loaded (as the login screen and home tab leave it), the tab shown. */
    private void open() {
        // Signing in has to come before the config load and before the fragment is added, because
        // both of those read the session.
        TestServer.signIn(PHONE);
        // The callback does nothing; only the config load itself is wanted here.
        ConfigManager.getConfig(config -> { });
        // Settling before the activity is built lets the config replies arrive before the fragment
        // first reads them.
        TestServer.settle();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = SvipFragment.Factory.newInstance();
        // commitNow creates the view synchronously, so find() works right after this call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A second of looper time covers the automatic first refresh, which finishes about half a
        // second after it starts, along with the requests that refresh sends.
        idle(1000);
    }

    private static void idle(long ms) {
        // The looper runs first so that delayed posts fire; settle then answers any requests those
        // posts sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestServer.settle();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(int id) {
        // The cast is unchecked: the caller's declared type decides it, and a wrong type fails
        // with ClassCastException at the caller's assignment.
        return (V) fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void untilRefreshing(SmartRefreshLayout refresh) {
        // Polls at most 40 times, 50 ms each, which is 2 seconds of looper time, and stops as soon
        // as the layout is refreshing.
        for (int i = 0; i < 40 && refresh.getState() != RefreshState.Refreshing; i++) {
            idle(50);
        }
        // A refresh that never starts fails here, not at some later assertion.
        assertEquals(RefreshState.Refreshing, refresh.getState());
    }

    private void rebind() {
        // AppCache's refresh reaches the fragment, which is bound to the cached merchant, so its
        // views follow the server's edited info.
        AppCache.getInstance().refreshMerchantInfo();
        TestServer.settle();
    }

    private Intent nextStarted() {
        // Some screens are started from the activity and others from the application context, so
        // both shadows are checked. Each call consumes the intent it returns.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingSizesTheSpacersAndRefreshesUntilHalfASecondLater() {
        // With the Choreographer paused, the refresh layout's animations only advance when the
        // test idles. That keeps the Refreshing and RefreshFinish states visible long enough to
        // assert on them.
        ShadowChoreographer.setPaused(true);
        TestServer.signIn(PHONE);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = SvipFragment.Factory.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The spacers are sized to the status-bar height as the view is created, before any
        // idling.
        assertEquals(DisplayUtils.getStatusBarHeight(), find(R.id.vipStatusBar).getLayoutParams().height);
        assertEquals(DisplayUtils.getStatusBarHeight(), find(R.id.vFillView).getLayoutParams().height);

        SmartRefreshLayout refresh = find(R.id.vipRefreshLayout);
        // Remembers how many requests sign-in already made, so that only the refresh's own
        // requests are checked.
        int before = server.requests().size();
        untilRefreshing(refresh);
        // The refresh asks for rates, questions and merchant info. containsAll ignores the order
        // they are sent in and any other requests.
        assertTrue(server.requests().subList(before, server.requests().size())
                .containsAll(Arrays.asList("svip/getRate", "svip/getQuestionList", "merchant/info")));
        // Still refreshing 400 ms after the refresh was seen to start, and finished by 600 ms: the
        // fragment holds the refresh for about half a second.
        idle(400);
        assertEquals(RefreshState.Refreshing, refresh.getState());
        idle(200);
        assertEquals(RefreshState.RefreshFinish, refresh.getState());
        // Unpausing lets the finish animation run, so the layout can return to None.
        ShadowChoreographer.setPaused(false);
        idle(1000);
        assertEquals(RefreshState.None, refresh.getState());

        // MainActivity's event 20 starts it again
        before = server.requests().size();
        ShadowChoreographer.setPaused(true);
        // autoRefresh is the fragment's public entry for a new refresh; here only the rates
        // request is checked.
        fragment.autoRefresh();
        untilRefreshing(refresh);
        assertTrue(server.requests().subList(before, server.requests().size()).contains("svip/getRate"));
    }

    private int icon(int id) {
        // Reads the resource id the image's drawable was created from, so the test compares which
        // icon is shown rather than its pixels.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void merchantCardShowsEachSvipStateAndItsButton() {
        open();
        assertEquals("张三", text(R.id.tvUserName));
        assertEquals(R.drawable.ic_default_head_58x58, icon(R.id.ivUserHead));
        assertEquals("尊敬的用户，您还不是SVIP", text(R.id.tvSvipEndDate));
        assertEquals(R.drawable.svip_icon_expireicontag_tag, icon(R.id.ivSvipIcon));
        assertEquals("立即开通", text(R.id.tvOpenSvipOrRenew));

        CheckBox agreed = find(R.id.cbVipRenew);
        // The agreement is ticked before the state changes, to see which bindings keep the tick
        // and which clear it.
        agreed.setChecked(true);
        info().addProperty("isSVipOpenDeduct", true);
        rebind();
        // A pending deduction with no SVIP turns the button into the pay-pending-opening text, and
        // the tick survives the rebind.
        assertEquals("开通待支付", text(R.id.tvOpenSvipOrRenew));
        assertTrue(agreed.isChecked());

        info().addProperty("isSuperVip", true);
        info().addProperty("isHistoryOpenVip", true);
        info().addProperty("vipValidityPeriod", "2027-06-30 23:59:59");
        rebind();
        // Only the date part of the validity timestamp is shown; the time of day is dropped.
        assertEquals("有效期至  2027-06-30", text(R.id.tvSvipEndDate));
        assertEquals(R.drawable.svip_icon_general_svip_tag, icon(R.id.ivSvipIcon));
        assertEquals("续费待支付", text(R.id.tvOpenSvipOrRenew));
        assertTrue(agreed.isChecked());

        info().addProperty("isSuperVip", false);
        info().addProperty("isSVipOpenDeduct", false);
        // A past SVIP that is neither active nor pending shows its date as expired and offers
        // renewal. This is the only state in the test that clears the tick.
        rebind();
        assertEquals("2027-06-30 已过期", text(R.id.tvSvipEndDate));
        assertEquals(R.drawable.svip_icon_expireicontag_tag, icon(R.id.ivSvipIcon));
        assertEquals("立即续费", text(R.id.tvOpenSvipOrRenew));
        assertFalse(agreed.isChecked());

        // A detached tab binds nothing; its new view shows the merchant as it is now
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // The name changes while the fragment is detached, so there is no view to bind it to.
        info().addProperty("realName", "李四");
        rebind();
        // Attaching again creates a fresh view, which has to read the merchant as it is now
        // instead of the name from before the detach.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals("李四", text(R.id.tvUserName));
    }

    @Test
    public void plansLoadWithTheFirstSelectedAndATapSelectsAnotherPlansRates() {
        open();
        RecyclerView plans = find(R.id.rvSVipList);
        // The stub seeds two plans.
        assertEquals(2, plans.getAdapter().getItemCount());
        View first = plans.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SVIP月卡", cell(first, R.id.tvSvip));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivSelected).getVisibility());
        // The price line follows the selected plan, which is the first one after loading.
        assertEquals("¥29.00", text(R.id.tvText2));

        // include1 is the credit-card rate row and include4 the debit row; include2 sits between
        // them.
        View credit = find(R.id.include1);
        View debit = find(R.id.include4);
        assertEquals("刷卡贷记卡", cell(credit, R.id.tvPayType));
        assertEquals("0.6%", cell(credit, R.id.tvStandardRate));
        // Outside dual mode the SVIP column shows "--".
        assertEquals("--", cell(credit, R.id.tvVipRate));
        assertEquals("3.00元/笔", cell(credit, R.id.tvServiceFee));
        assertEquals("0.5%\n(25.00元封顶)", cell(debit, R.id.tvStandardRate));
        // The rows alternate between a white background and the table colour.
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((ColorDrawable) credit.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.table_bg_color),
                ((ColorDrawable) find(R.id.include2).getBackground()).getColor());

        // in dual mode the SVIP column shows the selected plan's rates
        info().addProperty("isDualMode", true);
        rebind();
        // After the dual-mode rebind, the SVIP column shows the first plan's rate.
        assertEquals("0.55%", cell(credit, R.id.tvVipRate));
        // A tap on the second plan selects it; the 100 ms idle lets the adapter and the rate table
        // update.
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        assertEquals("0.5%", cell(credit, R.id.tvVipRate));
        // A rate that has a cap keeps it on a second line in brackets, as the debit row's standard
        // rate does.
        assertEquals("0.4%\n(18.00元封顶)", cell(debit, R.id.tvVipRate));
        assertEquals("¥199.00", text(R.id.tvText2));
        // Only one plan shows the selected mark at a time.
        assertEquals(View.GONE, plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.VISIBLE, plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSelected).getVisibility());
    }

    @Test
    public void ratesShowAsPercentPlusTheAmountPerTransaction() {
        open();
        // Card rates join the percentage and the per-transaction fee with "+"; the scan rates have
        // no fee part.
        assertEquals("0.6%+3", text(R.id.tvNormalRate));
        assertEquals("0.55%+3", text(R.id.tvSvipRate));
        assertEquals("0.38%", text(R.id.tvNormalScanRate));
        assertEquals("0.3%", text(R.id.tvScanSvipRate));
    }

    @Test
    public void buyingNeedsTheAgreementThenOrdersAndOpensThePaymentPage() {
        open();
        // Without the agreement ticked, the tap shows a toast and starts nothing.
        find(R.id.llOpenSvipOrRenew).performClick();
        TestServer.settle();
        assertEquals("请阅读并勾选协议", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((RecyclerView) find(R.id.rvSVipList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        ((CheckBox) find(R.id.cbVipRenew)).setChecked(true);
        find(R.id.llOpenSvipOrRenew).performClick();
        TestServer.settle();
        // The stub records each order under svipOrders; this is the first and only one.
        JsonObject order = server.merchant(PHONE).getAsJsonArray("svipOrders").get(0).getAsJsonObject();
        assertEquals("2", order.get("vipConfigId").getAsString());
        // The amount is in hundredths: 19900 is the 199.00 that the payment page receives as
        // payMoney.
        assertEquals(19900, order.get("amount").getAsLong());
        Intent pay = nextStarted();
        assertEquals(PaySvipActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("199.00", pay.getStringExtra("payMoney"));
        assertEquals("SVIP年卡", pay.getStringExtra("payProduct"));
        // Building the payment page from the intent checks that it reads both extras.
        PaySvipActivity page = Robolectric.buildActivity(PaySvipActivity.class, pay).setup().get();
        assertEquals("¥199.00", ((TextView) page.findViewById(R.id.tvPayMoney)).getText().toString());
        assertEquals("SVIP年卡", ((TextView) page.findViewById(R.id.tvPayProduct)).getText().toString());

        // the refreshed merchant owes the order: the button pays it without a new order
        assertEquals("开通待支付", text(R.id.tvOpenSvipOrRenew));
        find(R.id.llOpenSvipOrRenew).performClick();
        TestServer.settle();
        pay = nextStarted();
        assertEquals("199.00", pay.getStringExtra("payMoney"));
        assertEquals("SVIP年卡", pay.getStringExtra("payProduct"));
        assertEquals(1, server.merchant(PHONE).getAsJsonArray("svipOrders").size());
    }

    @Test
    public void aRefusedOrderShowsTheServersMessage() {
        open();
        // Changes the first plan's price on the server after the fragment has loaded the plans, so
        // the fragment orders at the old price and the server refuses it.
        server.state().getAsJsonObject("svip").getAsJsonArray("plans").get(0).getAsJsonObject().addProperty("vipPrice", 3900);
        ((CheckBox) find(R.id.cbVipRenew)).setChecked(true);
        find(R.id.llOpenSvipOrRenew).performClick();
        TestServer.settle();
        // The toast carries the server's refusal message.
        assertEquals("订单金额与套餐价格不符", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void questionsAgreementServiceAndOrdersOpenFromTheTab() {
        open();
        // The stub seeds two questions.
        assertEquals(2, ((RecyclerView) find(R.id.rvQuestion)).getAdapter().getItemCount());

        TextView privacy = find(R.id.tvPrivacy);
        assertEquals("阅读并同意《SVIP会员服务协议》", privacy.getText().toString());
        Spanned text = (Spanned) privacy.getText();
        // Fires the first clickable span directly, as a tap on the agreement title in the text
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy);
        // The agreement opens in the shared web screen with the page path and its title as extras.
        Intent web = nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/agreement/index.html#/svip", web.getStringExtra("path"));
        assertEquals("SVIP会员服务协议", web.getStringExtra("title"));

        // tvKfu opens another web page, whose path extra is checked.
        find(R.id.tvKfu).performClick();
        assertEquals("https://h5.example/service/index.html", nextStarted().getStringExtra("path"));

        // The renewal tip opens the SVIP order screen.
        find(R.id.tvRenewTip).performClick();
        assertEquals(SvipOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void scrollingFadesTheTopBarInOverAnEighthOfTheScreen() {
        open();
        View tab = find(R.id.rlTab);
        // The fade distance is an eighth of the screen height. For example, a 1600-pixel-tall
        // screen gives 200, so a scroll of 100 is halfway.
        int fade = activity.getResources().getDisplayMetrics().heightPixels / 8;
        // scrollTo fires the scroll listener straight away, so no idling is needed before reading
        // the colour.
        find(R.id.scMain).scrollTo(0, fade / 2);
        int color = ((ColorDrawable) tab.getBackground()).getColor();
        // The bar stays red-channel full while only its alpha grows. Halfway gives about 0x80
        // (128), checked with a tolerance of 4 for rounding.
        assertEquals(0xff, Color.red(color));
        assertEquals(0x80, Color.alpha(color), 4);
        // The title stays empty while the bar is still fading in.
        assertEquals("", text(R.id.tvPageTitle));

        // One pixel past the fade distance the bar is opaque white and the title appears.
        find(R.id.scMain).scrollTo(0, fade + 1);
        assertEquals(Color.WHITE, ((ColorDrawable) tab.getBackground()).getColor());
        assertEquals("SVIP中心", text(R.id.tvPageTitle));
    }
}
