/*
 * Shows how to lock the app in the recent-tasks screen, with a guide image and steps picked by
 * device manufacturer. onCreate binds the views and then fills them in showManufacturerGuide.
 */
package com.soldaren.ui.charge;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.DeviceUtils;

public class WhiteListExplainActivity extends SwipeBackActivity{
	private ImageView guideImage;
	private TextView guideTip;

	/**
	 * Sets default instructions first, so only Xiaomi replaces the text; every other branch
	 * changes just the image.
	 */
	private void showManufacturerGuide() {
		guideTip.setText("1.屏幕下边缘向上滑动并短暂停留或点击‘多任务’按键打开手机任务栈管理界面，如下图\n" +
				"2.找到铃声多多 -> 锁定铃声多多");
		String m = Build.MANUFACTURER;
		// Manufacturer names are compared case-insensitively, so "HUAWEI" and "Huawei" both match.
		if("huawei".equalsIgnoreCase(m)) {
			guideImage.setImageResource(R.drawable.img_huawei_task_guide);
		}
		else if("xiaomi".equalsIgnoreCase(m)){
			guideTip.setText("1.屏幕下边缘向上滑动并短暂停留或点击‘多任务’按键打开手机任务栈管理界面，如下图；\n" +
					"2.找到铃声多多 -> 长按铃声多多选项卡 -> 锁定铃声多多");
			guideImage.setImageResource(R.drawable.img_xiaomi_task_guide);
		}
		else if("vivo".equalsIgnoreCase(m)) {
			guideImage.setImageResource(R.drawable.img_vivo_task_guide);
		}else {
			// Any manufacturer not listed, including OPPO, gets the OPPO guide image.
			guideImage.setImageResource(R.drawable.img_oppo_task_guide);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isNightMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_white_list_explain);
		guideImage = findViewById(R.id.guideImage);
		guideTip = findViewById(R.id.guideTip);

		DuoAppBar appBar = findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);

		// Called after findViewById so guideTip and guideImage are set.
		showManufacturerGuide();
	}
}
