/*
 * Builds the four-tab home screen: a ViewPager of RingtoneListPage views, one button per tab, and
 * a bar image under the buttons that follows the pager. setupViews, reached through init, picks a
 * DataList for each tab. The third tab's list depends on CarrierUtils.isCmcc(), and the fourth
 * depends on an area name saved under the "user_area" preference. The bar is placed with an image
 * matrix that scales a bitmap to a tab's width less a margin, then shifts it by whole and partial
 * tab widths as pages scroll. Every page gets the shared RefreshHandler; its MSG_REFRESH_AREA
 * message relabels the tab whose list id is 24 or 25.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soldaren.base.bean.ListType;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CarrierUtils;

import java.util.ArrayList;
import java.util.List;

public class HomepageScene {
    public static final int MSG_REFRESH_AREA = 100;

    private static final String TAG = "HomepageScene";
    /**
     * Number of tabs and pages; the indicator width in setupViews divides the screen by a literal
     * 4, which matches this value.
     */
    private static final int tabCount = 4;
    private ImageView separator;
    ViewPager pager;
    /**
     * tabButtons[i], tabLists[i] and pageViews entry i describe the same tab, so the three must
     * stay in the same order.
     */
    private Button tabButtons[] = new Button[tabCount];
    private DataList tabLists[] = new DataList[tabCount];
    private List<View> pageViews = new ArrayList<View>();
    /**
     * The indicator geometry is set once in setupViews: pageWidth is a quarter of the screen,
     * indicatorMargin a sixth of that, and indicatorScale is the factor that fits the bar bitmap
     * to pageWidth minus the margin.
     */
    private int screenWidth = 0;
    private int pageWidth;
    private int indicatorMargin;
    private float indicatorScale;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds this
     * scene; it is handed to every page.
     */
    private RefreshHandler handler;

    private Activity activity;

    public HomepageScene(Activity activity) {
        this.activity = activity;
        handler = new RefreshHandler();
    }

    /**
     * Must run after the activity's content view holds the ids looked up in setupViews, since each
     * findViewById result is used without a null check.
     */
    public void init() {
        setupViews();
    }

    private void setupViews() {
        separator = (ImageView) activity.findViewById(R.id.img_seperator);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Example: a 720 px wide screen gives pageWidth 180 and indicatorMargin 30, by integer
        // division.
        pageWidth = screenWidth / 4;
        indicatorMargin = pageWidth / 6;

        Resources resource = activity.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.page_bar);

        int bmpW = bmp.getWidth();
        int showW = pageWidth - indicatorMargin;
        Logger.d(TAG, "bmpW = " + bmpW + ", showW = " + showW);
        // With showW 150 and a 100 px bitmap the scale is 1.5; the float casts keep the fraction
        // that integer division would drop.
        indicatorScale = (float) showW / (float) bmpW;
        Matrix mat = new Matrix();
        mat.setScale(indicatorScale, 1); // 长度调整
        // Shifts the scaled bar right by half the margin (15 px in the example) so it sits centred
        // under the first tab.
        mat.postTranslate(indicatorMargin / 2, 0); //移动
        separator.setImageMatrix(mat);


        // Each DataList gets its list id as a string; the ids are used as they stand, and the
        // 24/25 pair is checked again below and in setAreaListName.
        tabLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "1", false, "");
        tabButtons[0] = (Button) activity.findViewById(R.id.btn_list1);
        tabLists[1] = new DataList(ListType.LIST_TYPE.list_ring_normal, "0", false, "");
        tabButtons[1] = (Button) activity.findViewById(R.id.btn_list2);
        tabButtons[2] = (Button) activity.findViewById(R.id.btn_list3);
        if (CarrierUtils.isCmcc()) {
            tabLists[2] = new DataList(ListType.LIST_TYPE.list_ring_normal, "20", false, "");
            tabButtons[2].setText(R.string.cailing_list);
        } else {
            tabLists[2] = new DataList(ListType.LIST_TYPE.list_ring_normal, "11", false, "");
            tabButtons[2].setText(R.string.share_list);
        }
        tabButtons[3] = (Button) activity.findViewById(R.id.btn_list4);
        // An empty saved area selects list 24 with the default label. A saved name selects list
        // 25, passes the name to the DataList, and labels the tab with the name plus 榜.
        String areaName = PrefsUtils.getString(activity, "user_area", "");
        if (areaName.equals("")) {
            Logger.d(TAG, "全国榜");
            tabButtons[3].setText(R.string.area_list);
            tabLists[3] = new DataList(ListType.LIST_TYPE.list_ring_normal, "24", false, "");
        } else {
            Logger.d(TAG, "用户选择的地域榜:" + areaName);
            tabButtons[3].setText(areaName + "榜");
            tabLists[3] = new DataList(ListType.LIST_TYPE.list_ring_normal, "25", false, areaName);
        }

        for (int i = 0; i < tabCount; i++) {
            boolean isAreaList = false;
            // Only the fourth tab can hold id 24 or 25 here, so only its page is built as an area
            // list.
            if (tabLists[i].getListId().equals("24") || tabLists[i].getListId().equals("25")) {
                isAreaList = true;
            }
            RingtoneListPage page = new RingtoneListPage(activity, false, isAreaList, handler);
            page.setList(tabLists[i]);
            pageViews.add(page);
            // TabClickListener gets the tab index, so selectTab(i) and a tap on button i reach the
            // same listener.
            tabButtons[i].setOnClickListener(new TabClickListener(this, i));
        }

        pager = (ViewPager)activity.findViewById(R.id.vPager);

        // The adapter receives pageViews in tab order, so page i lines up with tabButtons[i] and
        // with the indicator offset pageWidth * i.
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        // The listener repaints button colors only when onPageSelected fires. setCurrentItem(0) on
        // a pager already at page 0 does not fire it, so the first button's selected color is set
        // by hand just below.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // 设置默认当前显示页
        pager.setCurrentItem(0);

        // 设置按钮字体颜色
        tabButtons[0].setTextColor(activity.getResources().getColor(R.drawable.home_list_button_text_selectcolor));
    }

    /**
     * Ignores ids outside 0..3. Otherwise it clicks the button, which runs its TabClickListener,
     * and then places the bar directly at tab id with no scroll animation; for id 2 in the 720 px
     * example the shift is 15 + 360 = 375 px.
     */
    public void selectTab(int id) {
        if (id < 0 || id >= tabCount) {
            return;
        }
        tabButtons[id].performClick();

        // 动画设置
        if (separator != null) {
            Matrix mat = new Matrix();
            mat.setScale(indicatorScale, 1);
            if (id == 0 || id == 1 || id == 2 || id == 3) {
                mat.postTranslate(indicatorMargin / 2 + pageWidth * id, 0);
            }

            separator.setImageMatrix(mat);
        }
     }

    /**
     * Relabels only the tab whose list id is 24 or 25; its DataList and id are left as they are. A
     * null or empty name gives the default area label, and any other name is shown with 榜
     * appended.
     */
    public void setAreaListName(String areaListName) {
        for (int i = 0; i < tabLists.length; i ++) {
            Logger.d(TAG, "refesshAreaListName:" + areaListName);

            if (tabLists[i].getListId().equals("24") || tabLists[i].getListId().equals("25")) {
                if (areaListName == null || areaListName.equals("") ) {
                    tabButtons[i].setText(R.string.area_list);
                } else {
                    tabButtons[i].setText(areaListName + "榜");
                }
            }
        }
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
            // position is the page on the left and positionOffset the fraction scrolled toward the
            // next one, so the bar moves smoothly: position 1 at offset 0.5 gives 15 + 90 + 180 =
            // 285 px.
            mat.postTranslate(indicatorMargin / 2 + (int) (pageWidth * positionOffset) + pageWidth * position, 0);

            separator.setImageMatrix(mat);
        }

        @Override
        public void onPageSelected(int pagePosition) {
            // The selected tab gets the select color and every other tab the normal color, so only
            // one button looks active.
            for (int i = 0; i < tabCount; i ++) {
                tabButtons[i].setTextColor(activity.getResources().getColor(
                        i == pagePosition ? R.drawable.home_list_button_text_selectcolor:
                                R.drawable.home_list_button_text_color));
            }
        }
    }

    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a String or null, because it is cast and passed straight to
            // setAreaListName; other message codes are ignored.
            switch (msg.what) {
                case MSG_REFRESH_AREA:
                    String areaListName = (String)msg.obj;
                    setAreaListName(areaListName);
                    break;
                default:
            }
        }
    }
}
