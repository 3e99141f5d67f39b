/*
 * Shows one list of ring sheets as a grid with pull-to-refresh and a footer row that loads further
 * pages. The arguments carry the list description and, optionally, a first batch of sheets, which
 * readArguments reads once. loadData fetches only when no sheets are held. Each request goes from
 * loadPage through requestSheets to SheetSquareUtil, and its callback lands in onLoadResult or
 * onLoadFailed. Both clear the loading flag and set the footer state, and onLoadResult also
 * replaces or extends the sheet list that the adapter shares. While the view exists, the fragment
 * listens for admin hide events and drops the hidden sheet from the grid.
 */
package com.soldaren.ui.sheet.square;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.Scrollable;
import com.soldaren.util.CountFormatter;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.listener.SheetHideListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 铃声单列表
 */

public class SheetListFragment extends BaseFragment implements Scrollable {
	/**
	 * Bundle keys written by newInstanceWithSheets and read back in readArguments.
	 */
	private static String KEY_LIST_INFO = "list_info";
	private static String KEY_SHEET_LIST = "sheet_list";

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Set from the arguments. It supplies the list id for requests and statistics tags, and the
	 * grid column count used in initViews.
	 */
	private SheetListInfo listInfo;
	/**
	 * The same list instance is handed to the adapter, so every change here is followed by a
	 * notify call on the adapter.
	 */
	private List<RingSheetInfo> sheets = new ArrayList<>();
	/**
	 * Kept across view recreation: initViews detaches the existing footer view from its old parent
	 * instead of building a new one.
	 */
	private LoadMoreView loadingView;
	private SheetListAdapter adapter;
	/**
	 * Next page to request. It is 1 when sheets came in the arguments, 0 after refresh, and the
	 * loaded page plus one after each non-empty result; e.g. once page 2 returns rows, the next
	 * load asks for page 3.
	 */
	private int page;
	/**
	 * Stops overlapping requests: set in loadPage and cleared by both callback paths.
	 */
	private boolean loading;
	/**
	 * Cleared when a result reports no more data, which blocks loadPage until refresh sets it
	 * again.
	 */
	private boolean hasMore = true;

	@Override
	public void scrollToTop() {
		// Does nothing while the grid has no child views.
		if (recyclerView != null && recyclerView.getChildCount() > 0) {
			recyclerView.scrollToPosition(0);
		}
	}

	/**
	 * Leaves page and hasMore unchanged, so the next load asks for the same page again.
	 */
	private void onLoadFailed() {
		loading = false;
		loadingView.showLoadFailed();
		refreshLayout.setRefreshing(false);
	}

	/**
	 * The page argument is the page that was requested, captured by requestSheets. The footer
	 * follows the success flag whatever the rows are. Only a non-empty result touches the list:
	 * page 0 replaces all rows and later pages append. An empty result leaves page where it was.
	 */
	private void onLoadResult(boolean loadSuccess, List<RingSheetInfo> result, int page) {
		loading = false;
		hasMore = loadSuccess;
		refreshLayout.setRefreshing(false);
		if (!hasMore) {
			loadingView.showNoMore();
		} else {
			loadingView.reset();
		}
		if (result != null && !result.isEmpty()) {
			if (page == 0) {
				sheets.clear();
			}
			this.page = page + 1;
			sheets.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	private void onRefresh() {
		refresh();
	}

	private void onSheetClicked(RingSheetInfo info) {
		Context context = getContext();
		if (context != null) {
			// The tag joins a prefix picked by the global flag with the list id; e.g. list 7 with
			// the flag off gives "square_7".
			String listTag = (StatisticsHelper.funSquareEnabled ? "fun_square_" : "square_")
									 + listInfo.getListId();
			ListNavigator.openSheet(context, listTag, info);
			StatisticsHelper.reportSheetClick(info.getSheetId(), listTag, "");
		}
	}

	/**
	 * Reached from the footer's load-more listener; loadPage still drops the call while a request
	 * runs or when no more pages are expected.
	 */
	private void onLoadMore() {
		if (hasLoadedOnce) {
			loadPage(page);
		}
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		// The listInfo null check makes this take effect only once per instance. Passed-in sheets
		// count as page 0, so the next request is for page 1.
		if (bundle != null && listInfo == null) {
			listInfo = bundle.getParcelable(KEY_LIST_INFO);
			ArrayList<RingSheetInfo> sheetList = bundle.getParcelableArrayList(KEY_SHEET_LIST);
			if (sheetList != null && !sheetList.isEmpty()) {
				page = 1;
				sheets.addAll(sheetList);
			}
		}
	}

	/**
	 * Requests only when idle and more data is expected; otherwise the call is dropped without
	 * notice.
	 */
	private void loadPage(int page) {
		if (!loading && hasMore) {
			loading = true;
			requestSheets(page);
		}
	}

	public static Fragment newInstance(@NonNull SheetListInfo info) {
		return newInstanceWithSheets(info, null);
	}

	/**
	 * The list goes into the bundle only when it is non-empty, so an empty list behaves like
	 * newInstance.
	 */
	public static Fragment newInstanceWithSheets(@NonNull SheetListInfo listInfo,
	                                             ArrayList<RingSheetInfo> list) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_LIST_INFO, listInfo);
		if (list != null && !list.isEmpty()) {
			bundle.putParcelableArrayList(KEY_SHEET_LIST, list);
		}
		Fragment fragment = new SheetListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void refresh() {
		// A refresh during a running request is ignored; the pending result turns the spinner off.
		if (loading) {
			return;
		}
		page = 0;
		hasMore = true;
		// Resets the footer before asking for page 0, whose non-empty result replaces all rows.
		loadingView.refresh();
		loadPage(page);
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this::onRefresh);
		adapter.setOnSheetClickListener(this::onSheetClicked);
		loadingView.setOnLoadMoreListener(this::onLoadMore);
	}

