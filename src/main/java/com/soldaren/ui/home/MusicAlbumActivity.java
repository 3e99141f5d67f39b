/*
 * Hosts a WebView that shows one of four web pages (my albums, create album, ring story, create
 * ring story) and pauses any playing audio before it loads. onCreate takes the base address from
 * the intent's "url" extra or, failing that, from getConfiguredUrl for the page type. buildUrl
 * then appends query parameters, and the result is loaded. The WebViewClient records whether the
 * current page is the album editor, and onClick uses that flag to decide whether the back button
 * asks about sharing first. The WebChromeClient starts an image picker and keeps the page's
 * callback until onActivityResult passes the result to handleFileChooserResult.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = "MusicAlbumActivity";

	/**
	 * Sent in the intent's "type" extra. Each constant has one online-config key and one fallback
	 * address in getConfiguredUrl.
	 */
	public enum PageType {my_album, create_album, ring_story, create_ring_story}
	private static final String MY_ALBUM_URL = "https://musicalbum.example/malbum/serv/myalbums.php?ddsrc=ring_ar";
	private static final String CREATE_ALBUM_URL = "http://musicalbum.example/malbum/serv/createalbum.php?ddsrc=ring_ar";
    private static final String RING_STORY_URL = "http://musicstory1.example/mstory/serv/hotstory.php?ddsrc=ring_ar";
    private static final String CREATE_RING_STORY_URL = "http://musicalbum.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

	/**
	 * onActivityResult matches this code to pick out image-picker results from other activity
	 * results.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 0x66;

	private TextView mHeaderTextView;
	private WebView mWebView;
	// 是否在创建音乐相册页面
	private boolean mIsInCreateAlbumView = false;
	private View mLoadingView;

	/**
	 * Callback from the openFileChooser overloads. Below Lollipop it is answered with a single
	 * Uri.
	 */
	private ValueCallback<Uri> mUploadMsgOld;
	/**
	 * Callback from onShowFileChooser. On Lollipop and later it is answered with the array that
	 * FileChooserParams.parseResult returns.
	 */
	private ValueCallback<Uri[]> mUploadMsg;
	private PageType mPageType;
	private String mUrl;
	// 故事的介绍
	private String mDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		// 停止播放
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null && player.isPlaying()){
			player.pause();
		}

		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.btn_close_web_activity).setOnClickListener(this);
		mHeaderTextView = (TextView) findViewById(R.id.header_text);
		mLoadingView = findViewById(R.id.loading_view);
		mLoadingView.setVisibility(View.VISIBLE);

		mWebView = (WebView)findViewById(R.id.webview_window);
		mWebView.setVisibility(View.INVISIBLE);


		// Without extras, the page type defaults to create_album and musicId to "". With no intent
		// at all, the my_album address is used, although mPageType stays create_album.
		String musicId = "";
		mPageType = PageType.create_album;
		Intent intent = getIntent();
		String url = "";
		if (intent != null) {
			musicId = intent.getStringExtra("musicid");
			if (StringUtils.isEmpty(musicId)) {
				musicId = "";
			}
			Logger.d(TAG, "musicId:" + musicId);

			// mDesc is read only for create_ring_story, so buildUrl adds a desc parameter only for
			// that page type.
			if (intent.getSerializableExtra("type") != null) {
				mPageType = (PageType) intent.getSerializableExtra("type");
				Logger.d(TAG, "web type:" + mPageType);
				// 如果是创建音乐故事页面，将故事的描述取出来，传递给url
				if (mPageType == PageType.create_ring_story) {
					mDesc = intent.getStringExtra("desc");
				}
			}

			// An explicit "url" extra takes priority over the address configured for the page
			// type.
			url = intent.getStringExtra("url");
			if (StringUtils.isEmpty(url)) {
				// 如果没有url，则根据mPageType进行配置，如果有的话，则显示url中的内容
				url = getConfiguredUrl(mPageType);
			}

			String title = intent.getStringExtra("title");
			if (!StringUtils.isEmpty(title)) {
				mHeaderTextView.setText(title);
			}
		} else {
			url = getConfiguredUrl(PageType.my_album);
		}
		Logger.d(TAG, "base url:" + url);
		// buildUrl reads mDesc, so it must run after the extras above have been read.
		mUrl = buildUrl(url, musicId);
		Logger.d(TAG, "url:" + mUrl);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);

		// From Lollipop on, this lets an https page load http resources in the WebView's
		// compatibility mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        mWebView.requestFocus(View.FOCUS_DOWN);
        // Requests focus on each touch down and up so the WebView keeps input focus. Returning
        // false leaves the event to the WebView's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d(TAG,"override url:"+url);
				if (UrlUtils.isAppUrl(url)) {
					UrlUtils.handleAppUrl(MusicAlbumActivity.this, url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.d(TAG,"onPageFinished, url:" + url);
				// 检测是否正处于创建音乐相册的页面
				if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
					Logger.d(TAG,"in create album view");
					mIsInCreateAlbumView = true;
				} else {
					Logger.d(TAG,"not in create album view");
					mIsInCreateAlbumView = false;
				}

				// The loading view stays up and the WebView stays invisible until the first page
				// finishes.
				mLoadingView.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.VISIBLE);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Calls the page's jResume function after every finished load.
						mWebView.loadUrl("javascript: jResume()");
					}
				});
			}
		});

		WebChromeClient webChromeClient = new WebChromeClient(){
			// These openFileChooser overloads are not part of the public WebChromeClient API.
			// Older WebView versions call them by name, so their signatures must stay as written.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				customOpenFileChooser(uploadMsg);
			}

			protected void openFileChooser(ValueCallback uploadMsg,
										   String acceptType) {
				customOpenFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										   String acceptType, String capture) {
				customOpenFileChooser(uploadMsg);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.d("musicalbum", "onShowFileChooser");
				mUploadMsg = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
				return true;
			}

			protected void customOpenFileChooser(ValueCallback<Uri> uploadMsg) {
				Logger.d("musicalbum", "customOpenFileChooser");
				mUploadMsgOld = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WebSettings webSettings1 = mWebView.getSettings();
			webSettings1.setMediaPlaybackRequiresUserGesture(false);
		}
        mWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The prompt appears only on the editor page and never for ring_story. Confirming runs
			// the page's ddshare() and stays on the page. Cancelling steps back in history or
			// finishes. Each choice logs a "musicalbum_quit_dialog" event with act=ok or
			// act=cancel.
			case R.id.backButton:
				if (mWebView != null) {
					// 音乐故事的网页不需要弹出提示框
					if (mIsInCreateAlbumView && !PageType.ring_story.equals(mPageType)) {
						new AlertDialogs.AlertDialogBuilder(this).setMessage("是否将音乐相册分享给好友呢？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (mWebView != null) {
									mWebView.loadUrl("javascript:ddshare()");
								}
								HashMap<String, String> map = new HashMap<>();
								map.put("act", "ok");
								MobclickAgent.onEvent(RingDDApp.getContext(), "musicalbum_quit_dialog", map);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								HashMap<String, String> map = new HashMap<>();
								map.put("act", "cancel");
								MobclickAgent.onEvent(RingDDApp.getContext(), "musicalbum_quit_dialog", map);
								if (mWebView.canGoBack()) {
									mWebView.goBack();
								} else {
									MusicAlbumActivity.this.finish();
								}
							}
						}).create().show();
					} else {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						} else {
							this.finish();
						}
					}
				} else {
					this.finish();
				}
				break;

			case R.id.btn_close_web_activity:
				this.finish();
				break;

			default:
				break;
		}
	}

	/**
	 * The query string is built in a fixed order: needstory, musicid, desc, isrc. For example,
	 * with musicId "123" and mDesc "a b" it appends "&needstory=1&musicid=123&desc=a+b&isrc="
	 * followed by the install source. Only desc is URL-encoded. Since "&needstory=1" follows the
	 * formatted address directly, that address needs to already carry a query string, as each
	 * fallback constant does.
	 */
	private String buildUrl(String url, String musicId){
		StringBuilder sb = new StringBuilder();
		sb.append(UrlUtils.formatUrl(url));
		sb.append("&needstory=1");
		if (!StringUtils.isEmpty(musicId)){
			sb.append("&musicid=").append(musicId);
		}
		if (!StringUtils.isEmpty(mDesc)) {
			try {
				sb.append("&desc=").append(URLEncoder.encode(mDesc, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		sb.append("&isrc=").append(CommonUtils.getInstallSource());

		return sb.toString();
	}

	/**
	 * A non-empty online-config value takes priority. A missing or empty value falls back to the
	 * matching constant, so each of the four page types yields a non-empty address.
	 */
	private String getConfiguredUrl(PageType pageType) {
		String url = "";
		switch (pageType) {
			case create_album:
				url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "create_music_album_url_new");
				if (TextUtils.isEmpty(url)) {
					url = CREATE_ALBUM_URL;
				}
				break;

			case my_album:
				url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "music_album_url_new");
				if (TextUtils.isEmpty(url)) {
					url = MY_ALBUM_URL;
				}
				break;

			case ring_story:
				url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "ring_story_url_new");
				if (TextUtils.isEmpty(url)) {
					url = RING_STORY_URL;
				}
				break;

			case create_ring_story:
				url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "create_ring_story_url_new");
				if (TextUtils.isEmpty(url)) {
					url = CREATE_RING_STORY_URL;
				}
				break;

			default:
				break;
		}
		return url;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the image-picker request are forwarded. Other request codes are left to
        // the superclass.
        if( requestCode == FILE_CHOOSER_REQUEST_CODE ) {
			handleFileChooserResult(resultCode, intent);
        }
    }

	/**
	 * On Lollipop and later, parseResult returns null when the pick is cancelled, and the callback
	 * is still answered. Answering it, even with null, lets the page open the chooser again.
	 */
	private void handleFileChooserResult(int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			} else {
				Logger.e(TAG, "mUploadMsg is null");
			}
		} else {
			// Below Lollipop, the result stays null unless the pick returned RESULT_OK with data.
			Uri selectedFile = null;
			if (intent != null && resultCode == Activity.RESULT_OK)
				selectedFile = intent.getData();

			// 锤子手机上需要把选中的内容转换成文件路径的Uri
			if ("smartisan".equals(android.os.Build.BRAND)) {
				String selectFilePath = null;
				try {
					Cursor cursor = managedQuery(selectedFile, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					selectFilePath = cursor.getString(columnIndex);
				} catch (Exception e) {
					// ignore error here
				}

				if (!TextUtils.isEmpty(selectFilePath)) {
					try {
						selectedFile = Uri.fromFile(new File(selectFilePath));
					} catch (Exception e) {
						// ignore error here
					}
				}
			}

			if (mUploadMsgOld != null) {
				mUploadMsgOld.onReceiveValue(selectedFile);
			} else {
				Logger.e(TAG, "mUploadMsgOld is null");
			}
		}

		// Clears the Lollipop callback so that a later result cannot answer it a second time.
		mUploadMsg = null;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Replacing the page with a blank one stops any media or scripts it was still running.
		mWebView.loadUrl("about:blank");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The hardware back key goes through the same logic as the on-screen back button.
		// Returning true keeps the system's default back handling from finishing the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			findViewById(R.id.backButton).performClick();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
