/*
 * Shows one DDList in a ListView inside a pull-to-refresh layout, picking the row adapter, the
 * item click handler and the optional buttons from the fragment arguments read in onCreateView.
 * loadData fills the list once the view exists, the page counts as visible and both list and
 * adapter are set. Later pages are requested by loadMoreData when scrolling reaches the bottom.
 * Results come back through dataUpdateListener, registered with ObserverCenter for the life of the
 * view, which switches the adapter between loading, content and failed states and drives the
 * footer. When enabled, a bottom play controller follows PlayerService through playStatusListener
 * and a 250 ms progress timer, and its buttons control playback; adjustPosition and
 * getAdCountBefore convert between data indexes and displayed rows when feed ad rows are mixed in.
 */
package com.soldaren.ui.utils;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SessionData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.listener.ChangeBatchListener;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.data.DataManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.ui.mine.ChatActivity;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.mine.changering.SystemRingListAdapter;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;

// 通用列表fragment，显示内容由DDList提供。
// 通过DDList提供的数据填充ListView，更新ListView。如果DDList为null、或者没有数据，
// 则显示加载界面。
// 处理加载更多界面和全部加载完成界面。

public class DDListFragment extends LazyFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
	private final static String TAG = "DDListFragment";

	/**
	 * Argument keys read once in onCreateView; each boolean flag defaults to false when the
	 * argument is missing, and missing arguments leave every optional part off.
	 */
	public final static String SUPPORT_AREA_KEY = "support_area";//支持切换地区
	public final static String SUPPORT_BATCH_KEY = "support_batch";
	public final static String SUPPORT_FEED_AD_KEY = "support_feed_ad";
	public final static String SUPPORT_PULL_REFRESH_KEY = "support_pull_refresh";
	public final static String SUPPORT_LAZY_LOAD_KEY = "support_lazy_load";
	public final static String SUPPORT_PLAY_CONTROLLER_KEY = "support_play_controller";
	public final static String BOTTOM_SHOW_MODE_KEY = "bottom_show_mode";
	public final static String LYRIC_EXPANDABLE_KEY = "lyric_expandable";
	/**
	 * Its value is compared with the *_ADAPTER_KEY names below; any other value, or none, leaves
	 * adapter null, so loadData never fills the list.
	 */
	public final static String ADAPTER_TYPE_KEY = "adapter_type";
	/**
	 * Optional uid handed to RingListAdapter or UserListAdapter; a missing value becomes empty and
	 * is then not passed on.
	 */
	public final static String USERLIST_TUID_KEY = "userlist_tuid";

	//==============填充给ListView的Adapter类型=========================
	public final static String RING_LIST_ADAPTER_KEY = "ring_list_adapter";
	public final static String ARTIST_LIST_ADAPTER_KEY = "artist_list_adapter";
	public final static String USER_LIST_ADAPTER_KEY    = "user_list_adapter";
	public final static String LETTER_SESSION_ADAPTER_KEY = "letter_session_adapter";
	public final static String CHAT_ADAPTER_KEY = "chat_adapter";
	public final static String COMMENT_LIST_ADAPTER_KEY = "comment_list_adapter";
	public final static String CONCERN_FEEDS_ADAPTER_KEY = "concern_feeds_adapter";
	public final static String COLLECT_LIST_ADAPTER_KEY = "collect_list_adapter";
	public final static String SYSTEM_RING_LIST_ADAPTER_KEY = "system_ring_list_adapter";
	public final static String CAILING_LIST_ADAPTER_KEY = "cailing_list_adapter";
	public final static String MAKE_RING_ADAPTER_KEY = "make_ring_adapter";



	/**
	 * Footer modes set through updateFooterState; only the default footer records its mode in
	 * footerState, and a customized one is just shown or hidden.
	 */
	protected enum FooterState {
		RETRIEVE,		// 加载中
		TOTAL,			// 总共多少铃声
		RETRIEVE_FAILED,		// 加载失败，点击重试
		INVISIBLE,		// 不显示
	}

	/**
	 * List being shown. It is null until setPlayList, read by every click listener, and its id is
	 * matched against the ids in observer callbacks.
	 */
	DDList playList;
	private BaseListAdapter adapter;

	// Fragment 布局
	private RelativeLayout contentLayout;		// fragment 里的内容区
	private PullRefreshLayout refreshLayout;	// fragment 里的下拉列表
	private ListView listView;					// 下拉列表里的 listview。
	private View footerView;					// 下部正在加载/加载更多的显示

	/**
	 * True from the end of onCreateView until onDestroyView; while false, setPlayList, addHeader
	 * and addFooter only store their argument for onCreateView to apply.
	 */
	private boolean created;

	private boolean refreshing;			// 列表是否正在刷新，通过下拉刷新操作的标识
	private boolean supportPullRefresh;	// 支持下拉刷新
	private boolean lazyLoaded;			// 列表数据是否已经加载
	private boolean needRefresh;		// 是否需要刷新。本地数据可能是老的，需要服务器更新
	private boolean footerCustomized;	// footerview是否被自定义
	private View headerView;			// 顶部自定义view

	private boolean supportArea;
	private Button areaButton;	   // 改变地域标志
	private boolean supportBatch;
	private Button batchButton;
	private boolean supportLazyLoad; // 支持懒加载
	private boolean supportFeedAd;
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * Feed ad layout read from ServerConfig in onCreateView, defaulting to 9 and 6: the first ad
	 * is displayed row feedAdStartPos counted from 1, and later ads come every feedAdGap displayed
	 * rows.
	 */
	private int feedAdGap;
	private int feedAdStartPos;

	// repeat play controller view
	private boolean supportPlayController;
	private RelativeLayout playControllerLayout;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView songNameText;
	private ImageView playModeIcon;
	private TextView playModeText;

	//====================播放状态信息=================
	private ProgressBar downloadProgressBar;
	private CircleProgressBar circleProgressBar;
	private Timer progressTimer;
	private PlayProgressTask progressTask;
	/**
	 * Message code used to scroll the list to the row that has just started playing.
	 */
	private final static int SET_SELECTION_WHAT = 222;
	private View bottomShadow;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * setSelection runs there even when the play status callback posts from elsewhere.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SET_SELECTION_WHAT) {
				int position;
				// onSetPlay sends the row index minus 4, which is negative near the top of the
				// list, so the position is clamped to the first row.
				if ((Integer)msg.obj < 0) {
					position = 0;
				}
				else {
					position = (Integer)msg.obj;
				}
				Logger.d(TAG, "set secection pos:" + position);
				loadOnScrollEnabled = false; // 通过代码设置 listview 位置，滚动到底部时直接加载更多
				listView.setSelection(position);
			}


		}
	};
	//===============播放状态控制=====================
	private PlayStatusListener playStatusListener = new PlayStatusListener() {
		/**
		 * @param listId 播放列表的 id
		 * @param index 播放列表中播放的铃声的序号。
		 */
		@Override
		public void onSetPlay(String listId, int index) {
			Logger.d(TAG, "onSetPlay, listid:" + listId + ", index:" + index);
			// With no player service, the controller is left as it is and nothing scrolls.
			PlayerService service = PlayerManager.getInstance().getPlayerService();
			if (service != null) {
				// The controller is shown only when the service has a current cached ring, and the
				// progress task starts updating the circle bar for it.
				if (supportPlayController) {
					RingCacheData ring = service.getCurrentCache();
					if (ring != null) {
						Logger.d(TAG, "show play controller");
						playControllerLayout.setVisibility(View.VISIBLE);
						bottomShadow.setVisibility(View.VISIBLE);
						if (progressTask != null) {
							progressTask.setRunning(true);
						}
						songNameText.setText(ring.name);
					}
				}

				// The list scrolls only when the ring comes from this fragment's own list and the
				// service reports it was reached by moving to the next one.
				if (playList != null && playList.getListId() != null && playList.getListId().equals(listId) && service.isPlayedByNext()) {
					Logger.d(TAG, "准备跳转");
					Message msg = messageHandler.obtainMessage();
					msg.what = SET_SELECTION_WHAT;
					// The index is first moved past ad rows, then moved back 4 rows so the playing
					// row sits below the top; for example index 10 with ads at gap 9 and start 6
					// becomes 11, and the list selects row 7.
					msg.obj = adjustPosition(index) - 4;
					messageHandler.sendMessage(msg);
				}
			}
			else {
				Logger.d(TAG, "playerservice is null");
			}
		}

		/**
		 * @param listId  播放列表的 id
		 * @param index   在播放列表中的序号
		 */
		@Override
		public void onCancelPlay(String listId, int index) {
			// Stopping the progress task freezes the circle bar; the controller itself stays
			// visible.
			if (supportPlayController) {
				if (progressTask != null) {
					progressTask.setRunning(false);
				}
			}
		}

		/**
		 * @param listId       播放列表的 id
		 * @param index        在播放列表中的序号
		 * @param playOrStatus 播放状态
		 */
		@Override
		public void onStatusChange(String listId, int index, int playOrStatus) {
			// Every button referenced below exists only when the play controller was set up in
			// onCreateView, so the flag is checked first.
			if (!supportPlayController || PlayerManager.getInstance().getPlayerService() == null) {
				return;
			}

			// Same view switch as the one onCreateView applies from getPlayStatus; a status
			// outside 1 to 6 leaves the buttons unchanged.
			switch (playOrStatus) {
				case 1:         // 准备播放，正在加载铃声文件
					playButton.setVisibility(View.INVISIBLE);
					downloadProgressBar.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					circleProgressBar.setVisibility(View.INVISIBLE);
					break;
				case 2:
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.VISIBLE);
					downloadProgressBar.setVisibility(View.INVISIBLE);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					circleProgressBar.setVisibility(View.VISIBLE);
					downloadProgressBar.setVisibility(View.INVISIBLE);
					break;
			}
		}

		/**
		 * 通知监听者播放mode已经改变
		 *
		 * @param playMode 新的播放模式
		 */
		@Override
		public void onPlayModeChange(PlayerService.PlayMode playMode) {
			// The mode views exist only with the controller, so a mode change is ignored
			// otherwise.
			if (supportPlayController) {
				updatePlayModeView(playMode);
			}

		}
	};
	//====================上拉更新================

	public View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks count only while the default footer shows the retry text; in any other state
			// the footer text does nothing.
			if (playList == null || footerState != FooterState.RETRIEVE_FAILED) {
				return;
			}
			Logger.d(TAG, "加载失败，点击了重试");
			if (playList.hasMoreData()) {
				if (!playList.isRetrieving()) {
					playList.retrieveData();
					updateFooterState(FooterState.RETRIEVE);
				}
			} else {
				// Same decision as loadMoreData: with no more pages the total is shown for a list
				// above one item, otherwise the footer is hidden.
				if (playList.size() > 1) {
					updateFooterState(FooterState.TOTAL);
				} else {
					updateFooterState(FooterState.INVISIBLE);
				}
			}
		}
	};
	//==================更新铃声列表================
	private ListDataObserver dataUpdateListener = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList retlist, int result) {
			// Every list in the app reports through the same observer type, so updates for other
			// list ids are ignored.
			if (playList != null && retlist.getListId().equals(playList.getListId())) {
				Logger.d(TAG, "onDataUpdate in, id:" + playList.getListId());
				// Any update for this list ends a pull-to-refresh, whatever its result, so the
				// spinner never stays on.
				if (refreshing) {
					refreshing = false;
					refreshLayout.setRefreshing(false);
				}
				// Result codes 0, 5 and 6 all show the list content; 1 shows the failed state; 3
				// and 4 only show a toast.
				switch (result) {
					case 0:
					case 5:
					case 6:
						Logger.d(TAG, "show content now! listid:" + retlist.getListId());
						setContentState(BaseListAdapter.ListContentState.LIST_CONTENT);
						// A custom footer (the search's) is told when the list has no more pages,
						// as a list that fits on one screen never reaches loadMoreData.
						if (footerCustomized && !playList.hasMoreData()) {
							updateFooterState(FooterState.TOTAL);
						}
						// needRefresh comes from the "need_refresh" argument and is cleared here,
						// so after the first successful load one refresh is started with the
						// spinner shown, and its own update later turns the spinner off.
						if (needRefresh) {
							Logger.d(TAG, "有新的数据，需要在数据加载完成后做一次刷新。");
							needRefresh = false;
							refreshLayout.setRefreshing(true);
							if (!refreshing) {
								Logger.d(TAG, "onRefresh, begin refresh data");
								refreshing = true;
								playList.refreshData();
							} else {
								Logger.d(TAG, "onRefresh, is refreshing, do nothing");
							}

						}
						break;
					case 1:
						Logger.d(TAG, "show failed now. listid:" + retlist.getListId());
						setContentState(BaseListAdapter.ListContentState.LIST_FAILED);
						break;
					// Puts the default footer into its retry state and tells the adapter the list
					// changed so new rows are drawn.
					case 2:
						Logger.d(TAG, "more data ready. notify the adapter to update. listid:" + retlist.getListId());
							Logger.d(TAG, "FooterState: set failed onDataUpdate.");
							updateFooterState(FooterState.RETRIEVE_FAILED);
						adapter.notifyDataSetChanged();
						break;
					case 3:     // 没有更多数据
						ToastUtils.show("已经是最新啦");
						break;
					case 4:     // 获取失败
						ToastUtils.show("获取失败");
						break;
				}
			}
		}
	};
	FooterState footerState = FooterState.INVISIBLE;
	private boolean loadOnScrollEnabled = true;// 为false时表示列表位置由代码设置，滚动到底部会直接加载更多
	private AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {
		// Set when a touch scroll reaches the last row; the load waits until scrolling stops so
		// one fling asks for one page.
		boolean pendingLoadMore = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change means the user is scrolling, so a later bottom hit goes
			// through the idle check again instead of loading at once.
			loadOnScrollEnabled = true;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}

			// 滚动停止时，如果已经到达底部，则加载更多
			if (pendingLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Logger.d(TAG, "通过手指滑动触发加载更多");
				loadMoreData();
				pendingLoadMore = false;
			}
		}
		// firstVisibleItem：表示在当前屏幕显示的第一个ListItem在整个ListView的位置（下标从0开始）
		// visibleItemCount：表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
		// totalItemCount:表示ListView的ListItem总数
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// The bottom is reached when the last visible row is the last row of the list; the
			// list must also be longer than the screen, so a list that fits on one screen never
			// loads more from here. With 20 rows, first visible 14 and 6 visible, 14 + 6 = 20
			// triggers it.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0 && visibleItemCount < totalItemCount) {
				pendingLoadMore = true;

				// After a setSelection from messageHandler no scroll state change follows, so the
				// load runs at once and the flag is restored.
				if (!loadOnScrollEnabled) {
					Logger.d(TAG, "通过自动跳转位置触发加载更多");
					loadMoreData();
					loadOnScrollEnabled = true;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout holds the refresh layout, the list and the optional area, batch and
		// controller views looked up below.
		View view = inflater.inflate(R.layout.ring_list_panel, container, false);

		contentLayout = (RelativeLayout) view.findViewById(R.id.content_view);
		refreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) contentLayout.findViewById(R.id.list_view);
		// A footer given by addFooter before the view existed is attached here; otherwise the
		// default one is inflated, hidden, and its text wired to retry.
		if (footerView != null) {
			listView.addFooterView(footerView);
		} else {
			footerView = inflater.inflate(R.layout.get_more_rings, null, false);
			if (footerView != null) {
				listView.addFooterView(footerView);
				footerView.setVisibility(View.INVISIBLE);
				footerView.findViewById(R.id.get_more_text).setOnClickListener(retryClickListener);
			}
		}
		// scrollHandler is always installed and forwards every event to a listener set with
		// setScrollListener.
		listView.setOnScrollListener(scrollHandler);
		Bundle arg = getArguments();
		if (arg != null) {
			supportArea = arg.getBoolean(SUPPORT_AREA_KEY, false);
			if (supportArea) {
				initAreaButton();
			}
			boolean support_lyric = arg.getBoolean(LYRIC_EXPANDABLE_KEY, false);//歌词展开支持
			// Bottom mode stacks rows from the bottom and keeps the list scrolled to its end as
			// rows are added.
			if (arg.getBoolean(BOTTOM_SHOW_MODE_KEY, false)) {
				listView.setStackFromBottom(true);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}

			supportBatch = arg.getBoolean(SUPPORT_BATCH_KEY, false);
			if (supportBatch) {
				initBatchButton();
			}

			// The controller views are looked up only in this case, which is why every other use
			// of them checks supportPlayController first.
			supportPlayController = arg.getBoolean(SUPPORT_PLAY_CONTROLLER_KEY, false);
			if (supportPlayController) {
				playControllerLayout = (RelativeLayout) view.findViewById(R.id.play_controller);
				View listButton = view.findViewById(R.id.iv_play_controller_list);
				listButton.setOnClickListener(this);
				playButton = (ImageButton) view.findViewById(R.id.ringitem_play);
				playButton.setOnClickListener(this);
				pauseButton = (ImageButton) view.findViewById(R.id.ringitem_pause);
				pauseButton.setOnClickListener(this);
				View downloadButton = view.findViewById(R.id.iv_download_ring);
				downloadButton.setOnClickListener(this);

				downloadProgressBar = (ProgressBar) view.findViewById(R.id.ringitem_download_progress);
				circleProgressBar = (CircleProgressBar) view.findViewById(R.id.play_progress_bar);

				songNameText = (TextView) view.findViewById(R.id.tv_play_controller_song_text);
				songNameText.setOnClickListener(this);

				bottomShadow = view.findViewById(R.id.bottom_shadow);

				View playNext = view.findViewById(R.id.iv_play_next);
				playNext.setOnClickListener(this);

				playModeIcon = (ImageView) view.findViewById(R.id.iv_play_mode);
				playModeIcon.setOnClickListener(this);
				playModeText = (TextView) view.findViewById(R.id.tv_play_mode);
				playModeText.setOnClickListener(this);

				// The timer starts before the service is read so the progress task exists when it
				// is set running below.
				startProgressTimer();
				if (progressTask != null) {
					progressTask.setProgressBar(circleProgressBar);
				}
				// 如果当前正在播放音乐，则显示音乐的信息
				PlayerService service = PlayerManager.getInstance().getPlayerService();
				// A ring already playing when the view is created is shown at once, since no
				// onSetPlay will come for it.
				if (service != null && service.isPlaying()) {
					playControllerLayout.setVisibility(View.VISIBLE);
					bottomShadow.setVisibility(View.VISIBLE);
					if (progressTask != null) {
						progressTask.setRunning(true);
					}
					RingData ring = service.getCurrentRing();
					songNameText.setText(ring != null ? ring.name : "");
					switch (service.getPlayStatus()) {
						case 1:         // 准备播放，正在加载铃声文件
							playButton.setVisibility(View.INVISIBLE);
							downloadProgressBar.setVisibility(View.VISIBLE);
							pauseButton.setVisibility(View.INVISIBLE);
							circleProgressBar.setVisibility(View.INVISIBLE);
							break;
						case 2:
							playButton.setVisibility(View.INVISIBLE);
							pauseButton.setVisibility(View.VISIBLE);
							circleProgressBar.setVisibility(View.VISIBLE);
							downloadProgressBar.setVisibility(View.INVISIBLE);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							playButton.setVisibility(View.VISIBLE);
							pauseButton.setVisibility(View.INVISIBLE);
							circleProgressBar.setVisibility(View.VISIBLE);
							downloadProgressBar.setVisibility(View.INVISIBLE);
							break;
					}
				}

				// The mode views follow the service's play mode even when nothing is playing.
				if (service != null) {
					updatePlayModeView(service.getPlayMode());
				}
			}


			// 是否支持信息流广告
			supportFeedAd = arg.getBoolean(SUPPORT_FEED_AD_KEY, false);

			// 不支持懒加载时，直接按用户可见处理，立即加载数据
			supportLazyLoad = arg.getBoolean(SUPPORT_LAZY_LOAD_KEY, false);
			// created is still false at this point, so no load can happen yet; the list is
			// actually filled by loadData near the end of this method.
			if (!supportLazyLoad) {
				setUserVisibleHint(true);
			}

			supportPullRefresh = arg.getBoolean(SUPPORT_PULL_REFRESH_KEY, false);
			refreshLayout.setEnabled(supportPullRefresh);
			needRefresh = arg.getBoolean("need_refresh", false);
			String userlistTuid = arg.getString(USERLIST_TUID_KEY);
			if (userlistTuid == null) userlistTuid = "";
			// Each adapter type also picks its click listener; the session list also gets a
			// long-click menu, and the chat list gets no item listener.
			String adapter_type = arg.getString(ADAPTER_TYPE_KEY);
			// The constant is compared against the argument, so a missing type falls through to
			// the warning instead of throwing.
			if (RING_LIST_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new RingListAdapter(getActivity());
				if(!StringUtils.isEmpty(userlistTuid)){
					((RingListAdapter) adapter).setCurrentUid(userlistTuid);
				}
				listView.setOnItemClickListener(new PlayListItemClickListener());
			} else if (CAILING_LIST_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new CailingListAdapter(getActivity());
				listView.setOnItemClickListener(new PlayListItemClickListener());
			} else if (SYSTEM_RING_LIST_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new SystemRingListAdapter(getActivity());
				listView.setOnItemClickListener(new PlayListItemClickListener());
			} else if (COLLECT_LIST_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new CollectListAdapter(getActivity());
				listView.setOnItemClickListener(new CollectItemClickListener());
			} else if (ARTIST_LIST_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new ArtistListAdapter(getActivity());
				listView.setOnItemClickListener(new ArtistItemClickListener());
			} else if (USER_LIST_ADAPTER_KEY.equals(adapter_type)) {
				Logger.d(TAG, "user list adapter");
				adapter = new UserListAdapter(getActivity());
				if(!StringUtils.isEmpty(userlistTuid)) {
					((UserListAdapter)adapter).setTuid(userlistTuid);
				}
				listView.setOnItemClickListener(new UserItemClickListener());
			} else if (COMMENT_LIST_ADAPTER_KEY.equals(adapter_type)) {//评论列表，可选暗黑模式
				boolean darkmod = arg.getBoolean("dark_mode",false);
				adapter = new CommentListAdapter(getActivity(),darkmod);
				((CommentListAdapter)adapter).setLyricMode(support_lyric);//支持歌词展开
				listView.setOnItemClickListener(new CommentItemClickListener());
			} else if (CONCERN_FEEDS_ADAPTER_KEY.equals(adapter_type)) {
				adapter = new ConcernFeedsAdapter(getActivity());
				listView.setOnItemClickListener(new FeedItemClickListener());
			} else if (LETTER_SESSION_ADAPTER_KEY.equalsIgnoreCase(adapter_type)) {//私信会话列表
				adapter = new SessionAdapter(getActivity());
				listView.setOnItemClickListener(new ChatItemClickListener());
				listView.setOnItemLongClickListener(new SessionItemLongClickListener());
			} else if (CHAT_ADAPTER_KEY.equalsIgnoreCase(adapter_type)) {//私信内容列表
				adapter = new ChatListAdapter(getActivity());
			} else {
				Logger.w(TAG,  "not support adapter type");
			}
		}

		// The feed ad flag is given to the adapter before its init call.
		if (adapter != null) {
			if (supportFeedAd) {
				adapter.setSupportFeedAd(true);
			}
			adapter.init();
		}
		// 从配置获取广告显示的间隔和起始位置
		feedAdGap = ServerConfig.getInstance().getInt("feed_ad_v2_gap", 9);
		feedAdStartPos = ServerConfig.getInstance().getInt("feed_ad_v2_start_pos", 6);

		// The header is attached before loadData below, which is where listView.setAdapter is
		// called.
		created = true;
		lazyLoaded = false;
		if (headerView != null) {
			addHeader(headerView);
		}
		// Loads only if the list was set and the page counts as visible; with lazy loading,
		// loading waits for the page to become visible.
		loadData();//初次加载列表内容
		// Both observers are removed in onDestroyView, so updates reach this fragment only while
		// its view exists.
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, dataUpdateListener);
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
		return view;
	}

	// 假设广告间隔为9，广告起始位置为6，则如果调整前的位置为5，则调整后的位置就为6，如果调整前的位置为8，则调整后的位置为9
	// 位置为0-based
	private int adjustPosition(int pos) {
		if (!supportFeedAd) {
			return pos;
		}
		// Displayed rows before the first ad keep their index; beyond it, one ad row is added for
		// each feedAdGap - 1 data rows, so feedAdGap must be above 1. With gap 9 and start 6, data
		// index 12 becomes 13 and 13 becomes 15, since displayed row 14 is an ad.
		if (pos < feedAdStartPos - 1) {
			return pos;
		}
		else {
			return pos + (pos + 1 - feedAdStartPos) / (feedAdGap - 1) + 1;
		}
	}

	/**
	 * Runs the progress task every 250 ms with no delay. The timer and task are made only when
	 * missing, and the bar is attached once the controller has looked it up.
	 */
	public void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new PlayProgressTask();
			if (circleProgressBar != null) {
				progressTask.setProgressBar(circleProgressBar);
			}
		}
		if (progressTimer != null && progressTask != null) {
			Logger.d(TAG, "schedule timer");
			progressTimer.schedule(progressTask, 0, 250);
		}
	}

	/**
	 * Both are nulled after cancelling because a cancelled Timer or TimerTask cannot be scheduled
	 * again, so the next startProgressTimer builds new ones.
	 */
	public void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * Sets the mode text and icon for the three modes; any other mode leaves the views as they
	 * are.
	 */
	private void updatePlayModeView(PlayerService.PlayMode mode) {
		switch(mode) {
			case circle:
				playModeText.setText(ColorUtils.getString(R.string.play_mode_circle));
				playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
				break;
			case one_circle:
				playModeText.setText(ColorUtils.getString(R.string.play_mode_one_circle));
				playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
				break;
			case random:
				playModeText.setText(ColorUtils.getString(R.string.play_mode_random));
				playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
				break;

		}
	}

	@Override
	public void onClick(View v) {
		// Every controller button acts on the service's current ring, so a missing service makes
		// each case do nothing except the download toast and the list dialog.
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		RingData ringData;
		switch(v.getId()) {
			case R.id.iv_download_ring:
				if (service != null) {
					RingData ringData2 = service.getCurrentRing();
					if (ringData2 != null) {
						boolean isSuccess = false;
						// A copy of the current ring is queued for download, and the same copy is
						// used for the report.
						RingData clonedRingData = ringData2.copy();
						if (RingDownloadManager.getInstance(RingDDApp.getContext()).addDownload(clonedRingData)) {
							isSuccess = true;//添加到下载列表成功
						}
						ToastUtils.show(isSuccess ? "已成功添加到下载" : "下载失败");
						MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");

						// The report carries the playing list id, the ring's cucid, the current
						// user's uid and the ring owner's uid.
						String playingListId = service.getPlayingListId();
						if(clonedRingData != null){
							UserInfo user = DataManager.getUserInfoMgr().getUserInfo();
							String param = "&from=" + playingListId + "&cucid=" + clonedRingData.cucid + "&uid=" + user.getUid()
								    + "&tuid=" + clonedRingData.uid;
							StatisticsHelper.report(clonedRingData.rid, 21, param);
						}

					}
				}
				else {
					ToastUtils.show("播放服务异常，下载失败");
				}
				break;
			// Tapping the song name opens the comments of the current ring, only if the ring has
			// an owner uid; the name tap is counted as an analytics event either way.
			case R.id.tv_song_page_entrance:
			case R.id.tv_play_controller_song_text:
				if (service != null) {
					ringData = service.getCurrentRing();
					if (ringData != null && !StringUtils.isEmpty(ringData.uid)) {
						Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
						intent.putExtra("tuid", ringData.uid);
						intent.putExtra("name", ringData.name);
						intent.putExtra("rid", ringData.rid);
						intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
						startActivity(intent);
						UserInfo user = DataManager.getUserInfoMgr().getUserInfo();
						String param = "&from=" + service.getPlayingListId() + "&uid=" + user.getUid()
							    + "&tuid=" + ringData.uid;
						StatisticsHelper.report(ringData.rid, 20, param);
					}
					else {
						Logger.d(TAG, "current song do not hav uid, do nothing");
					}
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_name");
				}
				break;
			case R.id.ringitem_play:
				if (service != null) {
					// Status 3 resumes, status 6 replays the current list from the current index,
					// and any other status calls play.
					int status = service.getPlayStatus();
					if (status == 3) {
						service.resume();
					}
					else if (status == 6) {
						service.playList(service.getCurrentList(), service.getCurrentIndex());
					}
					else {
						service.play();
					}

					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
				}
				break;
			case R.id.ringitem_pause:
				if (service != null) {
					service.pause();
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
				}
				break;
			case R.id.iv_play_next:
				if (service != null) {
					service.playNext(true);
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
				}
				break;
			// Each tap moves to the next mode in the cycle circle, random, one_circle, circle,
			// updating text and icon before telling the service.
			case R.id.iv_play_mode:
			case R.id.tv_play_mode:
				if (service != null) {
					PlayerService.PlayMode playMode = service.getPlayMode();
					PlayerService.PlayMode newPlayMode;
					if (playMode == PlayerService.PlayMode.circle) {
						ToastUtils.showShort("随机播放");
						playModeText.setText("随机播放");
						newPlayMode = PlayerService.PlayMode.random;
						playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
					}
					else if (playMode == PlayerService.PlayMode.one_circle) {
						ToastUtils.showShort("列表循环");
						playModeText.setText("列表循环");
						newPlayMode = PlayerService.PlayMode.circle;
						playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
					}
					else {
						ToastUtils.showShort("单曲循环");
						playModeText.setText("单曲循环");
						newPlayMode = PlayerService.PlayMode.one_circle;
						playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
					}
					service.setPlayMode(newPlayMode);
					HashMap<String, String> map = new HashMap<>();
					map.put("mode", newPlayMode.toString());
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode", map);
				}
				break;
			// The play list dialog sits at the bottom, spans the screen width and takes half the
			// screen height.
			case R.id.iv_play_controller_list:
				Logger.d(TAG, "click popup list btn");
				PlayListDialog listDialog = new PlayListDialog(getActivity(), R.style.PlayListDialog);
				Window window = listDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.mypopwindow_anim_style);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = ScreenUtil.getScreenWidth();
				lp.height = ScreenUtil.getScreenHeight() / 2;
				window.setAttributes(lp);
				listDialog.show();
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
				break;
		}
	}

	/**
	 * Called by the pull-to-refresh layout, which is enabled only when supported, and it expects
	 * playList to be set; a pull during a refresh is ignored until dataUpdateListener clears
	 * refreshing.
	 */
	@Override
	public void onRefresh() {
		if (!refreshing) {
			Logger.d(TAG, "onRefresh, begin refresh data");
			refreshing = true;
			playList.refreshData();
		} else {
			Logger.d(TAG, "onRefresh, is refreshing, do nothing");
		}
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy, list id:" + (playList == null ? "no id" : playList.getListId()));
		super.onDestroy();
	}

	/**
	 * Undoes onCreateView: releases the adapter, clears created so stored setters wait for a new
	 * view, removes both observers and stops the progress timer if it was started.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView, id:" + (playList == null ? "no id" : playList.getListId()));
		if (adapter != null) {
			adapter.release();
		}
		created = false;

		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, dataUpdateListener);
		if (supportPlayController) {
			stopProgressTimer();
		}
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * All five conditions must hold; lazyLoaded makes the load happen once per view, until
	 * setPlayList resets it for a new list.
	 */
	@Override
	protected void loadData() {
		if (created && visibleToUser && playList != null && adapter != null && !lazyLoaded) {
			Logger.d(TAG, "lazyLoad, loadListData, id:" + playList.getListId());
			loadListData();
			lazyLoaded = true;
		}
	}

	/**
	 * The listener receives every scroll event before this fragment's own bottom check runs.
	 */
	public void setScrollListener(AbsListView.OnScrollListener scl) {
		scrollListener = scl;
	}

	/**
	 * A ring list page declared in a layout has no arguments to name its adapter: its host gives
	 * the adapter here, once the view exists, and the page shows at once (it is in no pager).
	 */
	public void setAdapter(BaseListAdapter listAdapter) {
		adapter = listAdapter;
		adapter.init();
		listView.setOnItemClickListener(new PlayListItemClickListener());
		setUserVisibleHint(true);
	}

	/** The adapter showing the list (made from the "adapter_type" argument), null before the view. */
	public BaseListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * Before the view exists the header is stored and added in onCreateView; afterwards a second
	 * header is ignored while one is already attached.
	 */
	public void addHeader(View header) {
		if (created) {
			if (headerView != null && listView.getHeaderViewsCount() != 0) {
			} else {
				headerView = header;
				listView.addHeaderView(headerView);
			}
		} else {
			headerView = header;
		}
	}

	/**
	 * Marks the footer as customized, so updateFooterState only shows or hides it and the retry
	 * listener is not attached to it.
	 */
	public void addFooter(View footer) {
		footerCustomized = true;
		if (created) {
			if (listView.getFooterViewsCount() == 0) {
				footerView = footer;
				listView.addFooterView(footerView);
			} else {
				// A footer already in the list is replaced rather than stacked.
				listView.removeFooterView(footerView);
				listView.addFooterView(footer);
				footerView = footer;
			}

		} else {
			footerView = footer;
		}
	}

	// 到pos为止，有多少个广告
	// pos：0-based
	private int getAdCountBefore(int pos) {
		if (!supportFeedAd) {
			return 0;
		}

		// Counts ad rows at displayed positions up to and including pos. With gap 9 and start 6,
		// pos 4 gives 0, pos 5 gives 1 and pos 14 gives (15 - 6) / 9 + 1 = 2.
		if (pos + 1 < feedAdStartPos) {
			return 0;
		}
		else {
			return (pos + 1 - feedAdStartPos) / feedAdGap + 1;
		}
	}

	public String getListId() {
		// Returns an empty string instead of null when no list is set.
		return playList != null ? playList.getListId() : "";
	}

	/**
	 * Setting the same list again does nothing; a new list is loaded at once if the view exists,
	 * otherwise onCreateView loads it.
	 */
	public void setPlayList(DDList playlist) {
		if (playlist != playList) {
			playList = null;
			playList = playlist;
			if (created) { // 已经创建，直接从ringlist加载数据
				lazyLoaded = false;
				loadData();
			} else {
			}
		}
	}

	/**
	 * Plays the tapped ring from this fragment's list, turning the row id into a list index.
	 */
	public class PlayListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int pos = 0;
			if (playList != null) {
				// A negative id is ignored.
				if (id >= 0) {
					pos = (int) id;
					// For view type 0 the ad rows before the row are subtracted, so with ads at
					// gap 9 and start 6 row id 7 plays index 6; other view types use the id as it
					// is.
					if (parent.getAdapter().getItemViewType(position) == 0) {
						PlayerService service = PlayerManager.getInstance().getPlayerService();
						if (service != null) {
							service.playList(playList, pos - getAdCountBefore(pos));
						}
					} else {
						PlayerService service = PlayerManager.getInstance().getPlayerService();
						if (service != null) {
							service.playList(playList, pos);
						}
					}
				}
			}
		}
	}

	/**
	 * Attaches the adapter and either shows the rows already held or shows loading and starts a
	 * fetch, whose result arrives in dataUpdateListener.
	 */
	private void loadListData() {

		listView.setAdapter(adapter);
		if (playList != null) {
			adapter.setList(playList);
			// An empty list shows the loading panel and hides the footer; a fetch already running
			// is not started twice.
			if (playList.size() == 0) {
				Logger.d(TAG, "loadListData: show loading panel, id:" + playList.getListId());
				setContentState(BaseListAdapter.ListContentState.LIST_LOADING);
				updateFooterState(FooterState.INVISIBLE);//使脚隐藏
				//加载完成后，由列表数据的观察者进行响应
				if (!playList.isRetrieving()) {
					playList.retrieveData();
				}
			} else {
				Logger.d(TAG, "setRingList: Show list content, id:"+playList.getListId());
				setContentState(BaseListAdapter.ListContentState.LIST_CONTENT);
			}

		} else {
			// Without a list the adapter is cleared and redrawn.
			adapter.setList((DDList) null);
			adapter.notifyDataSetChanged();
		}
	}
	//=======================================初始化区域===============================
	private void initAreaButton() {
		// The area button opens the area dialog for this list's id, so playList must be set when
		// it is tapped.
		areaButton = (Button) contentLayout.findViewById(R.id.changeArea);
		areaButton.setVisibility(View.VISIBLE);
		areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeAreaDialog dlg = new ChangeAreaDialog( getActivity(),R.style.MelnoDexDialog,playList.getListId());
				dlg.show();
			}
		});
	}
	/**
	 * The batch button notifies every change-batch observer with this list's type and id; this
	 * fragment does not reload the list itself.
	 */
	public void initBatchButton() {
		batchButton = (Button) contentLayout.findViewById(R.id.changeBatch);
		batchButton.setVisibility(View.VISIBLE);
		batchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RingDDApp.getContext(), "HOT_LIST_CHANGE_BATCH");
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CHANGE_BATCH, new ObserverCenter.ObserverCallback<ChangeBatchListener>() {
					@Override
					public void call() {
						observer.onChangeBatch(playList.getListType(), playList.getListId());

					}
				});
			}
		});
	}

	//===============================脚================================================
	private void updateFooterState(FooterState state) {
		// Nothing happens before any footer exists.
		if (footerView == null) return;
		if (footerCustomized) {
			setFooterState(state);
		} else {
			// Only the default footer records its state, which retryClickListener checks.
			footerState = state;
			ImageView imageView = (ImageView) footerView.findViewById(R.id.more_data_loading);
			TextView textView = (TextView) footerView.findViewById(R.id.get_more_text);
			switch (state) {
				case TOTAL:
					imageView.setVisibility(View.GONE);
					// getCount includes header and footer rows, so the total is shown only when at
					// least one data row is present besides them.
					if (listView.getCount() > (listView.getHeaderViewsCount()>0?2:1)) {
						// 显示共多少铃声
						String head = RingDDApp.getContext().getResources().getString(R.string.total);
						String body;
						if (playList.getListType().equals(ListType.LIST_TYPE.list_artist)) {
							body = "个歌手";
						} else if (playList.getListType().equals(ListType.LIST_TYPE.list_collect)) {
							body = "个精选集";
						} else if (playList.getListType().equals(ListType.LIST_TYPE.list_user)) {
							body = "个用户";
						} else if (playList.getListType().equals(ListType.LIST_TYPE.list_comment)) {
							body = "个评论";
						} else if (playList.getListType().equals(ListType.LIST_TYPE.list_concern_feeds)){
							body = "条消息";
						} else {
							body = "首铃声";
						}
						// Header, ad and footer rows are taken out of the count; for example 12
						// rows with one header and ads at gap 9 and start 6 show 12 - 1 - 1 - 1 =
						// 9.
						int nRingCount = listView.getCount();
						int nFeedAdCount = getAdCountBefore(nRingCount - 1);
						int nHeaderView = listView.getHeaderViewsCount();
						int nTotal = nRingCount - nFeedAdCount - (nHeaderView > 0 ? nHeaderView : 0) - 1;
						textView.setText(head + (nTotal) + body);
					}

					// 评论列表和私信列表不显示底部的加载更多
					if (playList.getListType().equals(ListType.LIST_TYPE.list_comment) ||
						playList.getListType().equals(ListType.LIST_TYPE.list_private_session) ||
							    playList.getListType().equals(ListType.LIST_TYPE.list_private_chat)) {
						footerView.setVisibility(View.GONE);
					}
					else {
						footerView.setVisibility(View.VISIBLE);
					}
					break;
				case RETRIEVE:
					imageView.setVisibility(View.VISIBLE);
					// The loading image's background must be an AnimationDrawable, which is
					// started while loading.
					AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
					drawable.start();
					textView.setText(R.string.ringlist_retrieving);
					footerView.setVisibility(View.VISIBLE);
					break;
				case RETRIEVE_FAILED:
					imageView.setVisibility(View.GONE);
					textView.setText(R.string.ringlist_retrieve_error);
					footerView.setVisibility(View.VISIBLE);
					break;
				case INVISIBLE:
					footerView.setVisibility(View.GONE);
					break;
			}
		}
	}

	/** A customized footer is only shown or hidden; a page with its own footer shows each state. */
	protected void setFooterState(FooterState state) {
		switch (state) {
			case TOTAL:
				footerView.setVisibility(View.VISIBLE);
				break;
			case RETRIEVE:
				footerView.setVisibility(View.GONE);
				break;
			case RETRIEVE_FAILED:

				footerView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Does nothing when no adapter was chosen.
	 */
	public void setContentState(BaseListAdapter.ListContentState state) {
		if (adapter != null)
			adapter.setContentState(state);
	}

	//=================================加载===========================================
	private void loadMoreData() {
		// Starts the next page only when the list has more and no fetch is running, showing the
		// loading footer; with no more pages the total is shown for a list above one item,
		// otherwise the footer is hidden.
		if (playList != null) {
			if (playList.hasMoreData()) {
				if (!playList.isRetrieving()) {
					playList.retrieveData();
					updateFooterState(FooterState.RETRIEVE);
				}
			} else {
				if (playList.size() > 1) {
					updateFooterState(FooterState.TOTAL);
				} else {
					updateFooterState(FooterState.INVISIBLE);
				}
			}
		}
	}

	// 精选集列表项单击事件处理
	public class CollectItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (playList != null) {
				// The position is used as the list index, so only rows inside the list size open
				// the collection page.
				if (id >= 0 && position >= 0 && position < playList.size()) {
					// The item is handed to the next activity through an app-level store under
					// "collectdata", and the intent carries only that key.
					RingDDApp.getInstance().putExtra("collectdata", playList.get(position));
					Intent intent = new Intent(getActivity(), CollectRingActivity.class);
					intent.putExtra("parakey", "collectdata");
					getActivity().startActivity(intent);
				}
			}
		}
	}

	// 歌手列表项单击事件处理
	public class ArtistItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (playList != null) {
				// Same as the collection click, using the "artistdata" key and the artist page.
				if (id >= 0 && position >= 0 && position < playList.size()) {
					RingDDApp.getInstance().putExtra("artistdata", playList.get(position));
					Intent intent = new Intent(getActivity(), ArtistRingActivity.class);
					intent.putExtra("parakey", "artistdata");
					getActivity().startActivity(intent);
				}
			}
		}
	}
	// 关注动态列表项的点击事件
	public class FeedItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only comment feeds open the comment page; other feed types ignore the tap.
			MessageData data = (MessageData) playList.get(position);
			if (data != null && data.feedtype.equals("comment")) {//打开评论界面

				Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
				intent.putExtra("tuid", data.ruid);
				intent.putExtra("rid", data.rid);
				// The ring name and play url are added only when the ring is found by id; the
				// comment page gets the tuid, rid and the tapped feed otherwise.
				RingData rd = DataManager.getUserListMgr().getRingById(data.rid);
				if (rd != null) {
					intent.putExtra("name", rd.name);
					intent.putExtra("ringurl", rd.getPlayHighAACUrl());
				}
				intent.putExtra("from", "feeds_replay");
				intent.putExtra("current_comment", data);
				getActivity().startActivity(intent);
			}
		}
	}

	// 精彩评论的点击事件
	public class CommentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not the position, is the comment's index in the list.
			final int index = (int) id;
			if (playList.get(index) != null) {
				// The click is passed to comment observers rather than handled in this fragment.
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentObserver>() {
					@Override
					public void call() {
						observer.onCommentClick((CommentData) playList.get(index));//这里会触发评论点击事件
					}
				});

			}
		}
	}


	/**
	 * 用户列表点击事件
	 */
	public class UserItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.d(TAG, "onItemClick, UserClickListener");
			if (playList != null) {
				// Opens the tapped user's page, passing their uid and fan and follow counts.
				if (id >= 0 && position >= 0 && position < playList.size()) {
					Intent intent = new Intent(getActivity(), UserMainPageActivity.class);
					intent.putExtra("tuid", ((UserData) playList.get(position)).uid);
					intent.putExtra("fansNum", ((UserData) playList.get(position)).followerNum);
					intent.putExtra("followNum", ((UserData) playList.get(position)).followingNum);
					getActivity().startActivity(intent);
				}
			}
		}
	}

	public class SessionItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Kept on the listener, which is passed to the block and delete callbacks.
		 */
		final DDListFragment fragment = DDListFragment.this;
		private AlertDialogs dialog;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press outside the list or on a missing session returns false, so the press is
			// not consumed.
			if (position < 0 || position >= playList.size()) {
				return false;
			}
			final SessionData sessionData = (SessionData) playList.get(position);
			if (sessionData == null) {
				return false;
			}

			// Block and delete requests are sent with the current user's uid and the session
			// partner's uid, and each menu choice closes the dialog.
			final UserInfo user = DataManager.getUserInfoMgr().getUserInfo();//当前用户
			View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.private_message_menu, null, false);
			View block_item = menuView.findViewById(R.id.block_list);
			block_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpUtils.request("blockuser", "&uid=" + user.getUid() + "&tuid=" + sessionData.getInfo().uid, new BlockSessionCallback(SessionItemLongClickListener.this, sessionData));

					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			View del_item = menuView.findViewById(R.id.del_session);
			del_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpUtils.request("delsession", "&uid=" + user.getUid() + "&tuid=" + sessionData.getInfo().uid, new DeleteSessionCallback(SessionItemLongClickListener.this, sessionData));

					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			View cancel_item = menuView.findViewById(R.id.cancel);
			cancel_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			// The dialog is stored before being shown so the menu click handlers can dismiss it.
			dialog = new AlertDialogs.AlertDialogBuilder(getActivity()).setView(menuView).create();
			dialog.show();
			return true;
		}
	}


	/**
	 * 私信会话项的点击事件处理
	 */
	public class ChatItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the chat with the tapped session's partner, passing their uid and name.
			if (position >= 0 && position < playList.size()) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				SessionData session = (SessionData) playList.get(position);
				// The unread mark is cleared locally and the list redrawn before the chat opens.
				if (session.getInfo().hasletters == 1) {
					session.getInfo().hasletters = 0;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				intent.putExtra("tuid", session.getInfo().uid);
				intent.putExtra("username", session.getInfo().name);
				getActivity().startActivity(intent);
			}
		}
	}
}
