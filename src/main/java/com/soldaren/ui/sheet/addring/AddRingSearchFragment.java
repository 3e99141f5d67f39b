/*
 * Overlays a keyword search whose results can be added to the sheet, using the same adapter as the
 * tab pages. The adapter starts with no list. Each Enter key press in the edit box builds a new
 * search DataList, makes it the current searchList and fetches its first page, while the footer
 * fetches further pages. Updates from the observer center are applied only for the current
 * searchList. The back button pops the entry the activity pushed, and the soft keyboard is shown
 * once per view and hidden on search and on teardown.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.aliyun.svideo.editor.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.DataList;

public class AddRingSearchFragment extends BaseFragment {

	private static final String SHEET_INFO_KEY = "sheet_info";

	private DDList searchList;
	private AddRingAdapter adapter;
	private LoadMoreView loadingView;
	private EditText searchEdit;
	private RingSheetInfo sheetInfo;

	private ListDataObserver dataObserver = new ListDataObserver() {

		@Override
		public void onDataUpdate(DDList list, int msg) {
			// Before the first search searchList is null, so every update is dropped; afterwards
			// only the latest query's list id passes.
			if (AddRingSearchFragment.this.searchList == null || !list.getListId().equals(AddRingSearchFragment.this.searchList.getListId())) {
				return;
			}

			// Same handling as the tab pages: 0, 5 and 6 refresh rows and settle the footer, 1 and
			// 2 mark it failed, 3 and 4 show a toast.
			switch (msg) {
				case 0:
				case 5:
				case 6:
					adapter.notifyDataSetChanged();
					loadingView.loadComplete();
					if (!AddRingSearchFragment.this.searchList.hasMoreData()) {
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

	public static Fragment newInstance(@NonNull RingSheetInfo info) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SHEET_INFO_KEY, info);
		Fragment fragment = new AddRingSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Makes onResume show the keyboard only once per created view; onDestroyView clears it so a
	 * rebuilt view gets it again.
	 */
	private boolean focusRequested;

	@Override
	protected int getLayoutId() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			sheetInfo = bundle.getParcelable(SHEET_INFO_KEY);
		}
		return com.soldaren.ringtone.R.layout.fragment_add_ring_search;
	}

	/**
	 * Left empty: results load only from search().
	 */
	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {

		searchEdit = (EditText) findView(com.soldaren.ringtone.R.id.searchEdit);
		searchEdit.setFocusable(true);

		RecyclerView recyclerView = (RecyclerView) findView(com.soldaren.ringtone.R.id.recyclerView);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		loadingView = new LoadingView(getContext());
		// The footer starts settled, since no list exists yet to page.
		loadingView.loadComplete();

		adapter = new AddRingAdapter(getContext(), null, sheetInfo);
		adapter.setLoadMoreView(loadingView);
		recyclerView.setAdapter(adapter);

		setupListeners();

		adapter.registerObservers();

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, dataObserver);
	}

	private void search() {

		DeviceUtils.hideSoftInput(searchEdit);

		Editable editable = searchEdit.getText();

		// Null or empty text leaves the current results and list in place and only shows a toast.
		if (editable != null && !TextUtils.isEmpty(editable.toString())) {
			String key = editable.toString();
			DataList ringList = new DataList(ListType.LIST_TYPE.list_ring_search, key, "sheet_add_ring", DataList.ContentType.ring);
			searchList = ringList;
			adapter.setDataList(ringList);
			searchList.retrieveData();
		} else {
			ToastUtils.show("请输入关键词");
		}
	}

	private void setupListeners() {
		loadingView.setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The null check covers a footer load before any search.
				if (searchList != null && searchList.hasMoreData()) {
					searchList.retrieveData();
				}
			}
		});

		findView(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager manager = getFragmentManager();
				if (manager != null) {
					manager.popBackStack();
				}
			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half triggers, so one press of Enter runs one search rather
				// than two; returning true keeps the key from the edit box.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		Logger.debug(tag, "onDestroyView: ");

		adapter.unregisterObservers();

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, dataObserver);

		focusRequested = false;

		DeviceUtils.hideSoftInput(searchEdit);

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!focusRequested && searchEdit != null) {
			focusRequested = true;
			DeviceUtils.showSoftInput(searchEdit);
		}
	}
}
