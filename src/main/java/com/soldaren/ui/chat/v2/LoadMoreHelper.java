package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Asks for the next page when a list is scrolled to its last item, until told there is no more. */
public class LoadMoreHelper {

	public interface OnLoadMoreListener {
		void onLoadMore(int page);
	}

	private OnLoadMoreListener listener;
	private int page;
	private boolean loading;
	private boolean hasMore = true;

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	/** Watches the list; loadNow asks for the first page at once. */
	public void attach(boolean loadNow, RecyclerView recyclerView) {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
				RecyclerView.LayoutManager manager = view.getLayoutManager();
				if (manager instanceof LinearLayoutManager && view.getAdapter() != null
						&& ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= view.getAdapter().getItemCount() - 1) {
					loadNext();
				}
			}
		});
		if (loadNow) {
			loadNext();
		}
	}

	private void loadNext() {
		if (loading || !hasMore || listener == null) {
			return;
		}
		loading = true;
		listener.onLoadMore(page);
	}

	/** The page asked for came; more may follow. */
	public void loadComplete() {
		loading = false;
		page++;
	}

	/** The page asked for was the last (or failed). */
	public void noMore() {
		loading = false;
		hasMore = false;
	}
}
