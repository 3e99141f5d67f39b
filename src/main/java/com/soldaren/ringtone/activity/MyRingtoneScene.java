/*
 * Builds the three-tab personal ringtone screen. It creates the settings, liked and made ringtone
 * pages, puts their views in a ViewPager, and wires one button to each tab. A bar image under the
 * buttons is scaled to a third of the screen width less a margin, and it moves with the pager's
 * scroll position. init opens the second tab. When a user uid is saved, init also sends an event
 * map holding the part of the uid before its first underscore as the account platform.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyRingtoneScene {
    private static final String TAG = "MyRingtoneScene";

    private Activity activity = null;
    /**
     * The page objects are kept as fields; their views go into pageViews in the order settings,
     * liked, made, which matches tabButtons 0, 1 and 2.
     */
    private MyRingtonePage firstPage;
    private LikedRingtonePage secondPage;
    private MadeRingtonePage thirdPage;

    private List<View> pageViews = new ArrayList<View>();
    private final static int TAB_COUNT = 3;
    private Button tabButtons[] = new Button[TAB_COUNT];
    /**
     * Indicator geometry from setupViews, read again by selectTab and by the page change listener
     * to place the bar.
     */
    private int screenWidth;
    private int pageWidth;
    private int indicatorMargin;
    private ImageView separator;
    private float indicatorScale;
    ViewPager pager;

    public MyRingtoneScene(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when the activity is null. Order matters here: setupViews sets separator and
     * the indicator numbers, and the buttons and pager are set up before selectTab(1) clicks
     * tabButtons[1] and moves the bar.
     */
    public void init(){
        if (activity != null) {
            secondPage = new LikedRingtonePage(activity);
            secondPage.init();

            thirdPage = new MadeRingtonePage(activity);
            thirdPage.init();

            firstPage = new MyRingtonePage(activity);
            firstPage.init();

            setupViews();

            tabButtons[0] = (Button) activity.findViewById(R.id.btn_myring_setting);
            tabButtons[0].setOnClickListener(new SettingClickListener(this));
            tabButtons[1] = (Button) activity.findViewById(R.id.btn_myring_like);
            tabButtons[1].setOnClickListener(new LikeClickListener(this));
            tabButtons[2] = (Button) activity.findViewById(R.id.btn_myring_make);
            tabButtons[2].setOnClickListener(new MakeClickListener(this));

            // The add order fixes the pager positions, so page i sits under tabButtons[i].
            pageViews.add(firstPage.getView());
            pageViews.add(secondPage.getView());
            pageViews.add(thirdPage.getView());

            pager = (ViewPager) activity.findViewById(R.id.vp_myring_pager);
            pager.setAdapter(new TabPagerAdapter(pageViews));
            pager.setOnPageChangeListener(new MyOnPageChangeListener());

            // 默认选中第二个tab
            selectTab(1);

            // 友盟统计用户账户信息
            // 获取用户uid
            String uid = PrefsUtils.getString(AppConfig.getContext(), "user_uid", "");
            // Example: uid "abc_42" gives platform "abc". A uid with no underscore, or one that
            // starts with it (pos 0), keeps "unknown".
            if (!TextUtils.isEmpty(uid)) {
                // 第三方账户来源
                String platform = "unknown";
                int pos = uid.indexOf("_");
                if (pos > 0) {
                    platform = uid.substring(0, pos);
                }

                // 发送信息到友盟
                HashMap<String, String> data = new HashMap<String, String>();
                // The map holds only the platform key; it is passed with the event name
                // USER_ACCOUNT_INFO and the application context.
                data.put("platform", platform);
                Logger.d("MyRingtoneScene", "platform:" + platform);
                com.umeng.a.f.a(AppConfig.getContext(), "USER_ACCOUNT_INFO", data);
            }
        }
    }

    /**
     * Ids outside 0..2 are ignored. The click runs the tab's own listener, and the bar is then set
     * at tab id directly; with a 720 px screen, id 1 gives 30 + 240 = 270 px.
     */
    public void selectTab(int id) {
        if (id < 0 || id >= TAB_COUNT) {
            return;
        }
        tabButtons[id].performClick();

        // 动画设置
        if (separator != null) {
            Matrix mat = new Matrix();
            mat.setScale(indicatorScale, 1);
            if (id == 0 || id == 1 || id == 2) {
                mat.postTranslate(indicatorMargin / 2 + pageWidth * id, 0);
            }
            separator.setImageMatrix(mat);
        }
    }

    private void  setupViews(){
        separator = (ImageView) activity.findViewById(R.id.iv_myring_seperator);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // A 720 px screen gives pageWidth 240, indicatorMargin 60 and a shown bar width of 180 px,
        // shifted 30 px from the left.
        pageWidth = screenWidth / 3;
        indicatorMargin = pageWidth / 4;

        Resources resource = activity.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.page_bar);
        int bmpW = bmp.getWidth();
        int showW = pageWidth - indicatorMargin;
        Logger.d(TAG, "bmpW = " + bmpW + ", showW = " + showW);
        // Dividing as floats keeps a fractional scale; a 90 px bitmap would be stretched by 2.0 to
        // fill 180 px.
        indicatorScale = (float)showW / (float)bmpW;
        Matrix mat = new Matrix();
        mat.setScale(indicatorScale, 1); // 长度调整
        mat.postTranslate(indicatorMargin / 2, 0); //移动
        separator.setImageMatrix(mat);
    }

    // 切换tab
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int pixelOffset) {
            Matrix mat = new Matrix();
            mat.setScale(indicatorScale, 1);
            // Same formula as selectTab plus the scroll fraction: position 0 at offset 0.25 gives
            // 30 + 60 + 0 = 90 px.
            mat.postTranslate(indicatorMargin / 2 + (int) (pageWidth * positionOffset) + pageWidth * position, 0);

            separator.setImageMatrix(mat);
        }

        @Override
        public void onPageSelected(int pagePosition) {
            // Loops over tabButtons.length, so all three buttons must be set before the first page
            // change, which init ensures.
            for (int i = 0; i < tabButtons.length; i ++) {
                tabButtons[i].setTextColor(activity.getResources().getColor(
                        i == pagePosition ? R.drawable.home_list_button_text_selectcolor : R.drawable.home_list_button_text_color));
            }
        }
    }

    /**
     * Uses the page views themselves as adapter keys: instantiateItem adds the view and returns
     * it, and isViewFromObject compares by identity.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private List<View> pages = null;

        public TabPagerAdapter(List<View> pages){
            // Keeps a reference to the caller's list, not a copy.
            this.pages = pages;
        }
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return (pages == null) ? 0 : pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
