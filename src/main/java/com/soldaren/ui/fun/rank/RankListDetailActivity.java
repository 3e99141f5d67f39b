/*
 * Shows one ringtone sheet or ranking: a collapsing header with title, cover, blurred background
 * and an optional date badge, above a list of rings that can be played in order or at random.
 * Launch extras give either a full sheet info parcel or only a sheet id. onCreate reads them,
 * builds the views and adapter, wires listeners, then starts one load. Worker threads and load
 * callbacks report back through UiHandler, which calls onDetailLoaded, showLoadError or
 * setBlurBitmap. Sheets of type 2 take a separate path: a date badge, no feed ads, and a network
 * response cached for the current day.
 */
package com.soldaren.ui.fun.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.MainPageLifecycle;
import com.soldaren.ui.mine.RingListAdapter;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.util.AdConfig;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.CountFormatter;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.listvideo.ScreenRectHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.ListenStatistics;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.DataList;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃声排行榜详情页
 */
public final class RankListDetailActivity extends SwipeBackActivity {
    private static final String TAG = "RankListDetailActivity";

    private static final String EXTRA_SHEET_ID = "ring_sheet_id";
    private static final String EXTRA_RANK_INFO = "extra_rank_info";
    private static final String EXTRA_LIST_FROM = "ring_sheet_list_from";
    private static final String EXTRA_CURRENT_RING = "ring_sheet_current_ring";

	/**
	 * Source list id from the launcher; it is passed into the DataList when the adapter is built.
	 */
	private String listFrom;
	/**
	 * Optional ring id handed to the adapter as the row to highlight; it stays null when the
	 * launcher passed an empty value.
	 */
	private String currentRing;
	/**
	 * Either read from the extra or taken from the sheet info parcel; a negative value makes
	 * onCreate finish the activity.
	 */
	private long sheetId;
	/**
	 * Null when the activity was launched by id only, until onDetailLoaded fills it from the
	 * server response.
	 */
	private RingSheetInfo sheetInfo;

	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbar;

	private TextView rankTitleView;

    private TextView appbarTitleView;

	private View centerBar;
	private ImageView blurImageView;
	private ImageView coverImageView;

	private TextView rankDescView;

	private TextView editRingView;

	private View loadingView;
	private View errorView;

	private View playAllButton;
	private View randomPlayButton;

	private View dateContainer;

	/**
	 * Created in onCreate before any load starts, because every background result is delivered
	 * through it.
	 */
	private UiHandler uiHandler;

	private DataList ringList;
	private RingListAdapter adapter;

	/**
	 * Guards loadSheetData against a second request while one is in flight; onDetailLoaded and
	 * showLoadError clear it.
	 */
	private boolean loading;
	private MainPageLifecycle adManager;

	/**
	 * Horizontal distance from the large title to the small app-bar title, in window pixels,
	 * measured after layout by computeTitlePosition.
	 */
	private float titleOffsetX;
	/**
	 * Window y of the small app-bar title; onOffsetChanged scales it by the collapse fraction.
	 */
	private float titleOffsetY;

    /**
     * Load-more footer for the adapter that is only a 50dp blank strip at the bottom of the list;
     * every callback is empty and isIdle always reports false.
     */
    private static class BottomSpaceView extends View implements LoadMoreView {
        public BottomSpaceView(Context context) {
            super(context);

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(50.0F));
            setLayoutParams(params);
        }

        @Override
        public void reset() {

        }

        @Override
        public void showNoMore() {

        }

