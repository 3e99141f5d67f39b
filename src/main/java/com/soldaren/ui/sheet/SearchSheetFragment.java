/*
 * Shows paged search results of ring sheets for one keyword and highlights that keyword in each
 * title. setSearchKeyword parks a new keyword in pendingKeyword, or starts a refresh at once when
 * the list has loaded and is visible; loadData and onUserVisible pick up a parked keyword later.
 * Each page request goes through requestPage and fetchPage. Results return through a
 * SheetLoadCallback, and a refresh cancels the previous callback so its late result is dropped.
 * The footer row of the adapter asks for the next page when it is bound. An observer removes
 * sheets that an admin hides while the view exists.
 */
package com.soldaren.ui.sheet;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.sheet.square.SheetSquareUtil;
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
 * The loading and hasMore flags, together with page, decide whether a request may start; page
 * always holds the index of the next page to ask for.
 */
public class SearchSheetFragment extends BaseFragment {
	private List<RingSheetInfo> sheets = new ArrayList<>();
	private SheetSearchAdapter adapter;
	private LoadMoreView loadMoreView;
	private SwipeRefreshLayout refreshLayout;

	private int page;
	private boolean hasMore = true;
	private boolean loading;

	/**
	 * This is the callback of the newest request; refreshSheets cancels it so that an older
	 * response cannot overwrite a newer search.
	 */
	private SheetSquareUtil.SheetListCallback callback;

	private String keyword; // 正在搜索的

