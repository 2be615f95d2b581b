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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.security.SecurityActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** Stand-ins for the pages outside this commit that the tab routes to, one per path. */
    public static class AuthMain extends Activity {}
    public static class MerchantInfo extends Activity {}
    public static class QuotaRate extends Activity {}
    public static class MachineManager extends Activity {}
    public static class UnionPayQr extends Activity {}
    public static class AccountBook extends Activity {}
    public static class MagneticCard extends Activity {}
    public static class BusinessShop extends Activity {}
    public static class QrcodeGathering extends Activity {}
    public static class ScanGathering extends Activity {}

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AppCompatActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        server = TestServer.start();
        route("/auth/main", AuthMain.class);
        route("/app/merchantInfo", MerchantInfo.class);
        route("/trade/quotaRate", QuotaRate.class);
        route("/machine/manager", MachineManager.class);
        route("/trade/UnionPayQR", UnionPayQr.class);
        route("/trade/accountBook", AccountBook.class);
        route("/auth/magneticCard", MagneticCard.class);
        route("/auth/business/shop", BusinessShop.class);
        route("/trade/qrcodeGathering", QrcodeGathering.class);
        route("/trade/scanGathering", ScanGathering.class);
    }

    private static void route(String path, Class<?> page) {
        String group = path.split("/")[1];
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path,
                RouteMeta.build(RouteType.ACTIVITY, page, path, group, null, -1, Integer.MIN_VALUE)));
    }

    private JsonObject info(String phone) {
        return server.merchant(phone).getAsJsonObject("info");
    }

    /** Signs the merchant in and opens the tab in a plain activity, as MainActivity hosts it. */
    private void open(String phone) {
        TestServer.signIn(phone);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home = HomeFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TestServer.settle();
    }

    private <T extends View> T view(int id) {
        return home.requireView().findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        TestServer.settle();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpened(Class<?> page) {
        Intent intent = next();
        assertEquals(page.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private void tapIcon(int position) {
        RecyclerView icons = view(R.id.rvIconList);
        icons.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void tapBanner() {
        Banner<?, ?> banner = view(R.id.banner);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
    }

    @Test
    public void openingTheTabShowsTheMerchantsData() {
        open("13800000000");
        Banner<?, ?> banner = view(R.id.banner);
        assertEquals(2, banner.getRealCount());
        assertEquals(7, ((RecyclerView) view(R.id.rvIconList)).getAdapter().getItemCount());
        assertTrue(text(dialog(), R.id.tvTipContent).contains("yxjIndex"));
        assertEquals("客服热线：400-800-1234", ((TextView) view(R.id.tvPhone)).getText().toString());
        assertEquals("工作日 9:00-18:00", ((TextView) view(R.id.homeServiceTime)).getText().toString());
        tapBanner();
        Intent web = next();
        assertEquals("https://h5.example/activity/gift.html", web.getStringExtra("path"));
        tapIcon(0);
        assertOpened(MerchantInfo.class);
        tapIcon(3);
        assertOpened(SecurityActivity.class);
    }
}
