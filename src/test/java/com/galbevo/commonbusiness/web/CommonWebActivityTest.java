/*
 * Opens CommonWebActivity with a path, a title and a transparent-top flag, then checks its
 * MyWebView. The view should load the path with JavaScript on and hide the title bar when asked.
 * Page file choosers go through a system picker, a download no app can open starts nothing, and
 * geolocation is granted only to hosts from the fetched config. The choose helper plays the
 * browser engine's part by calling ChromeClient.onShowFileChooser directly and keeps the
 * callback's Uri[] in a one-slot array, so the tests can answer the picker through Robolectric and
 * read what the page received.
 */
package com.galbevo.commonbusiness.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.module.business.record.ConfigManager;

import com.galbevo.commonbusiness.widget.MyWebView;
import com.galbevo.dorrerix.R;
import com.galbevo.testing.TestServer;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    private static final String PAGE = "https://h5.example/agreement/index.html#/user";

    /**
     * Builds the activity from an explicit Intent and takes it through setup, so the page is
     * created, started and resumed before any check.
     */
    private static CommonWebActivity open(boolean transparentTop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("path", PAGE).putExtra("title", "用户服务协议")
                .putExtra("isNeedTopTransparent", transparentTop);
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePathUnderItsTitle() {
        CommonWebActivity page = open(false);
        assertEquals("用户服务协议", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlTitleBar).getVisibility());
        MyWebView web = page.findViewById(R.id.webView);
        assertEquals(PAGE, web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(1, web.getSettings().getMixedContentMode());   // never mixed content
    }

    @Test
    public void transparentTopHidesTheTitleBar() {
        assertEquals(View.GONE, open(true).findViewById(R.id.rlTitleBar).getVisibility());
    }

    private static Uri[][] choose(MyWebView web, String... acceptTypes) {
        // The slot starts as an empty array rather than null, so a later null check proves the
        // callback was answered with null instead of never being called.
        Uri[][] answer = {new Uri[0]};
        // The params report MODE_OPEN and the given accept types, and createIntent returns null.
        // Any picker intent checked afterwards must therefore have been built by the client
        // itself.
        web.new ChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        return answer;
    }

    @Test
    public void aChooserWithNoOrAnotherAcceptTypeOpensTheAnyFilePickerAndIsAnswered() {
        CommonWebActivity page = open(false);
        MyWebView web = page.findViewById(R.id.webView);
        for (String[] types : new String[][]{{}, {"application/pdf"}}) {
            Uri[][] answer = choose(web, types);
            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            assertEquals("*/*", pick.intent.getType());
            // A cancelled pick must still answer the page's callback, and it must answer with
            // null.
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            assertNull(answer[0]);
        }
    }

    @Test
    public void aDownloadNoAppOpensIsLeftAlone() {
        CommonWebActivity page = open(false);
        // With activity checking on, Robolectric refuses to start an intent that no activity
        // resolves. Passing therefore means the handler started nothing for the blob link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((MyWebView) page.findViewById(R.id.webView)).new DownloadHandler().onDownloadStart("blob:https://h5.example/1", "", "", "", 0);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pageFileChooserGetsThePickedImageThroughTheFileProvider() throws Exception {
        CommonWebActivity page = open(false);
        MyWebView web = page.findViewById(R.id.webView);
        Uri[][] answer = choose(web, "image/*");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A small file in the app's files directory plays the picked image, and its file Uri is
        // returned as the picker's result data.
        File photo = new File(page.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the page gets the picked copy in the cache, shared through the FileProvider
        File copy = new File(page.getCacheDir(), "picked").listFiles()[0];
        assertArrayEquals("png".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
        // The page gets a content Uri under the fileprovider authority, in the picked path and
        // named like the cached copy, not the original file Uri.
        assertEquals("content://com.galbevo.dorrerix.fileprovider/picked/" + copy.getName(), answer[0][0].toString());
    }

    @Test
    public void onlyPagesFromTheConfiguredHostsGetTheLocation() {
        // The config is fetched from the stub and settled before the page opens, so the allowed
        // hosts are known when the prompts arrive.
        TestServer.start();
        ConfigManager.getConfig(config -> { });
        TestServer.settle();
        MyWebView web = open(false).findViewById(R.id.webView);
        boolean[] allowed = new boolean[2];
        // Each prompt's callback records the allow flag for its own origin in a separate slot.
        web.new ChromeClient().onGeolocationPermissionsShowPrompt("https://h5.example/", (o, allow, keep) -> allowed[0] = allow);
        web.new ChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", (o, allow, keep) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }
}