        @Override
        public void showLoadFailed() {

        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public void loadMore() {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void setOnLoadMoreListener(LoadMoreListener listener) {

        }
    }

    /**
     * Launches with only a sheet id, so the header stays empty until the detail request returns
     * its info.
     */
    public static void startFromSheetId(@NonNull Context context, @NonNull String fromListId, long sheetId) {
        startFromSheetIdWithRing(context, fromListId, sheetId, null);
    }

    public static void startFromSheetIdWithRing(@NonNull Context context, @NonNull String fromListId, long sheetId,
                                                @Nullable String currentRingListId) {
        Intent intent = new Intent(context, RankListDetailActivity.class);
        intent.putExtra(EXTRA_LIST_FROM, fromListId);
        intent.putExtra(EXTRA_SHEET_ID, sheetId);
        if (!TextUtils.isEmpty(currentRingListId)) {
            intent.putExtra(EXTRA_CURRENT_RING, currentRingListId);
        }
        context.startActivity(intent);
    }

	public static void startFromRankInfo(@NonNull Context context, @NonNull String fromListId, @NonNull RingSheetInfo sheetInfo) {
        startFromRankInfoWithRing(context, fromListId, sheetInfo, null);
    }

	/**
	 * Launches with a full sheet info parcel, which lets the header bind at once; readIntentArgs
	 * takes the sheet id from the parcel, not from the id extra.
	 */
	public static void startFromRankInfoWithRing(@NonNull Context context, @NonNull String fromListId, @NonNull RingSheetInfo sheetInfo, @Nullable String currentRingListId) {
		Intent intent = new Intent(context, RankListDetailActivity.class);
		intent.putExtra(EXTRA_LIST_FROM, fromListId);
		intent.putExtra(EXTRA_RANK_INFO, sheetInfo);
		if (!TextUtils.isEmpty(currentRingListId)) {
		    intent.putExtra(EXTRA_CURRENT_RING, currentRingListId);
        }
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: the extras must be read first because initViews and initAdapter
		// depend on sheetInfo and sheetId, and the handler must exist before loadSheetData posts
		// results to it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rank_list_detail);

		if (!readIntentArgs()) {
			finish();
			return;
		}

		uiHandler = new UiHandler(this);

		initViews();
		bindListeners();
		loadSheetData();

		// The adapter stays registered as a play observer until onDestroy unregisters it.
		adapter.registerPlayObserver();
	}

    @Override
    protected void onDestroy() {
        // Drops any pending blur or detail messages so they cannot touch views after the activity
        // is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (adapter != null) {
            adapter.unregisterPlayObserver();
            ScreenRectHolder.getInstance().detach(adapter);
        }

        if (adManager != null) {
            adManager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.onPause();
        }

        super.onPause();
        if (adapter != null) {
            ScreenRectHolder.getInstance().pause(adapter);
        }
    }

