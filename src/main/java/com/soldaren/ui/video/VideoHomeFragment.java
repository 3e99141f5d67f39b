/*
 * Fragment showing a two-column grid of videos backed by a DDList chosen from its arguments.
 * getLayoutId attaches the list-data and refresh observers, reads the list type and id, and builds
 * the list. initViews creates the adapter on that list and wires pull-to-refresh, load-more, item
 * clicks and delete confirmation. Loads start through list.retrieveData or reloadData, and results
 * come back through listDataObserver, which matches list ids and updates the loading view, failed
 * view and adapter by status. Tapping an item opens VideoPlayActivity, and its matching result
 * scrolls the grid back to the returned position.
 */
package com.soldaren.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.adapter.VideoHomeAdapter;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.core.data.DataManager;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import lib.core.app.observer.VideoRefreshObserver;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.DataList;
import com.soldaren.data.list.ConcernList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoHomeFragment extends BaseFragment {
	public static final String TYPE_COMMON = "common";
	public static final String TYPE_ADMIN = "admin";
	public static final String TYPE_FOLLOW = "follow";

	public static final String TYPE_ADMIN_HOT_NEW = "admin_hot_new";
	public static final String TYPE_FAVORITE = "favorite";
	public static final String TYPE_SEARCH = "search";

	public static final String ARG_LIST_TYPE = "list_type";
	public static final String ARG_LIST_ID = "list_id";
	private SwipeRefreshLayout refreshLayout;
	private ViewStub failedViewStub;
	private View loadingView;
	private View failedView;
	protected RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	/**
	 * Built once in initList unless setList supplied one first; the adapter and the player both
	 * receive this same reference.
	 */
	protected DDList list;
	protected VideoHomeAdapter adapter;

	/**
	 * Tags the player request so onActivityResult can recognise its reply.
	 */
	private final int requestCode = 5;
	protected String listType = TYPE_COMMON;
	/**
	 * Used in the default branch's list name and in the default source tag in openVideoPlayer.
	 */
	private int listId;

	/**
	 * Source-only marker for the list type strings accepted by the factory methods; it declares no
	 * members.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface VideoListSource {
	}

	/**
	 * A refresh event reloads from the top via refreshData; position updates are ignored.
	 */
	private VideoRefreshObserver videoRefreshObserver = new VideoRefreshObserver() {
		@Override
		public void onRefresh() {
			refreshData();
		}

		@Override
		public void onUpdate(String pos) {

		}
	};

	private ListDataObserver listDataObserver = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList aList, int status) {
			// Events for any list reach this observer, and the spinner below stops for every
			// non-null event, even one for another list; the views change only when the list ids
			// match.
			if (aList == null || list == null) {
				return;
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (aList.getListId().equals(list.getListId())) {
				Logger.log(tag, "onDataUpdate in, id:" + list.getListId());
				// Statuses 2 and 4 leave the loading and failed views as they are and only show a
				// toast; statuses not listed change nothing.
				switch (status) {
					case 0:
					case 5:
					case 6:
						hideLoading();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					case 1:
						Logger.log(tag, "show failed now. listid:" + aList.getListId());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						hideLoading();
						showFailedView();
						break;
					case 2:
					case 4:
						ToastUtils.show("获取失败");
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
				}
			}
		}
	};

	/**
	 * Relies on initViews having found loadingView.
	 */
	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Missing arguments keep the common type and list id 0.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			listType = args.getString(ARG_LIST_TYPE, TYPE_COMMON);
			listId = args.getInt(ARG_LIST_ID);
		}
	}

	/**
	 * Unknown types, including search and common, fall to the home list, whose duplicate and
	 * watched filters come from server config. The follow and favorite lists are keyed by the
	 * current user's uid.
	 */
	private void initList() {
		if (list == null) {
			if (TYPE_ADMIN.equals(listType)) {
				list = new DataList(ListType.LIST_TYPE.list_admin_video, "admin_video_list", true);
				((DataList)list).setUpdateInterval(600000L);
			} else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
				list = new DataList(ListType.LIST_TYPE.list_admin_hot_video, "admin_video_hot_list", true);
				((DataList)list).setUpdateInterval(600000L);
			} else if (TYPE_FOLLOW.equals(listType)) {
				list = new ConcernList(DataManager.getInstance().getUserInfo().getUid(), ConcernList.SourceType.concern_video);
			} else if (TYPE_FAVORITE.equals(listType)) {
				list = new DataList(ListType.LIST_TYPE.list_user_video_fav, DataManager.getInstance().getUserInfo().getUid(), false);
			} else {
				final boolean is_filter_watched = ServerConfig.getInstance().getBoolean("video_watch_filter");
				final boolean is_filter_duplicate = ServerConfig.getInstance().getBoolean("video_duplicate_filter");
				list = new DataList(ListType.LIST_TYPE.list_video_home, "" + listId, true, is_filter_duplicate, is_filter_watched);
				((DataList)list).setUpdateInterval(600000L);
			}
		}
	}

	@NonNull
	public static VideoHomeFragment newInstanceWithArgs(Bundle args) {
		VideoHomeFragment fragment = new VideoHomeFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@NonNull
	public static VideoHomeFragment newInstanceOfType(@VideoListSource String type) {
		return newInstance(type, 0);
	}

	public static VideoHomeFragment newInstance(@VideoListSource String type, int listId) {
		Bundle args = new Bundle();
		args.putString(ARG_LIST_TYPE, type);
		args.putInt(ARG_LIST_ID, listId);
		return newInstanceWithArgs(args);
	}

	private void onRetryClicked() {
		loadData();
	}

	/**
	 * The stub is inflated only on the first failure; later calls reuse failedView and just make
	 * it visible again. Clicking it retries loading and hides it.
	 */
	private void showFailedView() {
		if (failedView == null) {
			View view = failedViewStub.inflate();
			failedView = view.findViewById(R.id.list_failed_view);
			failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRetryClicked();
					failedView.setVisibility(View.GONE);
				}
			});
		}
		if (failedView != null && failedView.getVisibility() == View.GONE) {
			failedView.setVisibility(View.VISIBLE);
		}
	}

	private void showLoading() {
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void openVideoPlayer(int position) {
		Intent intent = new Intent(getContext(), VideoPlayActivity.class);
		// The list goes to the player through the app-wide putData store under "video_list", with
		// only the position carried in the intent.
		RingDDApp.getInstance().putData("video_list", list);
		intent.putExtra("select_pos", position);

		// Source tag for the player; e.g. a common list with id 3 sends "home_list_3", while the
		// named types replace it with their own tag.
		String from = "home_list_" + listId;
		if (TYPE_ADMIN.equals(listType)) {
			from = "admin_video_list";
		} else if (TYPE_FOLLOW.equals(listType)) {
			from = "follow_video_list";
		} else if (TYPE_FAVORITE.equals(listType)) {
			from = "fav_video_channel";
		} else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
			from = "admin_hot_new_list";
		} else if (TYPE_SEARCH.equals(listType)) {
			from = "search";
		}
		intent.putExtra("from", from);
		startActivityForResult(intent, requestCode);
	}

	@Override
    protected int getLayoutId() {
		// Attaches both observers, which onDestroyView detaches, then reads the arguments and
		// builds the list the adapter will wrap.
		ObserverManager.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverManager.getInstance().attach(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);

		readArguments();
		initList();
		return R.layout.fragment_video_home;
    }

    @Override
    protected void initViews() {
		refreshLayout = (SwipeRefreshLayout) findView(R.id.fragment_video_home_srl);
		refreshLayout.setOnRefreshListener(() -> {
			// Skips the reload while a fetch is running, so pulling during a load does not start a
			// second request.
			if (list != null && !list.isRetrieving()) {
				list.reloadData();
			}
		});

		loadingView = findView(R.id.list_loading_view);
		failedViewStub = (ViewStub) findView(R.id.failed_view_stub);

		adapter = new VideoHomeAdapter(getContext(), list);
		adapter.setOnItemActionListener(new VideoHomeAdapter.OnItemActionListener() {
			@Override
			public void onLoadMore() {
				loadData();
			}

			@Override
			public void onItemClick(int position) {
				openVideoPlayer(position);
			}

			@Override
			public void onDeleteClick(int position) {
				// The cast assumes entries are RingData; a null entry shows no dialog.
				RingData ringData = (RingData) list.get(position);
				if (ringData == null) {
					return;
				}

				AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setTitle("确定删除该视频吗？")
						.setMessage("视频：" + ringData.name + "\n用户：" + ringData.artist)
						.setPositiveButton("删除", (dialog1, which) -> {
							dialog1.cancel();
							// Deletion is requested only after confirmation; DeleteVideoCallback
							// gets the fragment and position to handle the response.
							HttpUtils.request("delvideo", "&rid="+ringData.rid, new DeleteVideoCallback(VideoHomeFragment.this, position));
						})
						.create();
				dialog.show();
			}
		});

		recyclerView = (RecyclerView) findView(R.id.fragment_video_home_rv);
		// Two columns per row.
		layoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
    }

	private void scrollToTop() {
		if (layoutManager != null) {
			layoutManager.scrollToPosition(0);
		}
	}

	/**
	 * Reloads only once the fragment is prepared, visible and has loaded once. It scrolls to the
	 * top first and shows the spinner, which listDataObserver stops when the data update arrives.
	 */
	public void refreshData() {
		if (isDetached()) {
			return;
		}
		if (isPrepared && isVisible && hasLoadedOnce) {
			if (adapter != null && list != null && refreshLayout != null) {
				scrollToTop();
				refreshLayout.setRefreshing(true);
				list.reloadData();
			}
		}
	}

	/**
	 * Only takes effect if called before getLayoutId, since initList keeps a list that is already
	 * set.
	 */
	public void setList(DataList list) {
		this.list = list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to this fragment's request with result code 6 and data counts. Every item
		// is then rebound with payload 1, and the grid scrolls to the returned position, or to 0
		// if it is absent.
		if ((requestCode == this.requestCode) && (resultCode == 6) && data != null) {
			int position = data.getIntExtra("select_pos", 0);
			adapter.notifyItemRangeChanged(0, list.size(), 1);
			recyclerView.scrollToPosition(position);
		}
	}

	@Override
	public void onDestroyView() {
		ObserverManager.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverManager.getInstance().detach(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);
		super.onDestroyView();
	}

	@Override
	protected void loadData() {
		if (list.size() == 0) {
			showLoading();
		}
		if (list.hasMoreData()) {
			list.retrieveData();
		}
	}
}
