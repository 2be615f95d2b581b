/*
 * Hosts an agreement web page inside the app. It reads a "title" and "path" extra from the
 * launching intent, shows the title in the header and loads the path in a web view. A back image
 * closes the screen. Missing extras fall back to empty strings. View lookups go through a small
 * per-activity map so each id is resolved with findViewById once, and SSL errors in the page are
 * handled by SslErrorWebViewClient.
 */
package com.galbevo.dorrerix.ui.start;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galbevo.dorrerix.R;

import java.util.HashMap;

/**
 * 网页托管h5
 */
public final class WebPrivacyActivity extends AppCompatActivity {
    /**
     * Created lazily on first lookup; keyed by view id.
     */
    public HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setupViews();
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     */
    public final void setupViews() {
        findCachedViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findCachedViewById(R.id.tvTitle);
        tvTitle.setText(getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title"));

        WebView webView = (WebView) findCachedViewById(R.id.webView);
        // JavaScript and DOM storage are enabled because the hosted agreement pages are
        // single-page apps using hash routes, as in the splash's links.
        webView.loadUrl(getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path"));

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new SslErrorWebViewClient());
    }

    // 缓存已查找的视图，避免重复调用findViewById
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A missing view is stored as null, so it is looked up again on every call rather than
        // served from the map.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
