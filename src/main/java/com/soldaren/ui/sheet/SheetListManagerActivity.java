/*
 * Lets the user delete ring sheets from a list passed in through the launching intent. The type
 * extra chooses the mode: "favorite" and "mine" give multi-select with select-all and a batch
 * delete button, while any other type gives one delete icon per row. Each deletion is confirmed in
 * a dialog, shows a progress view and is handed to SheetApi or RingSheetListUtil. The result
 * returns through the observer registered in onCreate, which removes the deleted sheets by id and
 * clears the selection. The adapter shares the activity's sheets list, so removals there are what
 * the adapter shows after its next notify.
 */
package com.soldaren.ui.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ConfirmDialog;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.SheetListListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.data.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一起听管理界面<br>
 * 1. 我收藏的/我创建的 为编辑模式，会有 全选/取消全选 按钮<br>
 * 2. 其他类型为删除模式，会有 删除 按钮<br>
 */
public class SheetListManagerActivity extends SwipeBackActivity {
	private static final String EXTRA_SHEET_TYPE = "ring_sheet_type";
	private static final String EXTRA_SHEET_LIST = "ring_sheet_list";

	private TextView titleView;
	private TextView selectAllView;
	private SheetListAdapter adapter;
	private View progressView;

	private List<RingSheetInfo> sheets = new ArrayList<>();
	private boolean editOnly = false;
	private String sheetType;
	/**
	 * Handles the delete result. A null or empty list counts as failure. Otherwise, when type is
	 * not empty, every local sheet whose id matches a deleted one is removed.
	 */
	private BaseObserver observer = new SheetListListener() {
		@Override
		public void onSheetsRemoved(String type, List<RingSheetInfo> deletedSheets) {
			progressView.setVisibility(View.GONE);
			if (deletedSheets == null || deletedSheets.isEmpty()) {
				ToastUtils.show("删除失败");
				return;
			}

			ToastUtils.show("删除成功");
			if (!TextUtils.isEmpty(type)) {
				Iterator<RingSheetInfo> iterator = sheets.iterator();
				while (iterator.hasNext()) {
					RingSheetInfo sheet = iterator.next();
					for (RingSheetInfo deletedSheet : deletedSheets) {
						if (sheet.getSheetId() == deletedSheet.getSheetId()) {
							iterator.remove();
							break;
						}
					}
				}

				// clearSelection also notifies the adapter, which shows the removals made just
				// above; the title and select-all label are only refreshed in multi-select mode.
				adapter.clearSelection();
				if (!editOnly) {
					updateSelectionText();
				}
			}
		}

		@Override
		public void onSheetsAdded(String type, List<RingSheetInfo> list) {
		}

		@Override
		public void onSheetInfoChanged(String type, RingSheetInfo sheet) {
		}

		@Override
		public void onSheetsRefreshed(String type, @NonNull List<RingSheetInfo> list) {
		}
	};

	/**
	 * RingSheetInfo must be Parcelable, because readIntent reads the list back with
	 * getParcelableArrayListExtra.
	 */
	public static void launch(@NonNull Context context, String sheetType, @NonNull ArrayList<RingSheetInfo> sheets) {
		Intent intent = new Intent(context, SheetListManagerActivity.class);
		intent.putExtra(EXTRA_SHEET_LIST, sheets);
		intent.putExtra(EXTRA_SHEET_TYPE, sheetType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheet_list_manager);

		int color = getResources().getColor(R.color.bkg_green);
		StatusBarUtil.setColor(this, color, 0);

		readIntent();
		findViewById(R.id.back).setOnClickListener((View v) -> onBackClick(v));
		View deleteBtn = findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener((View v) -> onDeleteClick(v));

		titleView = (TextView) findViewById(R.id.title);
		selectAllView = (TextView) findViewById(R.id.allSelectBtn);
		if (editOnly) {
			titleView.setText("编辑一起听");
			selectAllView.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		} else {
			titleView.setText("已选择0项");
			selectAllView.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
		}

		progressView = findViewById(R.id.progressView);
		RecyclerView listView = findViewById(R.id.sheetList);
		adapter = new SheetListAdapter(this, sheets, editOnly);
		adapter.setSelectionListener(new SheetListAdapter.OnSelectionListener() {
			@Override
			public void onSelectionChanged() {
				updateSelectionText();
			}

			@Override
			public void onDeleteRequested(RingSheetInfo sheet) {
				confirmDeleteSheet(sheet);
			}
		});
		listView.setAdapter(adapter);
		listView.setLayoutManager(new LinearLayoutManager(this));

		selectAllView.setOnClickListener((View v) -> onSelectAllClick(v));
		// With no sheets, the select-all button is hidden in both modes.
		if (sheets.isEmpty()) {
			selectAllView.setVisibility(View.GONE);
		}

		// This is paired with the detach in onDestroy so deletion results stop reaching this
		// activity after it is destroyed.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, observer);
	}

