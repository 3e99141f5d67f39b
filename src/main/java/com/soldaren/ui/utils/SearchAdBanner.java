package com.soldaren.ui.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringtone.R;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.feed.ad.AdResponse;

/**
 * The search ad banner above the search results: up to two promoted apps, each a row with its
 * icon, name and text. A tap opens the app when it is installed, otherwise downloads it. The banner
 * starts hidden; a row shows once it has an ad and is made visible.
 */
public class SearchAdBanner {
    private final Activity activity;
    private final LinearLayout bannerView;
    private final AdRow firstRow;
    private final AdRow secondRow;

    public SearchAdBanner(Activity activity) {
        this.activity = activity;
        bannerView = new LinearLayout(activity);
        bannerView.setOrientation(LinearLayout.VERTICAL);
        firstRow = new AdRow();
        secondRow = new AdRow();
        bannerView.addView(firstRow.view);
        bannerView.addView(secondRow.view);
        updateBannerVisibility();
    }

    /** The banner's view, to put above the results. */
    public View getBannerView() {
        return bannerView;
    }

    public void setFirstAd(AdResponse.AdInfo ad) {
        firstRow.bind(ad);
    }

    public void setFirstAdVisible(boolean visible) {
        firstRow.setVisible(visible);
        updateBannerVisibility();
    }

    public void setSecondAd(AdResponse.AdInfo ad) {
        secondRow.bind(ad);
    }

    public void setSecondAdVisible(boolean visible) {
        secondRow.setVisible(visible);
        updateBannerVisibility();
    }

    private void updateBannerVisibility() {
        boolean any = firstRow.view.getVisibility() == View.VISIBLE
                || secondRow.view.getVisibility() == View.VISIBLE;
        bannerView.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** One promoted app: the row and the ad it shows. */
    private class AdRow {
        private final View view;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView descView;
        private final TextView actionView;
        private AdResponse.AdInfo ad;

        private AdRow() {
            view = LayoutInflater.from(activity).inflate(R.layout.item_search_ad, bannerView, false);
            iconView = view.findViewById(R.id.search_ad_icon);
            nameView = view.findViewById(R.id.search_ad_name);
            descView = view.findViewById(R.id.search_ad_desc);
            actionView = view.findViewById(R.id.search_ad_action);
            view.setVisibility(View.GONE);
            view.setOnClickListener(v -> onAdClick());
        }

        private void bind(AdResponse.AdInfo ad) {
            this.ad = ad;
            if (ad == null) {
                return;
            }
            nameView.setText(ad.appName == null ? "" : ad.appName);
            descView.setText(ad.desc == null ? "" : ad.desc);
            actionView.setText(CarrierUtils.isAppInstalled(ad.packageName)
                    ? R.string.search_ad_open : R.string.search_ad_download);
            if (!StringUtils.isEmpty(ad.iconUrl)) {
                ImageLoader.loadRoundImage(activity, ad.iconUrl, iconView, DeviceUtils.dp2px(6.0f));
            }
        }

        /** Shown only when it holds an ad. */
        private void setVisible(boolean visible) {
            view.setVisibility(visible && ad != null ? View.VISIBLE : View.GONE);
        }

        private void onAdClick() {
            if (ad == null) {
                return;
            }
            if (!StringUtils.isEmpty(ad.packageName) && CarrierUtils.isAppInstalled(ad.packageName)) {
                CarrierUtils.launchApp(activity, ad.packageName);
            } else if (!StringUtils.isEmpty(ad.downloadUrl)) {
                DownloadManager.getInstance(activity).startDownload(ad.downloadUrl, ad.appName);
                ToastUtils.show(activity.getString(R.string.search_ad_downloading, ad.appName));
            }
        }
    }
}
