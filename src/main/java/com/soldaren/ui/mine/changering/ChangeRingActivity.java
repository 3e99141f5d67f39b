/*
 * Hosts ChangeRingFragment in a screen with a green status bar, a back button and a header title.
 * The "type" int extra is forwarded to the fragment as its "type" argument.
 */
package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;

/**
 * 设置铃声的Activity
 */
public class ChangeRingActivity extends AppCompatActivity {
	private void onBackClicked(View v) {
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_ring);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);

		TextView titleView = findViewById(R.id.header_title);
		String title = getIntent().getStringExtra("title");
		// A missing or empty "title" extra falls back to the default ringtone-setting heading.
		titleView.setText(TextUtils.isEmpty(title) ? "设置铃声" : title);

		Fragment fragment = new ChangeRingFragment();
		Bundle bundle = new Bundle();
		// Defaults to 0 when the intent has no "type" extra.
		bundle.putInt("type", getIntent().getIntExtra("type", 0));
		fragment.setArguments(bundle);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.frag, fragment);
		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved, at the cost of possibly losing it.
		transaction.commitAllowingStateLoss();
	}
}
