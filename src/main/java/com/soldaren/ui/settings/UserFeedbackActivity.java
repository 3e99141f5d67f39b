/*
 * Collects feedback text and optional contact details from two fields and submits them through
 * CarrierUtils. lastFeedback and lastContact hold the last sent pair, so pressing submit again
 * with the same text sends nothing, though the success toast still shows. Back and a right swipe
 * both finish.
 */
package com.soldaren.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

public class UserFeedbackActivity extends SlidingActivity implements View.OnClickListener {
	private final static String TAG = "UserFeedbackActivity";

	private EditText feedbackEdit;
	private EditText contactEdit;
	/**
	 * Both start empty, and empty feedback is rejected before the comparison, so the first
	 * non-empty submission always sends.
	 */
	private String lastFeedback = "";
	private String lastContact = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback_activity);

		feedbackEdit = (EditText) findViewById(R.id.user_feedback_edit);
		contactEdit = (EditText) findViewById(R.id.contact_info_edit);
		findViewById(R.id.btn_submit_advice).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		finish();
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
		} else if (view.getId() == R.id.btn_submit_advice) {
			String feedback = feedbackEdit.getText().toString();
			String contactInfo = contactEdit.getText().toString();

			if (!StringUtils.isEmpty(feedback)) {
				// Both fields must match to skip resending; changing only the contact sends again.
				if (lastFeedback.equals(feedback)
						&& lastContact.equals(contactInfo)) {
					Logger.logDebug(TAG, "反馈内容相同，不用重复提交");
				} else {
					lastContact = contactInfo;
					lastFeedback = feedback;
					CarrierUtils.submitFeedback(feedback, contactInfo);
					Logger.logDebug(TAG, "提交至服务器");
				}
				ToastUtils.showToast("反馈提交成功，多谢！");
			} else {
				ToastUtils.showToast("请输入问题描述");
			}
		}
	}
}