    @Override
    protected void onResume() {
        if (adManager != null) {
            adManager.onResume();
        }

        super.onResume();
        if (adapter != null) {
            ScreenRectHolder.getInstance().resume(adapter);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (adManager != null) {
            adManager.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Reads the launch extras. A parcel under EXTRA_RANK_INFO takes precedence over
     * EXTRA_SHEET_ID. Returns false, which makes onCreate finish, when the resulting id is
     * negative, for example when neither extra was supplied and the default -1 is kept.
     */
    private boolean readIntentArgs() {
		Intent intent = getIntent();
		if (intent != null) {
			sheetInfo = getIntent().getParcelableExtra(EXTRA_RANK_INFO);
			if (sheetInfo == null) {
				sheetId = intent.getLongExtra(EXTRA_SHEET_ID, -1);
			} else {
				sheetId = sheetInfo.getSheetId();
			}
			listFrom = intent.getStringExtra(EXTRA_LIST_FROM);
			currentRing = intent.getStringExtra(EXTRA_CURRENT_RING);
		}
		return sheetId >= 0;
	}

	private void initViews() {
		randomPlayButton = findViewById(R.id.randomPlayButton);
		playAllButton = findViewById(R.id.playAllButton);

		appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingLayout);
		blurImageView = (ImageView) findViewById(R.id.blurImage);
		blurImageView.setImageResource(R.color.green);

		errorView = findViewById(R.id.errorView);
		loadingView = findViewById(R.id.loadingView);

		dateContainer = findViewById(R.id.dateContain);
		// Type-2 sheets show today's date. Calendar.MONTH counts from zero, hence the +1. Day 5 of
		// January renders as "05" and "/01", and day 23 of November as "23" and "/11".
		if (isDailyRecommend()) {
		    dateContainer.setVisibility(View.VISIBLE);

		    TextView dayText = (TextView)findViewById(R.id.dayText);
		    int date = Calendar.getInstance().get(Calendar.DATE);
		    dayText.setText((date < 10 ? "0" : "") + date);

            TextView monthText = (TextView)findViewById(R.id.monthText);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            monthText.setText((month < 10 ? "/0" : "/") + month);
        } else {
		    dateContainer.setVisibility(View.INVISIBLE);
        }

		coverImageView = (ImageView) findViewById(R.id.coverImage);

		appbarTitleView = (TextView) findViewById(R.id.appbarTitle);
		editRingView = (TextView) findViewById(R.id.editRing);
		editRingView.setVisibility(View.GONE);

		rankTitleView = (TextView) findViewById(R.id.rankTitle);
		// Pivot at the top-left corner so the scaling in onOffsetChanged shrinks the title toward
		// its left edge, matching the translation computed from window positions.
		rankTitleView.setPivotX(0);
		rankTitleView.setPivotY(0);
		rankDescView = (TextView) findViewById(R.id.rankDesc);

		centerBar = findViewById(R.id.centerBar);
		centerBar.setVisibility(View.GONE);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The item animator is removed, so notifyDataSetChanged in onDetailLoaded swaps rows
		// without animation.
		recyclerView.setItemAnimator(null);
		// Must run before setAdapter, since it creates the adapter and the DataList that backs it.
		initAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

        appbarTitleView.setVisibility(View.INVISIBLE);

		// Binds only when sheetInfo came from the launch parcel; otherwise bindSheetInfo returns
		// at once and runs again from onDetailLoaded.
		bindSheetInfo();
		adManager = new MainPageLifecycle(this);
		adManager.onCreate();
	}

	private void initAdapter() {
		// The list is keyed by the sheet id, for example "sheetId_42". The play handlers compare
		// ringList.getListId() with the player's current list id to decide whether to restart
		// playback.
		ringList = new DataList(ListType.LIST_TYPE.list_ring_sheet, "sheetId_" + sheetId, listFrom, false);
		ringList.clear();
		adapter = new RingListAdapter(this, ringList);
        adapter.setDeleteMode(false);

        adapter.setHighlightRid(currentRing);
		adapter.setLoadMoreListener(new BottomSpaceView(this));
		// Feed-ad insertion uses server-configured values, falling back to a gap of 9 and a start
		// position of 6. It is switched off for type-2 sheets and when feed ads are disabled.
		int gap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
		int startPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);
		adapter
                .setInsertEnabled(!isDailyRecommend() && AdConfig.isFeedAdEnabled())
				.setInsertInterval(gap)
				.setInsertStart(startPos);
	}

    private boolean isDailyRecommend() {
		return sheetInfo != null && sheetInfo.getType() == 2;
    }

    private void postTitleOffsetUpdate() {
        // Posted so the measurement runs after the pending layout pass, when window locations
        // reflect the current title text.
        appbarTitleView.post(() -> computeTitlePosition());
    }

    /**
     * The x offset is the difference between the two titles' window positions. The y offset is the
     * small title's absolute window y, not a difference. Both are later multiplied by the collapse
     * fraction.
     */
    private void computeTitlePosition() {
		int[] ointRankTitle = new int[2];
		int[] ointTitle = new int[2];
		rankTitleView.getLocationInWindow(ointRankTitle);
		appbarTitleView.getLocationInWindow(ointTitle);

		titleOffsetX = ointTitle[0] - ointRankTitle[0];
		titleOffsetY = ointTitle[1];
	}

	/**
	 * Runs on an AsyncExecutor thread. It decodes a blurred bitmap from the background image URL,
	 * or from a bundled drawable when the sheet has none. The result, possibly null, is posted as
	 * MSG_BLUR_READY so setBlurBitmap can apply it on the handler's thread.
	 */
	private void prepareBlurImage(RingSheetInfo sheetInfo, int useWidth, int useHeight) {
		Bitmap blurInBitmap = null;
		if (!TextUtils.isEmpty(sheetInfo.getBgImg())) {
			blurInBitmap = ImageLoader.loadBlurBitmap(RingDDApp.getContext(), sheetInfo.getBgImg(), 32, useWidth, useHeight);
		} else {
			blurInBitmap = ImageLoader.loadResourceBitmap(RingDDApp.getContext(), isDailyRecommend() ? R.drawable.bg_daily_recommend : R.drawable.bg_rank_detail, 128, useWidth, useHeight);
		}
		Logger.debug(TAG, "prepareBlurImage: " + blurInBitmap);
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = UiHandler.MSG_BLUR_READY;
			msg.obj = blurInBitmap;
			uiHandler.sendMessage(msg);
		}
	}

