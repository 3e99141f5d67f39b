/*
 * Adapts a DDList of RingData items for a RecyclerView. It can place extra "insert" rows at a
 * fixed interval and add a load-more footer at the end. Adapter positions are mapped to data
 * indices through insertedCountBefore and toDataPosition, so subclasses only bind RingData in
 * bindItem and build holders through the three abstract factories. When the adapter is attached, a
 * scroll listener asks the LoadMoreView to load more once scrolling settles with the last row
 * fully visible and the DataList reports more data. The DDList passed in is cast to DataList
 * wherever items are read.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.widget.LoadMoreView;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.DataList;

public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final static String TAG = "BaseListAdapter";

	private LoadMoreView loadMoreListener;
	private RecyclerView.OnScrollListener scrollListener;
	/**
	 * Types returned by a subclass's getItemType must differ from footerViewType and
	 * insertViewType, because onCreateViewHolder checks those two values first.
	 */
	protected final int defaultViewType = 1;
	private final int footerViewType = Integer.MAX_VALUE - 1;
	// 插入的 view 的类型
	private final int insertViewType = Integer.MAX_VALUE - 2;
	private DDList dataList;
	private Context context;

	/**
	 * Insert rows are placed only while insertEnabled is true; insertStart and insertInterval come
	 * from the chained setters and should be set before the list is laid out.
	 */
	private boolean insertEnabled;
	// 插入的起始位置
	private int insertStart;
	// 两个铃声之间插入的间隔
	private int insertInterval;

	public BaseListAdapter(@NonNull Context context, @NonNull DDList dataList) {
		this.dataList = dataList;
		this.context = context;
	}

	/**
	 * Counts the data rows, plus the inserted rows once the data reaches insertStart, plus the
	 * footer. Example: 10 items with insertStart 3 and insertInterval 5 gives (10 - 3) / 4 = 1
	 * insert, so 12 rows without a listener and 13 with one. insertInterval must exceed 1 here,
	 * since the count divides by insertInterval - 1.
	 */
	@Override
	public int getItemCount() {
		int dataListSize = dataList.size();
		if (insertEnabled && dataListSize >= insertStart) {
			int insertCount = (dataListSize - insertStart) / (insertInterval - 1);
			return dataListSize + insertCount + (loadMoreListener == null ? 1 : 2);
		}
		return dataListSize + (loadMoreListener == null ? 0 : 1);
	}

	/**
	 * The footer is checked first, so the last row is never taken as an insert. With insertStart 3
	 * and insertInterval 5, positions 2, 7, 12 and so on are insert rows, because position + 1 -
	 * insertStart is then a multiple of the interval.
	 */
	@Override
	public int getItemViewType(int position) {
		if (loadMoreListener != null && position == getItemCount() - 1) {
			return footerViewType;
		}

		if (insertEnabled && position + 1 >= insertStart) {
			if ((position + 1 - insertStart) % insertInterval == 0) {
				return insertViewType;
			}
		}
		return getItemType(position);
	}

	/**
	 * Counts the insert rows at or before position, including one at position itself. With
	 * insertStart 3 and insertInterval 5, position 4 gives 2 / 5 + 1 = 1 and position 7 gives 5 /
	 * 5 + 1 = 2.
	 */
	public int insertedCountBefore(int position) {
		if (insertEnabled && position + 1 >= insertStart) {
			return (position + 1 - insertStart) / insertInterval + 1;
		}

		return 0;
	}

	/**
	 * Maps a data index forward to an adapter position by adding the inserts ahead of it. Example:
	 * data index 2 with insertStart 3 and insertInterval 5 gives 2 + 1 + 0 = 3, the row right
	 * after the first insert.
	 */
	public int toAdapterPosition(int dataPosition) {
		if (insertEnabled && dataPosition + 1 >= insertStart) {
			int insertedCountBefore = (dataPosition + 1 - insertStart) / (insertInterval - 1);
			return dataPosition + 1 + insertedCountBefore;
		}

		return dataPosition;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Takes a data index, not an adapter position, and returns null when that index is outside the
	 * list.
	 */
	@Nullable
	protected RingData getItem(int position) {
		DataList list = (DataList) dataList;
		if (position < 0 || position >= list.size()) {
			return null;
		} else {
			return list.get(position);
		}
	}

	@NonNull
	protected DataList getDataList() {
		return (DataList) dataList;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		// A new listener is built on each attach and kept in a field, so that
		// onDetachedFromRecyclerView removes the same instance.
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// Runs only when scrolling stops. If the last fully visible row is the final
				// adapter row (the footer when one is set), loadMore is called, but only while a
				// listener exists and the DataList has more data.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

					if (layoutManager instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
						int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
						if (lastCompletelyVisibleItemPosition == getItemCount() - 1) {
							if (loadMoreListener != null && ((DataList) dataList).hasMoreData()) {
								loadMoreListener.loadMore();
							}
						}
					} else if (layoutManager instanceof GridLayoutManager) {
						GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
						int lastCompletelyVisibleItemPosition = gridLayoutManager
								.findLastCompletelyVisibleItemPosition();
						if (lastCompletelyVisibleItemPosition == getItemCount() - 1) {
							if (loadMoreListener != null && ((DataList) dataList).hasMoreData()) {
								loadMoreListener.loadMore();
							}
						}
					}
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		recyclerView.removeOnScrollListener(scrollListener);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The footer has nothing to bind. Insert holders get a zero-based insert index: position 7
		// with insertStart 3 and insertInterval 5 gives 5 / 5 = 1, the second insert.
		if (hasFooter() && position == getItemCount() - 1) {
			if (loadMoreListener != null) {
				Logger.log(TAG, "onBindViewHolder " + loadMoreListener);
			}
		} else if (holder instanceof BindableViewHolder) {
			BindableViewHolder vh = (BindableViewHolder) holder;
			int insertIndex = (position + 1 - insertStart) / insertInterval;
			vh.bindInsertPosition(insertIndex);
		} else {
			// 注意必须通过 position 到 dataList 的 position 的转换，因为插入了其他类型的 item。
			DataList list = (DataList) dataList;
			int dataPos = position - insertedCountBefore(position);
			// A row whose mapped data index is outside the list is left unbound.
			if (dataPos < 0 || dataPos >= list.size()) {
				return;
			}
			bindItem(holder, list.get(dataPos));
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The footer wraps the LoadMoreView's single view. That view is first removed from any
		// earlier parent, because Android refuses to add a view that already has a parent.
		if (viewType == footerViewType) {
			FrameLayout view = new FrameLayout(parent.getContext());
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
					.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			if (loadMoreListener != null) {
				View footView = loadMoreListener.getView();
				ViewParent viewParent = footView.getParent();
				if (viewParent != null) {
					ViewGroup viewGroup = (ViewGroup) viewParent;
					viewGroup.removeView(footView);
				}
				view.addView(footView);
			}

			return new FooterViewHolder(view);
		} else if (viewType == insertViewType) {
			return createInsertViewHolder(parent);
		} else {
			return createItemViewHolder(parent, viewType);
		}
	}

	/**
	 * Turns an adapter position into a data index by subtracting the inserts counted by
	 * insertedCountBefore, as onBindViewHolder does; when inserts are off the position is returned
	 * unchanged.
	 */
	protected int toDataPosition(int position) {
		if (insertEnabled) {
			return position - insertedCountBefore(position);
		} else {
			return position;
		}
	}

	public boolean hasFooter() {
		return loadMoreListener != null;
	}

	/**
	 * Insert rows must use this holder type, so that onBindViewHolder sends them to
	 * bindInsertPosition instead of bindItem.
	 */
	public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

		public BindableViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		protected abstract void bindInsertPosition(int position);
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {

		private FooterViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	/**
	 * These setters only store their values and don't notify the RecyclerView. Only
	 * setLoadMoreListener calls notifyDataSetChanged, since adding or removing the footer changes
	 * the item count.
	 */
	public BaseListAdapter setInsertEnabled(boolean insertEnabled) {
		this.insertEnabled = insertEnabled;
		return this;
	}

	public BaseListAdapter setInsertInterval(int insertInterval) {
		this.insertInterval = insertInterval;
		return this;
	}

	public BaseListAdapter setInsertStart(int insertStart) {
		this.insertStart = insertStart;
		return this;
	}

	public void setLoadMoreListener(LoadMoreView loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		notifyDataSetChanged();
	}

	protected int getItemType(int position) {
		return defaultViewType;
	}

	protected abstract void bindItem(@NonNull RecyclerView.ViewHolder vh, RingData data);
	protected abstract BindableViewHolder createInsertViewHolder(@NonNull ViewGroup parent);
	protected abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);
}
