/*
 * Checks that WebPrivacyActivity shows the title and loads the path from its intent, falls back to
 * empty values without extras, and uses an SSL client that cancels on error, and that
 * GuideActivity inflates a layout.
 */
package com.galbevo.dorrerix.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbevo.dorrerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WebPrivacyActivityTest {

    @Test
    public void showsTitleLoadsPathAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPrivacyActivity.class)
                .putExtra("title", "隐私政策").putExtra("path", "https://h5.example/p.html");
        // setup() runs the lifecycle from create to resume with the given extras.
        WebPrivacyActivity activity = Robolectric.buildActivity(WebPrivacyActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        // The shadow records the last URL passed to loadUrl.
        assertEquals("https://h5.example/p.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof SslErrorWebViewClient);

        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingExtrasShowEmptyTitleAndLoadEmptyUrl() {
        // With no extras, both the title and the loaded URL fall back to empty strings.
        WebPrivacyActivity activity = Robolectric.buildActivity(WebPrivacyActivity.class).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anySslErrorCancelsTheLoad() {
        AtomicBoolean cancelled = new AtomicBoolean();
        // Only cancel is overridden, so the flag shows whether the client called it.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }
        };
        // A null view and a null error still lead to cancel, so the client cancels without looking
        // at either one.
        new SslErrorWebViewClient().onReceivedSslError(null, handler, null);
        assertTrue(cancelled.get());
    }

    @Test
    public void guideShowsItsLayout() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The content frame holds one child, the inflated layout.
        assertEquals(1, ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildCount());
    }
}
