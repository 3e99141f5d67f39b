/*
 * Audio tab of the profile page. It builds the user's upload list, a RingListAdapter with
 * ad-insertion settings, and a Timer that runs a PlayProgressTask every 250 ms from attach to
 * detach. The adapter reads the current task through a provider. Page visibility, pause, resume
 * and view destruction are forwarded to ScreenRectHolder for the adapter.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.soldaren.base.bean.ListType;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.util.widget.listvideo.ScreenRectHolder;
import com.soldaren.data.list.DataList;
import com.soldaren.core.data.DataManager;

import java.util.Timer;

/**
 * 用户个人页的音频列表选项卡
 */
public class UserRingFragment extends UserListFragment {

	private Timer timer;
	private PlayProgressTask ringTimerTask;
	private RingListAdapter ringAdapter;

	public static UserRingFragment newInstance(@NonNull Bundle arguments) {
		UserRingFragment fragment = new UserRingFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	public static UserRingFragment newInstanceWithTuid(String tuid) {
		Bundle arguments = new Bundle();
		arguments.putString(TUID_KEY, tuid);
		return newInstance(arguments);
	}

	private void startTimer() {
		// The task starts immediately and repeats every 250 ms.
		if (timer == null) {
			timer = new Timer();
		}
		if (ringTimerTask == null) {
			ringTimerTask = new PlayProgressTask();
		}
		if (timer != null) {
			timer.schedule(ringTimerTask, 0, 250);
		}
	}

	private void stopTimer() {
		// Both references are cleared because a cancelled Timer or TimerTask cannot be scheduled
		// again, so the next onAttach builds fresh ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (ringTimerTask != null) {
			ringTimerTask.cancel();
			ringTimerTask = null;
		}
	}

	@Override
	protected void onUserInvisible() {
		super.onUserInvisible();
		if (ringAdapter != null) {
			ScreenRectHolder.getInstance().setUserVisible(false, ringAdapter);
		}
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (ringAdapter != null) {
			ScreenRectHolder.getInstance().setUserVisible(true, ringAdapter);
		}
	}

	@NonNull
	@Override
	protected UserListAdapter createAdapter() {
		// The adapter is built once, and a recreated view reuses it. The provider reads
		// ringTimerTask at call time, so it returns the current task, or null between detach and
		// the next attach.
		if (ringAdapter == null) {
			ringAdapter = new RingListAdapter(getContext(), getList());
			ringAdapter.setFragment(this);
			ringAdapter.setOwnerUid(getTuid()).setPlayControllerProvider(new RingListAdapter.PlayControllerProvider() {
				@Override
				public PlayProgressTask getController() {
					return ringTimerTask;
				}
			});
			// Uses the base-class ad fields set by loadArguments in getLayoutId; until that runs
			// they hold their defaults.
			ringAdapter.setInsertEnabled(adEnabled).setInsertInterval(adGap).setInsertStart(adStartPos);
		}
		return ringAdapter;
	}

	@NonNull
	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getContext());
	}

	@NonNull
	@Override
	protected DataList createList() {
		//查看的是否为他人的上传列表
		boolean isOthers = !DataManager.getInstance().getUid().equals(getTuid());
		// isOthers is true when the signed-in uid differs from the viewed tuid.
		DataList ringList = new DataList(ListType.LIST_TYPE.list_ring_user_upload, getTuid(), isOthers);
		// The update interval is 600000 ms, which is 10 minutes.
		ringList.setUpdateInterval(600000L);
		FragmentActivity activity = getActivity();
		// Hands the new list to a host that implements ListReadyListener, such as the profile
		// page, which passes it to its lifecycle helper.
		if (activity instanceof ListReadyListener) {
			((ListReadyListener) activity).onListReady(ringList);
		}
		return ringList;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Registered after the views exist and unregistered in onDestroyView, so each view
		// lifetime holds one registration.
		if (ringAdapter != null) {
			ringAdapter.registerPlayObserver();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ringAdapter != null) {
			ringAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		startTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (ringAdapter != null) {
			ringAdapter.unregisterPlayObserver();
		}
		if (ringAdapter != null) {
			ScreenRectHolder.getInstance().detach(ringAdapter);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ringAdapter != null) {
			ScreenRectHolder.getInstance().pause(ringAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ringAdapter != null) {
			ScreenRectHolder.getInstance().resume(ringAdapter);
		}
	}
}
