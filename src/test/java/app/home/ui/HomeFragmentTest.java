/*
 * Robolectric tests that host HomeFragment in a bare AppCompatActivity against a stub server, log
 * in a merchant, and check what the tab shows and where its taps lead. setUp starts the server and
 * gives every page path an ARouter route to a local Activity, so a routed tap leaves an intent
 * whose class opened() can check. Each test edits the server's merchant JSON if needed, calls open
 * or host, drives views with tap, tapIcon and tapBanner, and reads started intents one at a time
 * from the application's shadow. Dialogs are looked up by their title text among those Robolectric
 * has recorded, so a test finds a popup whatever order the popups appeared in. tearDown destroys
 * the last host.
 */
package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.security.SecurityActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.galbevo.trade.ui.gathering.GatheringAmountActivity;
import com.galbevo.trade.ui.gathering.UnionPayAmountActivity;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** Stand-ins for the pages outside this commit that the tab routes to, one per path. */
    public static class AuthMain extends Activity {}
    public static class MerchantInfo extends Activity {}
    public static class QuotaRate extends Activity {}
    public static class MachineManager extends Activity {}
    public static class AccountBook extends Activity {}
    public static class MagneticCard extends Activity {}
    public static class BusinessShop extends Activity {}
    public static class ScanGathering extends Activity {}

    /**
     * Pages the tab starts are recorded on this application's shadow, and next() reads them from
     * there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change this server's merchant JSON before opening or refreshing the tab, and the tab
     * then shows the changed data.
     */
    private StubServer server;
    /**
     * The controller is kept so that a second host() in the same test, and tearDown, can destroy
     * the activity and with it the fragment.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /**
     * Replaced on each host(), so after a re-host it always refers to the current tab.
     */
    private HomeFragment home;

    @Before
    public void setUp() {
        // Started before the routes are registered and before any login. Tests reach its data
        // through server.merchant(phone) and server.requests().
        server = TestServer.start();
        // Routes are registered by path. A tap whose path has no route here would not reach one of
        // these classes, so opened() could not match it.
        route("/auth/main", AuthMain.class);
        route("/app/merchantInfo", MerchantInfo.class);
        route("/trade/quotaRate", QuotaRate.class);
        route("/machine/manager", MachineManager.class);
        route("/trade/accountBook", AccountBook.class);
        route("/auth/magneticCard", MagneticCard.class);
        route("/auth/business/shop", BusinessShop.class);
        route("/trade/scanGathering", ScanGathering.class);
    }

    /** The tab's observers end with it (the merchant cache outlives a test). */
    @After
    public void tearDown() {
        // Every test calls open or host first, because controller must already be set when this
        // runs.
        controller.destroy();
    }

    private static void route(String path, Class<?> page) {
        // The group is the first path segment: "/trade/quotaRate" splits into "", "trade" and
        // "quotaRate", so index 1 gives "trade".
        String group = path.split("/")[1];
        // The lambda receives the route atlas and adds one activity RouteMeta under the full path.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path,
                RouteMeta.build(RouteType.ACTIVITY, page, path, group, null, -1, Integer.MIN_VALUE)));
    }

    /** Opens the tab in a plain activity, as MainActivity hosts it. */
    private void host() {
        // Destroys any earlier host first. Otherwise, when a test re-hosts, the first tab would
        // still be alive and reacting to the shared merchant cache.
        if (controller != null) controller.destroy();
        // setup() moves the activity through create, start and resume, so the fragment added next
        // is attached to a resumed host.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        home = HomeFragment.Companion.newInstance();
        // commitNow attaches the fragment synchronously, so requireView() works as soon as this
        // returns. android.R.id.content is the activity's root content frame.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // The tab's opening loads (merchant info, banners and icons, as the refresh test counts
        // them) are answered here, before any assertion runs.
        TestServer.settle();
    }

    /**
     * Stores the login only and then hosts. The later re-host in the status test uses signIn
     * instead.
     */
    private void open(String phone) {
        TestServer.storeLogin(phone);   // the tab loads the merchant itself
        host();
    }

    private <T extends View> T view(int id) {
        return home.requireView().findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        // Settling after each click lets any request the click sends be answered before the test
        // asserts.
        TestServer.settle();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTipContent)).getText().toString();
    }

    private Intent next() {
        // Each call removes one intent from the queue and returns null once the queue is empty, so
        // assertNull(next()) shows that a tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent opened(Class<?> page) {
        Intent intent = next();
        // If nothing was started, the intent is null and getComponent() throws, which fails the
        // test in the same way as a wrong page.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String bannersAndIcons() {
        RecyclerView icons = view(R.id.rvIconList);
        // The result reads banners/icons. The first login gives "2/7", and the status-100 and
        // named-login cases give "1/6", because each loses one banner and one icon.
        return ((Banner<?, ?>) view(R.id.banner)).getRealCount() + "/" + icons.getAdapter().getItemCount();
    }

    private void tapIcon(int position) {
        RecyclerView icons = view(R.id.rvIconList);
        // The item must be laid out, otherwise findViewHolderForAdapterPosition returns null and
        // the click throws.
        icons.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void tapBanner() {
        Banner<?, ?> banner = view(R.id.banner);
        // The Banner wraps a ViewPager2, whose first child is its internal RecyclerView.
        // getCurrentItem() is the pager position, which is also that RecyclerView's adapter
        // position.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
    }

    /** The showing popup or privacy dialog with this title, or null. */
    private static Dialog shown(String title) {
        // Dialogs stay in the shown list after they are dismissed, so isShowing() filters them
        // out. Both title ids are checked because tip popups and the privacy dialog use different
        // layouts. The first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (int id : new int[] {R.id.tvTipTitle, R.id.tvPrivacyTitle}) {
                TextView t = d.findViewById(id);
                if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void openingTheTabShowsTheMerchantsBannersIconsNoticesRowsAndHotline() {
        open("13800000000");
        // With this login the tab shows two banners and seven icons, and a notice popup whose text
        // includes the yxjIndex entry.
        assertEquals("2/7", bannersAndIcons());
        assertTrue(content(shown("公告")).startsWith("系统升级公告\n"));
        assertTrue(content(shown("公告")).contains("yxjIndex"));
        assertEquals(View.VISIBLE, visibility(R.id.llQrcodeGathering));
        assertEquals(View.VISIBLE, visibility(R.id.llScanGathering));
        assertEquals(View.GONE, visibility(R.id.llHomeMaterial));
        assertEquals(View.GONE, visibility(R.id.rlVerifyLicense));
        assertEquals("客服热线：400-800-1234", text(R.id.tvPhone));
        assertEquals("工作日 9:00-18:00", text(R.id.homeServiceTime));

        // For this merchant the banner opens the web page, with the banner's link and title passed
        // as extras.
        tapBanner();
        Intent web = opened(CommonWebActivity.class);
        assertEquals("https://h5.example/activity/gift.html", web.getStringExtra("path"));
        assertEquals("新商户收款有礼", web.getStringExtra("title"));
    }

    @Test
    public void theNamedBannerIconAndNoticeAreLeftOutForStatus100AndForTheNamedLogin() {
        // This merchant has status 100: one banner, one icon and the yxjIndex notice are dropped,
        // and the banner then routes to AuthMain instead of the web page.
        open("13700000000");
        assertEquals("1/6", bannersAndIcons());
        assertFalse(content(shown("公告")).contains("yxjIndex"));
        tapBanner();
        opened(AuthMain.class);

        // Clears the recorded dialogs so that shown() cannot find the first host's notice.
        ShadowDialog.reset();
        TestServer.signIn("13800000000");
        // The session belongs to the first merchant but LOGIN_NAME is overwritten. The same items
        // are still dropped, so LOGIN_NAME alone is enough to exclude them.
        SpUtils.putString("LOGIN_NAME", "10000000000");
        // Re-hosts without storeLogin so that the signed-in session and the overwritten LOGIN_NAME
        // both stay in place.
        host();
        assertEquals("1/6", bannersAndIcons());
        assertFalse(content(shown("公告")).contains("yxjIndex"));
    }

    @Test
    public void iconTapsLogTheEventAndActByType() {
        open("13800000000");
        tapIcon(0);
        opened(MerchantInfo.class);
        // The click event is recorded by ShadowLog under the MobclickAgent tag, with the icon's
        // name in the message.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("HomeIconClick: 商户信息")));
        tapIcon(1);
        opened(QuotaRate.class);
        tapIcon(2);
        opened(MachineManager.class);
        tapIcon(3);
        opened(SecurityActivity.class);
        tapIcon(4);
        opened(UnionPayAmountActivity.class);
        tapIcon(5);
        Intent web = opened(CommonWebActivity.class);
        assertEquals("https://h5.example/activity/index.html", web.getStringExtra("path"));
        assertTrue(web.getBooleanExtra("isNeedTopTransparent", false));
        assertNull(web.getStringExtra("title"));
        tapIcon(6);
        web = opened(CommonWebActivity.class);
        assertEquals("https://h5.example/help/index.html", web.getStringExtra("path"));
        assertEquals("帮助中心", web.getStringExtra("title"));
        assertFalse(web.getBooleanExtra("isNeedTopTransparent", true));
    }

    @Test
    public void authStateColoursTheRowAndOnlyCode3PassesTheCheck() {
        // The status id and an authCode of 1 are set before open, so the first load already shows
        // the rejected state with its reason text.
        server.merchant("13800000000").getAsJsonObject("info").getAsJsonObject("status").addProperty("id", 200);
        JsonObject state = server.merchant("13800000000").getAsJsonObject("merchantState");
        state.addProperty("authCode", 1);
        state.addProperty("desc", "门头照不清晰");
        open("13800000000");
        assertEquals(View.VISIBLE, visibility(R.id.llHomeMaterial));
        assertEquals(0xFFE1115C, ((ColorDrawable) view(R.id.llHomeMaterial).getBackground()).getColor());
        assertEquals(R.drawable.icon_material_cancel,
                shadowOf(((ImageView) view(R.id.homeMaterialImg)).getDrawable()).getCreatedFromResId());

        // While authCode is 1, the account row, the first icon and the banner each start nothing.
        // One assertNull covers all three because any started page would still be in the queue.
        tap(R.id.rlAccount);
        tapIcon(0);
        tapBanner();
        assertNull(next());
        Dialog status = shown("审核未通过");
        assertEquals("门头照不清晰", content(status));
        // Dismissed so that the next shown() can only find the dialog opened by the material row's
        // own tap.
        status.dismiss();
        tap(R.id.llHomeMaterial);
        assertEquals("门头照不清晰", content(shown("审核未通过")));

        state.addProperty("authCode", 2);
        // The row is redrawn for the new authCode: code 2 keeps it visible with a white
        // background, and code 3, below, hides it.
        home.updateHomeMaterial(200);
        TestServer.settle();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view(R.id.llHomeMaterial).getBackground()).getColor());
        state.addProperty("authCode", 3);
        home.updateHomeMaterial(400);
        TestServer.settle();
        assertEquals(View.GONE, visibility(R.id.llHomeMaterial));
        // Once authCode is 3 the check passes, and the account row routes again.
        tap(R.id.rlAccount);
        opened(AccountBook.class);
    }

    @Test
    public void merchantInfoDrivesTheRowsAndPopups() {
        JsonObject info = server.merchant("13800000000").getAsJsonObject("info");
        // All four flags are set before open, so the first bind already reflects them.
        info.addProperty("isOpenCToB", false);
        info.addProperty("accountException", true);
        info.addProperty("supply3PicturesFlag", true);
        info.addProperty("isNullPwd", true);
        open("13800000000");
        // Turning isOpenCToB off hides only the QR gathering row. The scan row stays visible.
        assertEquals(View.GONE, visibility(R.id.llQrcodeGathering));
        assertEquals(View.VISIBLE, visibility(R.id.llScanGathering));
        assertEquals(View.VISIBLE, visibility(R.id.rlVerifyLicense));
        assertTrue(shown("账户异常").isShowing());
        // With isNullPwd set, the password prompt is not showing yet. In this test it appears only
        // after the location privacy dialog, opened from the location row, has been declined.
        assertNull(shown("设置登录密码"));
        tap(R.id.llLocation);
        shown("位置信息授权").findViewById(R.id.tvPrivacyNegative).performClick();
        TestServer.settle();
        shown("设置登录密码").findViewById(R.id.tipSure).performClick();
        opened(SecurityActivity.class);
        // Confirming the prompt opens the security page and records that the prompt was shown.
        assertTrue(SpUtils.getBoolean("IS_SHOW_SETTING_PASSWORD_ALREADY", false));

        info.addProperty("shopDoorImg", "files/door.png");
        // After shopDoorImg is filled in, refreshing the app's merchant cache rebinds the tab,
        // which hides the verify-license row.
        AppCache.getInstance().refreshMerchantInfo();
        TestServer.settle();
        assertEquals(View.GONE, visibility(R.id.rlVerifyLicense));
    }

    @Test
    public void locationShowsTheAddressAFailureOrHidesTheRow() {
        // The permissions and a last known GPS fix are set before open, so a location can be found
        // as soon as the privacy dialog is accepted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open("13800000000");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道");
        // The geocoder belongs to this fragment's location service, so its result can only be set
        // once the tab exists. It is set before the dialog is accepted.
        shadowOf(home.getLocationService().getGeocoder()).setFromLocation(Collections.singletonList(address));
        // Accepting stores PRIVACY_LOCATION and writes the geocoded address line into the row. No
        // page is started.
        shown("位置信息授权").findViewById(R.id.tvPrivacyPositive).performClick();
        TestServer.settle();
        assertTrue(SpUtils.getBoolean("PRIVACY_LOCATION", false));
        assertEquals("上海市黄浦区人民大道", text(R.id.tvLocation));
        assertNull(next());
        // With the permission granted and an address already resolved, a location request started
        // by the user here ends on the AuthMain page.
        home.startLocation(true);
        TestServer.settle();
        opened(AuthMain.class);

        // With location disabled, the row stays visible and shows the failure text. Once the
        // fine-location permission is denied, the row is hidden.
        shadowOf(manager).setLocationEnabled(false);
        home.getLocationService().startLocation();
        assertEquals("定位失败,请打开位置信息重试", text(R.id.tvLocation));
        assertEquals(View.VISIBLE, visibility(R.id.llLocation));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.getLocationService().startLocation();
        assertEquals(View.GONE, visibility(R.id.llLocation));
    }

    @Test
    public void aDeniedPermissionAfterAUserRequestOffersTheSettings() {
        open("13800000000");
        // Starting the location from a user action shows the privacy dialog first, and accepting
        // that dialog leads to the runtime permission request.
        home.startLocation(true);
        shown("位置信息授权").findViewById(R.id.tvPrivacyPositive).performClick();
        TestServer.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both results are denied and are passed back through the activity, as the system would
        // deliver them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestServer.settle();
        // The default is true, so false shows that the value was written as false.
        assertFalse(SpUtils.getBoolean("PRIVACY_LOCATION_OFF", true));
        assertEquals("为正常使用,点击更新定位", text(R.id.tvLocation));
        Dialog settings = shown("地理位置授权");
        settings.findViewById(R.id.tipSure).performClick();
        assertFalse(settings.isShowing());
        Intent intent = next();
        // Confirming the settings dialog closes it and opens this app's details page in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.galbevo.dorrerix", intent.getDataString());

        tap(R.id.llLocation);
        shown("位置信息授权").findViewById(R.id.tvPrivacyPositive).performClick();
        TestServer.settle();
        // The last request is still the earlier one: after a denial, tapping the row and accepting
        // again does not request the permission anew.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void hotlineCallsAfterConfirmingAndOnlineServiceOpens() {
        open("13800000000");
        tap(R.id.tvPhone);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打客服热线吗？", content(call));
        call.findViewById(R.id.tipSure).performClick();
        assertFalse(call.isShowing());
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        tap(R.id.tvPhone);
        call.findViewById(R.id.tipCancel).performClick();
        assertFalse(call.isShowing());
        // Cancelling closes the dialog without dialing.
        assertNull(next());

        tap(R.id.tvHomeOnLine);
        assertEquals("https://h5.example/service/index.html", next().getStringExtra("path"));
    }

    @Test
    public void pullToRefreshReloadsThenFinishesAfter1000MsAndTheRowsRoute() {
        open("13800000000");
        SmartRefreshLayout refresh = view(R.id.refreshLayout);
        Map<RefreshState, Long> at = new HashMap<>();
        // Records the uptime at which each state is entered, so the time spent refreshing can be
        // measured.
        refresh.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
                at.put(newState, SystemClock.uptimeMillis());
            }
        });
        refresh.autoRefresh();
        // Advancing the clock by three seconds runs the delayed finish, which falls well inside
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.settle();
        for (String path : new String[] {"merchant/info", "app/banners", "app/icons"}) {
            // Each request is counted twice: once from opening the tab and once from the
            // pull-to-refresh.
            assertEquals(2, Collections.frequency(server.requests(), path));
        }
        long refreshing = at.get(RefreshState.RefreshFinish) - at.get(RefreshState.Refreshing);
        // The refresh finishes 1000 ms after it starts. The 100 ms margin allows for the steps in
        // which the looper runs.
        assertTrue(refreshing >= 1000 && refreshing < 1100);

        // The remaining rows each route to their own page with a single tap.
        tap(R.id.rlAccount);
        opened(AccountBook.class);
        tap(R.id.rlAuthentication);
        opened(MagneticCard.class);
        tap(R.id.rlVerifyLicense);
        opened(BusinessShop.class);
        tap(R.id.llQrcodeGathering);
        opened(GatheringAmountActivity.class);
        tap(R.id.llScanGathering);
        opened(ScanGathering.class);
    }
}
