/*
 * Robolectric tests that drive the merchant's main screen against a stub server, switch to the
 * mine tab, and check what the tab binds, which dialogs it raises and which screens it starts.
 * Each test first edits the server's merchant info or state. It then calls open, which signs in,
 * builds MainActivity, lets pending work settle and clicks the mine tab. Helpers find views inside
 * the MineFragment by its class-name tag, click them and settle, and pick the newest showing
 * dialog that holds a given view.
 */
package dorrerix.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.AppConfig;
import app.module.business.record.ConfigResult;
import app.svip.ui.SvipFragment;

import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.login.LoginActivity;
import com.galbevo.dorrerix.ui.main.MainActivity;
import com.galbevo.dorrerix.ui.merge.MergeAccountActivity;
import com.galbevo.dorrerix.ui.my.AlipayWeixinEnterResultActivity;
import com.galbevo.dorrerix.ui.security.SecurityActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private StubServer server;
    /**
     * The server's info object for this merchant; tests change it before opening and read it back
     * afterwards, as the merge test does.
     */
    private JsonObject info;
    /**
     * Set only by open, and tearDown destroys it, so every test must call open.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        // An empty notices array keeps the home tab's notice popup from covering the mine tab.
        server.state().add("notices", new JsonArray());   // the home tab's notice popup stays shut
        info = server.merchant("13800000000").getAsJsonObject("info");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The merchant's main screen (its home tab loads the config), then the mine tab. */
    private void open(String phone) {
        open(phone, () -> { });
    }

    private void open(String phone, Runnable beforeTheTab) {
        TestServer.signIn(phone);
        // setup runs the activity through its start-up lifecycle; the home tab then starts loading
        // the config.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Settling here lets the home tab's requests finish before the hook runs, so a hook can
        // undo what they stored.
        TestServer.settle();
        // The hook runs between the home tab loading and the mine tab opening; ConfigResult::clear
        // uses this slot to make the tab open without a config.
        beforeTheTab.run();
        main.findViewById(R.id.llMy).performClick();
        TestServer.settle();
    }

    private <T extends View> T view(int id) {
        // requireView throws until the fragment has a view, so this works only after open has
        // clicked the tab.
        return main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).requireView().findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        TestServer.settle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The latest dialog still showing that holds a view with this id. */
    private static Dialog shown(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest so a dialog shown later wins over an earlier one with the
        // same view id.
        for (int i = all.size() - 1; i >= 0; i--) {
            // The shown list also keeps dialogs that have since closed, so isShowing filters those
            // out.
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) return all.get(i);
        }
        return null;
    }

    private static void press(int dialogView, int button) {
        // Throws a NullPointerException when no showing dialog holds dialogView, which fails the
        // test.
        shown(dialogView).findViewById(button).performClick();
        TestServer.settle();
    }

    private static Intent started() {
        // Each call takes the next started intent off the application's queue, so successive calls
        // see successive launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String opened() {
        return started().getComponent().getClassName();
    }

    @Test
    public void bindsTheMerchantAndHidesRewardAndMergeForTheNamedLogin() {
        info.addProperty("isOpenVip", true);
        info.addProperty("isSuperVip", true);
        info.addProperty("isHaveScanCode", false);
        info.addProperty("phone", "19900000000");
        // The merchant record and its info get the same phone before signing in with that phone.
        server.merchant("13800000000").addProperty("phone", "19900000000");
        open("19900000000");
        Spanned name = (Spanned) ((TextView) view(R.id.tvName)).getText();
        assertTrue(name.toString().startsWith("*三"));
        // With isSuperVip set, the name carries exactly one image span after the masked text.
        assertEquals(1, name.getSpans(0, name.length(), ImageSpan.class).length);
        assertEquals("商户号：860000000010001", text(R.id.tvMerNo));
        assertEquals("入驻后可收微信、支付宝付款", text(R.id.tvWxAliEnter));
        assertEquals("SVIP生效中", text(R.id.tvSvipTip));
        assertEquals(View.VISIBLE, view(R.id.rlShop).getVisibility());
        assertEquals(View.GONE, view(R.id.llReward).getVisibility());
        assertEquals(View.GONE, view(R.id.rlMerge).getVisibility());
        tap(R.id.rlSvipCard);
        // Tapping the SVIP card switches the main screen to the SvipFragment instead of starting
        // an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(SvipFragment.class.getName()).isVisible());
    }

    @Test
    public void logoutSignsOutAndLoginClosesTheMainScreen() {
        open("13800000000");
        tap(R.id.rlLogout);
        // The logout confirmation is found by its tip text view and accepted with tipSure.
        press(R.id.tvTipContent, R.id.tipSure);
        assertTrue(server.requests().contains("app/logout"));
        assertFalse(SpUtils.isLoggedIn());
        Intent login = started();
        assertEquals(1, login.getIntExtra("type", 0));
        // Building LoginActivity from the login intent is what finishes the main screen.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mergeOpensAndClosesThroughTheServer() {
        open("13800000000");
        tap(R.id.imgSwitch);
        // In the merge-open dialog the confirm button is also the view used to find that dialog.
        press(R.id.btnSure, R.id.btnSure);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The switch icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_mine_switch_on, shadowOf(((ImageView) view(R.id.imgSwitch)).getDrawable()).getCreatedFromResId());
        tap(R.id.llMergeInfo);
        assertEquals(MergeAccountActivity.class.getName(), opened());

        tap(R.id.imgSwitch);
        // Closing merge asks for confirmation first, whereas opening went through the merge
        // dialog.
        assertEquals("确认关闭合并入账？", ((TextView) shown(R.id.tvTipContent).findViewById(R.id.tvTipContent)).getText().toString());
        press(R.id.tvTipContent, R.id.tipSure);
        // The close is written back to the server's info.
        assertFalse(info.get("isSettleEntryOpen").getAsBoolean());
        assertEquals(View.GONE, view(R.id.llMergeInfo).getVisibility());
    }

    @Test
    public void versionCheckOffersKindOneOncePerDayAndKindTwoEveryTime() {
        JsonObject update = server.state().getAsJsonObject("update");
        update.addProperty("isUpdate", 1);
        open("13800000000");
        assertNull(shown(R.id.btnUpdate));   // the silent check on opening offers nothing
        tap(R.id.rlNowVersion);
        press(R.id.btnUpdate, R.id.btnCancel);
        tap(R.id.rlNowVersion);
        // A second manual check on the same day offers nothing for kind 1.
        assertNull(shown(R.id.btnUpdate));
        // Moving UPDATE_TIME back two days (2 × 86,400,000 ms) lets the once-per-day rule offer
        // kind 1 again.
        SpUtils.putLong("UPDATE_TIME", System.currentTimeMillis() - 2 * 86_400_000L);
        tap(R.id.rlNowVersion);
        press(R.id.btnUpdate, R.id.btnCancel);

        TestServer.refuseConnections();   // a failed manual check closes its loading and says so
        tap(R.id.rlNowVersion);
        // The loading dialog must be closed, so no dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Restores the base URL so that later requests reach the stub server again.
        AppConfig.setBaseUrl(server.url());
        // Kind 2 is expected to be offered without touching UPDATE_TIME again.
        update.addProperty("isUpdate", 2);
        tap(R.id.rlNowVersion);
        press(R.id.btnUpdate, R.id.btnUpdate);
        // Accepting the update starts a view of the download URL and then finishes the main
        // screen.
        assertEquals("https://download.example/dorrerix.apk", started().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionAndHotlineShowAndRowsOpenTheirPages() {
        open("13800000000", ConfigResult::clear);   // the tab opens before the config has come back
        assertEquals("当前版本（V1.0.0）", text(R.id.tvVersionName));
        assertEquals("已经是最新版本", text(R.id.tvIsNewVersion));   // the silent check, no update
        // With no update found, the version row is no longer clickable.
        assertFalse(view(R.id.rlNowVersion).isClickable());
        assertEquals("客服热线：400-800-1234", text(R.id.myServicePhone));
        tap(R.id.myServicePhone);
        // The hotline dials only after its confirmation is accepted.
        press(R.id.tvTipContent, R.id.tipSure);
        assertEquals("tel:400-800-1234", started().getDataString());
        tap(R.id.rlKefu);
        assertEquals(CommonWebActivity.class.getName(), opened());
        tap(R.id.rlSetting);
        assertEquals(SecurityActivity.class.getName(), opened());
        tap(R.id.rlAliWeixin);
        assertEquals(AlipayWeixinEnterResultActivity.class.getName(), opened());
    }
}
