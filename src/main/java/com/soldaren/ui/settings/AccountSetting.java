/*
 * Hosts the account settings screen as one activity that swaps two fragments in a single
 * container. It starts with FragAccountSetting. When that fragment asks for account removal,
 * FragDestroyUser is swapped in on the back stack. Cancelling pops back to the settings fragment,
 * and a completed removal finishes the activity.
 */
package com.soldaren.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ringtone.kernel.Logger;

public class AccountSetting extends BaseFragmentActivity implements FragAccountSetting.DestroyUserListener, FragDestroyUser.DestroyUserCallback{
	private FragAccountSetting accountFragment;
	private static String logTag = "AccountSetting";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);

		// Added without addToBackStack, so it is the base entry and the back stack count stays
		// zero while it shows.
		accountFragment = new FragAccountSetting();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(com.aliyun.svideo.crop.R.id.content_layout, accountFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.debug(logTag, "backstack entry count:" + getSupportFragmentManager().getBackStackEntryCount());
			// Zero entries means the settings fragment is showing, so back closes the activity; in
			// every case the key event still goes on to super.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showDestroyUser() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(com.aliyun.svideo.crop.R.id.content_layout, new FragDestroyUser());
		// Pushed on the back stack so that the popBackStack in onCancel brings the settings
		// fragment back.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onCancel() {
		Logger.debug(logTag, "onDestroyCancel");
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onUserDestroyed() {
		finish();
	}
}
