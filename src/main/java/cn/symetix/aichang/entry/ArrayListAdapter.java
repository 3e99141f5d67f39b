/*
 * Generic list adapter base that keeps its rows in mList, with optional size capping and an
 * optional buffer that holds back additions while the list is scrolling. Add, remove and refresh
 * calls change mList, then processLimit trims it, then notifyDataSetChanged runs the adapter's own
 * change notification between the listener's before and end callbacks. With buffering on, each add
 * goes through processScorllBuffer, which appends straight to mList in Normal state and to
 * mBufferList otherwise. Setting the status back to Normal flushes the buffer. Subclasses supply
 * getView and read their rows from mList.
 */
package cn.symetix.aichang.entry;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
	public static final int DEFAULT_MAX = 100;

	public static interface OnNotifyDataSetChangedListener {
		public void onNotifyDataSetChangedBefore();
		public void onNotifyDataSetChangedEnd();
	}
	
	/**
	 * Optional hook called around every notifyDataSetChanged; null means no callbacks are made.
	 */
	private OnNotifyDataSetChangedListener mNotifyListener = null;

	// The max count of the list
	private int mMax = DEFAULT_MAX;

	// do we need to limit the list's max size
	private boolean isLimit = false;

	// if limit keep mMax size from the first one, else, keep mMax from the end
	private boolean keepHead = false;
	
	// if you want to use a buffer for scorlling, addItem will store in buffer while scrolling
	private boolean useBufferForScorll = false;
	
	/**
	 * Created lazily on the first buffered add; holds, in arrival order, the items added while the
	 * status is Scorlling or ScorllStep.
	 */
	protected List<T> mBufferList;

	public static enum ScorllStatus {
		Normal,
		Scorlling,
		ScorllStep,
	}
	
	private ScorllStatus mScorllStatus = ScorllStatus.Normal;

	private int mOffset = 1;

	protected List<T> mList = new ArrayList<T>();

	public Activity mContext;
	protected LayoutInflater mInflater;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * how much to show, default 100
	 * @param max
	 * @param keepHead
	 * if need keep the first part or not
	 */
	public void setLimit(int max, boolean keepHead) {
		// The cap takes effect on the next add, refresh or status change; the current list is not
		// trimmed here.
		this.isLimit = true;
		this.mMax = max;
		this.keepHead = keepHead;
	}
	
	public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener listener) {
		mNotifyListener = listener;
	}
	
	/**
	 * return the list of items, you may use this to refresh the ListView
	 * 
	 * @return
	 */
	public List<T> getList() {
		return mList;
	}

	public void clearItem() {
		mList.clear();
	}

	public void refreshUI(List<T> list) {
		// A null list leaves both the rows and the view untouched and sends no notification; any
		// other list, even an empty one, replaces all rows.
		if(list == null) {
			// do not change the current list
		} else {
			this.mList.clear();
			this.mList.addAll(list);
			this.processLimit();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Trims mList to mMax through a subList view, whose clear removes that range from mList
	 * itself. For example, with mMax 100 and 130 rows, keepHead removes indices 100 to 129;
	 * otherwise it removes indices 0 to 29 and keeps the newest rows.
	 */
	private void processLimit() {
		if(isLimit) {
			if(mList.size() > mMax) {
				if(keepHead) {
					List<T> tmp = mList.subList(mMax, mList.size());
					tmp.clear();
				} else {
					List<T> tmp = mList.subList(0, mList.size()-mMax);
					tmp.clear();
				}
			}
		}
	}

	public void addItem(T item, boolean notifyChange) {
		if (item != null) {
			// True means the buffer logic already placed the item in mList or mBufferList, so it
			// must not be added a second time.
			if(!processScorllBuffer(null, item))
				mList.add(item);
			this.processLimit();
		}
		// Notification follows the flag even when item is null and nothing changed.
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}
	
	public void removeItem(T item, boolean notifyChange) {
		if (item != null) {
			// Removes only the first element equal to item by equals, if there is one.
			mList.remove(item);
		}
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}

	public void addItem(List<T> rooms) {
		if(rooms == null) return;
		if(rooms.size() > 0 ) {
			if(!processScorllBuffer(rooms, null))
				mList.addAll(rooms);
			this.processLimit();
		}
		notifyDataSetChanged();
	}

	public void addItem(int position, List<T> items) {
		if(items == null) return;
		if(items.size() > 0) {
			// This path inserts at position and never goes through the scroll buffer; a position
			// outside 0..size makes addAll throw IndexOutOfBoundsException.
			mList.addAll(position, items);
			this.processLimit();
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Returns false when buffering is off, so the caller adds the items itself. In Normal state,
	 * buffered items are appended before the new ones, which keeps arrival order; while scrolling,
	 * new items go only to the buffer. Passing two nulls, as setScorllStatus does, just flushes
	 * the buffer in Normal state.
	 */
	private boolean processScorllBuffer(List<T> items, T item) {
		if(useBufferForScorll) {
			if(mBufferList == null) mBufferList = new ArrayList<T>();
			switch (mScorllStatus) {
			case Normal:
				if(mBufferList != null && mBufferList.size() > 0) {
					mList.addAll(mBufferList);
					mBufferList.clear();
				}
				if(items != null && items.size() > 0) mList.addAll(items);
				if(item != null) mList.add(item);
				break;
			case Scorlling:
			case ScorllStep:
				if(items != null && items.size() > 0) mBufferList.addAll(items);
				if(item != null) mBufferList.add(item);
				break;
			}
			return true;
		}
		return false;
	}
	
	public int getItemNum() {
		return mList != null ? mList.size() : 0;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	@Override
	public int getCount() {
		if(mList != null)
			return mList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public void notifyDataSetChanged() {
		if(mNotifyListener != null) {
			mNotifyListener.onNotifyDataSetChangedBefore();
		}
		super.notifyDataSetChanged();
		if(mNotifyListener != null) {
			mNotifyListener.onNotifyDataSetChangedEnd();
		}
	}

	public void setUseBufferForScorll(boolean use) {
		this.useBufferForScorll = use;
	}
	
	/**
	 * Switching to Normal moves buffered items into mList and trims it but does not notify; those
	 * rows appear at the next notifyDataSetChanged.
	 */
	public void setScorllStatus(ScorllStatus status) {
		this.mScorllStatus = status;
		processScorllBuffer(null, null);
		processLimit();
	}
}
