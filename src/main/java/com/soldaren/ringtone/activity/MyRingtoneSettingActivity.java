/*
 * Activity with two tabs for choosing a sound, set up from the integer "type" intent extra. The
 * first tab shows a RingtoneListPage for a hot list. The second tab shows a RingtoneSettingPage
 * over a system sound list, or a ColoringManagePage for type 3. onCreate sets the header, the tab
 * labels and both DataLists before building the pages, so the switch and the later page choice
 * must agree. While the activity is open, PlayerService auto-switching is off; onDestroy turns it
 * back on and stops playback.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.data.list.DataList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class MyRingtoneSettingActivity extends Activity {
    private static final String TAG = "MyRingtoneSettingActivity";
    private TextView headerText;

    /**
     * tabButtons[i] and tabData[i] belong to the same tab; index 0 is the list tab and index 1 the
     * system or manage tab.
     */
    private static final int TAB_COUNT = 2;
    Button tabButtons[] = new Button[TAB_COUNT];
    private int screenWidth = 0;
    // 两个tab页面的播放列表
    private DataList tabData[] = new DataList[TAB_COUNT];

    private List<View> pageViews = new ArrayList<View>();
    /**
     * Indicator geometry filled in by setupIndicator and left package-visible.
     */
    int pageWidth;
    int indicatorMargin;
    float indicatorScale;
    ImageView separator;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ringtone_setting_activity);

        // Views are looked up only after setContentView has inflated the layout that holds them.
        headerText = (TextView) findViewById(R.id.header_text);

        // Only needs the layout, so it runs before the tabs and pager are wired.
        setupIndicator();

        // Paired with setNoAutoSwitch(false) in onDestroy.
        PlayerService.setNoAutoSwitch(true);

        // The buttons must be found before the switch below, which sets their text.
        tabButtons[0] = (Button) findViewById(R.id.btn_list);
        tabButtons[0].setOnClickListener(new ListClickListener(this));
        tabButtons[1] = (Button) findViewById(R.id.btn_system);
        tabButtons[1].setOnClickListener(new SystemClickListener(this));

        pager = (ViewPager) findViewById(R.id.vp_myring_setting_pager);

        // type: 0 铃声, 1 通知, 2 闹钟, 3 彩铃
        int type = getIntent().getIntExtra("type", 0);
        // A missing extra falls back to 0. Types 0 to 2 keep the layout's label on tab 1, and type
        // 3 relabels both tabs. Type 2 builds its first list as a search DataList from a keyword
        // and a mode string instead of a list id.
        switch(type) {
            case 0:
                headerText.setText(R.string.set_ringtone);
                tabButtons[0].setText(R.string.hot_ringtone);
                tabData[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "1", false, "");
                tabData[1] = new DataList(ListType.LIST_TYPE.sys_ringtone);
                break;
            case 1:
                headerText.setText(R.string.set_notification);
                tabButtons[0].setText(R.string.hot_notification);
                tabData[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "5", false, "");
                tabData[1] = new DataList(ListType.LIST_TYPE.sys_notify);
                break;
            case 2:
                headerText.setText(R.string.set_alarm);
                tabButtons[0].setText(R.string.hot_alarm);
                tabData[0] = new DataList(ListType.LIST_TYPE.list_ring_search, "闹钟", "input");
                tabData[1] = new DataList(ListType.LIST_TYPE.sys_alarm);
                break;
            case 3:
                headerText.setText(R.string.set_coloring);
                tabButtons[0].setText(R.string.hot_coloring);
                tabButtons[1].setText(R.string.manage_coloring);
                tabData[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "20", false, "");
                tabData[1] = new DataList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
                break;
            default:
                break;
        }

        // Every case stores a DataList in tabData[0], so the page gets a list for types 0..3.
        RingtoneListPage page = new RingtoneListPage(this, false, false);
        page.setList(tabData[0]);

        // The hot list page goes first so it sits at pager position 0, under tabButtons[0].
        pageViews.add(page);

        // Must match the switch. Only type 3 puts the carrier list in tabData[1]; the other types put a
        // system sound list.
        if (type == 3) {
            ColoringManagePage page2 = new ColoringManagePage(this);
            page2.setList(tabData[1]);
            pageViews.add(page2);
        } else {
            RingtoneSettingPage page2 = new RingtoneSettingPage(this);
            page2.setList(tabData[1]);
            pageViews.add(page2);
        }

        // The adapter is set only after both pages are in pageViews, so its count is 2 from the
        // start.
        pager.setAdapter(new TabPagerAdapter(pageViews));
        pager.setOnPageChangeListener(new SettingPageChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        // Auto-switching is restored before playback is stopped; the player service may be absent,
        // hence the null check.
        super.onDestroy();
        PlayerService.setNoAutoSwitch(false);
        PlayerService playerSrv = PlayerManager.getInstance().getPlayerService();
        if (null != playerSrv) {
            playerSrv.stopPlay();
        }
    }

    /**
     * Finishing ends the activity, after which onDestroy restores auto-switching and stops
     * playback.
     */
    public void onBackButtonClick(View v) {
        this.finish();
    }

    private void  setupIndicator(){
        separator = (ImageView) findViewById(R.id.iv_myring_seperator);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Example: a 720 px screen gives pageWidth 360, margin 90 and shown width 270; with a 135
        // px bitmap the scale is 2.0, and the bar starts 45 px in.
        pageWidth = screenWidth / TAB_COUNT;
        indicatorMargin = pageWidth / 4;

        Resources resource = getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.page_bar);
        int bmpW = bmp.getWidth();
        int showW = pageWidth - indicatorMargin;
        Logger.d(TAG, "bmpW = " + bmpW + ", showW = " + showW);
        indicatorScale = (float)showW / (float)bmpW;
        Matrix mat = new Matrix();
        mat.setScale(indicatorScale, 1); // 长度调整
        mat.postTranslate(indicatorMargin / 2, 0); //移动
        separator.setImageMatrix(mat);
    }

    /**
     * Same identity-keyed adapter as in MyRingtoneScene: each page is added at child index 0 when
     * it is needed, removed when it is destroyed, and no state is saved.
     */
    class TabPagerAdapter extends PagerAdapter {
        private List<View> pages = null;

        public TabPagerAdapter(List<View> pages){
            this.pages = pages;
        }
        @Override
        public int getCount() {
            // The count follows the list size, and is zero for a null list.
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
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
