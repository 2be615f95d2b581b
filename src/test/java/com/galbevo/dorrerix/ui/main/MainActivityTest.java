/*
 * Runs MainActivity against the stub server with a signed-in merchant. It checks tab switching and
 * restoration after recreation, the tip dialogs chosen by the merchant's state, EventBus events
 * and new intents, exiting with a double back press, and crash recording. setUp starts the stub
 * and empties its notices. It keeps the stub's merchant info object so tests can edit it before a
 * refresh, and it registers an ARouter route for RenewCard. open signs in, sets up the activity
 * and settles requests. click also settles after each tap, and tearDown destroys the controller.
 */
package com.galbevo.dorrerix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.home.ui.HomeFragment;
import app.svip.ui.SvipFragment;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.ui.AuthMainActivity;
import com.galbevo.commonbase.util.AppUtils;
import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbusiness.event.MessageEvent;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.login.LoginActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dorrerix.ui.message.MessageFragment;
import dorrerix.ui.mine.MineFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Stands for /auth/renew/card's page: the test checks only that the route opens. */
    public static class RenewCard extends Activity {}

    private StubServer server;
    private JsonObject info;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        server.state().add("notices", new JsonArray());   // the home tab's notice popup stays shut
        info = server.merchant("13800000000").getAsJsonObject("info");
        // Adding the route group makes navigation to "/auth/renew/card" resolve to RenewCard, so
        // the test can see that the route was opened.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put("/auth/renew/card",
                RouteMeta.build(RouteType.ACTIVITY, RenewCard.class, "/auth/renew/card", "auth", null, -1, Integer.MIN_VALUE)));
    }

    @After
    public void tearDown() {
        // The controller stays null if a test fails before open runs.
        if (controller != null) controller.destroy();
    }

    private void open(String phone) {
        TestServer.signIn(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Settling lets the requests the activity started on creation finish before any assertion.
        TestServer.settle();
    }

    private void click(int id) {   // a tab
        activity.findViewById(id).performClick();
        TestServer.settle();
    }

    private boolean visible(Class<?> tab) {
        // Tabs are looked up by fragment tag, which is the fragment's class name. A tab never
        // added gives null and fails here.
        return activity.getSupportFragmentManager().findFragmentByTag(tab.getName()).isVisible();
    }

    private int icon(int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String opened() {
        // Reads the application's next started activity; each call takes one from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The latest tip-style dialog still showing (request loading dialogs come and go around it). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs backward and skips dismissed ones and those without a tipSure
        // button, such as loading dialogs.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tipSure) != null) return shown.get(i);
        }
        return null;
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTipContent)).getText().toString();
    }

    @Test
    public void tabsAreAddedOnceThenSwitchedAndTheSelectedOneSurvivesRecreation() {
        open("13800000000");
        assertTrue(visible(HomeFragment.class));
        // For this merchant the VIP tab starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llVip).getVisibility());
        click(R.id.llMy);
        click(R.id.llHome);
        click(R.id.llMsg);
        assertTrue(visible(MessageFragment.class) && !visible(HomeFragment.class) && !visible(MineFragment.class));
        assertEquals(R.drawable.main_tab_msg_selected, icon(R.id.ivMsg));
        assertEquals(R.drawable.main_tab_home_normal, icon(R.id.ivHome));
        click(R.id.llVip);
        assertEquals(activity.getColor(R.color.main_tab_text_vip), ((TextView) activity.findViewById(R.id.txtVip)).getCurrentTextColor());
        // After every tab has been visited, and some visited twice, exactly four fragments exist,
        // so switching must reuse fragments rather than add new ones.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());

        click(R.id.llMy);
        // recreate gives a new activity instance, so the field is read again and its requests are
        // settled before checking which tab was restored.
        controller.recreate();
        activity = controller.get();
        TestServer.settle();
        assertTrue(visible(MineFragment.class) && !visible(HomeFragment.class));
    }

    @Test
    public void aMerchantAwaitingAuthIsAskedToAuthAndSentThereForMessages() {
        open("13700000000");
        Dialog loading = dialog();
        assertEquals("您尚未完成商户认证，请先完成认证", content(loading));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.tipCancel).getVisibility());
        click(R.id.llMsg);
        // While the merchant is not authenticated, the messages tab opens AuthMainActivity instead
        // of switching tabs.
        assertEquals(AuthMainActivity.class.getName(), opened());

        loading.findViewById(R.id.tipSure).performClick();   // no location permission: home asks for it
        assertFalse(loading.isShowing());
        assertEquals("位置信息授权", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPrivacyTitle)).getText().toString());
        // After location permission is granted and MessageEvent 4 is posted, the same dialog's
        // confirm button leads to AuthMainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().post(new MessageEvent(4));
        loading.findViewById(R.id.tipSure).performClick();
        assertEquals(AuthMainActivity.class.getName(), opened());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        open("13800000000");
        // The test never advances the clock, so the second back press falls within the exit window
        // and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void merchantStateShowsBindVipAndRenewalByItsThresholds() {
        // The stub's info is edited before open, so the first fetch already reports the account as
        // unbound.
        info.addProperty("isBind", false);
        open("13800000000");
        assertEquals("您的账号尚未绑定机具", content(dialog()));
        dialog().findViewById(R.id.tipSure).performClick();

        info.addProperty("isBind", true);
        info.addProperty("isOpenVip", true);
        info.addProperty("expirateStatus", 200);
        info.addProperty("expirateRemark", "身份证即将到期，请更新");
        // refreshMerchantInfo fetches again from the edited stub, and settling lets the new state
        // reach the activity.
        AppCache.getInstance().refreshMerchantInfo();
        TestServer.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llVip).getVisibility());
        Dialog renew = dialog();
        assertEquals("身份证即将到期，请更新", content(renew));
        renew.findViewById(R.id.tipSure).performClick();
        assertEquals(RenewCard.class.getName(), opened());
        // Opening the renewal page stores a mark under MERCHANT_ID_CARD. The next step rewrites
        // the time in milliseconds that follows its last underscore.
        String mark = SpUtils.getString("MERCHANT_ID_CARD");
        assertEquals(0, AppUtils.calculate(AppUtils.deviceId(), mark));

        // a mark five days old: within status 200's 15 days, past status 300's 3
        SpUtils.putString("MERCHANT_ID_CARD", mark.substring(0, mark.lastIndexOf('_') + 1) + (System.currentTimeMillis() - 5 * 86_400_000L));
        // Feeds the cached merchant info straight back in, so the rewritten mark is judged without
        // a new fetch.
        activity.updateMerchantInfo(AppCache.getInstance().getMerchantInfo().getValue());
        assertNull(dialog());
        info.addProperty("expirateStatus", 300);
        AppCache.getInstance().refreshMerchantInfo();
        TestServer.settle();
        // Raising the status brings back the very same dialog instance, not a new one.
        assertEquals(renew, dialog());
    }

    @Test
    public void eventsSelectTabsShowDialogsRefreshVipAndFinish() {
        open("13800000000");
        EventBus.getDefault().post(new MessageEvent(1, 1));
        TestServer.settle();
        assertTrue(visible(SvipFragment.class));
        // Counting requests first means only those made after the event are searched.
        int before = server.requests().size();
        EventBus.getDefault().post(new MessageEvent(20));
        TestServer.settle();
        assertTrue(server.requests().subList(before, server.requests().size()).contains("svip/getRate"));
        EventBus.getDefault().post(new MessageEvent(2));
        // Events 2 and 3 each bring up their own tip dialog, and event 40 finishes the activity.
        assertEquals("您的账号尚未绑定机具", content(dialog()));
        EventBus.getDefault().post(new MessageEvent(3));
        assertEquals("开通SVIP，享超低费率", content(dialog()));
        EventBus.getDefault().post(new MessageEvent(40));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentsOpenTabsAndTypeOneSignsOut() {
        open("13800000000");
        // The toPage extra set to 3 selects the Mine tab, and the notice flag selects Messages.
        controller.newIntent(new Intent().putExtra("toPage", 3));
        TestServer.settle();
        assertTrue(visible(MineFragment.class));
        controller.newIntent(new Intent().putExtra("notice", true));
        TestServer.settle();
        assertTrue(visible(MessageFragment.class));
        int before = server.requests().size();   // a merchant update refreshes home once, not once per intent
        AppCache.getInstance().refreshMerchantInfo();
        TestServer.settle();
        // Exactly one banners request must follow the refresh, even though two intents arrived
        // before it.
        assertEquals(1, Collections.frequency(server.requests().subList(before, server.requests().size()), "app/banners"));
        // A type of 1 signs out: LoginActivity opens, the activity finishes, the login flag is
        // cleared and MERCHANT_ID is emptied.
        controller.newIntent(new Intent().putExtra("type", 1));
        assertEquals(LoginActivity.class.getName(), opened());
        assertTrue(activity.isFinishing());
        assertFalse(SpUtils.isLoggedIn());
        assertEquals("", SpUtils.getString("MERCHANT_ID"));
    }

    @Test
    public void aCrashOnAnyThreadIsRecordedAndLoggedOnStart() throws InterruptedException {
        // The merchant id is stored first, because the crash file's name is expected to begin with
        // it.
        SpUtils.putString("MERCHANT_ID", "M10001");
        // The exception escapes the worker thread, so the process's uncaught-exception handler
        // records it. join returns only after the thread, and that handler, have finished.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        File crash = new File(SpUtils.getString("CRASH_FILE_NAME"));
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash"), crash.getParentFile());
        assertTrue(crash.getName().startsWith("M10001_"));

        open("13800000000");
        // On start, the CrashManager log tag must show the recorded file's path and the exception
        // line.
        String log = ShadowLog.getLogsForTag("CrashManager").toString();
        assertTrue(log.contains(crash.getPath()) && log.contains("java.lang.IllegalStateException: boom;"));
    }
}