	@Override
	protected void onDestroy() {
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, observer);
		super.onDestroy();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// An empty type or any value other than "favorite" or "mine" selects the per-row delete
		// mode. For example, "mine" keeps multi-select, while null gives editOnly.
		sheetType = intent.getStringExtra(EXTRA_SHEET_TYPE);
		if (TextUtils.isEmpty(sheetType)) {
			editOnly = true;
		} else if (!"favorite".equals(sheetType) && !"mine".equals(sheetType)) {
			editOnly = true;
		}

		// A missing or empty list leaves sheets empty, so the screen shows no rows.
		ArrayList<RingSheetInfo> sheets = intent.getParcelableArrayListExtra(EXTRA_SHEET_LIST);
		if (sheets != null && !sheets.isEmpty()) {
			this.sheets.clear();
			this.sheets.addAll(sheets);
		}
	}

	private void onBackClick(View v) {
		finish();
	}

	private void onDeleteClick(View v) {
		confirmDeleteSelected();
	}

	private void confirmDeleteSelected() {
		// With nothing selected, only a toast is shown and no dialog opens.
		if (adapter.getSelectedSheets().isEmpty()) {
			ToastUtils.show("请选择铃单");
			return;
		}
		new ConfirmDialog(this).setMessage("确定删除铃单吗？")
				.setNegativeButton((Dialog dialog) -> dialog.cancel())
				.setPositiveButton((Dialog dialog) -> onDeleteSelectedConfirmed(dialog))
				.show();
	}

	private void confirmDeleteSheet(RingSheetInfo sheet) {
		new ConfirmDialog(this).setMessage("确定删除该‘一起听’吗？")
				.setNegativeButton((Dialog dialog) -> dialog.cancel())
				.setPositiveButton((Dialog dialog) -> onDeleteSheetConfirmed(sheet, dialog))
				.show();
	}

	private void onDeleteSelectedConfirmed(Dialog dialog) {
		dialog.cancel();
		deleteSelectedSheets();
	}

	private void onDeleteSheetConfirmed(RingSheetInfo sheet, Dialog dialog) {
		dialog.cancel();
		deleteSheet(sheet);
	}

	private void onSelectAllClick(View v) {
		// Selects everything unless all rows are already selected. For example, 2 of 5 selected
		// gives 5 of 5; 5 of 5 selected clears to 0.
		if (adapter.getSelectedSheets().size() < sheets.size()) {
			adapter.selectAll();
		} else {
			adapter.clearSelection();
		}

		updateSelectionText();
	}

	private void updateSelectionText() {
		int selectedCount = adapter.getSelectedSheets().size();
		// The label offers "select all" while fewer than all rows are selected, and "cancel select
		// all" once the count reaches the total.
		if (selectedCount < sheets.size()) {
			selectAllView.setText("全选");
		} else {
			selectAllView.setText("取消全选");
		}
		titleView.setText("已选择" + selectedCount + "项");
	}

	private void deleteSheet(RingSheetInfo sheet) {
		progressView.setVisibility(View.VISIBLE);
		List<RingSheetInfo> selectedSheets = new ArrayList<>();
		selectedSheets.add(sheet);
		// The delete type follows authorship, not the screen type: a sheet whose author id equals
		// the logged-in uid is deleted as "mine", any other as "favorite".
		String type = isOwnSheet(sheet) ? "mine" : "favorite";
		SheetApi.deleteSheetsFromRoom(type, sheet.getRoomId(), selectedSheets);
	}

	private boolean isOwnSheet(RingSheetInfo sheet) {
		String uid = DataManager.getInstance().getUid();
		// An empty uid never counts as the author, so a logged-out user's sheets go down the
		// "favorite" path.
		if (!TextUtils.isEmpty(uid) && uid.equals(sheet.getAuthorId())) {
			return true;
		}

		return false;
	}

	private void deleteSelectedSheets() {
		progressView.setVisibility(View.VISIBLE);
		// The adapter's live selection list is passed on; it is cleared only when the observer
		// receives the delete result.
		RingSheetListUtil.deleteRingSheets(sheetType, adapter.getSelectedSheets());
	}

	private static class SheetListAdapter extends RecyclerView.Adapter<SheetListAdapter.SheetItemViewHolder> {
		private final List<RingSheetInfo> sheets;
		private final List<RingSheetInfo> selectedSheets = new ArrayList<>();
		private final Context context;
		/**
		 * This receives the activity's editOnly value: when true, rows show a delete icon instead
		 * of a checkbox.
		 */
		private final boolean deleteOnly;
		private OnSelectionListener selectionListener;

		private interface OnSelectionListener {
			void onSelectionChanged();

			void onDeleteRequested(RingSheetInfo sheet);
		}

		@NonNull
		private List<RingSheetInfo> getSelectedSheets() {
			return selectedSheets;
		}

		private SheetListAdapter(@NonNull Context context, @NonNull List<RingSheetInfo> sheets, boolean deleteOnly) {
			this.context = context;
			this.deleteOnly = deleteOnly;
			this.sheets = sheets;
		}

		private void toggleSelection(RingSheetInfo sheet, SheetItemViewHolder holder, View v) {
			// Membership uses the equals method of RingSheetInfo, while the observer matches
			// deleted sheets by id.
			if (selectedSheets.contains(sheet)) {
				selectedSheets.remove(sheet);
			} else {
				selectedSheets.add(sheet);
			}

			// The checkbox is set from the list after the toggle, so a tap on the checkbox itself,
			// which flips it first, still ends in the right state.
			holder.checkBox.setChecked(selectedSheets.contains(sheet));
			if (selectionListener != null) {
				selectionListener.onSelectionChanged();
			}
		}

		private void onItemDeleteClick(RingSheetInfo sheet, View v) {
			if (selectionListener != null) {
				selectionListener.onDeleteRequested(sheet);
			}
		}

		private void selectAll() {
			selectedSheets.clear();
			selectedSheets.addAll(sheets);
			notifyDataSetChanged();
		}

		private void clearSelection() {
			selectedSheets.clear();
			notifyDataSetChanged();
		}

		private void setSelectionListener(OnSelectionListener listener) {
			this.selectionListener = listener;
		}

		@Override
		public int getItemCount() {
			return sheets.size();
		}

		@Override
		public void onBindViewHolder(@NonNull SheetItemViewHolder holder, int i) {
			if (i < 0 || i >= sheets.size()) {
				return;
			}

			final RingSheetInfo sheet = sheets.get(i);
			holder.bind(sheet, deleteOnly);
			if (!deleteOnly) {
				// Row and checkbox share one listener, so tapping either one toggles the selection
				// once.
				View.OnClickListener listener = (View v) -> toggleSelection(sheet, holder, v);
				holder.itemView.setOnClickListener(listener);
				holder.checkBox.setOnClickListener(listener);
			} else {
				holder.deleteView.setOnClickListener((View v) -> onItemDeleteClick(sheet, v));
			}
			// The check state is always restored from selectedSheets, so a recycled row never
			// keeps the previous sheet's check.
			holder.checkBox.setChecked(selectedSheets.contains(sheet));
		}

		@NonNull
		@Override
		public SheetItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_sheet_list_manager, viewGroup, false);
			return new SheetItemViewHolder(context, view);
		}

		private static class SheetItemViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverView;
			private TextView titleView;
			private TextView countView;
			private ImageView deleteView;
			private CheckBox checkBox;

			private Context context;

			private SheetItemViewHolder(@NonNull Context context, @NonNull View itemView) {
				super(itemView);
				this.context = context;

				this.coverView = itemView.findViewById(R.id.sheetCover);
				this.titleView = itemView.findViewById(R.id.sheetTitle);
				this.countView = itemView.findViewById(R.id.ringCount);
				this.checkBox = itemView.findViewById(R.id.ringCheck);
				this.deleteView = itemView.findViewById(R.id.delete);
			}

			private void bind(RingSheetInfo sheet, boolean deleteOnly) {
				countView.setVisibility(View.VISIBLE);

				titleView.setText(sheet.getSheetTitle());
				String coverImg = sheet.getCoverImg();
				if (!TextUtils.isEmpty(coverImg)) {
					ImageLoader.loadRoundImage(context, coverImg, coverView, DeviceUtils.dp2px(5.0F));
				} else {
					ImageLoader.displayRoundResource(context, R.drawable.ic_ring_sheet_cover_default, coverView, DeviceUtils.dp2px(5.0F));
				}

				countView.setText(sheet.getRingCount() + "首");
				checkBox.setVisibility(View.VISIBLE);

				// This overrides the checkbox visibility set above: delete mode hides the checkbox
				// and shows the delete icon, and multi-select mode does the reverse.
				if (deleteOnly) {
					checkBox.setVisibility(View.GONE);
					deleteView.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
					deleteView.setVisibility(View.GONE);
				}
			}
		}
	}
}
