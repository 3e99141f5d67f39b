/*
 * Keeps one hidden WebView page that answers a monthly ring service's requests: checking and
 * ordering or cancelling the service, and fetching a ring's download or audition link. Each public
 * request stores its callback in pendingCallbacks under an action key, then calls the JavaScript
 * function of that name through callJs. The page answers through JsBridge, exposed as "app".
 * JsBridge parses the JSON with Gson and posts a Message to the main-looper handler, which maps
 * the message code back to the key, then runs and removes the callback. initSdk has to run first:
 * it loads the configured page with the phone and source, and its reply sets monthState. Each
 * action holds one callback, so a second request for the same action replaces the first.
 */
package com.soldaren.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.RingMonthActivity;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.CommonUtils;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccRingMonthMgr {
	private static final String TAG = "CmccRingMonthMgr";
	private WebView webView;
	/**
	 * Held weakly, so this long-lived singleton does not keep the order screen from being
	 * collected; set by attachActivity and read when an order completes.
	 */
	private WeakReference<RingMonthActivity> activityRef;
	private String phoneNumber;
	/**
	 * Replaced only by a non-empty source passed to initSdk, and reused by checkMonthState when it
	 * re-initialises.
	 */
	private String from = DEFAULT_FROM;

	private Context appContext;

	public static final int STATE_NONE = 0;
	public static final int STATE_INITING = 1;
	public static final int STATE_ORDERED = 2;
	public static final int STATE_UNORDERED = 3;

	@IntDef({STATE_NONE, STATE_INITING, STATE_ORDERED, STATE_UNORDERED})
	@Retention(RetentionPolicy.SOURCE)
	@interface ResultStateHint {}

	/**
	 * Becomes STATE_INITING when initSdk loads the page, and changes to ordered or unordered only
	 * when the init reply arrives.
	 */
	private int monthState = STATE_NONE;

	private static final int MSG_INIT = 1;
	private static final int MSG_QUERY = 2;
	private static final int MSG_DOWNLOAD_LINK = 3;
	private static final int MSG_AUDITION_LINK = 4;
	private static final int MSG_ORDER = 5;
	private static final int MSG_CANCEL = 6;

	/**
	 * Bound to the main looper, so callbacks run on the main thread even though
	 * JavascriptInterface methods are called on a WebView background thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String key = null;
			switch (msg.what) {
			case MSG_INIT:
				// An init reply with resCode CODE_SUCCESS (1) gives STATE_ORDERED and any other
				// code gives STATE_UNORDERED; if parsing failed, obj is null and monthState stays
				// STATE_INITING.
				if (msg.obj instanceof MonthStateResult) {
					if (((MonthStateResult) msg.obj).getResCode() == MonthStateResult.CODE_SUCCESS) {
						monthState = STATE_ORDERED;
					} else {
						monthState = STATE_UNORDERED;
					}
				}
				key = "ringMonthInit";
				break;
			case MSG_QUERY:
				key = "queryRingMonth";
				break;
			case MSG_DOWNLOAD_LINK:
				key = "getRingDownloadLink";
				break;
			case MSG_AUDITION_LINK:
				key = "getRingAuditionLink";
				break;
			case MSG_ORDER:
				key = "orderRingMonth";
				break;
			case MSG_CANCEL:
				key = "cancelRingMonth";
				break;
			}
			// The callback is removed once it has run, so a second reply for the same action finds
			// nothing to call.
			if (!TextUtils.isEmpty(key)) {
				ResultCallback callback = pendingCallbacks.get(key);
				if (callback != null) {
					callback.onResult((BaseMonthResult) msg.obj);
					pendingCallbacks.remove(key);
				}
			}
		}
	};

	/**
	 * Keys are the JavaScript function names, which also serve as the message-to-callback mapping
	 * in handleMessage.
	 */
	private HashMap<String, ResultCallback> pendingCallbacks = new HashMap<>(6);

	public static final String DEFAULT_FROM = "ringDD_ar";

	/**
	 * Runs once, when SingletonHolder is first loaded by getInstance.
	 */
	private CmccRingMonthMgr() {
		appContext = RingDDApp.getContext();
		ensureWebViewOnMainThread();
	}

	/**
	 * If the caller is not on the main thread, creation is posted and webView stays null until it
	 * runs; calls in that window are skipped by callJs.
	 */
	private void ensureWebViewOnMainThread() {
		if (handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
			initWebView();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initWebView();
				}
			});
		}
	}


	public static CmccRingMonthMgr getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 查询当前号码的彩铃月开通状态
	 */
	private void queryRingMonth(ResultCallback<MonthStateResult> callback) {
		// Used only by checkMonthState once the state is ordered.
		pendingCallbacks.put("queryRingMonth", callback);
		callJs("queryRingMonth", null);
	}

	/**
	 * 判断是否为中国移动号码
	 */
	public static boolean isCmccNumber(String phoneNumber) {
		return !TextUtils.isEmpty(phoneNumber) && CommonUtils.getCarrierTypeByPhone(phoneNumber) == CommonUtils.Carrier.cm;
	}

	public void cancelRingMonth(ResultCallback<MonthStateResult> callback) {
		pendingCallbacks.put("cancelRingMonth", callback);
		callJs("cancelRingMonth", null);
	}

	public void getAuditionLink(ResultCallback<GetAuditionLinkResult> callback, String ringId) {
		pendingCallbacks.put("getRingAuditionLink", callback);
		callJs("getRingAuditionLink", ringId);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 获取当前的彩铃月功能的开通状态
	 */
	public int getMonthState2() {
		return monthState;
	}

	public void getDownloadLink(ResultCallback<GetDownLinkResult> callback, String ringId) {
		pendingCallbacks.put("getRingDownloadLink", callback);
		callJs("getRingDownloadLink", ringId);
	}

	/**
	 * Builds "action(param)" with the parameter as a quoted JSON string. For example,
	 * ("getRingDownloadLink", "12") gives getRingDownloadLink("12"), and a null or empty parameter
	 * gives queryRingMonth(). U+2028 and U+2029 are escaped because JavaScript string literals
	 * cannot contain them raw.
	 */
	private void callJs(String action, @Nullable String param) {
		// With no WebView the script is dropped and the stored callback stays pending.
		if (webView != null) {
			StringBuilder script = new StringBuilder();
			script.append(action).append("(");
			if (!TextUtils.isEmpty(param)) {
				script.append(JSONObject.quote(param)
						.replace("\u2028", "\\u2028")
						.replace("\u2029", "\\u2029"));
			}
			script.append(")");
			// evaluateJavascript exists from API 19. Older versions use a javascript: URL, where %
			// would be read as a URL escape, so it is written as %25.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script.toString(), null);
			} else {
				webView.loadUrl("javascript:" + script.toString().replace("%", "%25"));
			}
		}
	}

	private class JsBridge {
		private static final String INIT_ACTION = "ringMonthInit";
		private static final String QUERY_ACTION = "queryRingMonth";
		private static final String DOWNLOAD_LINK_ACTION = "getRingDownloadLink";
		private static final String AUDITION_LINK_ACTION = "getRingAuditionLink";
		private static final String CANCEL_ACTION = "cancelRingMonth";
		private static final String ORDER_ACTION = "orderRingMonth";

		/**
		 * A parse failure leaves result null, and it is still posted so the waiting callback gets
		 * null instead of never firing.
		 */
		private <T extends BaseMonthResult> void sendResult(int what, String data, @NonNull Class<T> clz) {
			T result = null;
			try {
				result = new Gson().fromJson(data, clz);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
		}

		/**
		 * The callbacks below are reached from page script as app.<name>(json).
		 */
		@JavascriptInterface
		public void cancelRingMonthCallback(String data) {
			Logger.debug(TAG, "cancelRingMonthCallback: " + data);
			sendResult(MSG_CANCEL,data, MonthStateResult.class);
		}

		@JavascriptInterface
		public void getAuditionLinkCallback(String data) {
			Logger.debug(TAG, "getAuditionLinkCallback: " + data);
			sendResult(MSG_AUDITION_LINK, data, GetAuditionLinkResult.class);
		}

		@JavascriptInterface
		public void getDownloadLinkCallback(String data) {
			Logger.debug(TAG, "getDownloadLinkCallback: " + data);
			sendResult(MSG_DOWNLOAD_LINK, data, GetDownLinkResult.class);
		}

		@JavascriptInterface
		public void initCallback(String data) {
			Logger.debug(TAG, "initCallback: " + data);
			sendResult(MSG_INIT, data, MonthStateResult.class);
		}

		@JavascriptInterface
		public void orderRingMonthCallback(String data) {
			Logger.debug(TAG, "orderRingMonthCallback: " + data);
			sendResult(MSG_ORDER, data, MonthStateResult.class);
		}

		@JavascriptInterface
		public void queryRingMonthCallback(String data) {
			Logger.debug(TAG, "queryRingMonthCallback: " + data);
			sendResult(MSG_QUERY, data, MonthStateResult.class);
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		// Built on the application context so it can outlive any activity; attachActivity hands
		// this same view to RingMonthActivity to show.
		webView = new WebView(appContext);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(appContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setGeolocationEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setBlockNetworkLoads(false);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger.debug(TAG, "set mix content");
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setDefaultTextEncodingName("UTF-8");

		webView.addJavascriptInterface(new JsBridge(), "app");
		webView.setWebViewClient(new WebViewClient());
		// Any SSL error cancels the load instead of proceeding.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.debug(TAG, "onReceivedSslError: " + error.toString());
				handler.cancel();
			}
		});

		webView.setWebChromeClient(new WebChromeClient());

		// A transparent background lets the hosting screen show through.
		webView.setBackgroundColor(0);
	}

	/**
	 * 获取基本的url参数
	 */
	private String buildBaseUrlParams(String phone, String from) {
		// Produces {"phone":…,"from":…,"version":…}, which initSdk URL-encodes into the data query
		// parameter.
		try {
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("phone", phone);
			paramsJson.put("from", from);
			paramsJson.put("version", "8.8.44.1");
			Logger.debug(TAG, "getBaseUrlParams: " + paramsJson.toString());
			return paramsJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			StringBuilder sb = new StringBuilder();
			sb.append("{\"+phone\":\"").append(phone);
			sb.append("\",\"from\":\"").append(from);
			sb.append("\",\"version\":\"").append("8.8.44.1").append("\"}");
			Logger.debug(TAG, "getBaseUrlParams: " + sb.toString());
			return sb.toString();
		}
	}

	/**
	 * Returns the shared WebView only to a RingMonthActivity; any other activity gets null and
	 * leaves activityRef unchanged.
	 */
	public WebView attachActivity(Activity activity) {
		if (activity instanceof RingMonthActivity) {
			activityRef = new WeakReference<>((RingMonthActivity) activity);
			return webView;
		}
		return null;
	}

	/**
	 * An empty phone or a carrier other than cm is answered at once with CODE_FAIL and
	 * MONTH_STATE_UNINIT, and no page is loaded, but only when a callback is given.
	 */
	public void initSdk(ResultCallback<MonthStateResult> callback, String phone, String from) {
		if (TextUtils.isEmpty(phone) && callback != null) {
			MonthStateResult result = new MonthStateResult();
			result.setResCode(MonthStateResult.CODE_FAIL);
			result.setResMsg("输入号码为空");
			result.setMonthState(MonthStateResult.MONTH_STATE_UNINIT);
			callback.onResult(result);
			return;
		}
		if (CommonUtils.getCarrierTypeByPhone(phone) != CommonUtils.Carrier.cm && callback != null) {
			MonthStateResult result = new MonthStateResult();
			result.setResCode(MonthStateResult.CODE_FAIL);
			result.setResMsg("非移动用户");
			result.setMonthState(MonthStateResult.MONTH_STATE_UNINIT);
			callback.onResult(result);
			return;
		}
		phoneNumber = phone;
		if (!TextUtils.isEmpty(from)) {
			this.from = from;
		}

		// Registered before loading so the page's initCallback reply finds it.
		pendingCallbacks.put("ringMonthInit", callback);

		monthState = STATE_INITING;
		String configUrl = ServerConfig.getInstance().getString("cmcc_ring_month_url");
		// The JSON is URL-encoded and appended after ?data=.
		String url  = configUrl + "?data=" + Uri.encode(buildBaseUrlParams(phone, this.from));
		Logger.debug(TAG, "initSdk: " + url);
		webView.loadUrl(url);
	}

	public boolean isOrdered() {
		return monthState == STATE_ORDERED;
	}

	/**
	 * 办理彩铃月<br>
	 * 该方法会打开一个新的activity供用户交互
	 */
	public void orderRingMonth(final ResultCallback<MonthStateResult> callback) {
		// Wraps the caller's callback so that, 300 ms after the result is delivered, the order
		// screen is finished if it is still open.
		pendingCallbacks.put("orderRingMonth", new ResultCallback<MonthStateResult>() {
			@Override
			public void onResult(@Nullable MonthStateResult result) {
				callback.onResult(result);
				// 关闭订购页面
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activityRef != null) {
							RingMonthActivity activity = activityRef.get();
							if (activity != null && !activity.isFinishing()) {
								activity.finish();
							}
						}
					}
				}, 300);
			}
		});
		// FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an activity.
		Intent activityIntent = new Intent(appContext, RingMonthActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(activityIntent);
		callJs("orderRingMonth", null);
	}

	/**
	 * 查询号码是否已经开通了彩铃月
	 */
	public void checkMonthState(final ResultCallback<MonthStateResult> callback) {
		// When ordered, the page is queried directly; otherwise initSdk runs again with the stored
		// phone and source, and its reply is passed to the caller.
		if (isOrdered()) {
			queryRingMonth(callback);
		} else {
			// 未处于已订购状态时重新初始化，由初始化结果返回状态
			initSdk(new ResultCallback<MonthStateResult>() {
				@Override
				public void onResult(@Nullable MonthStateResult result) {
					if (callback != null) {
						callback.onResult(result);
					}
				}
			}, phoneNumber, from);
		}
	}

	/**
	 * Detaches the shared WebView from its parent so the hosting activity's view tree can be
	 * released, while the WebView itself is kept for later use.
	 */
	public void release() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
		}
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
	}

	/**
	 * 结果状态：是否开通了彩铃月
	 */
	public static class MonthStateResult extends BaseMonthResult {
		/**
		 * 未订购彩铃月
		 */
		public static final int MONTH_STATE_UNORDERED = 0;
		/**
		 * 已经订购彩铃月
		 */
		public static final int MONTH_STATE_ORDERED = 1;
		/**
		 * 没有初始化接口
		 */
		public static final int MONTH_STATE_UNINIT = -1;

		/**
		 * Holds one of the MONTH_STATE_* values above, which are separate from the manager's
		 * STATE_* constants.
		 */
		private int monthState;

		public int getMonthState() {
			return monthState;
		}

		public void setMonthState(int monthState) {
			this.monthState = monthState;
		}
	}

	/**
	 * 获取下载链接的返回结果
	 */
	public static class GetDownLinkResult extends BaseMonthResult {
		private String ringId;
		private String downloadLink;

		public String getDownloadLink() {
			return downloadLink;
		}

		public String getRingId() {
			return ringId;
		}

		public void setDownloadLink(String downloadLink) {
			this.downloadLink = downloadLink;
		}

		public void setRingId(String ringId) {
			this.ringId = ringId;
		}
	}

	/**
	 * 获取试听链接的返回结果
	 */
	public static class GetAuditionLinkResult extends BaseMonthResult {
		private String ringId;
		private String auditionLink;

		public String getAuditionLink() {
			return auditionLink;
		}

		public String getRingId() {
			return ringId;
		}

		public void setAuditionLink(String auditionLink) {
			this.auditionLink = auditionLink;
		}

		public void setRingId(String ringId) {
			this.ringId = ringId;
		}
	}


	/**
	 * Gson fills these fields from the page's JSON; a reply without resCode reads as 0, which is
	 * CODE_FAIL.
	 */
	public static class BaseMonthResult {
		/**
		 * 失败
		 */
		public static final int CODE_FAIL = 0;

		/**
		 * 成功
		 */
		public static final int CODE_SUCCESS = 1;

		private int resCode;
		private String resMsg;

		public BaseMonthResult() {

		}

		public int getResCode() {
			return resCode;
		}

		public String getResMsg() {
			return resMsg;
		}

		public void setResCode(int resCode) {
			this.resCode = resCode;
		}

		public void setResMsg(String resMsg) {
			this.resMsg = resMsg;
		}

		public BaseMonthResult(int resCode, String resMsg) {
			this.resCode = resCode;
			this.resMsg = resMsg;
		}
	}

	/**
	 * The instance is created when the holder class is first loaded, which the JVM does once and
	 * thread-safely.
	 */
	private static class SingletonHolder {
		@SuppressLint("StaticFieldLeak")
		private static CmccRingMonthMgr instance = new CmccRingMonthMgr();
	}

	/**
	 * result is null when the page's reply could not be parsed.
	 */
	public interface ResultCallback<T extends BaseMonthResult> {
		void onResult(@Nullable T result);
	}
}
