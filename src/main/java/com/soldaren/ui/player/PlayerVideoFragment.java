/*
 * Shows a vertically paged list of videos that share the playing ring's audio, with favorite,
 * call-show, wallpaper, user-page and upload actions. onRingChanged records pendingRing and builds
 * a new DataList at once only when the fragment is prepared, visible and loaded; otherwise
 * loadData or onUserVisible picks the ring up later. The DataList fetches pages itself and reports
 * through the shared ListDataObserver, which refreshes the adapter and switches between the list
 * and a lazily inflated empty view. VideoPresenter plays the snapped item and is kept informed of
 * visibility, resume state, position and progress. Favorite requests finish in HttpUtils callbacks
 * that pass item refreshes to FavoriteHandler, which holds the fragment weakly.
 */
package com.soldaren.ui.player;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.like.LikeButton;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.SameRingVideoActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.RvPagerIndicator;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.DataList;

import java.lang.ref.WeakReference;

public class PlayerVideoFragment extends BaseFragment implements PlayerContract.PlayModeListener, PlayerContract.RingChangeListener {
	private RecyclerView videoList;
	private FavoriteHandler favoriteHandler;
	/**
	 * Cleared at the end of the first onUserVisible pass, so the same-ring empty-view check runs
	 * only on later showings.
	 */
	private boolean firstShow = true;
	private RingData currentRing;
	/**
	 * Latest ring reported by the player; currentRing is the ring whose videos are loaded, and any
	 * difference means a reload is still owed.
	 */
	private RingData pendingRing;
	private final VideoAdapter videoAdapter = new VideoAdapter();
	private DataList videoListData;
	private VideoPresenter videoPresenter;
	private RvPagerIndicator pagerIndicator;
	private View emptyView;
	private ViewStub emptyViewStub;
	/**
	 * Shared by add and remove, so any favorite click within 200 ms of the previous accepted one
	 * is dropped.
	 */
	private long lastFavoriteClickTime = 0;
	private final ListDataObserver listDataObserver = new ListDataObserver() {
		private void revealPagerIndicator() {
			pagerIndicator.setVisibility(View.VISIBLE);
			pagerIndicator.postInvalidate();
		}

		@Override
		public void onDataUpdate(DDList list, int msg) {
			// Updates for any other list are ignored; both equals and the list id must match, and
			// nothing happens before the first list is built.
			if (list == null || videoListData == null || !list.equals(videoListData) || !list.getListId().equals(videoListData.getListId())) {
				return;
			}
			// Codes 0 and 6 refresh silently, 2 and 4 show a failure toast and refresh, 1
			// refreshes silently, and 5 also returns to the top when the head item changed; every
			// handled code re-evaluates the empty view.
			switch (msg) {
				case 0:
				case 6:
					Logger.debug(tag, "onDataUpdate: MESSAGE_SUCCESS_RETRIVE_DATA");
					// 更新数据
					videoAdapter.notifyDataSetChanged();
					updateEmptyView();
					break;
				case 2:
				case 4:
					ToastUtils.showToast("获取失败");
					videoAdapter.notifyDataSetChanged();
					updateEmptyView();
					Logger.debug(tag, "onDataUpdate: MESSAGE_FAIL_RETRIEVE_MORE_DATA, MESSAGE_FAIL_GET_NEW_DATA");
					break;
				case 1:
					videoAdapter.notifyDataSetChanged();
					updateEmptyView();
					Logger.debug(tag, "onDataUpdate: MESSAGE_FAIL_RETRIEVE_DATA");
					break;
				case 5:
					Logger.debug(tag, "onDataUpdate: MESSAGE_SUCCESS_GET_NEW_DATA");
					videoAdapter.notifyDataSetChanged();
					// 第一条视频变了，回到第一条
					if (videoListData.size() > 0 && videoListData.get(0) != currentRing) {
						videoPresenter.setPlayPosition(0);
						videoList.post(() -> revealPagerIndicator());
					}
					updateEmptyView();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Does nothing before a list exists. The stub is inflated, and the upload button wired, only
	 * the first time the list is empty; later calls just toggle visibility.
	 */
	private void updateEmptyView() {
		Logger.debug(tag, "showEmptyViewIfNoVideo: " + videoListData);

		if (videoListData != null) {
			if (videoListData.size() == 0) {
				if (emptyView == null) {
					emptyView = emptyViewStub.inflate();
					findView(R.id.uploadButton).setOnClickListener(v -> onUploadClick(v));
				}
				emptyView.setVisibility(View.VISIBLE);
				videoList.setVisibility(View.GONE);
			} else {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				videoList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A null ring, or the ring already loaded, returns early so repeated notifications do not
	 * refetch. When the ring has its own video URL it becomes the head item, so item 0 can play
	 * before the first page arrives.
	 */
	private void loadVideoData(RingData ring) {
		if (ring == null || ring.equals(currentRing)) {
			return;
		}
		Logger.debug(tag, "initVideoData: " + ring);
		pagerIndicator.setVisibility(View.GONE);
		currentRing = ring;
		// Replacing the list makes the observer's equality checks reject replies still arriving
		// for the previous ring's list.
		videoListData = new DataList(ListType.LIST_TYPE.list_same_ring_video, ring.rid, false);
		if (currentRing != null && !StringUtils.isEmpty(currentRing.vurl)) {
			videoListData.setHeadRing(currentRing);
			videoAdapter.notifyDataSetChanged();
			if (videoPresenter != null) {
				videoPresenter.setPlayPosition(0);
			}
			// Posted so the indicator is shown and redrawn after the RecyclerView has laid out the
			// new data.
			videoList.post(this::showPagerIndicator);
		}
		// Each fetch asks for five items.
		videoListData.setPageSize(5);
		videoAdapter.setData(videoListData);
		videoListData.retrieveData();
	}

	private void showPagerIndicator() {
		pagerIndicator.setVisibility(View.VISIBLE);
		pagerIndicator.postInvalidate();
	}

	/**
	 * Bounds-checked lookup for the presenter: with five items, positions 0 to 4 return a ring and
	 * 5 or -1 return null, as does any position before a list exists.
	 */
	private RingData getRingAt(int position) {
		if (videoListData != null) {
			if (position >= 0 && position < videoListData.size()) {
				return videoListData.get(position);
			}
		}
		return null;
	}

	private void showPagerIndicatorDelayed() {
		pagerIndicator.setVisibility(View.VISIBLE);
		pagerIndicator.postInvalidate();
	}

	private void onSameRingClick(RingData ring) {
		openSameRingVideos();
	}

	private void openCallShowPreview(RingData ring) {
		PlayerService playerService = PlayerManager.getInstance().getService();
		// An empty source is passed when the player service is not running.
		String sfrom = playerService != null ? playerService.getSource() : "";
		if (getContext() != null) {
			CallShowPreviewActivity.start4(getContext(), ring, sfrom);
		}
	}

	private void openWallpaperPreview(RingData ring) {
		PlayerService playerService = PlayerManager.getInstance().getService();
		String sfrom = playerService != null ? playerService.getSource() : "";
		if (getContext() != null) {
			Rect rect = new Rect();
			// The list's on-screen bounds are handed to the preview, which uses them as its
			// starting rectangle.
			videoList.getGlobalVisibleRect(rect);
			WallpaperPreviewActivity.launch(getContext(), ring, sfrom, rect, true);
		}
	}

	private void openUserPage(RingData ring) {
		if (getContext() != null) {
			UserMainPageV2Activity.start(getContext(), ring.uid);
		}
	}

	private void onFavoriteClick(boolean isLike, SimpleViewHolder holder, RingData ring) {
		if (isLike) {
			addFavorite(holder, ring);
		} else {
			removeFavorite(holder, ring);
		}
	}

	private void onUploadClick(View view) {
		openSameRingVideos();
	}

	/**
	 * Fetches only when the list reports another page.
	 */
	private void loadMoreVideos() {
		if (videoListData != null) {
			if (videoListData.hasMoreData()) {
				videoListData.retrieveData();
			}
		}
	}

	/**
	 * When isLogin() is false, the like button is reset to unliked and the login screen opens. The
	 * request is sent only if the rid is not already favorited.
	 */
	private void addFavorite(SimpleViewHolder holder, RingData ring) {
		if (!DataManager.getInstance().isLogin()) {
			if (holder != null) {
				((LikeButton) holder.getView(R.id.videoFavBtn)).setLiked(false);
			}
			startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
		} else {
			// With an accepted click at time t, a click at t+150 ms is dropped and one at t+250 ms
			// goes through; the logged-out path does not touch the timestamp.
			if (lastFavoriteClickTime > 0 && System.currentTimeMillis() - lastFavoriteClickTime < 200) {
				Logger.debug(tag, "点击收藏太频繁了， duration：" + (System.currentTimeMillis() - lastFavoriteClickTime));
				return;
			}
			lastFavoriteClickTime = System.currentTimeMillis();
			// The position is captured now so the callback can refresh the tapped row;
			// FavoriteHandler later checks that the row still holds this ring.
			int position = holder.getAdapterPosition();
			// A rid already in the user's favorites sends no request and changes nothing.
			if (!DataManager.getInstance().getUserInfo().isVideoFavorited(ring.rid)) {
				HttpUtils.request("addvideofavorite", "&rid=" + ring.rid, new HttpUtils.RequestCallback() {
					@Override
					public void onSuccess(String response) {
						StatisticsHelper.logVideoEvent(ring.rid, 0, "&from=player_ui");

						// The local score and the user's favorite set change only after the server
						// accepts, before the row refresh is queued.
						ring.score++;
						DataManager.getInstance().getUserInfo().addVideoFavorite(ring.rid);
						if (favoriteHandler != null) {
							Message message = favoriteHandler.obtainMessage(1);
							message.arg1 = position;
							message.obj = ring;
							favoriteHandler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						ToastUtils.showToast("收藏失败！");
					}
				});
			}
		}
	}

	private void openSameRingVideos() {
		PlayerService playerService = PlayerManager.getInstance().getService();
		String sfrom = playerService != null ? playerService.getSource() : "";
		// Needs a loaded ring; before the first load this does nothing.
		if (getContext() != null && currentRing != null) {
			SameRingVideoActivity.start3(getContext(), currentRing, sfrom);
		}
	}

	private void bindAdapterCallbacks() {
		videoAdapter.setOnSameRingClickListener(ring -> onSameRingClick(ring));
		videoAdapter.setOnCallShowClickListener(ring -> openCallShowPreview(ring));
		videoAdapter.setOnWallpaperClickListener(ring -> openWallpaperPreview(ring));
		videoAdapter.setOnUserClickListener(ring -> openUserPage(ring));
		videoAdapter.setOnFavoriteClickListener((isLike, holder, ring) -> onFavoriteClick(isLike, holder, ring));
	}

	@Override
	protected void loadData() {
		// Loads only when a pending ring differs from the one already loaded.
		if (pendingRing == null || pendingRing.equals(currentRing)) {
			return;
		}
		Logger.debug(tag, "getData: ");
		loadVideoData(pendingRing);
	}

	@Override
	protected int getLayoutId() {
		// Created along with the layout so it exists before any favorite click; onDestroyView
		// clears and nulls it.
		favoriteHandler = new FavoriteHandler(this);
		return R.layout.fragment_player_video;
	}

	@Override
	protected void onUserInvisible() {
		super.onUserInvisible();
		if (videoPresenter != null) {
			videoPresenter.setUserVisible(false);
		}
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (videoPresenter != null) {
			videoPresenter.setUserVisible(true);
		}

		Logger.debug(tag, "onVisible: " + isVisible);
		// Visibility is passed to the presenter before this early return, so it is updated even
		// before the first load.
		if (!hasLoadedOnce || !isVisible) {
			return;
		}
		// 当前歌曲和需要播放的歌曲不同
		if (pendingRing != null && !pendingRing.equals(currentRing)) {
			loadVideoData(pendingRing);
		} else if (!firstShow) {
			// The same ring came back after onRingChanged hid the list, so the list or empty view
			// is shown again without refetching.
			if (pendingRing != null && pendingRing.equals(currentRing)) {
				updateEmptyView();
			}
		}

		firstShow = false;
	}

	@Override
	protected void initViews() {
		pagerIndicator = (RvPagerIndicator) findView(R.id.pagerIndicator);
		videoList = (RecyclerView) findView(R.id.recyclerView);
		emptyViewStub = (ViewStub) findView(R.id.emptyViewStub);
		videoList.setLayoutManager(new LinearLayoutManager(getContext()));
		videoList.setAdapter(videoAdapter);
		bindAdapterCallbacks();
		// The snap helper settles each fling on a single item, which makes the vertical list
		// behave like a pager.
		new PagerSnapHelper().attachToRecyclerView(videoList);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			videoList.setScrollIndicators(View.SCROLL_INDICATOR_LEFT);
		}
		pagerIndicator.bindRecyclerView(videoList);
		videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && videoListData != null) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (layoutManager != null) {
						int position = layoutManager.findLastCompletelyVisibleItemPosition();
						// With 10 items, coming to rest on item 8 or 9 requests the next page.
						if (position == videoListData.size() - 2 || position == videoListData.size() - 1) {
							loadMoreVideos();
						}
					}
				}
			}
		});
	}

	@Override
	public void onRingChanged(RingData ring) {
		// A different ring hides the old videos at once, even if loading is deferred until the
		// fragment becomes visible.
		if (isPrepared && (ring == null || !ring.equals(currentRing))) {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			videoList.setVisibility(View.GONE);
		}
		pendingRing = ring;
		// ui 可见的时候，才需要立刻刷新UI，否则只更新pendingRing，当变为可见的时候，会进行相应的处理
		if (isPrepared && isVisible && hasLoadedOnce) {
			loadVideoData(ring);
		}
	}

	@Override
	public void onDestroyView() {
		// The observer is detached and queued messages are cleared so item updates cannot reach
		// destroyed views; nulling the handler makes HTTP callbacks that finish later skip the
		// refresh.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		favoriteHandler.removeCallbacksAndMessages(null);
		favoriteHandler = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoPresenter != null) {
			videoPresenter.setResumed(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoPresenter != null) {
			videoPresenter.setResumed(true);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		videoPresenter = new VideoPresenter(getContext());
		videoPresenter.attachToRecyclerView(videoList);
		videoPresenter.setRingProvider(position -> getRingAt(position));
		videoPresenter.setUserVisible(isVisible);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		// When the view is recreated while a list is still held, playback restarts at item 0 and
		// the indicator is revealed after layout.
		if (videoListData != null && videoListData.size() > 0) {
			if (videoPresenter != null) {
				videoPresenter.setPlayPosition(0);
			}
			videoList.post(this::showPagerIndicatorDelayed);
		}
	}

	/**
	 * The debounce timestamp is updated before the ring and isLogin() checks. A failure shows a toast and
	 * refreshes the item.
	 */
	public void removeFavorite(SimpleViewHolder holder, RingData ring) {
		if (lastFavoriteClickTime > 0 && System.currentTimeMillis() - lastFavoriteClickTime < 200) {
			Logger.debug(tag, "点击收藏太频繁了， duration：" + (System.currentTimeMillis() - lastFavoriteClickTime));
			return;
		}
		lastFavoriteClickTime = System.currentTimeMillis();
		// The position is read before the ring and login checks, so the timestamp and position are
		// taken even when no request is sent.
		int position = holder.getAdapterPosition();
		if (ring == null || !DataManager.getInstance().isLogin()) {
			return;
		}
		HttpUtils.request("delvideofavorite", "&rid=" + ring.rid, new HttpUtils.RequestCallback() {
			@Override
			public void onSuccess(String response) {
				StatisticsHelper.logVideoEvent(ring.rid, 1, "&from=player_ui");

				// Mirrors addFavorite: the score drops and the rid leaves the user's favorite set
				// only after the server accepts.
				ring.score--;
				DataManager.getInstance().getUserInfo().delVideoFavorite(ring.rid);

				if (favoriteHandler != null) {
					Message message = favoriteHandler.obtainMessage(1);
					message.arg1 = position;
					message.obj = ring;
					favoriteHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				ToastUtils.showToast("取消收藏失败！");
				if (favoriteHandler != null) {
					Message message = favoriteHandler.obtainMessage(1);
					message.arg1 = position;
					message.obj = ring;
					favoriteHandler.sendMessage(message);
				}
			}
		});
	}

	public void updatePlaybackProgress(long time) {
		if (videoPresenter != null) {
			videoPresenter.updateProgress(time);
		}
	}

	@Override
	public void onPositionChanged(int position) {
		if (videoPresenter != null) {
			videoPresenter.onPlayPositionChanged(position);
		}
	}

	/**
	 * Runs row refreshes on the looper of the thread that created it; the weak reference lets the
	 * fragment be collected while messages are still queued.
	 */
	private static class FavoriteHandler extends Handler {
		private static final int MSG_UPDATE_ITEM = 1;
		private final WeakReference<PlayerVideoFragment> fragmentRef;

		@Override
		public void handleMessage(@NonNull Message message) {
			super.handleMessage(message);
			PlayerVideoFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (message.what) {
				case MSG_UPDATE_ITEM:
					DataList videoListData = fragment.videoListData;
					RingData ring = (RingData) message.obj;
					int position = message.arg1;
					if (videoListData == null || ring == null) {
						return;
					}
					// A message is dropped when its position is out of range for the current list,
					// or when that row now holds a different ring; otherwise only that row is
					// rebound, with payload 1.
					if (position < 0 || position >= videoListData.size()) {
						return;
					}
					if (ring.equals(videoListData.get(position))) {
						fragment.videoAdapter.notifyItemChanged(position, 1);
					}
					break;
				default:
					break;
			}
		}

		private FavoriteHandler(PlayerVideoFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
	}
}
