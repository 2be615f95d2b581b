/*
 * Robolectric tests for the login screen against the stub server: input checks, button state,
 * password login, agreement links, one-tap login and the debug label. setUp starts a fresh server
 * and clears the device number that one-tap login reads, so the one-tap check fails unless a test
 * sets it. launch() builds the activity, with an optional type extra, and settles so requests made
 * on open are answered. A successful login shows in the SpUtils values and in the MainActivity
 * intent.
 */
package com.galbevo.dorrerix.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.module.business.record.ConfigManager;

import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.event.MessageEvent;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.main.MainActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.umeng.umverify.UMVerifyHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Records the type of each MessageEvent, in the order they are posted.
     */
    public static class EventCatcher {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            types.add(event.getType());
        }
    }

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // A static field, so without this reset a number set by one test would carry into the
        // next.
        UMVerifyHelper.devicePhone = null;
    }

    private LoginActivity launch(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // 0 means no extra at all, as in a normal launch; launch(1) passes the type used after
        // logout.
        if (type != 0) {
            intent.putExtra("type", type);
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    /**
     * Only fills the fields and the agreement box; it doesn't tap login.
     */
    private static void fill(Activity a, String phone, String password, boolean agree) {
        ((EditText) a.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) a.findViewById(R.id.cvAgree)).setChecked(agree);
    }

    /**
     * Returns the intent so a test can build MainActivity from it.
     */
    private static Intent assertLandedOnMain(LoginActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next;
    }

    @Test
    public void wrongInputShowsEachMessageInTheWrittenOrder() {
        LoginActivity a = launch(0);
        // Each row is phone, password and expected toast. The first failing check wins, so an
        // empty phone is reported before format, ten digits or a leading 2 fail format, then an
        // empty password, then the unchecked agreement.
        String[][] cases = {
                {"", "", "请输入手机号码"},
                {"1380000000", "", "手机号码输入错误"},
                {"23800000000", "", "手机号码输入错误"},
                {"13800000000", "", "请输入密码"},
                {"13800000000", "123456", "需阅读并同意协议"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], false);
            a.findViewById(R.id.btnLogin).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No login request reached the server, so every rejection happened on the device.
        TestServer.settle();
        assertFalse(server.requests().contains("app/login"));
    }

    @Test
    public void loginButtonIsOpaqueOnlyWithElevenDigitsAndAPassword() {
        LoginActivity a = launch(0);
        View rlLogin = a.findViewById(R.id.rlLogin);
        // Alpha stays 0.3 until the phone has eleven digits and the password isn't empty, and
        // drops back once the phone shrinks to ten.
        assertEquals(0.3f, rlLogin.getAlpha(), 0.001f);
        fill(a, "13800000000", "", false);
        assertEquals(0.3f, rlLogin.getAlpha(), 0.001f);
        ((EditText) a.findViewById(R.id.etPassword)).setText("1");
        assertEquals(1f, rlLogin.getAlpha(), 0.001f);
        ((EditText) a.findViewById(R.id.etPhone)).setText("1380000000");
        assertEquals(0.3f, rlLogin.getAlpha(), 0.001f);
    }

    @Test
    public void seedMerchantSignsInStoresItsKeysAndLandsOnMain() {
        LoginActivity a = launch(0);
        // The seeded account's credentials; the stored keys are then read back through SpUtils.
        fill(a, "13800000000", "123456", true);
        a.findViewById(R.id.btnLogin).performClick();
        TestServer.settle();
        assertTrue(SpUtils.isLoggedIn());
        assertEquals("M10001", SpUtils.getString("MERCHANT_ID"));
        assertEquals("860000000010001", SpUtils.getString("MERCHANT_CODE"));
        assertEquals("13800000000", SpUtils.getString("LOGIN_NAME"));
        assertEquals(400, SpUtils.getInt("MERCHANT_STATUS", 0));
        // the main screen loads the merchant's info itself: the mine tab shows its number
        MainActivity main = Robolectric.buildActivity(MainActivity.class, assertLandedOnMain(a)).setup().get();
        TestServer.settle();
        main.findViewById(R.id.llMy).performClick();
        TestServer.settle();
        assertEquals("商户号：860000000010001", ((TextView) main.findViewById(R.id.tvMerNo)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity a = launch(0);
        // The wrong password toasts the server's message; nothing is stored or started and the
        // screen stays open.
        fill(a, "13800000000", "654321", true);
        a.findViewById(R.id.btnLogin).performClick();
        TestServer.settle();
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtils.isLoggedIn());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void clearEmptiesThePhoneAndTheEyeTogglesThePassword() {
        LoginActivity a = launch(0);
        fill(a, "138", "secret", false);
        // Clear only empties the phone; the password is kept for the eye checks.
        a.findViewById(R.id.ivClearPhone).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.etPhone)).getText().toString());

        EditText password = a.findViewById(R.id.etPassword);
        ImageView eye = a.findViewById(R.id.ivEye);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // The cursor stays at the end after each toggle: 6 is the length of the password typed
        // above.
        assertEquals(6, password.getSelectionEnd());
        assertEquals(R.drawable.login_icon_password_look, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(6, password.getSelectionEnd());
        assertEquals(R.drawable.login_icon_password_close, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    /**
     * Calls the agreement text's clickable span at the given index directly: 0 is the user
     * agreement and 1 the privacy page.
     */
    private static void tapLink(Activity a, int index) {
        TextView agreement = a.findViewById(R.id.tvAgreeMsg);
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(agreement);
    }

    @Test
    public void agreementLinksOpenTheWebPageOnceTheConfigHasArrived() {
        Application app = RuntimeEnvironment.getApplication();
        // With no config in the server state, the links have no page to open, so neither tap
        // starts anything.
        server.state().remove("config");
        LoginActivity a = launch(0);
        tapLink(a, 0);
        tapLink(a, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // reset() brings back the default state with its config, and a new launch fetches it, so
        // both links now open the web activity with path and title.
        server.reset();
        a = launch(0);
        tapLink(a, 0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/agreement/index.html#/user", web.getStringExtra("path"));
        assertEquals("用户服务协议", web.getStringExtra("title"));
        tapLink(a, 1);
        web = shadowOf(app).getNextStartedActivity();
        assertEquals("https://h5.example/agreement/index.html#/privacy", web.getStringExtra("path"));
        assertEquals("隐私政策", web.getStringExtra("title"));
    }

    @Test
    public void openedAfterLogoutPostsMessageEvent40() {
        EventCatcher catcher = new EventCatcher();
        EventBus.getDefault().register(catcher);
        // A plain launch posts nothing; only the type-1 launch posts a single event of type 40.
        launch(0);
        assertTrue(catcher.types.isEmpty());
        launch(1);
        assertEquals(List.of(40), catcher.types);
        EventBus.getDefault().unregister(catcher);
    }

    @Test
    public void oneTapModeSignsInWithTheDevicesTokenAndBackRunsTheCheckAgain() {
        // Setting resValue to "1" turns on one-tap mode; the config is loaded into ConfigManager
        // before the screen opens.
        server.state().getAsJsonObject("config").getAsJsonObject("loginConfigBean").addProperty("resValue", "1");
        ConfigManager.getConfig(config -> { });
        TestServer.settle();
        LoginActivity a = launch(0);
        // no number on this device: the check fails and the account login stays
        assertFalse(server.requests().contains("app/oneKeyLogin"));
        assertFalse(SpUtils.isLoggedIn());

        // With a device number set, back runs the one-tap check again; oneKeyLogin is sent and
        // that number's merchant id is stored.
        UMVerifyHelper.devicePhone = "13900000000";
        a.onBackPressed();
        TestServer.settle();
        assertTrue(server.requests().contains("app/oneKeyLogin"));
        assertEquals(server.merchant("13900000000").getAsJsonObject("info").get("merchantId").getAsString(),
                SpUtils.getString("MERCHANT_ID"));
        assertLandedOnMain(a);
    }

    @Test
    public void debugBuildShowsTheEnvironmentLabelAndPopup() {
        TextView label = launch(0).findViewById(R.id.tvVersionName);
        assertEquals(View.GONE, label.getVisibility());

        // The flag is set on the shared ApplicationInfo, so only activities launched after this
        // line see the debug build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LoginActivity a = launch(0);
        label = a.findViewById(R.id.tvVersionName);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("1.0.0\nstub\nisTest:true", label.getText().toString());
        // In debug, tapping the welcome text opens a popup whose environment info includes the
        // stub server's URL.
        a.findViewById(R.id.tvWelcome).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.tvEnvInfo)).getText().toString().contains(server.url()));
    }
}
