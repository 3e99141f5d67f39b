/*
 * Shows a sliding drawer where the user reorders saved top-list categories by dragging and picks
 * one, then returns the choice to the calling fragment. onCreate reads the current selection from
 * the intent, builds the grid and adapter from DataManager's saved list and server list, and opens
 * the drawer. The close button, the back key and a selection all hide the drawer, and its onHidden
 * callback calls finish. finish compares the edited list with the saved order, saves it if it
 * differs, and sets a result carrying the selection and a change flag. The items list is both the
 * adapter's data and what gets saved.
 */
package com.soldaren.ui.home.expand;

import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.TopListData;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.core.data.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategoryExpandActivity extends SwipeBackActivity {
	/**
	 * Result extra keys the caller reads after startActivityForResult: the first holds the
	 * selected TopListData (the one passed in if nothing was picked), the second a boolean telling
	 * whether the order was saved.
	 */
	public static final String RESULT_DATA_SELECT_TOPDATA = "result_data_select_topdata";
	public static final String RESULT_DATA_SELECT_CHANGE = "result_data_select_change";

	private SlideDrawerLayout drawerLayout;
	private CoordinatorLayout coordinatorLayout;

	private CategoryAdapter categoryAdapter;

	private static final String EXTRA_CURRENT_TOP_DATA = "com.soldaren.ringtone.EXTRA_CURRENT_TOP_DATA";
	/**
	 * Starts as the data passed in through start and is replaced by onItemSelected; finish returns
	 * whatever it holds then.
	 */
	private TopListData selectedData;

	/**
	 * Interpolates each ARGB channel on its own and truncates toward zero; for example fraction
	 * 0.5 from alpha 128 to alpha 0 gives 128 + 0.5 × (−128) = 64.
	 */
	private TypeEvaluator<Integer> colorEvaluator = (fraction, startValue, endValue) -> {
		int startA = Color.alpha(startValue);
		int startR = Color.red(startValue);
		int startG = Color.green(startValue);
		int startB = Color.blue(startValue);
		int endA = Color.alpha(endValue);
		int endR = Color.red(endValue);
		int endG = Color.green(endValue);
		int endB = Color.blue(endValue);

		// 计算当前颜色的分量
		int currentA = (int) (startA + fraction * (endA - startA));
		int currentR = (int) (startR + fraction * (endR - startR));
		int currentG = (int) (startG + fraction * (endG - startG));
		int currentB = (int) (startB + fraction * (endB - startB));

		return Color.argb(currentA, currentR, currentG, currentB);
	};

	private ItemTouchHelper touchHelper;

	/**
	 * Only items the adapter reports as draggable may be picked up or used as drop targets, and
	 * the swipe directions are left empty so no swipe starts.
	 */
	private ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull
				RecyclerView.ViewHolder target) {
			// 只允许在可拖动的项之间移动
			if (categoryAdapter.isDraggable(viewHolder) && categoryAdapter.isDraggable(target)) {
				int fromPosition = viewHolder.getAdapterPosition();
				int targetPosition = target.getAdapterPosition();

				// Indices into the items list run one below adapter positions, so the swaps start
				// at fromPosition − 1; moving from position 2 to 4 swaps indices 1↔2 then 2↔3,
				// carrying the dragged item from index 1 to index 3.
				if (fromPosition < targetPosition) {
					for (int i = fromPosition - 1; i < targetPosition - 1; i++) {
						Collections.swap(categoryAdapter.getItems(), i, i + 1);
					}
				} else {
					for (int i = fromPosition - 1; i > targetPosition - 1; i--) {
						Collections.swap(categoryAdapter.getItems(), i, i - 1);
					}
				}
				categoryAdapter.notifyItemMoved(fromPosition, targetPosition);
			}
			return true;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

		}

		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			int flags = 0;
			if (categoryAdapter.isDraggable(viewHolder)) {
				flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT, 0);
			}
			return flags;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			switch (actionState) {
				case ItemTouchHelper.ACTION_STATE_SWIPE:
					break;
				// Enlarges the held item by 20% while it is dragged; clearView sets the scale back
				// to 1 when the drag ends.
				case ItemTouchHelper.ACTION_STATE_DRAG:
					viewHolder.itemView.setScaleX(1.2f);
					viewHolder.itemView.setScaleY(1.2f);
					break;
			}
		}

		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setScaleX(1.0f);
			viewHolder.itemView.setScaleY(1.0f);
		}
	};

	/**
	 * Working copy of the saved category order; drags reorder it in place and finish saves it when
	 * isChanged reports a difference.
	 */
	private List<TopListData> items = new ArrayList<>();

	/**
	 * Compares the edited list with the saved order position by position. A size difference or any
	 * differing id counts as a change, while type and name count only when the saved entry has a
	 * non-null value that differs from the edited one.
	 */
	private boolean isChanged() {
		ArrayList<TopListData> oldList = DataManager.getInstance().inSavedOrder(DataManager.getInstance().getTopList());
		List<TopListData> newList = items;

		if (oldList.size() != newList.size()) {
			return true;
		}

		for (int i = 0; i < newList.size(); i++) {
			if (oldList.get(i).id != newList.get(i).id ||
					(oldList.get(i).type != null && !oldList.get(i).type.equals(newList.get(i).type)) ||
					(oldList.get(i).name != null && !oldList.get(i).name.equals(newList.get(i).name))) {
				return true;
			}
		}

		return false;
	}

	private void setupAdapter() {
		// excludeSelected removes entries already in the saved list from the server list, so the
		// adapter gets the saved categories as items and only the remaining server categories as
		// the second list.
		ArrayList<TopListData> topListData = DataManager.getInstance().inSavedOrder(DataManager.getInstance().getTopList());
		ArrayList<TopListData> selectedList = DataManager.getInstance().getServerTopList();

		selectedList = excludeSelected(topListData, selectedList);
		items.addAll(topListData);

		categoryAdapter = new CategoryAdapter(this, items, selectedList, selectedData);
		categoryAdapter.setOnSlideEnableListener(this::onSlideEnableChanged);
		categoryAdapter.setOnItemSelectedListener(this::onItemSelected);
		categoryAdapter.setOnStartDragListener(this::startDrag);
	}

	private void onSlideEnableChanged(final boolean enable) {
		drawerLayout.setSlideEnable(enable);
	}

	private void onItemSelected(TopListData data) {
		selectedData = data;
		drawerLayout.hide();
	}

	private void startDrag(RecyclerView.ViewHolder vh) {
		touchHelper.startDrag(vh);
	}

	/**
	 * Fraction 0 gives half-transparent black (alpha 0x80) and fraction 1 gives fully transparent,
	 * so the backdrop fades as the drawer slides away.
	 */
	private void updateBackground(float fraction) {
		final int endColor = 0x00000000;
		final int startColor = 0x80000000;
		int color = colorEvaluator.evaluate(fraction, startColor, endColor);
		coordinatorLayout.setBackgroundColor(color);
	}

	private void onCloseClicked(View v) {
		drawerLayout.hide();
	}

	/**
	 * Returns a new list holding list2's entries minus those matching any entry of list1 by equal
	 * id, equal non-null type, and either a null name in list1 or an equal name. A null list2
	 * yields an empty list, and list2 itself is not modified.
	 */
	private ArrayList<TopListData> excludeSelected(ArrayList<TopListData> list1, ArrayList<TopListData> list2) {
		ArrayList<TopListData> newList = new ArrayList<>();

		if (list2 != null) {
			newList.addAll(list2);

			// 使用迭代器进行安全的删除操作
			Iterator<TopListData> iterator2 = newList.iterator();
			while (iterator2.hasNext()) {
				TopListData data2 = iterator2.next();
				boolean shouldRemove = false;

				for (TopListData data1 : list1) {
					if ((data1.id == data2.id && data1.type != null && data1.type.equals(data2.type)) &&
							(data1.name == null || data1.name.equals(data2.name))) {
						shouldRemove = true;
						break;
					}
				}

				if (shouldRemove) {
					iterator2.remove();
				}
			}
		}

		return newList;
	}

	/**
	 * onHidden is the drawer's path to finish, so the close button, the back key and item
	 * selection only call hide and rely on this callback to return the result.
	 */
	private void setupListeners() {
		drawerLayout.setSlideOutListener(new SlideDrawerLayout.OnSlideOutListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onHidden() {
				CategoryExpandActivity.this.finish();
			}
		});
		drawerLayout.setSlideFractionListener(this::updateBackground);

		findViewById(R.id.closeButton).setOnClickListener(this::onCloseClicked);
	}

	/**
	 * The caller receives the result in its onActivityResult under requestCode.
	 */
	public static void start(@NonNull Fragment fragment, TopListData currentTopListData, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), CategoryExpandActivity.class);
		intent.putExtra(EXTRA_CURRENT_TOP_DATA, currentTopListData);

		fragment.startActivityForResult(intent, requestCode);
	}

	private void initView() {
		drawerLayout = findViewById(R.id.drawerLayout);
		coordinatorLayout = findViewById(R.id.expandLayout);

		// Hidden at first because the list opens at its top; the scroll listener shows it once the
		// list scrolls.
		View divider = findViewById(org.android.agoo.huawei.R.id.divider);
		divider.setVisibility(View.GONE);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		// After each item animation the adapter is told, and draggable items are refreshed so
		// their views match the moved data.
		recyclerView.setItemAnimator(new DefaultItemAnimator() {
			@Override
			public void endAnimation(RecyclerView.ViewHolder item) {
				super.endAnimation(item);
				categoryAdapter.onItemAnimationEnd(item);

				if (categoryAdapter.isDraggable(item)) {
					categoryAdapter.refreshItem(item);
				}
			}
		});

		// Must come before the span lookup and setAdapter, which both use categoryAdapter, and
		// after onCreate has read selectedData.
		setupAdapter();

		// The grid has 4 columns; view type 1 spans all 4 so it fills its own row, and other items
		// take one column each.
		GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int viewHolderType = categoryAdapter.getItemViewType(position);
				// 类型为 1 的项占满一行
				if (viewHolderType == 1) {
					return 4;
				}

				return 1;
			}
		};
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		layoutManager.setSpanSizeLookup(spanSizeLookup);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(categoryAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Running sum of vertical scroll deltas. Zero means the list is at its top: only then
			// is the divider hidden and the drawer allowed to intercept touches so it can slide.
			private int totalDy;

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				boolean isScrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
				// When scrolling stops with the first item fully visible, the sum is reset from
				// the layout's actual state rather than left to the accumulated deltas alone.
				if (isScrollIdle && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
					totalDy = 0;
					divider.setVisibility(View.GONE);
					drawerLayout.setInterceptEnabled(true);
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				totalDy += dy;
				boolean topReached = totalDy == 0;
				divider.setVisibility(topReached ? View.GONE : View.VISIBLE);
				drawerLayout.setInterceptEnabled(topReached);
			}
		});

		// Created after the adapter; startDrag, which the adapter calls, depends on it.
		touchHelper = new ItemTouchHelper(dragCallback);
		touchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_DATA_SELECT_TOPDATA, selectedData);

		boolean isChanged = isChanged();
		if (isChanged) {
			DataManager.getInstance().saveTopListOrder(items);
		}
		intent.putExtra(RESULT_DATA_SELECT_CHANGE, isChanged);
		setResult(Activity.RESULT_OK, intent);

		super.finish();
		overridePendingTransition(0, 0); // 屏蔽默认动画
	}

	@Override
	public void onBackPressed() {
		// With the drawer present, back slides it closed and onHidden then finishes, so the result
		// is still set.
		if (drawerLayout != null) {
			drawerLayout.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		overridePendingTransition(0, 0); // 屏蔽默认动画
		setContentView(R.layout.activity_category_expand);
		// Read before initView because setupAdapter passes selectedData to the adapter.
		selectedData = (TopListData) getIntent().getParcelableExtra(EXTRA_CURRENT_TOP_DATA);

		initView();
		// Runs after initView, since the listeners attach to drawerLayout and the close button,
		// which initView's layout provides.
		setupListeners();

		drawerLayout.show();
	}

	@Override
	protected void onDestroy() {
		// categoryAdapter is assigned only in setupAdapter, so it is null if creation stopped
		// before that point.
		if (categoryAdapter != null) {
			categoryAdapter.release();
		}
		super.onDestroy();
	}
}
