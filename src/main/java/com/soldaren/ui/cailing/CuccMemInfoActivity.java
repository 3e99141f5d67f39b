/*
 * Shows an info page for a monthly ringback package. A fixed HTML string is rendered into a
 * TextView, and the header title is changed to the subscribed text when the user's VIP type is 3.
 * The back button finishes the activity.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;

public class CuccMemInfoActivity extends BaseActivity {
	private TextView infoView;
	private TextView titleView;
	
	/**
	 * Rendered with Html.fromHtml, which collapses runs of plain spaces, so each item is indented
	 * with &nbsp; entities instead.
	 */
	private String infoHtml = "<body><h2>一.炫铃包月用户权益介绍</h2>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;1.20万首彩铃免费换, 换彩铃不用花钱啦<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;2.永久去除应用内广告,无广告，真干净<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;3.私人定制炫酷启动画面<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;4.客服MM一对一为您服务<br/>"
			+ "<h2>二.炫铃包月服务须知</h2>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;1.<font color=#ff0000>“铃声多多”</font>炫铃包月为包月计费，资费为<font color=#ff0000>5元/月</font>，用户订购即扣费。<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;2.订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;3.若您取消炫铃功能，将不能正常使用炫铃包月业务<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;4.联通沃3G预付费20元卡不支持开通此业务<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;5.使用炫铃过程中产生流量费按照您手机套餐内资费标准收取<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;6.发送短信“TDLSDD””到10650000按照短信提示操作即可退订<br/>"
			+ "<h2>三.其他问题</h2>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;请咨询客服QQ：10000000<br/></body>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cucc_mem_info);
		
		infoView = (TextView)findViewById(R.id.info);
		// fromHtml turns the h2, br and font color tags into styled text in one pass; tags it
		// doesn't support are dropped.
		infoView.setText(Html.fromHtml(infoHtml));
		
		titleView = (TextView)findViewById(R.id.header_title);
		// Membership type 3 means the monthly package is already subscribed
		if (DataManager.getUserManager().getVipType() == 3) {
			titleView.setText("炫铃包月(已订购)");
		}
		
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CuccMemInfoActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Adds nothing beyond the superclass teardown.
		super.onDestroy();
	}
}
