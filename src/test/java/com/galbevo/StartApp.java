/*
 * Boots the app in Robolectric against a stub server and reports where it lands. System properties
 * first shape the stub state and the stored preferences, before the launch activity is built, so
 * the app reads them on start. Each screen is set up and settled, then the next activity it or the
 * application started is built in turn, for at most ten hops. The last screen's visible texts, any
 * dialog still showing, the cached merchant and a PNG of the screen are then printed.
 */
package com.galbevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does: the manifest's Application, then its LAUNCHER activity,
 * against the stub server on this machine; follows the screens it opens until it settles, then
 * prints the screen shown with its texts and saves target/start.png.
 * Run: mvn -B test -Dtest=StartApp [-Dstart.agreed=true] [-Dstart.update=1|2] [-Dstart.login=13800000000]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.start();
        // Integer.getInteger yields 0 when start.update is unset, so by default the stub reports
        // no update.
        server.state().getAsJsonObject("update").addProperty("isUpdate", Integer.getInteger("start.update", 0));
        if (Boolean.getBoolean("start.agreed")) {
            SpUtils.putBoolean("PRIVACY_AGREE", true);
        }
        String login = System.getProperty("start.login");
        if (login != null) {   // a merchant signed in before, the privacy terms agreed
            SpUtils.putBoolean("PRIVACY_AGREE", true);
            TestServer.storeLogin(login);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's LAUNCHER activity for this package, as the home screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        TestServer.settle();
        // Ten hops bound a chain of screens that keep opening others; current ends as the last
        // screen built.
        for (int hops = 0; hops < 10; hops++) {
            // A start from an activity is recorded on its own shadow and a start from the
            // application context on the application's, so both are checked.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // An intent with no component names no class to build, so the walk stops there as
            // well.
            if (next == null || next.getComponent() == null) {
                break;
            }
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            TestServer.settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only one still showing is printed and drawn.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;

        System.out.println("== Showing: " + current.getClass().getName()
                + (dialogView != null ? " (with a dialog over it)" : ""));
        for (String text : texts(current.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("   " + text);
        }
        if (dialogView != null) {
            System.out.println("== Dialog:");
            for (String text : texts(dialogView, new ArrayList<>())) {
                System.out.println("   " + text);
            }
        }
        MerchantInfo merchant = AppCache.getInstance().getMerchantInfo().getValue();
        if (merchant != null) {   // loaded by the app itself
            System.out.println("== Merchant: " + merchant.getRealName() + ", 商户号：" + merchant.getCode()
                    + ", status " + merchant.getStatus().getId());
        }
        File png = screenshot(current.getWindow().getDecorView(), dialogView);
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's explicit component; inside the walk the component
        // is checked for null before this call.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Collects texts depth first in layout order. A view that is not VISIBLE drops its whole
     * subtree, and an empty TextView adds nothing. The same list is filled and returned.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static File screenshot(View root, View dialog) throws IOException {
        // The bitmap takes the root's laid-out size: 360dp by 640dp at xhdpi gives 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog with no width has not been laid out, so only a measured one is drawn, over a
        // black scrim at alpha 120 of 255.
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 600 pixel wide dialog on the 720 pixel root is shifted right
            // by 60 pixels.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // The path is relative, so the file lands in target under the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
