/*
 * Lays out a horizontal row of equal-width children whose views come from a HeadAdapter.
 * setAdapter clears the row, attaches the adapter, then creates and binds count children in index
 * order. Later, the adapter's refresh calls back through its host to rebind the existing children
 * without recreating them.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedListHeadView extends LinearLayout {
	private static final String TAG = "FixedListHeadView";

	public FixedListHeadView(@NonNull Context context) {
		this(context, null);
	}

	public FixedListHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixedListHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
	}

	private void bindChildren() {
		if (adapter == null) {
			return;
		}
		// Rebinds by position, so child i is passed to bindView with index i; any views added
		// outside setAdapter are bound as well.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			adapter.bindView(child, i);
		}
	}

	private HeadAdapter adapter;

	public @Nullable
	HeadAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(HeadAdapter adapter) {
		removeAllViews();
		if (adapter != null) {
			this.adapter = adapter;
			adapter.attach(this);
			int count = adapter.getCount();
			// With weightSum equal to count and each child weighted 1, the children split the
			// width equally, e.g. 4 children get a quarter each.
			setWeightSum(count);

			for (int i = 0; i < count; i++) {
				View view = adapter.createView(i);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				params.weight = 1;
				params.width = LayoutParams.MATCH_PARENT;
				addView(view, params);

				adapter.bindView(view, i);
			}
		}
	}

	public abstract static class HeadAdapter {
		private FixedListHeadView host;

		private void attach(FixedListHeadView view) {
			host = view;
		}

		/**
		 * Has effect only after setAdapter has attached this adapter to a view; it rebinds the
		 * views already there and creates none.
		 */
		public void refresh() {
			if (host != null) {
				host.bindChildren();
			}
		}

		protected abstract int getCount();

		@NonNull
		protected abstract View createView(int index);

		protected abstract void bindView(View view, int index);
	}
}
