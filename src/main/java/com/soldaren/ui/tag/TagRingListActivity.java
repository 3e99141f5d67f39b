/*
 * Shows the ring list for one tag. The tag id, an optional ring id and an optional source label
 * arrive as intent extras. setupHeader reads the tag to set the title and decide whether it is a
 * charge tag. setupListFragment then builds a SheetHeadListFragment from those values, and
 * showListFragment swaps it into the container. isChargeTag is shared state that setupHeader must
 * write before setupListFragment reads it. An app-wide observer keeps one instance alive: each new
 * instance announces itself, and any other instance finishes.
 */
package com.soldaren.ui.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.charge.ChargeManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.charge.MyChargeRingtoneActivity;
import com.soldaren.ui.home.SheetHeadListFragment;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.ActivityObserverCallback;
import com.soldaren.data.list.DataList;

public class TagRingListActivity extends SwipeBackActivity {
	private static final String EXTRA_RING_TAG_ID = "com.soldaren.ringtone.RING_TAG_ID";
	private static final String EXTRA_RING_ID = "com.soldaren.ringtone.RING_ID";
	private static final String EXTRA_FROM = "com.soldaren.ringtone.FROM";
	public static final String SEARCH_FROM = "search";
	private long tagId;
	private String from;
	private String ringId;
	private boolean isChargeTag;
	private DDListFragment listFragment;

	/**
	 * Builds the tap-to-open-tutorial header shown above charge-tag lists; the inflated layout
	 * root is used directly as the TextView.
	 */
	private View createChargeTipView() {
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_head_charge_ringtone, null);
		TextView headText = (TextView) headView;
		headView.setOnClickListener(this::onChargeTipClick);
		// 如何设置充电提示音？立刻查看教程
		SpannableStringBuilder text_light = new SpannableStringBuilder("如何设置充电提示音？立刻查看教程");
		ForegroundColorSpan greenColor = new ForegroundColorSpan(Color.parseColor("#2b83e5"));
		// Colours characters 10 to 15, the trailing six-character call to action, because the end
		// index 16 is exclusive; EXCLUSIVE_INCLUSIVE lets text appended at the end pick up the
		// colour too.
		text_light.setSpan(greenColor, 10, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		headText.setText(text_light);
		return headView;
	}

	/**
	 * Reads tagId, ringId, from and isChargeTag, so it must run after setupHeader; a fresh
	 * fragment is made on every call, including each accepted new intent.
	 */
	private void setupListFragment() {
		listFragment = new SheetHeadListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("top_list_tag_id", tagId);
		bundle.putString("top_list_ring_id", ringId);
		// Source label: with from "search" and tagId 12 this gives "searchtag_12"; any other from,
		// or none, gives "ringtag_12".
		bundle.putString("top_list_sheet_from", (from != null && from.equals(SEARCH_FROM) ? "searchtag_" : "ringtag_" ) + tagId);
		// Charge-tag lists get no pull-to-refresh.
		bundle.putBoolean("support_pull_refresh", !isChargeTag);
		bundle.putBoolean("support_play_controller", true);
		bundle.putBoolean("support_lazy_load", false);
		bundle.putBoolean("support_feed_ad", AdConfig.isFeedAdEnabled());
		bundle.putString("adapter_type", "ring_list_adapter");
		// A null ringId is passed as an empty string; the list type follows the same search check
		// as the label above.
		DataList listData = new DataList(
				from != null && from.equals(SEARCH_FROM) ? ListType.LIST_TYPE.list_ring_search_tag : ListType.LIST_TYPE.list_ring_tag
				, tagId + "",false, ringId != null ? ringId : "");
		listFragment.setArguments(bundle);
		listFragment.setPlayList(listData);
		if (isChargeTag) {
			listFragment.addHeader(createChargeTipView());
		}
	}

