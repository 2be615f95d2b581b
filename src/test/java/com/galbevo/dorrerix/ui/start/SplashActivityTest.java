/*
 * Launches SplashActivity against the stub server and follows its start-up path. On first launch
 * it shows a privacy consent dialog with links to the agreements, and declining closes it. After
 * consent it checks for an update, may show an update popup, and then moves on to LoginActivity,
 * or to MainActivity when signed in. PRIVACY_AGREE in SpUtils decides whether consent is asked
 * again. UPDATE_VERSION and UPDATE_TIME hold the version and time of the last suggested-update
 * popup. launch sets up a new activity and settles its requests, and offerUpdate edits the stub's
 * update answer.
 */
package com.galbevo.dorrerix.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.core.base.AppConfig;

import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.ui.login.LoginActivity;
import com.galbevo.dorrerix.ui.main.MainActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private SplashActivity launch() {
        // Each launch builds a new activity, while preferences and stub state carry over between
        // launches within a test.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TestServer.settle();
        return controller.get();
    }

    private void offerUpdate(int isUpdate, int version) {
        JsonObject update = server.state().getAsJsonObject("update");
        // In these tests isUpdate 2 is a forced update and 1 a suggested one.
        update.addProperty("isUpdate", isUpdate);
        update.addProperty("version", version);
    }

    private static Dialog shownDialog() {
        // The latest dialog may already have been dismissed, and then null is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWithLinksToTheAgreements() {
        SplashActivity splash = launch();
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals("服务协议及隐私政策", ((TextView) dialog.findViewById(R.id.tvPrivacyTitle)).getText().toString());
        assertEquals("同意，继续使用", ((TextView) dialog.findViewById(R.id.tvPrivacyPositive)).getText().toString());
        assertEquals("不同意，退出应用", ((TextView) dialog.findViewById(R.id.tvPrivacyNegative)).getText().toString());

        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tvPrivacyContent)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the service agreement first, then the privacy policy. Each opens
        // WebPrivacyActivity with its own title and path fragment.
        assertEquals(2, links.length);
        links[0].onClick(null);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebPrivacyActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("title").endsWith("用户服务协议"));
        assertTrue(web.getStringExtra("path").endsWith("#/lfsUser"));
        links[1].onClick(null);
        web = shadowOf(splash).getNextStartedActivity();
        assertTrue(web.getStringExtra("title").endsWith("隐私政策"));
        assertTrue(web.getStringExtra("path").endsWith("#/lfsPrivacy"));
        // nothing was asked of the server before consent
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void declineClosesTheSplashAndAsksAgainNextLaunch() {
        SplashActivity splash = launch();
        shownDialog().findViewById(R.id.tvPrivacyNegative).performClick();
        assertTrue(splash.isFinishing());
        // Declining stores no consent, so the next launch asks again.
        assertFalse(SpUtils.getBoolean("PRIVACY_AGREE", false));

        launch();
        assertNotNull(shownDialog());
    }

    private static void assertWentTo(SplashActivity splash, Class<?> page) {
        // Consumes the next started activity and checks that the splash finished after starting
        // it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeStoresConsentChecksForUpdatesAndGoesOnToLogin() {
        SplashActivity splash = launch();
        shownDialog().findViewById(R.id.tvPrivacyPositive).performClick();
        TestServer.settle();
        assertTrue(SpUtils.getBoolean("PRIVACY_AGREE", false));
        // The update check is requested only after consent is given.
        assertTrue(server.requests().contains("app/checkUpdate"));
        assertWentTo(splash, LoginActivity.class);
    }

    @Test
    public void aSignedInMerchantGoesOnToMainWithTheSdksInitialised() {
        SpUtils.putBoolean("PRIVACY_AGREE", true);
        TestServer.signIn("13800000000");
        // Clearing the settings first proves that this launch is the one that set
        // use_speedy_classloader.
        if (QbSdk.getSettings() != null) QbSdk.getSettings().clear();
        assertWentTo(launch(), MainActivity.class);
        assertEquals(true, QbSdk.getSettings().get("use_speedy_classloader"));
    }

    @Test
    public void aFailedOrMissingUpdateCheckGoesOn() {
        SpUtils.putBoolean("PRIVACY_AGREE", true);
        // The stub answers the update check with an API error. Later, an unreachable base URL
        // refuses the connection, and both launches still go on to login.
        server.route("app/checkUpdate", false, call -> {
            throw new StubServer.ApiError("服务繁忙");
        });
        assertWentTo(launch(), LoginActivity.class);
        AppConfig.setBaseUrl("http://127.0.0.1:1/");
        assertWentTo(launch(), LoginActivity.class);
    }

    @Test
    public void forcedUpdateShowsThePopupEveryLaunch() {
        SpUtils.putBoolean("PRIVACY_AGREE", true);
        offerUpdate(2, 7);
        launch();
        // A forced update shows its popup on every launch, with no throttling.
        assertNotNull(shownDialog().findViewById(R.id.tv_update));
        launch();
        assertNotNull(shownDialog().findViewById(R.id.tv_update));
    }

    @Test
    public void suggestedUpdateIsThrottledBySameVersionAndTime() {
        SpUtils.putBoolean("PRIVACY_AGREE", true);
        offerUpdate(1, 7);
        launch();
        assertNotNull(shownDialog());
        assertEquals(7, SpUtils.getInt("UPDATE_VERSION", 0));
        long shownAt = SpUtils.getLong("UPDATE_TIME", 0L);
        assertTrue(shownAt > 0);

        // same version, shown just now: no popup
        ShadowDialog.reset();
        launch();
        assertNull(shownDialog());

        // same version, shown three days ago: the popup again
        SpUtils.putLong("UPDATE_TIME", shownAt - 3L * 24 * 3600 * 1000);
        launch();
        assertNotNull(shownDialog());

        // a newer version: at once
        ShadowDialog.reset();
        // A newer version is shown at once, whatever the stored time, and its number replaces the
        // stored version.
        offerUpdate(1, 8);
        launch();
        assertNotNull(shownDialog());
        assertEquals(8, SpUtils.getInt("UPDATE_VERSION", 0));
    }

    @Test
    public void updateButtonOpensTheDownloadAndCloseGoesOn() {
        SpUtils.putBoolean("PRIVACY_AGREE", true);
        offerUpdate(2, 7);
        SplashActivity splash = launch();
        // The update button opens a VIEW intent for the stub's downloadUrl and finishes the
        // splash.
        shownDialog().findViewById(R.id.tv_update).performClick();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.state().getAsJsonObject("update").get("downloadUrl").getAsString(), download.getDataString());
        assertTrue(splash.isFinishing());

        splash = launch();
        Dialog popup = shownDialog();
        // The close button dismisses the popup and start-up continues to login.
        popup.findViewById(R.id.iv_exit).performClick();
        assertFalse(popup.isShowing());
        assertWentTo(splash, LoginActivity.class);
    }
}