	public interface SheetClickListener {
		void onSheetClick(RingSheetInfo info);
	}

	@Override
	protected void loadData() {
		// Skips the fetch when sheets were passed in or already loaded, so a rebuilt view does not
		// fetch again.
		if (sheets.isEmpty()) {
			loadPage(page);
		}
	}

	@Override
	protected int getLayoutId() {
		// Reads the arguments as a side effect; readArguments keeps the first values it sees.
		readArguments();
		return R.layout.fragment_sheet_list;
	}

	protected void requestSheets(int page) {
		// The callback captures the page argument so that onLoadResult knows which page the rows
		// answer.
		SheetSquareUtil.loadSheetList(listInfo.getListId(), page, new SheetSquareUtil.SheetListCallback() {
			@Override
			public void onSheetsLoaded(boolean hasMore, List<RingSheetInfo> list) {
				onLoadResult(hasMore, list, page);
			}

			@Override
			public void onLoadFailed(String msg) {
				SheetListFragment.this.onLoadFailed();
			}
		});
	}

	@Override
	protected void initViews() {
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// The column count comes from the list description, 3 unless it was changed.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
				listInfo.getSpanCount());
		// the last item (load more footer) spans the whole row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The last adapter position is the footer. With 3 columns the footer spans all 3,
				// and each sheet takes 1.
				if (position == layoutManager.getItemCount() - 1) {
					return layoutManager.getSpanCount();
				} else {
					return 1;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// A kept footer view may still sit in the old RecyclerView, and a view can have only one
		// parent, so it is removed from that parent first.
		if (loadingView != null) {
			View v = loadingView.getView();
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(v);
			}
		} else {
			loadingView = new LoadingView(getContext());
		}
		adapter = new SheetListAdapter(sheets, getContext()).setLoadingView(loadingView);
		recyclerView.setAdapter(adapter);
		bindListeners();
		Logger.debug(tag, "initViews: attach message !");
		// Runs each time the view is built and is paired with the detach in onDestroyView.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideSheetObserver);
	}

	// removes a sheet hidden by an admin from the shown list
	private final BaseObserver hideSheetObserver = new SheetHideListener() {
		@Override
		public void onSheetHideChanged(boolean hide, @NonNull RingSheetInfo sheetInfo) {
			// Only hide events are handled, so un-hiding never adds a sheet back. The loop stops
			// at the first matching id, so at most one entry is removed.
			if (!hide || adapter == null || sheets == null || sheets.isEmpty()) {
				return;
			}
			boolean hasChange = false;
			Iterator<RingSheetInfo> it = sheets.iterator();
			while (it.hasNext()) {
				if (it.next().getSheetId() == sheetInfo.getSheetId()) {
					it.remove();
					hasChange = true;
					break;
				}
			}
			if (hasChange) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroyView() {
		Logger.debug(tag, "onDestroyView: detach message !");
		// Detaches before the view is torn down, so hide events no longer reach this adapter.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideSheetObserver);
		super.onDestroyView();
	}

	/**
	 * Lays out the shared sheet list followed by one footer row that holds the load-more view.
	 */
	private static class SheetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<RingSheetInfo> sheets;
		private Context context;

		private LoadMoreView loadingView;
		private SheetClickListener clickListener;

		private final int TYPE_FOOTER = 1;
		private final int TYPE_ITEM = 2;

		private SheetListAdapter setLoadingView(LoadMoreView loadingView) {
			this.loadingView = loadingView;
			return this;
		}

		public SheetListAdapter setOnSheetClickListener(SheetClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		@Override
		public int getItemCount() {
			// +1 for loadingView
			return sheets.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// The footer sits at index sheets.size(), one past the last sheet; e.g. with 4 sheets,
			// positions 0 to 3 are items and 4 is the footer.
			if (position == sheets.size()) {
				return TYPE_FOOTER;
			} else {
				return TYPE_ITEM;
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof LoadMoreViewHolder) {
				// The footer is bound when it scrolls into view. If it is idle, this starts a load
				// that reaches onLoadMore through the listener set in bindListeners.
				if (loadingView.isIdle()) {
					loadingView.loadMore();
				}
			} else if (holder instanceof SheetItemViewHolder) {
				// Ignores positions outside the sheet list.
				if (position < 0 || position >= sheets.size()) {
					return;
				}
				RingSheetInfo info = sheets.get(position);
				((SheetItemViewHolder) holder).bind(info, context);
				// A fresh listener is set on each bind so that it captures the sheet of the row
				// being bound.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onSheetClick(info);
						}
					}
				});
			}
		}

		@Override
		public @NonNull
		RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == TYPE_FOOTER) {
				// Every footer holder wraps the same single load-more view instance.
				return new LoadMoreViewHolder(loadingView.getView());
			} else {
				View v = LayoutInflater.from(context).inflate(R.layout.item_square_sheet_list,
						parent, false);
				return new SheetItemViewHolder(v);
			}
		}

		private SheetListAdapter(@NonNull List<RingSheetInfo> sheets, @NonNull Context context) {
			this.sheets = sheets;
			this.context = context;
		}

		private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
			private LoadMoreViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		private static class SheetItemViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverImage;
			private TextView playCountText;
			private TextView sheetNameText;
			private ImageView userHeadImage;
			private ImageView roomSigImage;
			private TextView onlineText;
			private View ownerOnlineView;
			private View roomInfoContainer;

			private void bind(@NonNull RingSheetInfo info, @NonNull Context context) {
				playCountText.setText(CountFormatter.formatCount(info.getPlayCount()));
				// Hides the count for type 1, but the room-id branch below sets this visibility
				// again in both cases.
				playCountText.setVisibility(info.getType() == 1 ? View.GONE : View.VISIBLE);
				sheetNameText.setText(info.getSheetTitle());

				String coverImg = info.getCoverImg();
				// Covers get 5dp rounded corners; an empty URL falls back to the bundled default
				// cover.
				if (!TextUtils.isEmpty(coverImg)) {
					ImageLoader.loadRoundImage(context, coverImg, coverImage,
							DeviceUtils.dp2px(5.0f));
				} else {
					ImageLoader.displayRoundResource(context, R.drawable.ic_ring_sheet_cover_default,
							coverImage, DeviceUtils.dp2px(5.0f));
				}

				// Without a room id, the play count is shown even for type 1. Because holders are
				// recycled, any running room signal animation is stopped.
				if (TextUtils.isEmpty(info.getRoomId())) {
					playCountText.setVisibility(View.VISIBLE);
					roomInfoContainer.setVisibility(View.GONE);
					ownerOnlineView.setVisibility(View.GONE);
					Drawable drawable = roomSigImage.getDrawable();
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).stop();
					}
				} else {
					// With a room id, the signal animation runs and the listener count replaces
					// the play count. The owner avatar shows only while the owner is online.
					Drawable drawable = roomSigImage.getDrawable();
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).start();
					}
					playCountText.setVisibility(View.GONE);
					roomInfoContainer.setVisibility(View.VISIBLE);
					onlineText.setText(info.getOnline() + "人一起听");
					if (info.isOwnerOnline()) {
						ownerOnlineView.setVisibility(View.VISIBLE);
						ImageLoader.load(context, info.getAuthorImg(), userHeadImage);
					} else {
						ownerOnlineView.setVisibility(View.GONE);
					}
				}
			}

			private SheetItemViewHolder(@NonNull View itemView) {
				super(itemView);
				coverImage = itemView.findViewById(R.id.coverImg);
				playCountText = itemView.findViewById(R.id.playCount);
				sheetNameText = itemView.findViewById(R.id.sheetName);
				userHeadImage = itemView.findViewById(R.id.userHead);
				roomSigImage = itemView.findViewById(R.id.roomSig);
				onlineText = itemView.findViewById(R.id.online);
				ownerOnlineView = itemView.findViewById(R.id.ownerOnline);
				roomInfoContainer = itemView.findViewById(R.id.roomInfoContainer);
			}
		}
	}
}
