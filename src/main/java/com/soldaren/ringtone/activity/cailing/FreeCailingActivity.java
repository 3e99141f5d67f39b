/*
 * Lets the user trade points for a free cailing. onCreate reads the ring from the intent, takes
 * the daily limit, points per ring and points per app from ServerConfig, then starts
 * UserPointsTask and renders the rules text. PointsHandler parses the user's point data on the
 * main thread, overwriting points, limits, rate and app list, then re-renders the rules. The
 * screen switches between a guide view and an integral wall of apps to install, and inWallMode
 * decides what back does. Exchange opens GiveCailingActivity with request 555, and a result of
 * EXCHANGE_RESULT deducts exchangeRate from the shown points locally.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.DomobWall;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.ServerConfig;
import com.soldaren.ui.cailing.GiveCailingActivity;
import com.soldaren.util.widget.CustomDialog;

import java.lang.ref.WeakReference;

public class FreeCailingActivity extends Activity {
	private static final String TAG = "FreeCailingActivity";
	private static final int EXCHANGE_RESULT = 100;
	private int freeLimit;      // 每天最多兑换彩铃的数量
	private int exchangeRate;   // 兑换彩铃需要的积分数
	int pointsPerApp;   // 每个应用赚取的积分
	int points;		    // 用户当前积分
	/*
	 * 每天是否兑换彩铃已经超限
	 * 每天是否安装app赚取的积分已经超限
	 */
	private boolean exchangeLimited;
	private boolean installLimited;

	private RingData rd;

	TextView userPointsText;
	private TextView resultText;
	private TextView headerText;

	private TextView ringNameText;
	private RelativeLayout guideView;
	private DomobWall integralWall;

	private String listId;
	PointsHandler handler;
	private boolean inWallMode;
	private boolean wallInitialized;    // 是否已经初始化积分墙
	/**
	 * Filled from the "apps" entry of the points reply, split on ';', and handed to the wall when
	 * it is first loaded.
	 */
	private String[] appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_cailing_activity);

		points = 0;
		inWallMode = false;
		userPointsText = (TextView) findViewById(R.id.user_points);
		resultText = (TextView) findViewById(R.id.textViewRes);
		guideView = (RelativeLayout) findViewById(R.id.freering_guide_view);
		headerText = (TextView) findViewById(R.id.header_text);
		ringNameText = (TextView) this.findViewById(R.id.free_ring_name);
		handler = new PointsHandler(this);

		Intent intent = this.getIntent();
		if (intent != null) {
			listId = intent.getStringExtra("listid");
			rd = intent.getExtras().getParcelable("ringdata");
		}

		ringNameText.setText(rd.name);

		// The three values are parsed in order inside one try. If any is not a number, freeLimit
		// becomes 1 and the values not yet parsed keep their default 0, so a bad exchange rate
		// also leaves pointsPerApp at 0.
		try {
			freeLimit = Integer.valueOf(ServerConfig.getInstance().getConfig("freering_limit"));
			exchangeRate = Integer.valueOf(ServerConfig.getInstance().getConfig("freering_exrate"));
			pointsPerApp = Integer.valueOf(ServerConfig.getInstance().getConfig("freering_apppoint"));
		} catch (NumberFormatException e) {
			freeLimit = 1;
			e.printStackTrace();
		}
		// Points arrive later through the handler; until then points is 0 and the rules show the
		// ServerConfig values.
		new Thread(new UserPointsTask(this)).start();
		showRules();
	}

	private void showRules() {
		// The text is HTML so the numbers can be coloured. It is rebuilt from the current fields
		// on each call, which is why PointsHandler calls it again after parsing server values.
		String resultTextStr = " 具体规则如下：<br/>" +
				" 1.每天最多兑换<font color=\"#49a912\">" + freeLimit
				+ "</font>个彩铃 " + " <br/>" + " 2.每个彩铃需要<font color=\"#49a912\">"
				+ exchangeRate + "</font>个积分兑换" + " <br/>" +
				" 3.通过安装我们为您精心准备的应用赚取积分, <br/>&nbsp;&nbsp;&nbsp;注意:<font color=\"#49a912\">安装并且启动</font>一次赚取<font color=\"#49a912\">"
				+ pointsPerApp + "</font>个积分.";
		resultText.setText(Html.fromHtml(resultTextStr));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initWall() {
		// The flag is set so onGainPointsClick loads the wall only once; later changes to appList
		// or pointsPerApp do not reload it.
		wallInitialized = true;
		integralWall = (DomobWall) findViewById(R.id.integral_wall_view);
		integralWall.loadAd(true, appList, pointsPerApp);
		integralWall.setListener(new WallListener(this));
	}

   /*
    * 点击手机返回按钮的处理
    * 在两种状态下的处理方式不一样
    * 下载应用推荐界面：返回起始界面
    * 起始界面：关闭当前Activity
    */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In wall mode the key is consumed and the guide view is restored instead of leaving
			// the activity.
			if (inWallMode) {
				headerText.setText("免费获取彩铃");
				guideView.setVisibility(View.VISIBLE);
				integralWall.setVisibility(View.INVISIBLE);
				inWallMode = false;
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

    /*
     * 点击返回按钮的处理
     * 在两种状态下的处理方式不一样
     * 下载应用推荐界面：返回起始界面
     * 起始界面：关闭当前Activity
     */

	public void onBackButtonClick(View v) {
		// Mirrors the back-key handling in onKeyDown, so the on-screen button and the hardware key
		// behave the same.
		if (inWallMode) {
			headerText.setText("免费获取彩铃");
			guideView.setVisibility(View.VISIBLE);
			integralWall.setVisibility(View.INVISIBLE);
			inWallMode = false;
		} else {
			finish();
		}
	}

	/*
	 * 免费彩铃介绍
	 */

	public void onCailingIntroClick(View v) {
		new CustomDialog.AlertDialogBuilder(this)
				.setTitle(R.string.hint)
				.setMessage(R.string.cailing_intro)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	/*
	 * 赚取积分（安装应用）
	 */

	public void onGainPointsClick(View v) {
		// installLimited comes from the "ins_limit" entry of the points reply; until that arrives
		// it is false and the wall can be opened.
		if (installLimited) {
			new CustomDialog.AlertDialogBuilder(this)
					.setTitle(R.string.hint)
					.setMessage("您今日已经达到安装应用的上限，休息一下，改天再来吧！")
					.setPositiveButton(R.string.ok, null)
					.setNegativeButton(R.string.cancel, null)
					.create().show();
		} else {
			if (!wallInitialized) {
				initWall();
			}
			guideView.setVisibility(View.INVISIBLE);
			integralWall.setVisibility(View.VISIBLE);
			// refreshState runs on every opening, not just the first, so the wall reflects
			// installs made since it was last shown.
			integralWall.refreshState();
			inWallMode = true;
			headerText.setText("装应用赚积分");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 555 is the request code passed in onExchangeClick. The deduction touches only the local
		// count and label: 120 points with exchangeRate 100 show 20.
		if (requestCode == 555 && resultCode == EXCHANGE_RESULT) {
			points -= exchangeRate;
			userPointsText.setText(String.valueOf(points));
		}
	}

     /*
	  * 点击兑换事件处理函数
      */
	public void onExchangeClick(View v) {
		// exchangeLimited is set from a "limit" entry in the points reply and is false until then.
		if (exchangeLimited) {
			new CustomDialog.AlertDialogBuilder(this)
					.setTitle(R.string.hint)
					.setMessage("您今日已经达到获取免费彩铃上限，改天再来吧！")
					.setPositiveButton(R.string.ok, null)
					.setNegativeButton(R.string.cancel, null)
					.create().show();
		} else {
			if (points < exchangeRate) {
				// The count rounds up: exchangeRate 100, points 30 and pointsPerApp 20
				// give 4 apps. Without a known pointsPerApp the count is 0 and the
				// generic message is shown.
				int diff = pointsPerApp > 0 ? ((exchangeRate - points + pointsPerApp - 1) / pointsPerApp) : 0;

				Toast.makeText(this, diff > 0 ? "积分不够，再安装" + diff + "个应用就可以兑换啦！" : "积分不够，先赚取积分再来兑换吧！", Toast.LENGTH_LONG).show();
			} else {
				// The ring, the free flag and the list id are forwarded so GiveCailingActivity
				// shows the exchange variant of its dialog.
				Intent intent = new Intent(this, GiveCailingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ringdata", this.rd);
				intent.putExtras(bundle);
				intent.putExtra("freering", true);
				intent.putExtra("listid", listId);
				this.startActivityForResult(intent, 555);
			}
		}
	}

	static class PointsHandler extends Handler {
		private WeakReference<FreeCailingActivity> activityRef;

		public PointsHandler(FreeCailingActivity activity) {
			// The weak reference keeps a pending message from holding the activity alive; once the
			// activity is collected, the message does nothing.
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FreeCailingActivity ac = activityRef.get();
			if (ac == null) {
				return;
			}
			switch (msg.what) {
				case 100: // 获取用户积分的结果
					if (msg.obj == null)
						break;

					byte[] result = (byte[]) msg.obj;
					// The reply is decoded with the platform default charset and split on '|',
					// escaped because split takes a regex. Each piece is read as key=value, the
					// value being everything after the first '='.
					String res = new String(result);
					String[] attrs = res.split("\\|");
					if (attrs == null) {
						Toast.makeText(activityRef.get(), "获取积分信息失败", Toast.LENGTH_LONG).show();
					} else {
						for (String attr : attrs) {
							// Keys are matched by substring, so order matters: "ins_limit" is
							// tested before the plain "limit" check, which would also match it. A
							// value that is not a number makes Integer.valueOf throw
							// NumberFormatException.
							if (attr.indexOf("total_point") != -1) {
								String pStr = attr.substring(attr.indexOf("=") + 1);
								ac.points = Integer.valueOf(pStr);
								ac.userPointsText.setText(pStr);
							} else if (attr.indexOf("ins_limit") != -1) {
								if (attr.substring(attr.indexOf("=") + 1).equals("true")) {
									ac.installLimited = true;
								} else {
									ac.installLimited = false;
								}
							} else if (attr.indexOf("ex_rate") != -1) {
								ac.exchangeRate = Integer.valueOf(attr.substring(attr.indexOf("=") + 1));
							} else if (attr.indexOf("limit") != -1) {
								if (attr.substring(attr.indexOf("=") + 1).equals("true")) {
									ac.exchangeLimited = true;
								} else {
									ac.exchangeLimited = false;
								}
							} else if (attr.indexOf("app_point") != -1) {
								ac.pointsPerApp = Integer.valueOf(attr.substring(attr.indexOf("=") + 1));
							} else if (attr.indexOf("apps") != -1) {
								ac.appList = attr.substring(attr.indexOf("=") + 1).split(";");
							}
						}
						// Re-rendered so the rules show the rate and points-per-app just received.
						ac.showRules();
					}
					break;
				default:
					break;
			}
		}
	}
}