	private void bindListeners() {
		findViewById(R.id.appbarBack).setOnClickListener(this::onBackClick);

		// Header height and status bar height, along with the font ratio, are computed once here
		// and captured by the offset listener. The status bar counts only from Lollipop on; on
		// older versions it is 0.
		int headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		int statusHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
				DeviceUtils.getStatusBarHeight(this) : 0;
		float textSize1 = rankTitleView.getTextSize();
		float textSize2 = appbarTitleView.getTextSize();
		// Ratio of the small title's font to the large one. For example, 36px over 60px gives 0.6,
		// the scale the large title reaches when the header is fully collapsed.
		float scaleSize = textSize2 / textSize1;
		postTitleOffsetUpdate();
		appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
		    onOffsetChanged(headerHeight, statusHeight, scaleSize, appBarLayout, verticalOffset);
        });

		playAllButton.setOnClickListener(v -> onPlayAllClick(v));
		randomPlayButton.setOnClickListener(v -> onPlayRandomClick(v));

		errorView.setOnClickListener(v -> onErrorRetryClick(v));
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onOffsetChanged(int headerHeight, int statusHeight, float scaleSize, AppBarLayout appBarLayout, int verticalOffset) {
		// Collapse fraction from 0 (expanded) to 1 (collapsed). It divides the scroll offset by
		// the distance the header can travel. For example, a 600px layout with a 150px header and
		// a 50px status bar gives 400px, so an offset of -200 gives 0.5.
		float percent = (float) - verticalOffset / (collapsingToolbar.getHeight() - headerHeight - statusHeight);

		rankTitleView.setTranslationX(titleOffsetX * percent);
		rankTitleView.setTranslationY(titleOffsetY * percent);
		// Linear blend between full size and scaleSize. With percent 0.5 and scaleSize 0.6 the
		// scale is 0.5 + 0.3 = 0.8; the same 0.5 also becomes the alpha of the cover, description
		// and date.
		float titleScale = (1.0f - percent) + percent * scaleSize;
		rankTitleView.setScaleX(titleScale);
		rankTitleView.setScaleY(titleScale);

		float imgPercent = 1.0f - percent;
		coverImageView.setAlpha(imgPercent);
		rankDescView.setAlpha(imgPercent);
		dateContainer.setAlpha(imgPercent);

		// Only at full collapse is the large animated title swapped for the static app-bar title;
		// any partial offset shows the large one.
		if (percent == 1) {
			rankTitleView.setVisibility(View.INVISIBLE);
			appbarTitleView.setVisibility(View.VISIBLE);
		} else {
			rankTitleView.setVisibility(View.VISIBLE);
			appbarTitleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the sheet from its first ring unless the player is already on this list in order
	 * mode. Playback restarts when no list is playing, when another list is playing, or when the
	 * current list is in random mode. An analytics event is logged only when playback actually
	 * starts.
	 */
	private void onPlayAllClick(View view) {
        if (ringList != null && ringList.size() > 0) {
            PlayerService ps = PlayerManager.getInstance().getPlayerService();
            if (ps != null) {
                String playingList = ps.getListId();
                DDList playList = ps.getCurrentList();
                boolean isRandomMode = false;
                if (playList instanceof RandomAbilityList) {
                    isRandomMode = ((RandomAbilityList) playList).isRandomModeList();
                }
                if (TextUtils.isEmpty(playingList) ||
                        !playingList.equals(ringList.getListId()) || isRandomMode) {
                    // Video previews tracked by ScreenRectHolder are paused before audio playback
                    // starts.
                    ScreenRectHolder.getInstance().pause(adapter);
                    ps.play(ringList, 0);
                    MobclickAgent.onEvent(this, "ring_sheet_play_button", "playAll");
                }
            }
        }
    }

    /**
     * Mirror of onPlayAllClick. It plays the list returned by getRandomRingList and opens the
     * player screen, but does nothing when this same list is already playing in random mode.
     */
    private void onPlayRandomClick(View view) {
        if (ringList != null && ringList.size() > 0) {
            PlayerService ps = PlayerManager.getInstance().getPlayerService();
            if (ps != null) {
                String playingList = ps.getListId();
                DDList playList = ps.getCurrentList();
                boolean isRandomMode = false;
                if (playList instanceof RandomAbilityList) {
                    isRandomMode = ((RandomAbilityList) playList).isRandomModeList();
                }

                if (TextUtils.isEmpty(playingList) ||
                        !playingList.equals(ringList.getListId()) || !isRandomMode) {
                    ScreenRectHolder.getInstance().pause(adapter);
                    ps.play(ringList.getRandomRingList(), 0);
                    DuoPlayerActivity.start(this);
                    MobclickAgent.onEvent(this, "ring_sheet_play_button", "playRandom");
                }
            }
        }
    }

	/**
	 * Hides the error view and retries. Because showLoadError has already cleared the loading
	 * flag, the retry is not swallowed by the guard in loadSheetData.
	 */
	private void onErrorRetryClick(View view) {
		errorView.setVisibility(View.GONE);
		loadSheetData();
	}

	/**
	 * For type-2 sheets the description text is shown, or an empty string when it is blank. Other
	 * sheets show their update time instead: getUpdateTime is multiplied by 1000 as seconds to
	 * milliseconds, formatted as yyyy-MM-dd, then suffixed with the update label.
	 */
	private void bindSheetInfo() {
        if (sheetInfo == null) {
            return;
        }

		String desc = sheetInfo.getSheetDesc();
		if (isDailyRecommend()) {
		    String updateDate = "";
		    rankDescView.setText(TextUtils.isEmpty(desc) ? updateDate : desc);
        } else {
            String updateDate = CountFormatter.formatTime(sheetInfo.getUpdateTime() * 1000L, "yyyy-MM-dd");
            rankDescView.setText(TextUtils.isEmpty(updateDate) ? "" : updateDate + " 更新");
        }

		setTitleText(sheetInfo.getSheetTitle());
		postCoverBlur();
	}

	private void setTitleText(String title) {
		if (appbarTitleView != null) {
			appbarTitleView.setText(title);
		}
		if (rankTitleView != null) {
			rankTitleView.setText(title);
		}
		// Remeasures the title offsets, since new text can move the app-bar title.
		postTitleOffsetUpdate();
	}

	private void postCoverBlur() {
	    if (sheetInfo == null) {
	        return;
        }
		// Posted so the blur view has been measured; before layout its width and height would be
		// 0.
		blurImageView.post(() -> scheduleCoverBlur());
	}

	private void scheduleCoverBlur() {
		RingSheetInfo sheetInfo = this.sheetInfo;
		// Requests the blur at half the view's size, for example 540x300 for a 1080x600 view,
		// which reduces the decoding work.
		loadCoverAndBlur(sheetInfo, (int) (0.5 * blurImageView.getWidth()), (int) (0.5 * blurImageView.getHeight()));
	}

	/**
	 * Single entry point for loading. It shows the loading view and picks the type-2 path or the
	 * generic sheet detail request; the latter sends type 1 when no sheet info is known. Both
	 * paths deliver results as MSG_DETAIL_LOADED or MSG_LOAD_ERROR.
	 */
	private void loadSheetData() {
		if (loading) {
			return;
		}

		loading = true;
		loadingView.setVisibility(View.VISIBLE);

		if (isDailyRecommend()) {
		    loadDailyRecommendData();
        } else {
            RingSheetListUtil.getRingSheetDetail(sheetId, sheetInfo != null ? sheetInfo.getType() : 1, new RingSheetListUtil.SheetDetailCallback() {
                @Override
                public void onSuccess(@NonNull RingSheetDetail data) {
                    if (uiHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = UiHandler.MSG_DETAIL_LOADED;
                        msg.obj = data;
                        uiHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(String msg) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UiHandler.MSG_LOAD_ERROR);
                    }
                }
            });
        }
	}

    /**
     * Runs entirely on AsyncExecutor. It prefers today's cached response and otherwise posts a
     * request carrying the sheet id, type 2 and a listen statistics summary. A successfully parsed
     * network result is posted first and then written to the cache file; a failed parse reports an
     * error and leaves the cache untouched.
     */
    private void loadDailyRecommendData() {
	    AsyncExecutor.execute(new Runnable() {
            private final String cachePath = StoragePaths.getDir(2) + "daily_recommend.tmp";

            @Override
            public void run() {
                RingSheetDetail detail = readCachedDetail();
                if (detail == null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("sheetId", sheetId);
                        json.put("type", 2);
                        json.put("statistic", ListenStatistics.getInstance().getSummary());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug(TAG, "run: loadRecommendData request body = " + json);
                    String result = HttpUtils.request("getRingSheetDetail", "", json, true);
                    Logger.debug(TAG, "run: loadRecommendData result = " + result);
                    detail = UserDataParser.parseRingSheetDetail(result);
                    if (detail != null) {
                        Logger.debug(TAG, "run: loadRecommendData from net");
                        postDetail(detail);
                        FileUtils.writeFile(cachePath, result.getBytes());
                    } else {
                        Logger.debug(TAG, "run: loadRecommendData fail");
                        notifyLoadError();
                    }
                } else {
                    Logger.debug(TAG, "run: loadRecommendData from file");
                    postDetail(detail);
                }
            }

            private void postDetail(@NonNull RingSheetDetail detail) {
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = UiHandler.MSG_DETAIL_LOADED;
                    msg.obj = detail;
                    uiHandler.sendMessage(msg);
                }
            }

            private void notifyLoadError() {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(UiHandler.MSG_LOAD_ERROR);
                }
            }

            // 缓存仅在当天有效
            @SuppressLint("SimpleDateFormat")
            private RingSheetDetail readCachedDetail() {
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    String today = fmt.format(new Date());

                    File file = new File(cachePath);
                    if (file.exists()) {
                        long lastModified = file.lastModified();
                        String lastDate = fmt.format(lastModified);
                        Logger.debug(TAG, "run: loadRecommendData - today = " + today + " , last modified = " + lastDate);
                        if (lastDate.equals(today)) {
                            String content = FileUtils.readFile(cachePath);
                            return UserDataParser.parseRingSheetDetail(content);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

	/**
	 * A null bitmap means the blur failed. The plain background URL is then displayed unblurred,
	 * or the bundled drawable when the sheet has no URL. Either way the view never keeps the
	 * initial green placeholder set in initViews.
	 */
	private void setBlurBitmap(@Nullable Bitmap blurInBitmap) {
		if (null == blurInBitmap) {
			String bgImg = sheetInfo.getBgImg();
			if (!TextUtils.isEmpty(bgImg)) {
				ImageLoader.displayImage(this, bgImg, blurImageView);
			} else {
				blurImageView.setImageResource(isDailyRecommend() ? R.drawable.bg_daily_recommend : R.drawable.bg_rank_detail);
			}
		} else {
			blurImageView.setImageBitmap(blurInBitmap);
		}
	}

	/**
	 * The sharp cover is set immediately on the calling thread, while the blur is produced off the
	 * main thread and arrives later through UiHandler.
	 */
	private void loadCoverAndBlur(@NonNull final RingSheetInfo sheetInfo, final int useWidth, final int useHeight) {
		Logger.debug(TAG, "prepareBlurImage: w = " + useWidth + " , h = " + useHeight);
		String url = sheetInfo.getBgImg();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.displayImage(this, url, coverImageView);
		} else {
			coverImageView.setImageResource(isDailyRecommend() ? R.drawable.bg_daily_recommend : R.drawable.bg_rank_detail);
		}
		AsyncExecutor.execute(() -> prepareBlurImage(sheetInfo, useWidth, useHeight));
	}

	/**
	 * Clears the loading flag before anything else so a retry stays possible. Sheet info from the
	 * response is adopted only when none came with the launch, which avoids rebinding a header
	 * already shown. An empty or missing ring list leaves the current rows and keeps the center
	 * bar hidden.
	 */
	private void onDetailLoaded(@Nullable RingSheetDetail detail) {
        loading = false;
		if (detail == null) {
            showLoadError();
            return;
        }

        loadingView.setVisibility(View.GONE);
		RingSheetInfo info = detail.getInfo();
		if (info != null && sheetInfo == null) {
			sheetInfo = info;
			bindSheetInfo();
		}
		List<RingData> list = detail.getList();
		if (list != null && !list.isEmpty()) {
			ringList.clear();
			ringList.addRings(list);
			adapter.notifyDataSetChanged();
			centerBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the error view as the retry target and hides the play bar, so the play buttons cannot
	 * act on an empty list.
	 */
	private void showLoadError() {
		loading = false;
		loadingView.setVisibility(View.GONE);
		centerBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Created on the main thread in onCreate, so it delivers background results on that thread. It
	 * holds the activity only weakly, and messages arriving after the activity is collected are
	 * dropped.
	 */
	private static class UiHandler extends Handler {
		private static final int MSG_BLUR_READY = 1;
		private static final int MSG_DETAIL_LOADED = 2;
		private static final int MSG_LOAD_ERROR = 3;

		private final WeakReference<RankListDetailActivity> activityRef;

		private UiHandler(@NonNull RankListDetailActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			RankListDetailActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_BLUR_READY:
					// A non-bitmap or null payload still reaches setBlurBitmap as null, which
					// triggers its unblurred fallback.
					if (msg.obj instanceof Bitmap) {
						activity.setBlurBitmap((Bitmap) msg.obj);
					} else {
						activity.setBlurBitmap(null);
					}
					break;
				case MSG_DETAIL_LOADED:
					RingSheetDetail detail = null;
					// A missing or wrongly typed payload is passed on as null, which
					// onDetailLoaded turns into the error state.
					if (msg.obj instanceof RingSheetDetail) {
						detail = (RingSheetDetail) msg.obj;
					}
					activity.onDetailLoaded(detail);
					break;
				case MSG_LOAD_ERROR:
					activity.showLoadError();
					break;
			}
		}
	}
}
