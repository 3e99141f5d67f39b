/*
 * Builds a tab that hosts the rooms module. onCreateView inflates an empty container. The first
 * loadData call for that view starts the module context and places a RoomsEntryFragment into the
 * container through the child fragment manager. The loaded flag is reset whenever the view is
 * created or destroyed, so a recreated view gets a new child fragment.
 */
package com.soldaren.ui.aichang;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.aichang.entry.RoomsEntryFragment;
import cn.symetix.aichang.sdk.ACContext;
import cn.symetix.aichang.sdk.ACException;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.LazyFragment;

public class AiChangFrag extends LazyFragment {
	private static final String tag = "AiChangFrag";
	private boolean loaded = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		loaded = false;
		return inflater.inflate(R.layout.ac_view_layout, container, false);
	}

	@Override
	public void onDestroyView() {
		loaded = false;
		super.onDestroyView();
	}

	@Override
	protected void loadData() {
		// Guard so repeated loadData calls for the same view add the child fragment only once.
		if (!loaded) {
			loaded = true;
			Logger.log(tag, "lazyLoad");
			// the rooms module starts with the tab that shows it
			try {
				ACContext.initContext(getActivity().getApplication());
			} catch (ACException e) {
				// A failed start is only logged; the child fragment is still created and shown.
				Logger.log(tag, "rooms module: " + e.getMessage());
			}

			Fragment roomsFragment = RoomsEntryFragment.newInstance(false);
			FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
			mTransaction.replace(R.id.aichang_layout, roomsFragment);
			mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			mTransaction.commitAllowingStateLoss();
			// Runs the pending replace at once instead of waiting for the next main-thread pass.
			roomsFragment.getFragmentManager().executePendingTransactions();
		}
	}
}
