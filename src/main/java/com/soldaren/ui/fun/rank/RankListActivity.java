/*
 * Shows a ranked list of ring sheets fetched from the server. onCreate sets up the status bar,
 * handler, RecyclerView adapter and listeners, then starts a load. loadRankList requests and
 * parses the list on a background thread and posts the outcome to RankHandler, which calls
 * showResult on the main thread. The loading flag links both ends: it is set before the request
 * and cleared only in showResult, so one request runs at a time. An empty or failed result shows
 * an error view; tapping it hides the view and loads again.
 */
package com.soldaren.ui.fun.rank;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankListActivity extends SwipeBackActivity {
    private static final String TAG = "RankListActivity";

    /**
     * Delivers background results to the UI thread without holding the activity strongly; once the
     * activity has been collected, messages are dropped.
     */
    private static class RankHandler extends Handler {
        private static final int MSG_LOAD_RESULT = 1;

        private final WeakReference<RankListActivity> activityRef;

        private RankHandler(@NonNull RankListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RankListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_RESULT:
                        Object object = msg.obj;
                        List<RingSheetInfo> sheetInfoList;
                        // Any payload that is not a List, including the null obj left when parsing
                        // is skipped, becomes null so showResult takes the error path.
                        if (object instanceof List) {
                            sheetInfoList = (List<RingSheetInfo>) object;
                        } else {
                            sheetInfoList = null;
                        }
                        activity.showResult(sheetInfoList);
                        break;
                }
            }
        }
    }

    private RankHandler handler;

    private RingSheetAdapter adapter;
    private View loadingView;
    private View errorView;

    private boolean loading;

    private void initViews() {
        loadingView = findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RingSheetAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadRankList() {
        // Prevents overlapping requests, for example a retry tap while a load is still running;
        // the flag stays true until showResult runs.
        if (loading) {
            return;
        }

        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.request("getRankSheetList", "");
                Logger.debug(TAG, "run: loadRankList result = " + result);
                if (handler != null) {
                    Message message = Message.obtain();
                    // The message is sent even on an empty body, a non-zero resCode or a
                    // JSONException, so showResult still runs and resets loading; obj stays null
                    // in those cases.
                    message.what = RankHandler.MSG_LOAD_RESULT;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing resCode defaults to -1 and so counts as failure; only 0 is
                            // treated as success.
                            if (jsonObject.optInt("resCode", -1) == 0) {
                                List<RingSheetInfo> sheetInfoList = UserDataParser.parseRingSheetList(jsonObject.optJSONArray("list"));
                                message.obj = sheetInfoList;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void showResult(@Nullable List<RingSheetInfo> sheetInfoList) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // Null and empty lists are handled alike, so a ranking with zero entries shows the error
        // view rather than an empty list.
        if (sheetInfoList == null || sheetInfoList.isEmpty()) {
            // A ViewStub can be inflated only once, so the inflated view is kept in errorView and
            // reused on later failures; the text and click listener are set just this once.
            if (errorView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.errorView);
                errorView = viewStub.inflate();
                TextView textView = (TextView) errorView.findViewById(R.id.list_failed_text);
                textView.setText("榜单加载失败，点击重试");
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden before reloading so only the loading view is visible while the
                        // retry runs.
                        errorView.setVisibility(View.GONE);
                        loadRankList();
                    }
                });
            }
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        adapter.setItems(sheetInfoList);
    }

    private void bindListeners() {
        DuoAppBar appBar = (DuoAppBar) findViewById(R.id.appBar);
        appBar.setOnBackClickListener(new DuoAppBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        adapter.setOnItemClickListener(new RingSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RingSheetInfo sheetInfo) {
                // The same "rank" tag is passed both when opening the sheet and when reporting the
                // click, tying the two to this screen.
                ListNavigator.openSheet(RankListActivity.this, "rank", sheetInfo);
                StatisticsHelper.reportSheetClick(sheetInfo.getSheetId(), "rank", "");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);
        // The light status bar flag exists only from API 23; it turns the status bar icons dark so
        // they stay visible on the white bar set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Order matters: the handler must exist before loadRankList posts to it, setContentView
        // must run before initViews looks up views, and initViews creates the adapter that
        // bindListeners then attaches its item listener to.
        handler = new RankHandler(this);
        setContentView(R.layout.activity_rank_list);
        initViews();
        bindListeners();
        loadRankList();
    }
}