	private String channel;
	/**
	 * 用户即将搜索的关键词
	 */
	private String pendingKeyword;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sheet_list;
	}

	@Override
	protected void initViews() {
		View listContainer = findView(R.id.refreshLayout);
		refreshLayout = (SwipeRefreshLayout) listContainer;
		refreshLayout.setEnabled(false);
		RecyclerView listView = (RecyclerView) findView(R.id.recyclerView);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		listView.setLayoutManager(manager);

		loadMoreView = new LoadingView(getContext());
		adapter = new SheetSearchAdapter(sheets, getContext()).setLoadMoreView(loadMoreView);
		listView.setAdapter(adapter);

		bindListeners();

		Logger.debug(tag, "initViews: attach message !");
		// This is paired with the detach in onDestroyView, so the observer only touches sheets and
		// adapter while the view exists.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideSheetObserver);
	}

	@Override
	public void onDestroyView() {
		Logger.debug(tag, "onDestroyView: detach message !");
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideSheetObserver);
		super.onDestroyView();
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(() -> refreshSheets());
		adapter.setOnItemClickListener((RingSheetInfo sheet) -> openSheet(sheet));
		loadMoreView.setOnLoadMoreListener(() -> onLoadMore());
	}

	@Override
	protected void loadData() {
		// Returns with no request when no keyword has been given yet, for example right after
		// newInstance and before setSearchKeyword.
		if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(pendingKeyword)) {
			return;
		}

		// A parked keyword takes priority over the one already in use.
		if (!TextUtils.isEmpty(pendingKeyword)) {
			keyword = pendingKeyword;
		}

		if (adapter != null) {
			adapter.setKeyword(keyword);
		}

		// On the first load page is still 0, so this asks for the first page.
		requestPage(page);
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		// Handles a keyword that setSearchKeyword parked while the fragment was hidden after its
		// first load: it switches to it and reloads from page 0.
		if (hasLoadedOnce && pendingKeyword != null && !pendingKeyword.equals(keyword)) {
			keyword = pendingKeyword;
			adapter.setKeyword(keyword);
			refreshSheets();
		}
	}

	/**
	 * The channel is updated on every call, but an empty keyword or one equal to the current
	 * keyword (after trimming) starts nothing. For example, " pop " while "pop" is current does
	 * nothing.
	 */
	public void setSearchKeyword(String keyword, String channel) {
		this.channel = channel;

		if (!TextUtils.isEmpty(keyword)) {
			keyword = keyword.trim();
		}

		if (!TextUtils.isEmpty(keyword) && !keyword.equals(this.keyword)) {
			if (hasLoadedOnce) {
				// The old results are cleared at once so they do not stay on screen under the new
				// keyword while the first page loads.
				sheets.clear();
				adapter.notifyDataSetChanged();
				if (isVisible) {
					pendingKeyword = keyword;
					this.keyword = keyword;
					adapter.setKeyword(keyword);
					refreshSheets();
				} else {
					pendingKeyword = keyword;
				}
			} else {
				pendingKeyword = keyword;
			}
		}
	}

	/**
	 * totalPage is copied into hasMore, so false means no further page: the footer shows "no more"
	 * and requestPage refuses later calls.
	 */
	private void onLoadSucceeded(boolean totalPage, List<RingSheetInfo> sheets, int pageIndex) {
		loading = false;
		hasMore = totalPage;
		refreshLayout.setRefreshing(false);

		if (!totalPage) {
			loadMoreView.showNoMore();
		} else {
			loadMoreView.reset();
		}

		// An empty or null page leaves the list and the page counter as they were.
		if (sheets == null || sheets.isEmpty()) {
			return;
		}

		if (pageIndex == 0) {
			this.sheets.clear();
		}

		// Advances to the page after the one that just arrived. For example, after page 0 arrives
		// page becomes 1, so the next footer request asks for page 1.
		page = pageIndex + 1;
		this.sheets.addAll(sheets);
		adapter.notifyDataSetChanged();
	}

	private void onLoadFailed() {
		loading = false;
		loadMoreView.showLoadFailed();
		refreshLayout.setRefreshing(false);
	}

	private void refreshSheets() {
		if (callback != null) {
			((SheetLoadCallback) callback).cancel();
		}

		// loading is reset even if a request is still in flight. The cancelled callback will
		// ignore that request's result, so the new page-0 request must be allowed to start.
		loading = false;
		page = 0;
		hasMore = true;
		loadMoreView.refresh();
		requestPage(page);
	}

	private void openSheet(RingSheetInfo sheet) {
		Context context = getContext();
		if (context != null) {
			ListNavigator.openSheet(context, "search", sheet);
			StatisticsHelper.reportSheetClick(sheet.getSheetId(), "search", "");
		}
	}


	private void requestPage(int pageIndex) {
		// Stops duplicate requests while one is pending, and any request after the last page.
		if (!loading && hasMore) {
			loading = true;
			fetchPage(pageIndex);
		}
	}

	protected void fetchPage(int page) {
		// The success handler reports the page index captured from the parameter, not the field,
		// so onLoadSucceeded advances from the page that was actually requested.
		callback = new SheetLoadCallback() {
			@Override
			void onFailure(String error, boolean cancelled) {
				if (cancelled) {
					return;
				}
				SearchSheetFragment.this.onLoadFailed();
			}

			@Override
			void onSuccess(boolean totalPage, List<RingSheetInfo> sheets, boolean cancelled) {
				if (cancelled) {
					return;
				}

				onLoadSucceeded(totalPage, sheets, page);
			}
		};

		SheetSquareUtil.searchSheetListWithDefaultSize(keyword, channel, page, callback);
	}

	private void onLoadMore() {
		// The footer row is bound even before the first load, because the item count is 1 for an
		// empty list; this guard stops it from starting a request with no keyword.
		if (hasLoadedOnce) {
			requestPage(page);
		}
	}

	/**
	 * Wraps the listener of SheetSquareUtil so that each result carries the cancelled flag; the
	 * subclass in fetchPage drops results once cancel has been called.
	 */
	private abstract static class SheetLoadCallback implements SheetSquareUtil.SheetListCallback {
		private boolean cancelled;

		abstract void onSuccess(boolean totalPage, List<RingSheetInfo> sheets, boolean cancelled);

		abstract void onFailure(String error, boolean cancelled);

		@Override
		public void onSheetsLoaded(boolean totalPage, List<RingSheetInfo> sheets) {
			onSuccess(totalPage, sheets, cancelled);
		}

		@Override
		public void onLoadFailed(String error) {
			onFailure(error, cancelled);
		}

		private void cancel() {
			this.cancelled = true;
		}
	}

	private static class SheetSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<RingSheetInfo> sheets;
		private final int loadMoreType = 1;
		private final int sheetType = 2;

		private Context context;
		private LoadMoreView loadMoreView;
		private OnSheetClickListener itemClickListener;
		private String keyword;

		private SheetSearchAdapter(@NonNull List<RingSheetInfo> sheets, @NonNull Context context) {
			this.sheets = sheets;
			this.context = context;
		}

		private void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		private SheetSearchAdapter setLoadMoreView(LoadMoreView loadMoreView) {
			this.loadMoreView = loadMoreView;
			return this;
		}

		@Override
		public int getItemCount() {
			// The extra row is the load-more footer, always placed after the last sheet.
			return sheets.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == sheets.size()) {
				return loadMoreType;
			}

			return sheetType;
		}

		public SheetSearchAdapter setOnItemClickListener(OnSheetClickListener listener) {
			this.itemClickListener = listener;
			return this;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
			if (holder instanceof LoadMoreViewHolder) {
				// Binding the footer means the user scrolled to the end. If the footer is idle it
				// asks loadMoreView to load, and loadMoreView's listener, set in bindListeners,
				// calls onLoadMore.
				if (loadMoreView.isIdle()) {
					loadMoreView.loadMore();
				}
			} else if (holder instanceof SheetViewHolder) {
				if (i < 0 || i >= sheets.size()) {
					return;
				}

				final RingSheetInfo item = sheets.get(i);
				SheetViewHolder holder2 = (SheetViewHolder) holder;
				holder2.bind(item, context, keyword);
				// The click listener is set again on each bind because holders are recycled for
				// other sheets.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(item);
						}
					}
				});
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			if (i == loadMoreType) {
				View loadView = loadMoreView.getView();
				loadView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new LoadMoreViewHolder(loadView);
			}

			View view = LayoutInflater.from(context).inflate(R.layout.item_search_sheet_list, viewGroup, false);
			return new SheetViewHolder(view);
		}

		private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
			private LoadMoreViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		private static class SheetViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverView;
			private TextView infoView;
			private TextView titleView;

			/**
			 * Colours only the first, case-sensitive match and returns null when there is none.
			 * For example, title "Summer hits" with keyword "hits" gives start 7 and end 11, and
			 * those four characters are coloured.
			 */
			private SpannableStringBuilder highlightKeyword(@NonNull String title, String keyword) {
				if (!TextUtils.isEmpty(keyword) && title.contains(keyword)) {
					SpannableStringBuilder builder = new SpannableStringBuilder(title);
					int start = title.indexOf(keyword);
					int end = start + keyword.length();
					if (start < 0 || end > title.length() || start >= end) {
						return null;
					}
					builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return builder;
				}

				return null;
			}

			private void bind(@NonNull RingSheetInfo sheet, @NonNull Context context, String keyword) {
				String infoStr = sheet.getRingCount() + "首  播放" + CountFormatter.formatCount(sheet.getPlayCount());
				infoView.setText(infoStr);

				String title = sheet.getSheetTitle();
				if (title == null) {
					titleView.setText("");
				} else {
					SpannableStringBuilder builder = highlightKeyword(title, keyword);
					if (builder != null) {
						titleView.setText(builder);
					} else {
						titleView.setText(title);
					}
				}

				String cover = sheet.getCoverImg();
				if (!TextUtils.isEmpty(cover)) {
					// The same corner radius in dp is used for loaded covers and for the default
					// cover.
					ImageLoader.loadRoundImage(context, cover, coverView, DeviceUtils.dp2px(5.0F));
				} else {
					ImageLoader.displayRoundResource(context, R.drawable.ic_ring_sheet_cover_default, coverView, DeviceUtils.dp2px(5.0F));
				}
			}

			private SheetViewHolder(@NonNull View itemView) {
				super(itemView);

				this.coverView = itemView.findViewById(R.id.sheetCover);
				this.infoView = itemView.findViewById(R.id.sheetInfo);
				this.titleView = itemView.findViewById(R.id.sheetTitle);
			}
		}
	}

	public interface OnSheetClickListener {
		/**
		 * @param sheet 点击的一起听.
		 */
		void onItemClick(RingSheetInfo sheet);
	}

	public static SearchSheetFragment newInstance() {
		SearchSheetFragment fragment = new SearchSheetFragment();
		return fragment;
	}

	/**
	 * Reacts to a successful admin hide by removing the first sheet with the same id and then
	 * redrawing the list; failures and empty lists are ignored.
	 */
	private final BaseObserver hideSheetObserver = new SheetHideListener() {
		//管理员隐藏后，列表页内立即移除
		@Override
		public void onSheetHideChanged(boolean isSuccess, @NonNull RingSheetInfo sheet) {
			if (!isSuccess || adapter == null || sheets == null || sheets.isEmpty()) {
				return;
			}
			boolean hasRemove = false;
			Iterator<RingSheetInfo> iterator = sheets.iterator();
			while (iterator.hasNext()) {
				RingSheetInfo target = iterator.next();
				if (target.getSheetId() == sheet.getSheetId()) {
					iterator.remove();
					hasRemove = true;
					break;
				}
			}
			if (hasRemove) {
				adapter.notifyDataSetChanged();
			}
		}
	};
}
