package com.soldaren.core.incallui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.soldaren.core.incallui.base.TransactionSafeActivity;
import com.umeng.umzid.pro.DialerUtil;

/*
截获DIAL类型的Intent
 */
public class DialerIntentActivity extends TransactionSafeActivity {

	private Uri callUri;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TraceLog.debug(this, "onCreate : ");
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		requestIncallUiPermissions();

		Intent intent = getIntent();
		if (intent == null || !Intent.ACTION_DIAL.equals(intent.getAction())) {
			finish();
			return;
		}

		callUri = intent.getData();
		if (callUri == null) {
			finish();
			return;
		}
		dialWithDefaultDialer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	private void dialWithDefaultDialer() {
		String defaultDialer = DialerUtil.getDefaultDialerPackage(this);
		// 默认拨号应用不是本应用时交给它处理，否则直接拨打
		if (defaultDialer == null || defaultDialer.equals(this.getPackageName())) {
			callWithPermissionCheck();
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setPackage(defaultDialer);
			intent.setData(callUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
				finish();
			} catch (ActivityNotFoundException e) {
				callWithPermissionCheck();
			}
		}
	}

	private void callWithPermissionCheck() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			placeCall();
		} else {
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
		}
	}

	private void placeCall() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			try {
				Intent newIntent = new Intent(Intent.ACTION_CALL);
				newIntent.setData(callUri);
				startActivity(newIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			placeCall();
		} else {
			finish();
		}
	}
}
