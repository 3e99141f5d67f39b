/*
 * Activity with two buttons, each sending a request through HttpUtils for the current user and
 * logging the outcome. Both use the same query parameters, the user's uid, empty te and tb,
 * forward direction and page size 25, and differ only in the method name, "getfeeds" or
 * "concerned". Responses are only logged, not shown.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.util.HttpUtils;

public class TestBtnBkg extends Activity implements View.OnClickListener{
	private final static String TAG = "TestBtnBkg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_btn_bkg);

		findViewById(R.id.get_feeds).setOnClickListener(this);
		findViewById(R.id.my_concern).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// User info is read on every click, before dispatch, and both branches take the uid from
		// it.
		UserInfo userInfo = DataManager.getUserInfoManager().getUserInfo();
		switch (v.getId()) {
			case R.id.get_feeds:
				Logger.d(TAG, "method:get_feeds");
				String params =
						"&uid=" + userInfo.getUid() + "&te=&tb=&direction=forward&pagesize=25";
				HttpUtils.request("getfeeds", params, new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Logger.d(TAG, "success, res:"+response);
					}

					@Override
					public void onFailure(String err, String type) {
						// Failures log only "fail"; the err and type values are not logged.
						Logger.d(TAG, "fail");
					}
				});
				break;
			case R.id.my_concern:
				Logger.d(TAG, "method:my_concern");
				String params1 =
						"&uid=" + userInfo.getUid() + "&te=&tb=&direction=forward&pagesize=25";
				HttpUtils.request("concerned", params1, new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Logger.d(TAG, "success, res:"+response);
					}

					@Override
					public void onFailure(String err, String type) {
						Logger.d(TAG, "fail");
					}
				});
				break;
		}
	}
}
