/*
 * Lets the user multi-select rings from a sheet, add them to another sheet and, when isMine,
 * delete them or reorder them by dragging a handle. The caller's list is handed over through the
 * app-wide data store, not the intent. readIntentData takes that list and keeps a snapshot in
 * originalList. ringList is the same object the adapter shows and ItemMoveCallback reorders, so
 * drags and removals change it in place. finish compares it with the snapshot and returns an
 * order-changed flag, which callers read with isOrderChanged.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.kwad.sdk.R;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.sheet.FavoriteSheetDialog;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingMultiEditActivity extends SwipeBackActivity {
	private static final String TAG = "RingMultiEditActivity";
	private static final String RING_LIST_CACHE_KEY = "sheet_edit_ring_list";
	private static final String EXTRA_IS_MINE = "extra_key_is_mine";
	private static final String EXTRA_SHEET_INFO = "extra_key_sheet_info";
	private static final String EXTRA_ORDER_CHANGED = "extra_is_order_changed";
	private TextView titleView;
	private TextView selectAllView;
	private RecyclerView recyclerView;
	private View addButton;
	private View deleteButton;
	private FavoriteSheetDialog addToSheetDialog;

	private RingListAdapter adapter;
	/**
	 * The same list object as the adapter's ringList; it stays null until readIntentData finds a
	 * cached list.
	 */
	private ArrayList<RingData> ringList;
	/**
	 * Snapshot of the starting order, kept in step with deletions so that hasOrderChanged only
	 * sees reorderings.
	 */
	private final ArrayList<RingData> originalList = new ArrayList<>();
	private boolean isMine;
	private RingSheetInfo sheetInfo;
	private ItemTouchHelper itemTouchHelper;

	/**
	 * selectedRings is the adapter's own selection list, so the removals must run before
	 * clearSelection empties it, and RingSheetListUtil gets a copy. ringList is shared with the adapter, so
	 * the rows update on the refresh that clearSelection triggers.
	 */
	private void removeRings(@NonNull List<RingData> selectedRings) {
		RingSheetListUtil.removeRingsFromSheet(new ArrayList<>(selectedRings), sheetInfo);
		this.originalList.removeAll(selectedRings);
		ringList.removeAll(selectedRings);
		adapter.clearSelection();
	}

	private void initAdapter() {
		adapter = new RingListAdapter(this, ringList, isMine);
		// Keeps the title count and the select-all label in step with the adapter's selection.
		adapter.setListener(new RingListAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged() {
				List<RingData> selectedList = adapter.getSelectedRings();
				titleView.setText("已选择" + selectedList.size() + "项");
				// When every row is selected the label offers to deselect all; with an empty list
				// 0 equals 0, so it shows that label too.
				if (selectedList.size() == ringList.size()){
					selectAllView.setText("取消全选");
				}
				else {
					selectAllView.setText("全选");
				}
			}

			@Override
			public void onDragRequested(RecyclerView.ViewHolder holder) {
				// Drags start only here, from a touch on a row's handle, since long-press dragging
				// is off in ItemMoveCallback.
				itemTouchHelper.startDrag(holder);
			}
		});
	}

	private void readIntentData() {
		// The list is taken once and its store entry cleared, so a later launch cannot pick up a
		// stale list; if the value is not a List, ringList stays null and onCreate finishes.
		Object value = RingDDApp.getInstance().getData(RING_LIST_CACHE_KEY);
		// 把ring list的cache删除
		RingDDApp.getInstance().putData(RING_LIST_CACHE_KEY, null);
		if (value instanceof List) {
			// Unchecked cast; the store holds whatever launchFromActivity or launchFromFragment
			// put there.
			ringList = (ArrayList<RingData>) value;
			originalList.clear();
			originalList.addAll(ringList);
		}
		Intent intent = getIntent();
		if (intent != null) {
			isMine = intent.getBooleanExtra(EXTRA_IS_MINE, false);
			sheetInfo = intent.getParcelableExtra(EXTRA_SHEET_INFO);
		}
	}

	private void initViews() {
		titleView = findViewById(R.id.title);
		selectAllView = findViewById(com.soldaren.ringtone.R.id.selectAll);
		recyclerView = findViewById(com.soldaren.ringtone.R.id.recyclerView);
		recyclerView = findViewById(com.soldaren.ringtone.R.id.recyclerView);
		initAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		// The same adapter is passed here, so drag moves reorder ringList itself.
		itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
		itemTouchHelper.attachToRecyclerView(recyclerView);

		addButton = findViewById(com.soldaren.callshow.R.id.addButton);
		deleteButton = findViewById(com.aliyun.svideo.record.R.id.deleteButton);
		// Delete shows only for the owner's sheet, and add shows only when the sheet's room id is
		// empty.
		deleteButton.setVisibility(isMine ? View.VISIBLE : View.GONE);
		addButton.setVisibility(TextUtils.isEmpty(sheetInfo.getRoomId()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Compares by reference, position by position, over the shorter length. Example: original
	 * [A,B,C] against current [B,A,C] gives true at index 0, while [A,B,C] with C deleted from
	 * both gives false. An empty snapshot or an empty or null current list gives false.
	 */
	private boolean hasOrderChanged() {
		if (originalList.isEmpty() || ringList == null || ringList.isEmpty()) {
			return false;
		}
		int count = Math.min(originalList.size(), ringList.size());
		for (int index = 0; index < count; ++index) {
			RingData origin = originalList.get(index);
			RingData current = ringList.get(index);
			if (origin != current) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the flag that finish puts in the result; a null result intent counts as unchanged.
	 */
	public static boolean isOrderChanged(@Nullable Intent data) {
		return data != null && data.getBooleanExtra(EXTRA_ORDER_CHANGED, false);
	}

	private void bindListeners() {
		findViewById(com.aliyun.svideo.editor.R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works as a toggle: if everything is selected it clears the selection, otherwise
				// it selects all.
				if (adapter.getSelectedRings().size() == ringList.size()) {
					adapter.clearSelection();
				}
				else {
					adapter.selectAll();
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the adapter's live selection list, not a copy.
				List<RingData> selectedRings = adapter.getSelectedRings();
				if (selectedRings.isEmpty()) {
					ToastUtils.showToast("请选择要加入铃单的铃声");
					return;
				}
				// The dialog is created once and reused, then released in onDestroy.
				if (addToSheetDialog == null) {
					addToSheetDialog = new FavoriteSheetDialog(RingMultiEditActivity.this, false, "");
				}
				addToSheetDialog.setRings(selectedRings);
				addToSheetDialog.show();
			}
		});
		// Without isMine the delete button stays hidden and gets no listener.
		if (isMine) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetInfo == null) {
						return;
					}
					List<RingData> selectedRings = adapter.getSelectedRings();
					if (selectedRings.isEmpty()) {
						ToastUtils.showToast("请选择想要删除的铃声");
						return;
					}
					new ConfirmDialog(RingMultiEditActivity.this)
							.setMessage("确定要删除选中的铃声吗?")
							.setCancelListener(new ConfirmDialog.CancelListener() {
								@Override
								public void onCancel(Dialog dialog) {
									dialog.cancel();
								}
							})
							.setConfirmListener(new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm(Dialog dialog) {
									dialog.cancel();
									// removeRings receives the live selection captured when the
									// button was tapped; its own notes explain the ordering it
									// needs.
									removeRings(selectedRings);
								}
							})
							.show();
				}
			});
		}
	}

	/**
	 * The list goes into the app-wide store under RING_LIST_CACHE_KEY rather than into the intent;
	 * readIntentData clears it on the other side.
	 */
	public static void launchFromActivity(@NonNull Activity activity, @NonNull ArrayList<RingData> ringList, @NonNull RingSheetInfo sheetInfo, boolean isMine, int requestCode) {
		RingDDApp.getInstance().putData(RING_LIST_CACHE_KEY, ringList);
		Intent intent = new Intent(activity, RingMultiEditActivity.class);
		intent.putExtra(EXTRA_IS_MINE, isMine);
		intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void launchFromFragment(@NonNull Fragment fragment, @NonNull ArrayList<RingData> ringList, @NonNull RingSheetInfo sheetInfo, boolean isMine, int requestCode) {
		Context context = fragment.getContext();
		// With no context the fragment starts nothing and the list is not stored.
		if (context != null) {
			RingDDApp.getInstance().putData(RING_LIST_CACHE_KEY, ringList);
			Intent intent = new Intent(context, RingMultiEditActivity.class);
			intent.putExtra(EXTRA_IS_MINE, isMine);
			intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
			fragment.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void finish() {
		// Order changes count only for the owner's sheet. The result code is always RESULT_OK and
		// the flag carries the outcome, even when onCreate finishes early, where hasOrderChanged
		// gives false.
		boolean changed = isMine && hasOrderChanged();
		Logger.debug(TAG, "finish: " + changed);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ORDER_CHANGED, changed);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, getResources().getColor(com.soldaren.ringtone.R.color.bkg_green), 0);
		setContentView(com.soldaren.ringtone.R.layout.activity_ring_multi_edit);
		readIntentData();
		// Without a cached list there is nothing to edit, so the screen closes before any views
		// are bound.
		if (ringList == null) {
			finish();
			return;
		}
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (addToSheetDialog != null) {
			addToSheetDialog.release();
		}
	}

	/**
	 * Drives drag reordering: moves are applied to the adapter's list, swiping is off because no
	 * swipe flags are given, and a dragged row is dimmed until it is released.
	 */
	private static class ItemMoveCallback extends ItemTouchHelper.Callback {
		private RingListAdapter adapter;
		private ItemMoveCallback(@NonNull RingListAdapter adapter) {
			super();
			this.adapter = adapter;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// Grids may move items in all four directions; linear lists only up and down.
			if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
				return makeMovementFlags(ItemTouchHelper.UP
						| ItemTouchHelper.DOWN
						| ItemTouchHelper.LEFT
						| ItemTouchHelper.RIGHT, 0);
			}
			return makeMovementFlags(ItemTouchHelper.UP
					| ItemTouchHelper.DOWN,
					0);
		}

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
			int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
			int toPosition = viewHolder1.getAdapterPosition();//得到目标ViewHolder的position
			// Moves the item one step at a time so the others each shift by one. Example: moving 0
			// to 3 swaps (0,1), (1,2), (2,3), leaving the dragged item at 3 and the old items 1 to
			// 3 at 0 to 2.
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(adapter.getRingList(), i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(adapter.getRingList(), i, i - 1);
				}
			}
			// Reports a single move so the RecyclerView animates it rather than rebinding every
			// row.
			adapter.notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			//我们只希望拖拽的时候才改变view的透明度
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				viewHolder.itemView.setAlpha(0.7f);
			}
		}

		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			// Restores the opacity lowered during the drag once the row is dropped.
			viewHolder.itemView.setAlpha(1.0f);
		}
	}

	/**
	 * Adapter over the shared ring list with its own selection list; selection changes and handle
	 * touches are reported through SelectionListener.
	 */
	private static class RingListAdapter extends RecyclerView.Adapter<RingListAdapter.RingViewHolder> {
		private Context context;
		private List<RingData> ringList;
		/**
		 * Holds the selected RingData objects themselves and checks them with contains, so the
		 * selection follows the rows after reordering.
		 */
		private final List<RingData> selectedList;
		private SelectionListener listener;
		private final boolean dragEnabled;

		private List<RingData> getRingList () {
			return ringList;
		}

		private interface SelectionListener {
			void onSelectionChanged();

			void onDragRequested(RecyclerView.ViewHolder holder);
		}

		@NonNull
		private List<RingData> getSelectedRings() {
			return selectedList;
		}

		/**
		 * With a null list the selection is left untouched.
		 */
		private void selectAll() {
			if (ringList == null) {
				return;
			}
			selectedList.clear();
			selectedList.addAll(ringList);
			notifyDataSetChanged();
			if (listener != null) {
				listener.onSelectionChanged();
			}
		}

		/**
		 * notifyDataSetChanged rebinds every row, so check boxes refresh, and after removals the
		 * removed rows disappear.
		 */
		private void clearSelection() {
			selectedList.clear();
			notifyDataSetChanged();
			if (listener != null) {
				listener.onSelectionChanged();
			}
		}

		private void setListener(SelectionListener listener) {
			this.listener = listener;
		}

		private RingListAdapter(@NonNull Context context, List<RingData> data, boolean mine) {
			this.context = context;
			this.ringList = data;
			dragEnabled = mine;
			selectedList = new ArrayList<>();
		}

		@Override
		public int getItemCount() {
			return ringList == null ? 0 : ringList.size();
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public void onBindViewHolder(@NonNull final RingViewHolder holder, int position) {
			if (ringList == null || position < 0 || position >= ringList.size()) {
				return;
			}
			final RingData ringData = ringList.get(position);
			holder.bindData(ringData);
			// Check state is set from the selection on every bind, since recycled holders keep the
			// previous row's state.
			holder.checkBox.setChecked(selectedList.contains(ringData));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles its selection; the checkbox itself does
					// not take clicks.
					if (selectedList.contains(ringData)) {
						selectedList.remove(ringData);
					}
					else {
						selectedList.add(ringData);
					}
					holder.checkBox.setChecked(selectedList.contains(ringData));
					if (listener != null) {
						listener.onSelectionChanged();
					}
				}
			});

			// The handle's touch listener is set only when dragging is on; otherwise the handle is
			// hidden.
			if (dragEnabled) {
				holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
							if (listener != null) {
								listener.onDragRequested(holder);
							}
						}
						// Returning false leaves the touch unconsumed.
						return false;
					}
				});
			}
		}

		@NonNull
		@Override
		public RingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
			View view = LayoutInflater.from(context).inflate(com.soldaren.ringtone.R.layout.item_ring_multi_edit, viewGroup, false);
			return new RingViewHolder(view, dragEnabled);
		}

		private static class RingViewHolder extends RecyclerView.ViewHolder {
			private CheckBox checkBox;
			private TextView nameView;
			private TextView artistView;
			private TextView durationView;
			private TextView playCountView;
			private ImageView dragHandle;

			private RingViewHolder(@NonNull View itemView, boolean mine) {
				super(itemView);
				checkBox = itemView.findViewById(com.soldaren.ringtone.R.id.ringCheck);
				// Clicks go to the row, so the checkbox only reflects the selection state.
				checkBox.setClickable(false);
				nameView = itemView.findViewById(com.soldaren.ringtone.R.id.ringName);
				artistView = itemView.findViewById(com.soldaren.ringtone.R.id.userName);
				durationView = itemView.findViewById(com.soldaren.ringtone.R.id.ringDuration);
				playCountView = itemView.findViewById(com.soldaren.ringtone.R.id.playCount);
				dragHandle = itemView.findViewById(com.soldaren.ringtone.R.id.dragButton);
				dragHandle.setVisibility(mine ? View.VISIBLE : View.GONE);
			}

			private void bindData(@NonNull RingData ringData) {
				nameView.setText(ringData.name);
				artistView.setText(ringData.artist);
				String durationString;
				// Durations above 60 seconds split into minutes and seconds, e.g. 75 gives
				// "1分15秒"; 60 or less stays in seconds, e.g. 60 gives "60秒".
				if (ringData.duration > 60) {
					durationString = ringData.duration / 60 + "分" + ringData.duration % 60 + "秒";
				}
				else {
					durationString = ringData.duration + "秒";
				}
				durationView.setText(durationString);
				playCountView.setText(formatPlayCount(ringData.playcnt));
			}

			/**
			 * Thresholds are strict: 123456789 gives "1.2亿", 25000 gives "2万" through integer
			 * division, and 50 gives "少于100". Exactly 10000 or 100000000 falls to the next lower
			 * branch, giving "10000" and "10000万".
			 */
			private String formatPlayCount(int count) {
				String result;
				if (count > 100000000) {
					double d = (double)count;
					result = String.format("%.1f", d / 100000000) + "亿";
				}
				else if (count > 10000) {
					result = (count / 10000) + "万";
				}
				else if (count < 100) {
					result = "少于100";
				}
				else {
					result =  count + "";
				}
				return result;
			}
		}
	}
}
