/*
 * Shows one of the user's ring lists, chosen by the tab, in a RecyclerView with a load-more
 * footer. getLayoutId reads the tab and sheet from the arguments and picks the list before the
 * views exist. initViews wires the adapter and registers a list observer, and onDestroyView
 * removes both. The upload list is fetched and paged here, while the favorite list is shown as it
 * is and its footer starts in the end state.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.DataList;

public class AddRingFragment extends BaseFragment {

	private static final String TAB_INFO_KEY = "tab_info";
	private static final String SHEET_INFO_KEY = "sheet_info";
	private AddTab tab;

	private DDList list;
	private AddRingAdapter adapter;
	private RingSheetInfo sheetInfo;
	private LoadMoreView loadingView;

	private boolean isMyUpload() {
		return tab.getType() == 1;
	}

	private ListDataObserver dataObserver = new ListDataObserver() {

		@Override
		public void onDataUpdate(DDList list, int msg) {
			Logger.debug(tag, "onDataUpdate: " + list.getListId() + " , msg = " + msg);
			// Updates for every list arrive here, so any whose id differs from this fragment's
			// list are dropped.
			if (AddRingFragment.this.list == null || !list.getListId().equals(AddRingFragment.this.list.getListId())) {
				return;
			}

			// Codes 0, 5 and 6 refresh the rows and settle the footer, ending it when the list has
			// no more data; 1 and 2 mark it failed; 3 and 4 only show a toast.
			switch (msg) {
				case 0:
				case 5:
				case 6:
					adapter.notifyDataSetChanged();
					loadingView.loadComplete();
					if (!AddRingFragment.this.list.hasMoreData()) {
						loadingView.loadEnd();
					}
					break;
				case 1:
				case 2:
					loadingView.loadFailed();
					break;
				case 3:
					ToastUtils.show("已经是最新啦");
					break;
				case 4:
					ToastUtils.show("获取失败");
					break;
			}
		}
	};

	public static Fragment newInstance(@NonNull RingSheetInfo info, @NonNull AddTab tab) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(TAB_INFO_KEY, tab);
		bundle.putParcelable(SHEET_INFO_KEY, info);
		Fragment fragment = new AddRingFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			tab = bundle.getParcelable(TAB_INFO_KEY);
			sheetInfo = bundle.getParcelable(SHEET_INFO_KEY);
		}
		// Tab type 1 gets a new upload list keyed by the current uid; any other type shares the
		// user list manager's favorite ring list.
		if (isMyUpload()) {
			list = new DataList(ListType.LIST_TYPE.list_ring_user_upload, DataManager.getInstance().getUid(), false);
		} else {
			list = DataManager.getUserListMgr().getList("favorite_ring_list");
		}
		return R.layout.fragment_add_ring;
	}

	@Override
	protected void initViews() {

		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		loadingView = new LoadingView(getContext());
		// The favorite list starts with its footer ended, matching loadData, which fetches only
		// the upload list.
		if (!isMyUpload()) {
			loadingView.loadEnd();
		}
		adapter = new AddRingAdapter(getContext(), list, sheetInfo);
		adapter.setLoadMoreView(loadingView);
		recyclerView.setAdapter(adapter);

		setupLoadMore();

		// Both registrations made here are undone in onDestroyView, before super, so no update
		// reaches a fragment whose views are gone.
		adapter.registerObservers();

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, dataObserver);
	}

	private void setupLoadMore() {
		loadingView.setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (list.hasMoreData()) {
					list.retrieveData();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		if (isMyUpload()) {
			list.retrieveData();
		}
	}

	@Override
	public void onDestroyView() {

		adapter.unregisterObservers();

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, dataObserver);

		super.onDestroyView();
	}
}
