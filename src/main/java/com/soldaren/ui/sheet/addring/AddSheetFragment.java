/*
 * Lists the user's own sheets that have no room id and lets the user copy all rings of one of them
 * into the sheet passed in the arguments. A row's add button opens a confirm dialog. On OK the
 * chosen sheet's details are fetched, the result is posted through SheetHandler to onLoadSuccess
 * or onLoadFail, and a success hands the rings to SheetApi together with the player's current ring
 * id and index. The outcome comes back through ringListListener. pendingPosition ties these steps
 * together and allows one add at a time, while SheetAdapter keeps a per-row state that picks which
 * of the button and the two tips is shown.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.SheetApi;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import core.lib.app.listener.SheetRingListListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddSheetFragment extends BaseFragment {

	private static final String EXTRA_SHEET_INFO = "extra_sheet_info";

	private SheetAdapter adapter;
	/**
	 * Filled by loadData from the user's own sheets; row positions in SheetAdapter index this
	 * list.
	 */
	private final List<RingSheetInfo> sheets = new ArrayList<>();
	/**
	 * The target sheet read in onCreate; the activity builds this fragment only when that sheet
	 * has a non-empty room id.
	 */
	private RingSheetInfo sheetInfo;
	/**
	 * -1 means no add is in progress. It is set back to -1 when ringListListener reports an add
	 * result, or when loading the sheet's rings ends without starting an add.
	 */
	private int pendingPosition = -1;

	/**
	 * Created in initViews; the fetch callbacks post only when it is set, and otherwise their
	 * result is dropped.
	 */
	private Handler handler;

	private void addNonRoomSheets(List<RingSheetInfo> myAllSheets) {

		// Appends, keeping the source order, only the sheets with an empty room id.
		for (RingSheetInfo sheet : myAllSheets) {
			if (TextUtils.isEmpty(sheet.getRoomId())) {
				sheets.add(sheet);
			}
		}
	}

	private void confirmAddRings(final int position, final RingSheetInfo ringSheet) {

		// While one row is adding, a second add is refused with a toast before any dialog opens.
		if (pendingPosition >= 0) {
			ToastUtils.show("正在添加铃声，请稍稍后再试");
			return;
		}

		SimpleTipDialogFragment.newInstanceWithMessage("确定要将铃单‘" + ringSheet.getSheetTitle() + "’中的铃声添加至‘一起听’吗？")
				.setOkButton("确定", fragment -> onConfirmAdd(position, ringSheet, fragment))
				.show(getFragmentManager());
	}

	private void loadSheetRings(int position, RingSheetInfo sheet) {

		// Marking the row before the fetch starts makes confirmAddRings refuse other rows until
		// the add settles.
		pendingPosition = position;
		adapter.setItemState(pendingPosition, SheetAdapter.STATE_ADDING);

		// Results are not applied in the callbacks but posted to handler, which runs onLoadSuccess
		// or onLoadFail on the thread that created it in initViews.
		RingSheetListUtil.fetchSheetDetailNoCache(sheet.getSheetId(), true, new RingSheetListUtil.SheetDetailCallback() {
			@Override
			public void onSuccess(@NonNull RingSheetDetail sheetRings) {

				if (handler != null) {
					Message message = handler.obtainMessage(SheetHandler.MSG_LOAD_SUCCESS);
					message.obj = sheetRings;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(String errorMessage) {

				if (handler != null) {
					handler.sendEmptyMessage(SheetHandler.MSG_LOAD_FAIL);
				}
			}
		});
	}

	private void onConfirmAdd(int position, RingSheetInfo ringSheet, DialogFragment dialog) {
		loadSheetRings(position, ringSheet);
	}

	public static AddSheetFragment newInstance(RingSheetInfo sheetInfo) {

		AddSheetFragment fragment = new AddSheetFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(EXTRA_SHEET_INFO, sheetInfo);
		fragment.setArguments(arguments);
		return fragment;
	}

	private void onLoadFail() {

		Logger.debug(tag, "onSheetRingListLoadFail: ");
		if (pendingPosition >= 0 && pendingPosition < adapter.getItemCount()) {
			adapter.setItemState(pendingPosition, SheetAdapter.STATE_NORMAL);
		}
		// Cleared even when the row was out of range, so new adds are accepted again.
		pendingPosition = -1;
	}

	private void onLoadSuccess(RingSheetDetail sheetRings) {

		Logger.debug(tag, "onSheetRingListLoadSuccess: " + sheetRings);

		if (sheetRings != null) {
			List<RingData> list = sheetRings.getList();
			// The add needs the player service for the current ring id and index; without it, or
			// without a ring list, the row falls back to normal below.
			PlayerService service = PlayerManager.getInstance().getPlayerService();
			if (service != null) {

				int currentPlayingId = service.getCurrentRid();
				int currentIndex = service.getCurrentIndex();
				if (list != null) {
					Logger.debug(tag, "addRingsToSheet: start - " + list);
					// Returning here leaves the row in the adding state until the add result
					// arrives. The ring id is sent as text: an id of 123 becomes "123".
					SheetApi.addRingsToSheet(list, sheetInfo, "create_sheets", false, "" + currentPlayingId, currentIndex);
					return;
				}
			}
		}

		// Reached on a null detail, no player service or a null ring list.
		adapter.setItemState(pendingPosition, SheetAdapter.STATE_NORMAL);
		pendingPosition = -1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_add_ring;
	}

	@Override
	protected void loadData() {
		// The sheet data is read at load time; the adapter may not exist yet, hence the null
		// check.
		addNonRoomSheets(DataManager.getSheetData().getMine());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews() {

		adapter = new SheetAdapter();
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Registered here and detached in onDestroyView, which also clears queued load messages so
		// none reach a fragment without views.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SHEET_RING_LIST, ringListListener);

		handler = new SheetHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			sheetInfo = arguments.getParcelable(EXTRA_SHEET_INFO);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		handler.removeCallbacksAndMessages(null);

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SHEET_RING_LIST, ringListListener);
	}

	private final BaseObserver ringListListener = new SheetRingListListener() {
		@Override
		public void onRingsRemoved(@NonNull List<RingData> list, @NonNull RingSheetInfo sheetInfo) {
		}

		@Override
		public void onRingsAddResult(boolean success, @NonNull List<RingData> list, @NonNull RingSheetInfo sheetInfo) {

			// Any add result reported while a row is pending settles that row, to added on success
			// or back to normal.
			if (pendingPosition >= 0) {
				if (success) {
					adapter.setItemState(pendingPosition, SheetAdapter.STATE_ADDED);
				} else {
					adapter.setItemState(pendingPosition, SheetAdapter.STATE_NORMAL);
				}
				pendingPosition = -1;
			}
		}
	};

	private class SheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int STATE_NORMAL = 0;
		private static final int STATE_ADDING = 1;
		private static final int STATE_ADDED = 2;

		/**
		 * Rows with no entry read as 0, which is STATE_NORMAL, so untouched rows show the add
		 * button.
		 */
		private final SparseIntArray states = new SparseIntArray();
		/**
		 * A 4 dp corner radius for the cover, converted to pixels once per adapter.
		 */
		private final int coverRadius = DeviceUtils.dip2px(4.0F);

		private void setItemState(int position, int state) {
			Logger.debug(AddSheetFragment.this.tag, "changeState: ");
			// Skipping an unchanged state avoids a needless rebind; out-of-range positions are
			// ignored.
			if (position >= 0 && position < getItemCount() && states.get(position) != state) {
				states.put(position, state);
				notifyItemChanged(position);
			}
		}

		private void onAddClicked(int position, RingSheetInfo sheet, View view) {

			confirmAddRings(position, sheet);
		}

		@Override
		public int getItemCount() {
			return sheets.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

			SimpleViewHolder holder1 = (SimpleViewHolder) holder;

			final RingSheetInfo info = sheets.get(position);

			holder1.setText(R.id.sheetTitle, info.getSheetTitle())
					.setText(R.id.ringCount, info.getRingCount() + "首")
					.setOnClickListener(com.soldaren.callshow.R.id.addButton, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onAddClicked(position, info, v);
						}
					});

			// INVISIBLE rather than GONE keeps each row's layout fixed as the button and tips
			// swap.
			int state = states.get(position);
			if (state == STATE_ADDING) {
				holder1.setVisibility(com.soldaren.callshow.R.id.addButton, View.INVISIBLE)
						.setVisibility(R.id.addingTip, View.VISIBLE)
						.setVisibility(R.id.addedTip, View.INVISIBLE);
			} else if (state == STATE_ADDED) {
				holder1.setVisibility(com.soldaren.callshow.R.id.addButton, View.INVISIBLE)
						.setVisibility(R.id.addingTip, View.INVISIBLE)
						.setVisibility(R.id.addedTip, View.VISIBLE);
			} else {
				holder1.setVisibility(com.soldaren.callshow.R.id.addButton, View.VISIBLE)
						.setVisibility(R.id.addingTip, View.INVISIBLE)
						.setVisibility(R.id.addedTip, View.INVISIBLE);
			}

			ImageView coverView = (ImageView) holder1.getView(R.id.sheetCover);
			ImageLoader.loadRoundImage(holder1.getContext(), info.getCoverImg(), coverView, coverRadius);
		}

		@Override
		public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_sheet_to_room, parent, false);
			return new SimpleViewHolder(view);
		}
	}

	// Delivers sheet detail load results back to the fragment on the main thread.
	private static class SheetHandler extends Handler {

		private static final int MSG_LOAD_SUCCESS = 1;
		private static final int MSG_LOAD_FAIL = 2;
		private final WeakReference<AddSheetFragment> fragmentRef;

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			// The weak reference lets the fragment be collected while messages are queued; a
			// cleared reference drops the message.
			AddSheetFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_LOAD_SUCCESS:
						fragment.onLoadSuccess((RingSheetDetail) msg.obj);
						break;
					case MSG_LOAD_FAIL:
						fragment.onLoadFail();
						break;
				}
			}
		}

		private SheetHandler(AddSheetFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}
	}
}
