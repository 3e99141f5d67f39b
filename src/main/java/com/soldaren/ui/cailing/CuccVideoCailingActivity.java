/*
 * Hosts a web page for setting a ring identified by the id passed to launch. The activity closes
 * at once if that id is empty. Otherwise it configures the WebView, builds a VideoCailingManager
 * and starts it with the id. The manager reports back through four callbacks: a URL to load, a
 * confirm prompt that re-submits the order, or an error or success dialog that closes the
 * activity. The loaded page calls back into the app through a JavaScript bridge named "ringTone",
 * which posts its work to the main thread.
 */
package com.soldaren.ui.cailing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.util.cailing.CailingOrderManager;
import com.soldaren.util.cailing.VideoCailingManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class CuccVideoCailingActivity extends BaseActivity {
	/**
	 * Shared by the activity and the static JsBridge for every Logger call.
	 */
	private static final String TAG = "CuVideoCailingActivity";

	/**
	 * Extra key written by launch and read back in onCreate.
	 */
	private static final String RING_ID_KEY = "ringId";

	private String ringId;

	private WebView webView;
	private View loadingView;
	private View divider;
	private DuoAppBar appBar;

	/**
	 * Created only after the ringId check in onCreate, so it is still null when the activity
	 * finishes early; onDestroy relies on that null check.
	 */
	private VideoCailingManager cailingManager;

	/**
	 * A null or empty ringId makes the new activity close itself in onCreate before any setup.
	 */
	public static void launch(Context context, String ringId){
		Intent intent = new Intent(context, CuccVideoCailingActivity.class);
		intent.putExtra(RING_ID_KEY, ringId);
		context.startActivity(intent);
	}

	private void initCailingManager(){
		cailingManager = new VideoCailingManager();
		cailingManager.setCallback(new VideoCailingManager.VideoCailingCallback() {
			@Override
			public void onUrlReady(String url) {
				// The app bar and divider are made visible only once the manager has produced a
				// URL to show.
				appBar.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
			}

			@Override
			public void onConfirmNeeded(String ringId) {
				// Confirming re-submits the same ringId through confirmOrder.
				ConfirmCallDialog dialog = new ConfirmCallDialog(CuccVideoCailingActivity.this, () -> {
					retryCailing(ringId);
				});

				dialog.show();
			}

			@Override
			public void onError(String content, String errMsg) {
				// Confirming cancels the dialog and finishes, and cancelling (for example with
				// back) also finishes, so every way out closes the activity.
				Dialog dialog = new ConfirmDialogBuilder(CuccVideoCailingActivity.this).setMessage("彩铃设置失败：" + errMsg)
						.create(confirmDialog -> closeDialogAndFinish(confirmDialog));
				dialog.setOnCancelListener(dialogInterface -> finishOnCancel(dialogInterface));
				dialog.show();
			}

			@Override
			public void onSuccess() {
				Dialog dialog = new ConfirmDialogBuilder(CuccVideoCailingActivity.this).setMessage("恭喜您，视频彩铃设置成功")
						.create(Dialog::cancel);
				dialog.setOnCancelListener(dialogInterface -> finishOnDismiss(dialogInterface));
				dialog.show();
			}

			private void retryCailing(String ringId){
				cailingManager.confirmOrder(ringId);
			}

			private void closeDialogAndFinish(Dialog confirmDialog){
				confirmDialog.cancel();
				CuccVideoCailingActivity.this.finish();
			}

			private void finishOnCancel(DialogInterface dialogInterface){
				finish();
			}

			private void finishOnDismiss(DialogInterface dialogInterface){
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the fade applies to closing; every exit path (back button,
		// dialogs, JS closeWindow) passes through here.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the same fade is used when opening.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cucc_video_cailing);

		divider = findViewById(R.id.divider);
		appBar = (DuoAppBar) findViewById(R.id.appBar);
		appBar.setOnBackClickListener(() -> {
			finish();
		});
		webView = (WebView) findViewById(R.id.webView);
		loadingView = (View) findViewById(R.id.loadingView);

		ringId = getIntent().getStringExtra(RING_ID_KEY);

		// Returning here skips WebView and manager setup, so start is never called without an id.
		if(StringUtils.isEmpty(ringId)){
			finish();
			return;
		}
		// The WebView is configured before the manager is started, so it is ready whenever
		// onUrlReady loads a URL.
		initWebView();
		initCailingManager();

		cailingManager.start(ringId);
	}

	@Override
	protected void onDestroy() {
		if(cailingManager != null){
			cailingManager.release();
		}
		super.onDestroy();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {

		// 设置WebView属性，能够执行Javascript脚本
		final WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);//支持js

		// 开启 database storage API 功能
		settings.setDatabaseEnabled(true);//设置数据库
		// getDir returns a private per-app directory named "database", creating it if needed.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		settings.setDatabasePath(dir);

		// 开启 Geolocation 功能
		settings.setGeolocationEnabled(true);
		settings.setBlockNetworkLoads(false);// 允许加载网络资源
		settings.setBlockNetworkImage(false);// 允许加载网络图片
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		// Every load goes to the network and ignores cached copies.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setSavePassword(false);

		webView.removeJavascriptInterface("searchBoxJavaBridge_");       //a security fix
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger.log(TAG, "set mix content");
			//设置混合模式，https和http显示在同一界面
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		settings.setDefaultTextEncodingName("UTF-8");// 设置编码
		// Page scripts reach JsBridge as window.ringTone.
		webView.addJavascriptInterface(new JsBridge(this), "ringTone");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.log(TAG, "onReceivedSslError: " + error.toString());
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Logger.log(TAG, "onConsoleMessage: " + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading overlay is hidden once progress reaches 100 and is never shown
				// again.
				if(newProgress == 100){
					loadingView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				appBar.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
		// 0 is a fully transparent ARGB colour, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);
	}

	// 提供给网页调用的JS接口，回调切换到主线程执行
	private static class JsBridge{
		/**
		 * Weak so the bridge, which the WebView keeps, does not hold the activity; finishActivity
		 * does nothing once the activity has been collected.
		 */
		private final WeakReference<CuccVideoCailingActivity> activityRef;
		/**
		 * JavascriptInterface methods run on a WebView thread rather than the UI thread, so every
		 * UI or manager call is posted through this main-looper handler.
		 */
		private final Handler mainHandler;

		public JsBridge(CuccVideoCailingActivity activity){
			activityRef = new WeakReference<>(activity);
			mainHandler = new Handler(Looper.getMainLooper());
		}

		private void finishActivity(){
			CuccVideoCailingActivity activity = activityRef.get();
			if(activity != null){
				activity.finish();
			}
		}

		private void runOnMain(Runnable action){
			mainHandler.post(action);
		}

		@JavascriptInterface
		public void closeWindow(){
			Logger.log(TAG, "closeWindow: ");
			runOnMain(() -> {
				finishActivity();
			});
		}

		@JavascriptInterface
		public void confirmResult() {
			Logger.log(TAG, "confirmResult: ");
			runOnMain(() -> {
				// Runs on the main thread; any result of checkOrderResult is not handled here.
				String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
				CailingOrderManager.getInstance().checkOrderResult(phone);
			});
		}

		@JavascriptInterface
		public void postMessage(String message) {
			// Page messages are only logged.
			Logger.log(TAG, "postMessage: " + message);
		}
	}
}
