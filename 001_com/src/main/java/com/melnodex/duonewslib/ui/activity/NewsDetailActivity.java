package com.melnodex.duonewslib.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.umeng.umzid.pro.qn;

/**
 * One article of the news library in a web view. Extras: article_url (the page), has_video
 * (the page plays a video, which may then start without a tap) and share_url (what the share
 * button sends; without it the button is hidden). Links stay in the page; back goes back in it
 * first.
 */
public class NewsDetailActivity extends SwipeBackActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Intent intent = getIntent();
        String url = intent.getStringExtra("article_url");
        boolean hasVideo = intent.getBooleanExtra("has_video", false);
        final String shareUrl = intent.getStringExtra("share_url");

        titleView = (TextView) findViewById(R.id.news_detail_title);
        progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
        webView = (WebView) findViewById(R.id.news_detail_web);
        findViewById(R.id.news_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View share = findViewById(R.id.news_detail_share);
        if (qn.d(shareUrl)) {
            share.setVisibility(View.GONE);
        } else {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(shareUrl);
                }
            });
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(!hasVideo);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        if (!qn.d(url)) {
            webView.loadUrl(url);
        }
    }

    private void share(String shareUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString());
        send.putExtra(Intent.EXTRA_TEXT, titleView.getText() + " " + shareUrl);
        startActivity(Intent.createChooser(send, getString(R.string.news_share_title)));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
