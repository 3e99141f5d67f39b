/*
 * Abstract base fragment that shows one user's DataList in a RecyclerView with a load-more footer.
 * Subclasses supply the list, adapter and layout manager. The list is created lazily by getList
 * and is fetched both by loadData and by the footer's load-more callback. While attached, the
 * fragment listens for list-data events; for events carrying its own list id it updates the footer
 * state and refreshes the adapter. getLayoutId is where isSelf and the ad fields are set from the
 * login state and arguments, so until it runs they keep their defaults.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.data.list.DataList;
import com.soldaren.core.data.DataManager;

/**
 * 文件描述： 用户子数据列表基类
 */
public abstract class UserListFragment extends BaseFragment {

	public static final String TUID_KEY = "extra_key_tuid";
	public static final String AD_ENABLE_KEY = "extra_ad_config_enable";
	public static final String AD_START_POS_KEY = "extra_ad_config_start_pos";
	public static final String AD_GAP_KEY = "extra_ad_config_gap";

	private RecyclerView recyclerView;
	private LoadMoreView loadMoreView;
	private UserListAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	//数据源
	private DataList list;
	private String tuid;
	private boolean isSelf;

	//广告配置
	protected boolean adEnabled;
	protected int adGap;
	protected int adStartPos;

	private View loadingView;

	private void loadArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			adEnabled = arguments.getBoolean(AD_ENABLE_KEY, false);
			// The inner assignment first stores the server-config value (9 when the config has
			// none) in adGap. The argument overrides it only when the bundle holds the key.
			adGap = arguments.getInt(AD_GAP_KEY, adGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9));
			// Same pattern: the server value (default 6) is used unless the argument is present.
			adStartPos = arguments.getInt(AD_START_POS_KEY,
					adStartPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6));
		} else {
			// Without arguments ads stay off, and adGap and adStartPos keep their current values,
			// which are 0 on a fresh instance.
			adEnabled = false;
		}
	}

	private ListDataObserver dataObserver = new ListDataObserver() {

		@Override
		public void onDataUpdate(DDList list, int retcode) {
			// The parameter shadows the field, so the field is reached through
			// UserListFragment.this. Events that arrive before the list exists, or that belong to
			// other lists, are dropped.
			if(UserListFragment.this.list == null || !list.getListId().equals(UserListFragment.this.list.getListId())) {
				return;
			}
			Logger.log(tag , "onDataUpdate in, id:" + UserListFragment.this.list.getListId());
			// Codes 0, 5 and 6 refresh the adapter and set the footer from hasMoreData. Codes 1
			// and 2 show the load-failed footer, 3 toasts and shows no-more, 4 only toasts, and
			// any other code does nothing.
			switch (retcode) {
				// 列表内容已就绪
				case 0:
				case 5:
				case 6: {
					Logger.log(tag , "show content now! listid:" + list.getListId());
					if (!UserListFragment.this.list.hasMoreData()) {
						if (loadMoreView != null) {
							loadMoreView.showNoMore();
						}
					} else {
						if (loadMoreView != null) {
							loadMoreView.reset();
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
				case 1: {
					Logger.log(tag , "show failed now. listid:" + list.getListId());
					if (loadMoreView != null) {
						loadMoreView.showLoadFailed();
					}
					break;
				}
				case 2: {
					Logger.log(tag , "more data ready. notify the adapter to update. listid:" + list.getListId());
					Logger.log(tag , "FooterState: set failed onDataUpdate.");
					if (loadMoreView != null) {
						loadMoreView.showLoadFailed();
					}
					break;
				}
				case 3: {
					ToastUtils.show("已经是最新啦");
					if (loadMoreView != null) {
						loadMoreView.showNoMore();
					}
					break;
				}
				case 4: {
					ToastUtils.show("获取失败");
					break;
				}
				default: {
				}
			}
		}
	};

	@Override
	protected void loadData() {
		getList().retrieveData();
	}

	@Override
	protected int getLayoutId() {
		//判断是否为当前登录用户自己的主页
		String tuid = getTuid();
		UserInfo info = DataManager.getInstance().getUserInfo();
		// isSelf is only ever set to true here and never reset, so a later logout does not clear
		// it for this instance.
		if (info != null && info.isLogin() && tuid.equals(info.getUid())) {
			isSelf = true;
		}

		loadArguments();

		return R.layout.fragment_user_center_page;
	}

	/**
	 * 获取所要显示的数据列表
	 *
	 * @return 若数据列表存在则直接返回，否则调用 createList 创建
	 */
	@NonNull
	protected DataList getList() {
		// The list is created once and cached, so the observer filter, loadData, the load-more
		// callback and the subclass adapter all share the same list.
		if (list == null) {
			list = createList();
		}
		return list;
	}

	@NonNull
	protected String getTuid() {
		// Only non-empty ids are cached, so an empty result makes the next call read the arguments
		// again. A missing or null argument yields an empty string, never null.
		if (!TextUtils.isEmpty(tuid)) {
			return tuid;
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			tuid = arguments.getString(TUID_KEY, "");
		} else {
			tuid = "";
		}
		return tuid;
	}

	protected void hideLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected boolean isSelf() {
		return isSelf;
	}

	protected void showLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findView(R.id.user_center_rv);
		loadingView = findView(R.id.loadingView);
		adapter = createAdapter();
		layoutManager = createLayoutManager();
		// With no item animator, notifyDataSetChanged redraws rows without change animations.
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);

		Context context = getContext();
		if (context != null) {
			// The footer exists only when a context is available. Otherwise loadMoreView stays
			// null, the adapter receives null, and the observer's footer updates are skipped.
			loadMoreView = new LoadingView(context);
			loadMoreView.setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					getList().retrieveData();
				}
			});
		}
		adapter.setLoadMoreListener(loadMoreView);

		// Only the audio tab gets 50dp of bottom padding; with clipToPadding off, rows still draw
		// into that padding while scrolling.
		if(this instanceof UserRingFragment) {
			// 列表底部留出 50dp 空白
			recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), DeviceUtils.dp2px(50.0f));
			recyclerView.setClipToPadding(false);
		}
	}

	@NonNull
	protected abstract DataList createList();

	@NonNull
	protected abstract UserListAdapter createAdapter();

	@NonNull
	protected abstract RecyclerView.LayoutManager createLayoutManager();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Paired with onDetach, so the observer receives events only while the fragment is
		// attached.
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
	}

	/**
	 * Implemented by the host activity to receive the list as soon as a subclass creates it.
	 */
	public interface ListReadyListener {

		void onListReady(DataList list);
	}
}
