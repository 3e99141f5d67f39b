/*
 * Shows a wallpaper list for the category id and name passed as intent extras, with a hot/new sort
 * toggle. When the id is the search marker, it instead shows a single search-result list and hides
 * the sort buttons. Lists come from ImageCacheManager, and this activity registers as their update
 * listener. Each update is forwarded to a handler as LIST_UPDATE_MSG. Whenever the shown list is
 * empty, the activity displays the progress bar and calls refresh; otherwise it shows the list
 * directly. onDestroy unregisters from every list, releases the adapter, drops pending messages
 * and detaches the view tree.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.wallpaper.data.ListUpdateListener;
import com.soldaren.wallpaper.data.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.WallpaperListAdapter;
import com.umeng.analytics.MobclickAgent;

public class CategoryListActivity extends Activity implements ListUpdateListener {
    static final String TAG = CategoryListActivity.class.getSimpleName();
    WallpaperListAdapter listAdapter;
    ListView listView;
    /**
     * In category mode currentList is the same object as hotList or newList. In search mode it is
     * a standalone list, and hotList and newList stay null.
     */
    WallpaperList currentList, hotList;
    private WallpaperList newList;
    ProgressBar loadingView;
    ViewGroup failedView;
    Button sortHotButton, sortNewButton;
    private TextView titleView;
    private String listName;
    private int listId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // Without an intent, listId stays 0, so the search branch below, which reads the
            // intent again, is only reached when an intent exists.
            listId = intent.getIntExtra("listid", 0);
            listName = intent.getStringExtra("listname");
        }

        setContentView(ResourceUtils.getResId(getPackageName(), "layout", "wallpaperdd_category_list"));

        loadingView = (ProgressBar) findViewById(ResourceUtils.getResId(getPackageName(), "id", "list_loading_progress"));
        failedView = (ViewGroup) findViewById(ResourceUtils.getResId(getPackageName(), "id", "list_load_failed"));
        ((ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "back_to_category_main")))
                .setOnClickListener(new CategoryListBackListener(this));

        listView = (ListView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "category_listview"));
        listView.setDividerHeight(App.dividerHeight);
        sortHotButton = (Button) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_sort_by_hot"));
        sortNewButton = (Button) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_sort_by_new"));

        // 999999998 表示搜索结果列表
        if (listId != 999999998) {
            // Both sort orders are fetched up front and both report to this activity, so switching
            // sorts needs no new registration. Hot is shown first.
            hotList = ImageCacheManager.getInstance().getList(listId, WallpaperList.SortType.SORT_BY_HOT);
            newList = ImageCacheManager.getInstance().getList(listId, WallpaperList.SortType.SORT_BY_NEW);
            hotList.setListUpdateListener(CategoryListActivity.this);
            newList.setListUpdateListener(CategoryListActivity.this);
            currentList = hotList;
        }
        else {
            // A fresh list is built for each search, tagged with the search_type extra and
            // registered with the manager. The sort buttons are hidden because only one ordering
            // exists.
            currentList = new WallpaperList(listId, listName);
            String params = intent.getStringExtra("search_type");
            currentList.setSearchType(params);

            ImageCacheManager.getInstance().addList(currentList);
            currentList.setListUpdateListener(CategoryListActivity.this);
            sortHotButton.setVisibility(View.INVISIBLE);
            sortNewButton.setVisibility(View.INVISIBLE);
        }

        // The adapter starts on currentList; onSortChanged later repoints it with setList.
        listAdapter = new WallpaperListAdapter(this, currentList);
        listView.setAdapter(listAdapter);
        failedView.setOnClickListener(new CategoryListRetryListener(this));

        titleView = (TextView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "category_list_title_text"));
        titleView.setText(listName);

        sortHotButton.setOnClickListener(new SortByHotClickListener(this));
        sortNewButton.setOnClickListener(new SortByNewClickListener(this));

        // An empty list, such as one never loaded, shows the progress bar and starts a refresh. A
        // list that already holds items is shown at once.
        if (currentList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            currentList.refresh();
        }
        else {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs. The new intent is not stored, so getIntent still returns the first one and
        // the shown list does not change.
        Logger.log(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        Logger.log(TAG, "onResume");
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(CategoryListActivity.this); // 统计时长
    }

    @Override
    public void onPause() {
        Logger.log(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(CategoryListActivity.this);
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
        // In category mode currentList is also hotList or newList, so the same listener is cleared
        // twice, which has no further effect.
        if (currentList != null) {
            currentList.setListUpdateListener((ListUpdateListener) null);
            currentList = null;
        }
        if (hotList != null) {
            hotList.setListUpdateListener((ListUpdateListener) null);
            hotList = null;
        }
        if (newList != null) {
            newList.setListUpdateListener((ListUpdateListener) null);
            newList = null;
        }
        if (listAdapter != null) {
            listAdapter.release();
            listAdapter = null;
        }
        // Pending update messages are removed so the handler does not act on this activity after
        // it is destroyed.
        handler.removeMessages(LIST_UPDATE_MSG);
        recycleViews(findViewById(ResourceUtils.getResId(getPackageName(), "id", "category_list_activity_window")));
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(TAG, "finish()");
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The message "what" code for list updates.
     */
    private final int LIST_UPDATE_MSG = 5001;
    private Handler handler = new CategoryListHandler(this);

    @Override
    public void onListUpdate(WallpaperList list, int updateType) {
        // updateType travels as arg1 and arg2 is 0. The list argument itself is not passed on.
        Message msg = handler.obtainMessage(LIST_UPDATE_MSG, updateType, 0);
        Logger.log(TAG, "CategoryListActivity:onListUpdate");
        handler.sendMessage(msg);
    }

    public void onSortChanged(WallpaperList.SortType sort) {
        // Nothing happens when the requested order is already shown. Only a real switch repoints
        // the adapter and may start a refresh.
        if (sort == WallpaperList.SortType.SORT_BY_HOT && currentList != hotList) {
            currentList = hotList;
        }
        else if (sort == WallpaperList.SortType.SORT_BY_NEW && currentList != newList) {
            currentList = newList;
        }
        else {
            return;
        }
        // The adapter is repointed before the size check, so a switch to an empty list shows the
        // loading state over an already-cleared list.
        listAdapter.setList(currentList);
        if (currentList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            currentList.refresh();
        }
        else {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same depth-first teardown as in CategoryFragment: background callbacks are cleared, and
     * AdapterViews are left alone because their removeAllViews throws.
     */
    private void recycleViews(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }

        if (v instanceof AdapterView) {

        }
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }
}
