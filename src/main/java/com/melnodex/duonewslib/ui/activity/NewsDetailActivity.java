package com.melnodex.duonewslib.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.widget.LoadingWebView;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.umeng.umzid.pro.NewsStrings;

/**
 * One article of the news library in a web view. Extras: article_url (the page), has_video
 * (the page plays a video, which may then start without a tap) and share_url (what the share
 * button sends; without it the button is hidden). The page is a LoadingWebView: http links stay
 * in it, other links go to the app that opens them, its title shows once it has loaded, a video
 * can go full screen; back goes back in the page first.
 */
public class NewsDetailActivity extends SwipeBackActivity {

    private LoadingWebView webView;
    private TextView titleView;
    private View fullScreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Intent intent = getIntent();
        String url = intent.getStringExtra("article_url");
        boolean hasVideo = intent.getBooleanExtra("has_video", false);
        final String shareUrl = intent.getStringExtra("share_url");

        titleView = (TextView) findViewById(R.id.news_detail_title);
        webView = (LoadingWebView) findViewById(R.id.news_detail_web);
        findViewById(R.id.news_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View share = findViewById(R.id.news_detail_share);
        if (NewsStrings.isBlank(shareUrl)) {
            share.setVisibility(View.GONE);
        } else {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(shareUrl);
                }
            });
        }

        webView.getSettings().setMediaPlaybackRequiresUserGesture(!hasVideo);
        webView.initProgressBar();
        webView.setClientProxy(new LoadingWebView.ClientProxy() {
            @Override
            public void onError() {
                Toast.makeText(NewsDetailActivity.this, R.string.load_error_tip, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExternalUrl(String url) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app opens this link
                }
            }

            @Override
            public void onNetworkError() {
                Toast.makeText(NewsDetailActivity.this, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                titleView.setText(webView.getTitle());
            }

            @Override
            public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {
                fullScreenView = view;
                addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView2() {
                if (fullScreenView != null) {
                    ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
                    fullScreenView = null;
                }
            }
        });
        if (!NewsStrings.isBlank(url)) {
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
            webView.release();
        }
        super.onDestroy();
    }
}
