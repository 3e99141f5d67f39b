/*
 * Lists the user's self-made ringtones from the "make_ring_list" user list, with a footer button
 * that opens the ringtone maker. Two adapters over that list are swapped on the ListView.
 * listAdapter plays a tapped ring, while ringAdapter shows checkboxes for choosing rings to delete
 * in edit mode. Edit mode is allowed only after dataLoaded is set, either at view creation when
 * the list manager is ready or later by the user-ring observer. Observers are registered in
 * onCreateView and removed in onDestroyView. The back key leaves edit mode before it is allowed to
 * leave the screen.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observers.ListDataObserver;
import core.lib.app.listener.RingChangeObserver;
import com.soldaren.core.observers.UserRingObserver;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.ToastUtils;

import java.util.List;

public class MakeRingFragment extends Fragment {
	private static final String TAG = "MakeRingFragment";

	private RingListAdapter listAdapter;
	private ListView listView;
	// 删除按钮相关变量
	private View delConfirmView;
	private LinearLayout emptyView;
	private boolean editMode;
	private Button cancelButton,deleteButton;
	private FavoriteRingAdapter ringAdapter;  // 编辑模式对应的adapter
	private int selectedCount;
	/**
	 * Reset in onDestroyView, so a recreated view must attach its data again before edit mode can
	 * open.
	 */
	private boolean dataLoaded;  // 数据是否已经加载到了ListView. 在数据未加载时，不能从一般模式切到编辑模式

	// 解决列表播放器数据变化相关代码
	private RingChangeObserver ringChangeObserver = new RingChangeObserver() {
		@Override
		public void onRingChange(int index, RingData ringData) {
			// A ring change only redraws the list, for example to move the playing marker.
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	};
	// 自己做的铃声列表，监听此事件
	private ListDataObserver listDataObserver = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList ringList, int reason) {
			Logger.debug(TAG, "data update");
			// Updates for any list other than the one with id "user_make" are ignored.
			if (ringList == null || !ringList.getListId().equals("user_make"))
				return;
			updateEmptyView();
			// Drops back to the normal adapter after a data change; this does nothing if edit mode
			// is already off.
			setEditMode(false);
			listAdapter.notifyDataSetChanged();
		}
	};
	// 监听用户铃声的观察者
	private UserRingObserver userRingObserver = new UserRingObserver() {
		@Override
		public void onUserRingReady() {

		}

		@Override
		public void onRingsLoaded(int reason, List<RingData> resultRingDataList, String listId) {
			if(!listId.equals("user_make")){
				return;
			}

			updateEmptyView();

			// This is the late path for attaching the adapter when the list manager was not ready
			// during onCreateView.
			listView.setAdapter(listAdapter);
			dataLoaded = true;
		}

		@Override
		public void onLoadFailed(String listId) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both adapters are built here, before any view exists, and read the same ring list;
		// release in onDestroy pairs with this init.
		listAdapter = new RingListAdapter(getActivity());
		listAdapter.init();
		listAdapter.setRingList(DataManager.getUserListManager().getRingList("make_ring_list"));
		ringAdapter = new FavoriteRingAdapter(getActivity(), DataManager.getUserListManager().getRingList("make_ring_list"), "make_ring_list");

		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myMakeView = inflater.inflate(R.layout.my_ringtone_make, container, false);

		// 初始化自己做的列表
		listView = (ListView) myMakeView.findViewById(R.id.my_ringtone_make_list);
		// The footer view is inflated without a parent because the ListView adopts it through
		// addFooterView.
		View diyView = inflater.inflate(R.layout.ringtone_diy, null, false);
		Button btnRingtoneDiy = (Button) diyView.findViewById(R.id.btn_ringtone_diy);
		emptyView = (LinearLayout) myMakeView.findViewById(R.id.no_data);

		// 设置制作新铃声按钮的事件处理。
		btnRingtoneDiy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped before the maker opens.
				PlayerService ps = PlayerManager.getInstance().getPlayerService();
				if(ps != null && ps.isPlaying()){
					ps.stopPlay();
				}

				final Intent intent = new Intent();
				intent.setClass(getActivity(), MakeRingActivity.class);
				// SINGLE_TOP reuses a maker activity already at the top of the stack instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
			}
		});
		
		// 设置 listview
		listView.addFooterView(diyView);
		// If the manager is not ready yet, the list stays without an adapter until onRingsLoaded
		// attaches it.
		if(DataManager.getUserListManager().isManagerReady()){
			listView.setAdapter(listAdapter);
			dataLoaded = true;
			updateEmptyView();
		}

		// 编辑模式删除按钮条
		delConfirmView = myMakeView.findViewById(R.id.del_confirm);
		cancelButton = (Button) delConfirmView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);

		deleteButton = (Button) delConfirmView.findViewById(R.id.delete);
		deleteButton.setOnClickListener(deleteListener);
		
		// Hidden until setEditMode(true) shows it; leaving edit mode sets it to GONE.
		delConfirmView.setVisibility(View.INVISIBLE);
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new MakeRingItemClickListener());
		
		// 注册观察者
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_RING, userRingObserver);
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
		
		Logger.debug(TAG, "onCreateview");
		return myMakeView;
	}

	@Override
	public void onDestroy() {
		listAdapter.release();
		super.onDestroy();
		Logger.debug(TAG, "onDestroy");
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		
		// 将fragment设置为焦点，然后响应back键
		View myView = getView();
		// The root view must hold focus for keyListener to receive the back key.
		myView.setFocusable(true);
		myView.setFocusableInTouchMode(true);
		myView.requestFocus();
		myView.setOnKeyListener(keyListener);
	}
	
	@Override
	public void onDestroyView() {
		// Clearing both flags means a recreated view starts in normal mode, with edit mode blocked
		// until data is attached again.
		dataLoaded = false;
		editMode = false;
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_RING, userRingObserver);
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
		super.onDestroyView();
		Logger.debug(TAG, "onDestroyView");
	}
	
	public boolean isEditMode(){
		return editMode;
	}
	
	public void setEditMode(boolean edit){
		// Does nothing when the mode is unchanged or no data is attached yet.
		if(editMode == edit || !dataLoaded)
			return;
		
		editMode = edit;
		
		if(editMode == true){
			delConfirmView.setVisibility(View.VISIBLE);
			// The edit adapter gets the current list on every entry, and the selection count
			// restarts at zero.
			ringAdapter.setRingList(DataManager.getUserListManager().getRingList("make_ring_list"));
			listView.setAdapter(ringAdapter);
			selectedCount = 0;
			deleteButton.setText("删除");
		}
		else{
			delConfirmView.setVisibility(View.GONE);
			listView.setAdapter(listAdapter);
		}
	}
	
	private void updateEmptyView(){
		// 更新empty view
		if(DataManager.getUserListManager().getRingList("make_ring_list").size() > 0){
			emptyView.setVisibility(View.GONE);
		}
		else{
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	private class MakeRingItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			if(editMode){ // 改变ui
				// Toggles the row's checkbox and records the new state at that position in the
				// edit adapter. Checking two rows, for example, shows "删除(2)", and unchecking both
				// restores "删除".
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
				cb.toggle();
				ringAdapter.getCheckedStates().set(position, cb.isChecked());
				if(cb.isChecked())
					selectedCount++;
				else
					selectedCount--;
				if(selectedCount > 0)
					deleteButton.setText("删除(" + Integer.toString(selectedCount) + ")");
				else
					deleteButton.setText("删除");
			}
			else{
				PlayerService ps = PlayerManager.getInstance().getPlayerService();
				if(ps != null){
					// Plays the whole made-ring list starting at the tapped position, then redraws
					// to reflect the playing item.
					ps.playList(DataManager.getUserListManager().getRingList("make_ring_list"), position);
					listAdapter.notifyDataSetChanged();
				}
				else{
					Logger.error(TAG, "PlayerService is unavailable!");
				}
			}
		}
	}
	
	private View.OnKeyListener keyListener = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the ACTION_DOWN of the back key is consumed, and only in edit mode. Returning
			// false lets the activity handle back as usual.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				// 如果在编辑模式下，退出编辑模式，否则，退出activity
				if(editMode == true){
					Logger.debug(TAG, "edit mode, key back");
					setEditMode(false);
					return true;
				}
				else{
					return false;
				}
			}
			else{
				return false;
			}
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setEditMode(false);
			// The count and label are reset here as well, even when setEditMode returns early.
			selectedCount = 0;
			deleteButton.setText("删除");
		}
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selection is captured as final so the dialog's confirm callback can remove
			// exactly these rings.
			final List<RingData> ringList = ringAdapter.getSelectedRings();
			// With no rings selected, a toast appears and no dialog is shown.
			if(ringList == null || ringList.size() == 0){
				ToastUtils.show("请选择要删除的铃声", Toast.LENGTH_SHORT);
				return;
			}
			
			// 确认是否删除
			AlertDialogs.AlertDialogBuilder b = new AlertDialogs.AlertDialogBuilder(getActivity());
			b.setTitle(R.string.hint).setMessage("确定删除选中的铃声吗？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Edit mode is left only when the removal reports success; on failure the
					// selection stays so the user can retry.
					boolean result = DataManager.getUserListManager().removeRingsFrom("make_ring_list", ringList);
					if(result == true){
						ToastUtils.show("已删除" + ringList.size() + "首铃声", Toast.LENGTH_SHORT);
						setEditMode(false);
					}
					else{
						ToastUtils.show("删除铃声失败", Toast.LENGTH_SHORT);
					}
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int which) {
					arg0.dismiss();
				}
			});
			b.create().show();
		}
	};
}
