/*
 * Robolectric tests of the two paged card lists, magnetic and merchant, against the stub server.
 * They cover paging in tens up to the server's total, the reload on refresh, the add button's two
 * styles, the reload after the add screen returns OK, lists that stay as they were when a page is
 * refused, and the route to the magnetic list. Most checks run once per list through shared
 * helpers that take the screen class, the request path and the stub's card key. WITH_CARDS is
 * seeded with more than one page of cards and NO_CARDS with none.
 */
package com.galbevo.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.widget.HcRelativeLayout;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {
    private static final String WITH_CARDS = "13800000000";
    private static final String NO_CARDS = "13700000000";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** The list screen started by intent for the signed-in seed merchant, its first page loaded. */
    private static <T extends BaseActivity> T open(Class<T> screen, String phone) {
        // Signing in comes before building the screen, because its first page request needs the
        // session.
        TestServer.signIn(phone);
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        settle();
        return activity;
    }

    /** Runs the refresh layout's animations and the requests they start. */
    private static void settle() {
        // Three one-second rounds, each followed by settle, allow an animation to start a request
        // and for that request's reply to start another animation that also gets to finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestServer.settle();
        }
    }

    private static SmartRefreshLayout refreshLayout(Activity activity) {
        return activity.findViewById(R.id.refreshLayout);
    }

    private static List<BankInfo> rows(Activity activity) {
        // The two lists keep their adapters in fields of different types, so the cast is chosen by
        // the screen's class.
        return activity instanceof MagneticCardListActivity
                ? ((MagneticCardListActivity) activity).adapter.getData()
                : ((MerchantCardListActivity) activity).adapter.getData();
    }

    private long requests(String path) {
        // Counts only exact path matches in the stub's request log, so the other screen's requests
        // are not counted.
        return server.requests().stream().filter(path::equals).count();
    }

    private JsonArray cards(String phone, String key) {
        return server.merchant(phone).getAsJsonArray(key);
    }

    /** Opens a list, pages it to the server's total, then pulls to refresh. */
    private void pagesToTheEnd(Class<? extends BaseActivity> screen, String path, String key) {
        BaseActivity activity = open(screen, WITH_CARDS);
        JsonArray seed = cards(WITH_CARDS, key);
        int total = seed.size();
        // The seed has to be larger than one page of 10 for paging to be tested.
        assertTrue(total > 10);
        assertEquals(10, rows(activity).size());
        // The first row matches the first seeded card, so the list keeps the server's order.
        assertEquals(seed.get(0).getAsJsonObject().get("bankcardNo").getAsString(), rows(activity).get(0).getBankcardNo());

        // autoLoadMore returns true when it starts a load.
        assertTrue(refreshLayout(activity).autoLoadMore());
        settle();
        // The second load brings every remaining card, and the last row matches the last seeded
        // card.
        assertEquals(total, rows(activity).size());
        assertEquals(seed.get(total - 1).getAsJsonObject().get("bankName").getAsString(),
                rows(activity).get(total - 1).getBankName());

        // the adapter holds the total: the next load-more asks nothing and reports no more data
        long sent = requests(path);
        refreshLayout(activity).autoLoadMore();
        settle();
        assertEquals(sent, requests(path));
        // Once the total is reached, load-more reports that no more data remains.
        assertFalse(refreshLayout(activity).autoLoadMore());

        refreshLayout(activity).autoRefresh();
        settle();
        // A pull-to-refresh sends exactly one request and brings the list back to the first page
        // of 10.
        assertEquals(sent + 1, requests(path));
        assertEquals(10, rows(activity).size());
    }

    @Test
    public void magneticListPagesTheMerchantsCardsToTheEnd() {
        pagesToTheEnd(MagneticCardListActivity.class, "auth/magneticCardList", "magneticCards");
    }

    @Test
    public void merchantListPagesTheMerchantsCardsToTheEnd() {
        pagesToTheEnd(MerchantCardListActivity.class, "auth/merchantCardList", "merchantCards");
    }

    private static int pixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel of the icon's bitmap, which carries the tint being checked.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The fill the button's background was last drawn with. */
    private static int fill(View view) {
        // Reads the default colour of the GradientDrawable's colour state.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void magneticAddButtonIsOutlinedWithCardsAndFilledWhenTheyAreGone() {
        MagneticCardListActivity withCards = open(MagneticCardListActivity.class, WITH_CARDS);
        int theme = ContextCompat.getColor(withCards, R.color.common_theme_color);
        int white = ContextCompat.getColor(withCards, R.color.common_bg_white);
        HcRelativeLayout rlAuth = withCards.findViewById(R.id.rlAuth);
        // With cards present the button is outlined: a 1-pixel theme-coloured stroke around a
        // white fill, with a theme-coloured icon and text.
        assertEquals(1f, rlAuth.getHcStyle().getStrokeWidth(), 0f);
        assertEquals(theme, rlAuth.getHcStyle().getStrokeColor());
        assertEquals(white, fill(rlAuth));
        assertEquals(theme, pixel(withCards.findViewById(R.id.ivAdd)));
        assertEquals(theme, ((TextView) withCards.findViewById(R.id.tvAuth)).getCurrentTextColor());

        // the merchant's cards are gone: the next refresh fills the button again
        server.merchant(WITH_CARDS).add("magneticCards", new JsonArray());
        refreshLayout(withCards).autoRefresh();
        settle();
        assertTrue(rows(withCards).isEmpty());
        // With no cards the stroke goes to 0 and the colours swap, giving a theme fill with a
        // white icon and text.
        assertEquals(0f, rlAuth.getHcStyle().getStrokeWidth(), 0f);
        assertEquals(theme, fill(rlAuth));
        assertEquals(white, pixel(withCards.findViewById(R.id.ivAdd)));
        assertEquals(white, ((TextView) withCards.findViewById(R.id.tvAuth)).getCurrentTextColor());
    }

    /** Taps rlAuth, checks the auth screen it starts for result 100, and hands the list resultCode. */
    private void addCard(BaseActivity list, Class<? extends Activity> auth, String title, int resultCode) {
        list.findViewById(R.id.rlAuth).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(auth.getName(), started.intent.getComponent().getClassName());
        // The list has to start the auth screen with request code 100.
        assertEquals(100, started.requestCode);
        Activity screen = Robolectric.buildActivity(auth, started.intent).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // The chosen result code goes straight to the list, as though the auth screen had finished
        // with it.
        shadowOf(list).receiveResult(started.intent, resultCode, null);
        settle();
    }

    private void okFromTheAuthScreenReloadsTheList(Class<? extends BaseActivity> screen, String key,
                                                   Class<? extends Activity> auth, String title) {
        BaseActivity list = open(screen, WITH_CARDS);
        // All pages are loaded first, so the rows equal the seed before the extra card is added.
        refreshLayout(list).autoLoadMore();
        settle();
        JsonObject added = new JsonObject();
        added.addProperty("bankName", "交通银行");
        added.addProperty("bankcardNo", "6222 **** **** 9999");
        // The new card is added on the server only, so the list can show it only after reloading.
        cards(WITH_CARDS, key).add(added);

        addCard(list, auth, title, Activity.RESULT_CANCELED);
        // A cancelled add does not reload, so the list is still one short of the server.
        assertEquals(cards(WITH_CARDS, key).size() - 1, rows(list).size());

        addCard(list, auth, title, Activity.RESULT_OK);
        // An OK reloads from the first page. The new card, added last, appears at the end after
        // one more load-more.
        assertEquals(10, rows(list).size());
        refreshLayout(list).autoLoadMore();
        settle();
        assertEquals("6222 **** **** 9999", rows(list).get(rows(list).size() - 1).getBankcardNo());
    }

    @Test
    public void magneticAddCardReturnsOkAndTheListReloads() {
        okFromTheAuthScreenReloadsTheList(MagneticCardListActivity.class, "magneticCards",
                MagneticCardAuthActivity.class, "磁条卡认证");
    }

    @Test
    public void merchantAddCardReturnsOkAndTheListReloads() {
        okFromTheAuthScreenReloadsTheList(MerchantCardListActivity.class, "merchantCards",
                MerchantCardAuthActivity.class, "商户卡认证");
    }

    @Test
    public void anEmptyListAsksForNoFurtherPage() {
        MerchantCardListActivity empty = open(MerchantCardListActivity.class, NO_CARDS);
        // NO_CARDS gives an empty first page.
        assertTrue(rows(empty).isEmpty());
        long sent = requests("auth/merchantCardList");
        refreshLayout(empty).autoLoadMore();
        settle();
        // No second request is sent, and load-more reports no more data.
        assertEquals(sent, requests("auth/merchantCardList"));
        assertFalse(refreshLayout(empty).autoLoadMore());
    }

    @Test
    public void aRefusedPageLeavesTheListAsItWas() {
        MerchantCardListActivity list = open(MerchantCardListActivity.class, WITH_CARDS);
        // The load-more after the reset is refused.
        server.reset();   // the session ends: the server asks to sign in again
        refreshLayout(list).autoLoadMore();
        settle();
        // The refused page adds no rows, and dataTotal keeps the total from the first page.
        assertEquals(10, rows(list).size());
        assertEquals(cards(WITH_CARDS, "merchantCards").size(), list.dataTotal);
    }

    @Test
    public void aRefusedLoadMoreAsksForTheSamePageNextTime() {
        for (Class<? extends BaseActivity> screen : List.of(MagneticCardListActivity.class, MerchantCardListActivity.class)) {
            BaseActivity list = open(screen, WITH_CARDS);
            // The reset makes this load-more fail.
            server.reset();
            refreshLayout(list).autoLoadMore();
            settle();
            // After signing in again, the next load-more has to bring every remaining card. That
            // only works if the failed attempt did not move the page forward.
            TestServer.signIn(WITH_CARDS);
            refreshLayout(list).autoLoadMore();
            settle();
            String key = screen == MagneticCardListActivity.class ? "magneticCards" : "merchantCards";
            assertEquals(cards(WITH_CARDS, key).size(), rows(list).size());
        }
    }

    @Test
    public void theMagneticCardRouteOpensTheMagneticList() {
        // Only one activity starts for the route, and it is the magnetic list.
        ARouter.getInstance().build("/auth/magneticCard").navigation();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MagneticCardListActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
