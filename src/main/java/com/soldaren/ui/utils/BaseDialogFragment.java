/*
 * Base dialog fragment whose dialogs use BaseDialog with the shared dialog theme, plus a view
 * lookup for subclasses.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.soldaren.ringtone.R;

public class BaseDialogFragment extends DialogFragment {
	/**
	 * Valid only once the fragment's view exists; before that it throws instead of returning null.
	 * The result can still be null if the id is not in the view.
	 */
	protected <T extends View> T findRequiredView(@IdRes int resId) {
		View parent = getView();
		if (parent == null) {
			throw new IllegalStateException("Ensure view is created !");
		}
		return parent.findViewById(resId);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		return new BaseDialog(getActivity(), R.style.melnodex_dialog_theme);
	}

	/** Shows the dialog, tagged with its class's name. */
	public void show(FragmentManager manager) {
		show(manager, getClass().getSimpleName());
	}
}