	/**
	 * Resets isChargeTag first, so a new intent for an ordinary tag clears the earlier value. A
	 * tag counts as a charge tag when its name contains "充电音" or its id is -5, and only then is
	 * the my-charge button shown.
	 */
	private void setupHeader() {
		// header
		TextView pageTitle = findViewById(R.id.pageTitle);
		findViewById(R.id.backButton).setOnClickListener(this::onBackClick);
		SheetTag sheetTag = SheetTagManager.getInstance().getTag(tagId);
		isChargeTag = false;
		if (sheetTag != null) {
			pageTitle.setText("#" + sheetTag.getName());
			isChargeTag = sheetTag.getName().contains("充电音");
		}
		TextView myCharge = findViewById(R.id.myCharge);
		myCharge.setOnClickListener(this::onMyChargeClick);
		isChargeTag |= tagId == -5;
		myCharge.setVisibility(isChargeTag ? View.VISIBLE : View.GONE);
	}

	/**
	 * An empty or null ringId is left out of the intent, so the receiver reads null for it.
	 */
	public static void start(@NonNull Context context, long tagId, String ringId) {
		Intent i = new Intent(context, TagRingListActivity.class);
		i.putExtra(EXTRA_RING_TAG_ID, tagId);
		if (!TextUtils.isEmpty(ringId)) {
			i.putExtra(EXTRA_RING_ID, ringId);
		}
		context.startActivity(i);
	}

	public static void startWithFrom(@NonNull Context context, long tagId, String ringId, String from) {
		Intent i = new Intent(context, TagRingListActivity.class);
		i.putExtra(EXTRA_RING_TAG_ID, tagId);
		if (!TextUtils.isEmpty(ringId)) {
			i.putExtra(EXTRA_RING_ID, ringId);
		}
		if (!TextUtils.isEmpty(from)) {
			i.putExtra(EXTRA_FROM, from);
		}
		context.startActivity(i);
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit animation, matching the zero transition set in onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		// The light status bar flag exists from API 23 on, and it is skipped in dark mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!DeviceUtils.isDarkMode(this)) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		// A missing tag id reads as 0 here.
		tagId = getIntent().getLongExtra(EXTRA_RING_TAG_ID, 0);
		ringId = getIntent().getStringExtra(EXTRA_RING_ID);
		from = getIntent().getStringExtra(EXTRA_FROM);
		setContentView(R.layout.activity_tag_ring_list);
		showListFragment();

		// 监听其他activity是否需要打开
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);

		// This instance is attached before the broadcast, so it also receives its own
		// onActivityCreated call; onOtherActivityOpened ignores that call and finishes any other
		// TagRingListActivity.
		ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityObserverCallback>() {
			@Override
			public void call() {
				observer.onActivityCreated(TagRingListActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching here stops a destroyed activity from being called back when later instances
		// are created.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		// Here -1 marks a missing tag id, unlike the 0 default in onCreate.
		long newId = intent.getLongExtra(EXTRA_RING_TAG_ID, -1);
		String newRingId = intent.getStringExtra(EXTRA_RING_ID);
		// Ignores an intent that names neither a new tag nor a new ring, e.g. the same tagId 12
		// with no ring id, so the list is not rebuilt.
		if ((newId == -1 || newId == tagId) && (TextUtils.isEmpty(newRingId) || newRingId.equals(ringId))) {
			return;
		}
		tagId = newId;
		ringId = newRingId;
		from = intent.getStringExtra(EXTRA_FROM);
		showListFragment();
	}

	private void showListFragment() {
		setupHeader();
		setupListFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentContain, listFragment);
		// commitAllowingStateLoss does not throw if state was already saved, which can be the case
		// when onNewIntent arrives; the replaced fragment's state may then be lost.
		ft.commitAllowingStateLoss();
	}

	private void onBackClick (View view) {
		finish();
	}

	private void onMyChargeClick(View view) {
		startActivity(new Intent(this, MyChargeRingtoneActivity.class));
	}

	private void onChargeTipClick(View view) {
		ChargeManager.showChargeTutorial(this);
	}

	/**
	 * Initialised as a field, so the same reference is passed to both attach and detach.
	 */
	private BaseObserver activityObserver = (ActivityObserverCallback) activity -> onOtherActivityOpened(activity);
	private void onOtherActivityOpened(Activity activity) {
		if (activity instanceof TagRingListActivity && activity != this) {
			finish();
		}
	}
}
