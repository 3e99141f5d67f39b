/*
 * Builds query strings for the ring server's commands, sends them over HTTP and returns the
 * response body as text or passes it to callbacks. Most request methods start from COMMON_PARAMS,
 * append "&type=<command>" and their own fields, then call request. request adds a timestamp, runs
 * the string through encodeParams, picks a prefix from getUrlPrefix or getSearchUrlPrefix, and
 * calls retryRequest when the first GET yields null. The NATIVE_DES encryption flag sets both the
 * query encoding and the URL shape. Async variants run on AsyncExecutor and post results to the
 * main looper; config fetching with host fallback, signed POST bodies, log reporting and file
 * downloads sit alongside.
 */
package com.soldaren.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.security.SignUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import lib.core.app.download.DownloadListener;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http requests to the ring server.
 */
public class RingHttpRequest {
	private static final String LOG_TAG = "HttpRequest";
	// the HTTP command
	public static final String BASE_URL = "http://www.ringservice.example";
	public static final String RING_ENC_PATH = "/ring_enc.php?";
	/**
	 * Replaces RING_ENC_PATH for the commands isAdminCommand accepts; getEncPath makes the choice.
	 */
	public static final String RING_ENC_MGR_PATH = "/ring_enc_mgr.php?";
	/**
	 * With encryption disabled, this fixed URL is the whole prefix, so the command reaches the
	 * server only through the type parameter.
	 */
	public static final String RING_PHP_URL = BASE_URL + "/ring.php?";
	/**
	 * Command names below are sent as the type parameter and, when encryption is on, also as the
	 * cmd part of the URL prefix.
	 */
	private static final String GET_CATEGORY = "getcategory";
	public static final String GET_RING_LIST = "getlist";
	/**
	 * Carries an extra query pair after the command name, so when used as a command the "&iscol=1"
	 * ends up inside both the type value and the cmd part of the prefix.
	 */
	public static final String GET_RING_LIST_AND_COLLECT = "getlist&iscol=1";
	public static final String GET_COLLECT_LIST = "getcollects";
	public static final String GET_RING_LIST_BY_ALBUM = "listRingByTag";
	public static final String GET_LIST_TOP_SHEETS = "getListTopSheets";
	public static final String GET_RANK_SHEET_LIST = "getRankSheetList";
	public static final String GET_RELATED_SHEET = "getrelatedsheet";
	public static final String LIST_TAB_LIB = "listTabLib";
	public static final String GET_TABS = "gettabs";
	private static final String GET_CONFIG = "getconfig";
	public static final String GET_USER_INFO = "getuserinfo";
	private static final String GET_USER_FAVORITE = "getuserfavorite";
	private static final String ADD_USER_FAVORITE = "adduserfavorite";
	private static final String DEL_USER_FAVORITE = "deluserfavorite";
	private static final String DEL_USER_RING = "userringdel";
	private static final String GET_USER_RING_LIST = "userringlist";
	private static final String SEARCH_RING = "search";
	private static final String GET_HOT_KEYWORD = "gethotkeyword";	// 获取热门关键词
	public static final String UPLOAD_SUCC = "uploadsucc";
	/**
	 * Appears only in the log line of logAction; the log request itself sends type=keyvalue.
	 */
	private static final String MELNODEX_LOG = "duoduolog";

	public static final String GET_USER_RING_LIST_BY_ID = "getuserringlist";
	public static final String GET_WALLPAPER_LIST = "getwallpaperlist";
    /**
     * getUrlPrefix compares this one without regard to case and sends it to the host under the
     * "service_domain_sms" setting instead of the main server domain.
     */
    public static final String SEND = "send";
    public static final String GET_CALL_SHOW_LIST = "getcallshowlist";
	public static final String BLACKLIST = "blacklist";
	public static final String RING_LYRIC = "ringlyric";
	public static final String LYRIC_LIST = "lyriclist";
	public static final String MY_FOLLOWING = "myfollowing";
	public static final String MY_FOLLOWER = "myfollower";

	/** ************ 用户管理接口 *********************** */
	private static final String GEN_RID = "genrid";
	public static final String DELETE_USER = "destroyuser";
	public static final String RECOVERY = "recovery";
	public static final String SET_USER_INFO = "setuserinfo";
	public static final String VIDEO_CONCERNED = "videoconcerned";

	public static final String USER_AUDIT_STATUS = "userAuditStatus";
	public static final String CONNECT_3RD = "connect3rd";
	public static final String QUERY_3RD = "query3rd";
	public static final String CLEAR_3RD = "clear3rd";
	public static final String USER_VIDEO_LIST = "uservideolist";
	public static final String USER_VIDEO_DEL = "uservideodel";
	public static final String GET_FAVORING_LIST = "getfavoringlist";
	public static final String GEFAVO_VIDEO_LIST = "gefavovideolist";
	public static final String COMPLAIN = "complain";
	public static final String FOLLOW = "follow";
	public static final String UNFOLLOW = "unfollow";
	public static final String UPVOTE = "upvote";
	public static final String COMMENT = "comment";
	public static final String DEL_COMMENT = "delcomment";
	public static final String OPEN_VIP = "openvip";
	public static final String ADD_VIDEO_FAVORITE = "addvideofavorite";
	public static final String DEL_VIDEO_FAVORITE = "delvideofavorite";
	public static final String DEL_VIDEO = "delvideo";
	public static final String PICK_RING = "pickring";
	public static final String HIDE_RING_SHEET = "hideringsheet";
	public static final String GET_VIDEO_LIST = "getvideolist";
	public static final String GET_VIDEO_FAVORITE = "getvideofavorite";
	public static final String GET_COMMENT_LIST = "getcommentlist";
	public static final String GET_RELATED_VIDEO = "getrelatedvideo";
	private static final String GET_RING_URL = "geturlv1";
	public static final String GET_FEEDS = "getfeeds";
	public static final String SET_VIDEO_INFO = "setvideoinfo";
	/**
	 * This and six other commands are listed in isAdminCommand, which routes them to
	 * RING_ENC_MGR_PATH.
	 */
	public static final String GET_ADMIN_HOT_LIST = "getadminhotlist";
	public static final String GET_ADMIN_VIDEO_LIST = "getadminvideolist";
	public static final String GET_HOT_KEYWORD_V2 = "gethotkeywordv2";
	public static final String ADMIN_DEL_COMMENT = "admindelcomment";

	// 声音彩铃相关接口的cmd
	public static final String PHONE_UNCERT = "phoneuncert";
	public static final String PHONE_CERT = "phonecert";
	public static final String ADD_COVER = "addCover";

	// 云彩铃(评分、私信)接口
	public static final String GET_MESSAGE = "getmessage";
	public static final String SEND_MESSAGE = "setmessage";
	public static final String GET_SESSION = "getsession";
	public static final String DEL_SESSION = "delsession";
	public static final String BLOCK_USER = "blockuser";

	public static final String CONCERNED = "concerned";

	/**
	 * Listed in isSearchCommand, so request and postRequest build its URL with getSearchUrlPrefix.
	 */
	public static final String GET_RELATED_QUERY = "getRelatedQuery";

    public static final String SET_CAILING_URL = "setcailingurl";

	public static final String LIST_VIDEO_TABS = "listVideoTabs";
	/**
	 * The same key string is the online config parameter that retryRequest reads for its fallback
	 * host.
	 */
	public static final String MELNODEX_DNS = "melnodex_dns";
	public static final String CREATE_RING_SHEET = "createRingSheet";
	public static final String GET_RING_SHEET_LIST = "getRingSheetList";
	public static final String RING_SHEET_ADD_RING = "ringSheetAddRing";
	public static final String DEL_RING_FROM_SHEET = "delRingFromSheet";
	public static final String DELETE_RING_SHEETS = "deleteRingSheets";
	public static final String GET_RING_SHEET_DETAIL = "getRingSheetDetail";
	public static final String FAV_RING_SHEET = "favRingSheet";
	public static final String EDIT_RING_SHEET_INFO = "editRingSheetInfo";
	public static final String GET_SQUARE_SHEET_LIST = "getSquareSheetList";
	public static final String GET_SHEET_TAG_LIST = "getSheetTagList";
	public static final String GET_NAVI_AD = "getnaviad";
	public static final String SEARCH_SHEET_LIST = "searchSheetList";
	public static final String HOT_ARTIST = "hotartist";
	public static final String LIST_VIDEOS = "listVideos";

	/**
	 * These values are read once, when the class initializes, so COMMON_PARAMS keeps them for the
	 * life of the process. Per-request identity is sent separately as uid and unionid.
	 */
	private static final String USER_PARAM = CommonUtils.getUserId();
	private static final String PROD_PARAM = CommonUtils.getProductName();
	private static final String ISRC_PARAM = CommonUtils.getInstallSource();
	private static final String EXTRA_PARAM = CommonUtils.getExtraParam();
	/**
	 * The device name is URL-encoded with the single-argument URLEncoder.encode because it goes
	 * into the query string as is, while the other common values are appended raw.
	 */
	private static final String DEV_PARAM = URLEncoder.encode(CommonUtils.getDeviceName());
	/**
	 * Begins with "user=" and has no leading "&", so it must come first in every query string;
	 * everything appended after it starts with "&". The service provider is dereferenced with
	 * toString here, so that value has to be non-null when the class initializes.
	 */
	private static final String COMMON_PARAMS =
			"user=" + USER_PARAM +
					"&prod=" + PROD_PARAM +
					"&isrc=" + ISRC_PARAM +
					"&dev=" + DEV_PARAM +
					"&vc=" + CommonUtils.getVersionCode() +
					"&loc=" + Locale.getDefault().getCountry() +
					"&sp=" + CommonUtils.getServiceProvider().toString();

    /**
     * Shared by every request. Whether encryption is enabled decides between encrypted parameters
     * after a cmd prefix and plain parameters after RING_PHP_URL.
     */
    public static final  NativeDES NATIVE_DES = new NativeDES();

    //======监听器机制需要用到的接口
	public interface ResponseCallback {
		/**
		 * HttpCallback implementations receive the raw response body; JsonCallback implementations
		 * receive only the parsed result field.
		 */
		void onSuccess(String response);
		/**
		 * result is "-1" with msg "error" when the response is empty or cannot be parsed;
		 * otherwise both come from the server's JSON.
		 */
		void onFailure(String result, String msg);
	}

	/**
	 * Marks a callback that wants the unparsed response text.
	 */
	public interface HttpCallback extends ResponseCallback {
	}

	/**
	 * Marks a callback whose response is parsed into HttpJsonRes; it counts as a success when the
	 * result field equals "success", ignoring case.
	 */
	public interface JsonCallback extends ResponseCallback {
	}

    /**
     * Gets the category list.
     * @return empty string if get failed
     */
    public static String getCategory() {
        // Sends only the common fields and the command. The result is whatever request returns,
        // which is an empty string when both the first GET and the retry fail.
        Logger.info(LOG_TAG, "method: " + GET_CATEGORY);
        StringBuilder paraString = new StringBuilder();
        Logger.debug(LOG_TAG, "httpGetCategoryList, st:"
                + CommonUtils.getServiceProvider());
        paraString.append(COMMON_PARAMS)
                .append("&type=").append(GET_CATEGORY);
        Logger.debug(LOG_TAG, "httpGetCategoryList: paraString = "
                + paraString.toString() );
        return request(GET_CATEGORY, paraString.toString());
    }

	public static String getSearchAd(){
		Logger.info(LOG_TAG, "method: getSearchAd");
		// Fetches a fixed XML path on the server domain directly, not through request, so no
		// encoding, timestamp or retry applies. Failure returns "".
		String url = "http://" + ServerConfig.getInstance().getServerDomain() + "/ringv1/xmldata/searchad.xml";
		Logger.debug(LOG_TAG, url);
		byte[] res = HttpUtils.get(url);
		if (res != null){
			Logger.debug(LOG_TAG, "get search ad success");
			return StringUtils.clean(new String(res));
		}
		Logger.debug(LOG_TAG, "get search ad failed");
		return "";
	}

    /**
     * Search rings by keyword with src.
     * @param keyword
     * @param src
     * @param page the temp page no.
     * @param pageSize the line count per page
     * @return
     */
    public static String searchRing(String keyword , String src, int page, int pageSize, boolean isCailing) {
        Logger.info(LOG_TAG, "method: search ring, is cailing:" + isCailing);
        String queryRet = null;
        try {
            StringBuilder paraString = new StringBuilder();
            paraString.append(COMMON_PARAMS)
                    .append("&type=" + SEARCH_RING)
                    .append("&keyword=");
            // Without encryption the keyword is GBK-encoded here. With encryption it is appended
            // raw, because encodeParams later encrypts and URL-encodes the whole string.
            if (!NativeDES.isEncEnabled()) {
                paraString.append(URLEncoder.encode(keyword, "GBK"));
            } else {
                paraString.append(keyword);
            }

            paraString.append("&src=")
                    .append(src)
                    .append("&page=" )
                    .append(page)
                    .append("&pagesize=")
                    .append(pageSize)
					.append("&include=all&ctdb=1&cudb=1");
			// Only cailing searches add searchtype; plain ring searches send none.
			if (isCailing) {
				paraString.append("&searchtype=cailing");
			}
            Logger.debug(LOG_TAG, "paraString before encode:" + paraString.toString());
            // SEARCH_RING is a search command, so request sends it through getSearchUrlPrefix. If
            // GBK encoding throws, the catch makes this method return "" without sending anything.
            queryRet = request(SEARCH_RING, paraString.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            queryRet = "";
        }
        return queryRet;
    }

    /**
     * Search users by keyword with src.
     * @param keyword
     * @param src
     * @param page the temp page no.
     * @param pageSize the line count per page
     * @return
     */
    public static String searchUser(String keyword , String src, int page, int pageSize) {
        // Uses the same search command and keyword encoding rules as searchRing, but fixes
        // searchtype to user and has no cailing flag.
        Logger.info(LOG_TAG, "method: search user");
        StringBuilder paraString = new StringBuilder();
        try {
            paraString.append(COMMON_PARAMS)
                    .append("&type=" + SEARCH_RING)
                    .append("&keyword=");
            if (!NativeDES.isEncEnabled()) {
                paraString.append(URLEncoder.encode(keyword, "GBK"));
            } else {
                paraString.append(keyword);
            }

            paraString.append("&src=")
                    .append(src)
                    .append("&page=" )
                    .append(page)
                    .append("&pagesize=")
                    .append(pageSize)
                    .append("&searchtype=user");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug(LOG_TAG, "paraString before encod:" + paraString.toString());
        return request(SEARCH_RING, paraString.toString());
    }

    /**
     * Search videos by keyword with src.
     * @param keyword
     * @param src
     * @param page the temp page no.
     * @param pageSize the line count per page
     * @return
     */
    public static String searchVideo(String keyword , String src, int page, int pageSize) {
        // Same flow as searchUser, but with searchtype set to video.
        Logger.info(LOG_TAG, "method: search video");
        StringBuilder paraString = new StringBuilder();
        try {
            paraString.append(COMMON_PARAMS)
                    .append("&type=" + SEARCH_RING)
                    .append("&keyword=");
            if (!NativeDES.isEncEnabled()) {
                paraString.append(URLEncoder.encode(keyword, "GBK"));
            } else {
                paraString.append(keyword);
            }

            paraString.append("&src=")
                    .append(src)
                    .append("&page=" )
                    .append(page)
                    .append("&pagesize=")
                    .append(pageSize)
                    .append("&searchtype=video");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug(LOG_TAG, "paraString before encod:" + paraString.toString());
        return request(SEARCH_RING, paraString.toString());
    }

	// 获取热门关键词
	private static String getHotKeywordWithFrom(@Nullable String from) {
		// A null or empty from leaves out the from parameter entirely. For example,
		// getVideoHotKeyword produces "...&type=gethotkeyword&from=video". This is not a search
		// command, so the normal URL prefix is used.
		Logger.debug(LOG_TAG, "method: " + GET_HOT_KEYWORD + " - " + from);
		StringBuilder paraString = new StringBuilder();
		paraString.append(COMMON_PARAMS)
				.append("&type=")
				.append(GET_HOT_KEYWORD);

		if (!TextUtils.isEmpty(from)) {
			paraString.append("&from=");
			paraString.append(from);
		}
		Logger.debug(LOG_TAG, "httpGetHotKeyword: paraString = "
				+ paraString.toString());
		return request(GET_HOT_KEYWORD, paraString.toString());
	}

	public static String getHotKeyword(){
		return getHotKeywordWithFrom(null);
	}

	public static String getVideoHotKeyword() {
		return getHotKeywordWithFrom("video");
	}

	public static String getSheetSquareHotKeyword() {
		return getHotKeywordWithFrom("sheetSquare");
	}

    /**
     * Get ring list of a specific category in pages.
     * @return empty string if get nothing
     */
    public static String getRingList(String pageString) {
        // pageString is appended verbatim, so the caller must supply it already encoded and
        // starting with "&".
        Logger.info(LOG_TAG, "method: " +GET_RING_LIST);
        StringBuilder paraString = new StringBuilder();
        paraString.append(COMMON_PARAMS)
                .append("&type=").append(GET_RING_LIST)
                .append(pageString);
        Logger.debug(LOG_TAG, "httpGetRingList: paraString = "
                + paraString.toString() );
        return request(GET_RING_LIST, paraString.toString());
    }

    /**
     * 搜索提示
     * @param ringname
     * @return 搜索提示内容
     */
    public static String searchSuggest(String ringname) {
        Logger.info(LOG_TAG, "method: search suggest");
        // Goes straight to the host under the "service_domain_search" setting, outside request.
        // The word is UTF-8 encoded, unlike the GBK encoding used in searchRing.
        String urlString = "http://";
        urlString += ServerConfig.getInstance().getString("service_domain_search")+ "/ringv1/suggest.php?";
        try {
            // If encoding throws, the word parameter is left out and the request still goes ahead
            // with only count.
            urlString += "word=" + URLEncoder.encode(ringname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The suggestion count is fixed at 10. This method returns null on failure, where the
        // request-based methods return "".
        urlString += "&count=10";
        Logger.debug(LOG_TAG, "url:" + urlString);
        byte[] retInfo = HttpUtils.get(urlString);
        if (null == retInfo){
            return null;
        } else {
            return StringUtils.clean(new String(retInfo));
        }
    }

    /**
     * Get user favorite ring list.
     * @param sig
     * @return null if not logged in
     */
    public static String getUserFavorite(String sig, String localSig, String ridList) {
        // The login check uses only the stored uid. A missing uid returns null before any network
        // call, which callers can tell apart from the "" that request returns on failure.
        Logger.info(LOG_TAG, "method: httpGetUserFavorite, type = "+ GET_USER_FAVORITE);
        Context context = RingDDApp.getContext();
        String uidString = PrefsUtils.getString(context, "user_uid", "");
        if (TextUtils.isEmpty(uidString)) {
            Logger.warn(LOG_TAG, "not login, no online favorite ring list");
            return null;
        }
        String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
        // localsig is left out entirely when empty, while ridlist1 below is always present and is
        // empty when no list is given.
        String localSigStr = StringUtils.isEmpty(localSig) ? "" : "&localsig=" + localSig;
        String paraString = COMMON_PARAMS + "&type=" + GET_USER_FAVORITE + "&uid=" + uidString + "&sig=" + sig
                + "&unionid=" + unionIdStr + localSigStr;
		// A non-empty rid list goes through ParamEncoder before being appended; the whole string
		// is then encoded again by request.
		paraString += "&ridlist1=" + (!StringUtils.isEmpty(ridList) ? ParamEncoder.encode(ridList) : "");

        Logger.debug(LOG_TAG, "httpGetUserFavorite: param = " + paraString);
        return request(GET_USER_FAVORITE, paraString);
    }

    /**
     * Add user favorite ring to server.
     * @param rid ring id to be added
     * @return
     */
	public static String addUserFavorite(String rid, String localSig) {
		// Unlike getUserFavorite there is no login check: an empty stored uid is sent as "uid=".
		// localsig is always present, possibly with an empty value.
		Logger.info(LOG_TAG, "method: " + ADD_USER_FAVORITE);
		String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		String paraString = COMMON_PARAMS + "&type=" + ADD_USER_FAVORITE + "&uid=" + uidString + "&rid=" + rid
				+ "&unionid=" + unionIdStr;
		paraString += "&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig);

		Logger.debug(LOG_TAG, "httpAddUserFavorite: param = " + paraString);
		return request(ADD_USER_FAVORITE, paraString);
	}

    /**
     * Del user favorite ring from server.
     * @param rid ring id to be deleted
     * @return
     */
	public static String delUserFavorite(String rid, String localSig) {
		// Mirrors addUserFavorite and differs only in the command, so the same empty-uid and
		// localsig rules apply.
		Logger.info(LOG_TAG, "method: " + DEL_USER_FAVORITE);
		String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		String paraString = COMMON_PARAMS + "&type=" + DEL_USER_FAVORITE + "&uid=" + uidString + "&rid=" + rid
				+ "&unionid=" + unionIdStr;
		paraString += "&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig);

		Logger.debug(LOG_TAG, "httpDelUserFavorite: param = " + paraString);
		return request(DEL_USER_FAVORITE, paraString);
	}

	/**
	 * 删除用户作品列表中的记录。
	 * @param rid
	 */
	public static void delUserRing(final String rid) {
		// uid and unionid are read on the calling thread before the task is queued, so the request
		// uses the values current at call time.
		final String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		final String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logger.debug(LOG_TAG, "method: " + DEL_USER_RING + ", 删除用户作品");
				String paraString = COMMON_PARAMS + "&type=" + DEL_USER_RING + "&uid=" + uidString + "&rid=" + rid
						+ "&unionid=" + unionIdStr ;

				Logger.debug(LOG_TAG, "httpUploadSuccess: url = " + getUrlPrefix(DEL_USER_RING) + paraString);
				// Calls HttpUtils.get directly instead of request, so no ptime or tstamp is added
				// and no retry happens. The server's reply is only logged.
				paraString = getUrlPrefix(DEL_USER_RING) + RingHttpRequest.encodeParams(paraString);
				Logger.debug(LOG_TAG, "httpUploadSuccess: url = " + paraString);
				byte[] retInfo = HttpUtils.get(paraString);
				if (null != retInfo){
					Logger.debug(LOG_TAG, "delete ring, ret:" + new String(retInfo));
				}
			}
		});
	}

    /**
     * Get user's own made ring list.
     * @return empty string if get nothing
     */
    public static String getUserMakeRingList() {
        Logger.info(LOG_TAG, "method: httpGetUserMakeRingList, type = "
                + GET_USER_RING_LIST);
        String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
        String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
        String paraString = COMMON_PARAMS + "&type=" + GET_USER_RING_LIST + "&uid=" + uidString + "&unionid=" + unionIdStr;
        Logger.debug(LOG_TAG, "httpGetUserMakeRingList: param = " + paraString);
        return request(GET_USER_RING_LIST, paraString);
    }

	/**
	 * 通知服务器用户作品上传成功
	 * @return 服务器返回"0"时为true
	 */
	public static boolean uploadSuccess(RingData data, String tags, String rid) {
		Logger.info(LOG_TAG, "method: " + UPLOAD_SUCC);
		String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		// data must be a MakeRingData; any other RingData makes this cast throw
		// ClassCastException.
		MakeRingData makeData = (MakeRingData) data;
		int isRecord;
		// makeType 0 counts as a recording. For example, rid "123" with a local path ending in
		// ".mp3" and makeType 0 gives a file URL ending in "/record-ring/123.mp3"; any other
		// makeType gives "/edit-ring/123.mp3".
		if (makeData.makeType == 0) {
			isRecord = 1;
		} else {
			isRecord = 0;
		}
		String userName = PrefsUtils.getString(RingDDApp.getContext(), "user_upload_name", "");
		String localPath = makeData.localPath;
		// File.length returns 0 for a missing file, so the length parameter is 0 in that case
		// rather than an error.
		File file = new File(localPath);
		String format = FileUtils.getExtension(localPath);
		String bucketUrl = "http://" + ServerConfig.getInstance().getString("bcs_domain_name") + "/melnodex-ring-user-upload";
		String fileUrl = bucketUrl + (isRecord == 1 ? "/record-ring/" : "/edit-ring/") + rid + "." + format;
		String headPic = PrefsUtils.getString(RingDDApp.getContext(), "user_headpic", "");
		// The duration is multiplied by 1000, so a duration of 30 is sent as 30000. Text fields go
		// through urlEncode before the whole string is encoded again by encodeParams.
		String paraString = "&type=" + UPLOAD_SUCC + "&rid=" + rid + "&uid=" + uidString + "&unionid=" + unionIdStr
				+ "&url=" + urlEncode(fileUrl) + "&isrec=" + isRecord + "&tags=" + tags
				+ "&username=" + urlEncode(userName) + "&artist=" + urlEncode(data.artist)
				+ "&duration=" + data.duration * 1000 + "&length=" + file.length() + "&fmt=" + format
				+ "&name=" + urlEncode(data.longName) + "&date=" + urlEncode(makeData.makeDate)
				+ "&headurl=" + ParamEncoder.encode(headPic);
		// The fragment above starts with "&", so COMMON_PARAMS has to be placed in front of it.
		paraString = COMMON_PARAMS + paraString;
		Logger.debug(LOG_TAG, "httpUploadSuccess: url = " + getUrlPrefix(UPLOAD_SUCC) + paraString);
		String url = getUrlPrefix(UPLOAD_SUCC) + encodeParams(paraString);
		Logger.debug(LOG_TAG, "httpUploadSuccess: url = " + url);
		// This is a direct GET without retry, timestamp or cleaning. It returns true only when the
		// body is exactly "0".
		byte[] retInfo = HttpUtils.get(url);
		return retInfo != null && new String(retInfo).equals("0");
	}

    public static void requestWithUserAsync(final String cmd, final String params, final ResponseCallback callback) {
        // The handler is bound to the main looper, so this can be called from any thread and
        // callbacks still run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the AsyncExecutor worker. requestWithUser returns "" when both attempts
                // fail, and that counts as a failure below.
                final String ret = requestWithUser(cmd, params);
                if (!StringUtils.isEmpty(ret)) {
                    // A callback that implements only ResponseCallback gets onFailure for an empty
                    // response but no call at all for a non-empty one.
                    if (callback instanceof HttpCallback) {
                        notifySuccess(handler, callback, ret);
                    } else if (callback instanceof JsonCallback) {
                        HttpJsonRes res = null;
                        try {
                            // A JsonParseException is only logged and leaves res null, which is
                            // reported as the generic "-1"/"error" failure below.
                            res = new Gson().fromJson(ret, HttpJsonRes.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (res != null) {
                            // On success the callback receives the result field, not the response
                            // body.
                            if ("success".equalsIgnoreCase(res.getResult())) {
                                notifySuccess(handler, callback, res.getResult());
                            } else {
                                notifyFailure(handler, callback, res.getResult(), res.getMsg());
                            }
                        } else {
                            notifyFailure(handler, callback, "-1", "error");
                        }
                    }
                } else {
                    notifyFailure(handler, callback, "-1", "error");
                }
            }
        });
    }

    public static final String requestWithUser(String method, String param) {
        Logger.info(LOG_TAG, "method: " + method);
        Logger.debug(LOG_TAG, "param: " + param);
        // Values held in memory take priority. Each of uid and unionId falls back to preferences
        // on its own when it is empty.
        String uid = DataManager.getInstance().getUserInfo().getUid();
        String unionId = DataManager.getInstance().getUserInfo().getUnionId();

        if (StringUtils.isEmpty(uid)) {
            uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
        }
        if (StringUtils.isEmpty(unionId)) {
            unionId = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
        }
        // param is appended verbatim, so a non-empty value must start with "&"; null or empty adds
        // nothing.
        String paraString = COMMON_PARAMS + "&type=" + method + "&uid=" + uid + "&unionid=" + unionId + (TextUtils.isEmpty(param) ? "" : param);
        Logger.debug(LOG_TAG, "request param:" + paraString);
        return request(method, paraString);
    }

    public static final String postRequest(String method, String param, JSONObject content) {
        return postRequest(method, param, content, false);
    }

	/**
	 * 以post方式访问服务器的方法
	 * @param param 格式如：“&key1=value1&key2=value2”
	 */
	public static final String postRequest(String method, String param, JSONObject content, boolean nocache) {
		Logger.info(LOG_TAG, "post method: " + method);
		Logger.debug(LOG_TAG, "param: " + param);
		// Mutates content: addSign adds timestamp and sign keys before it is posted. A null
		// content skips signing.
		addSign(content);
		// uid and unionid are resolved the same way as in requestWithUser: the in-memory user
		// first, then preferences.
		String uidString = DataManager.getInstance().getUserInfo().getUid();
		String unionIdString = DataManager.getInstance().getUserInfo().getUnionId();

		if (StringUtils.isEmpty(uidString)) {
			uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		}
		if (StringUtils.isEmpty(unionIdString)) {
			unionIdString = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		}

		// param is concatenated directly, so it must start with "&" and must not be null, since
		// string concatenation would insert the text "null". tstamp is added before encryption, so
		// the encrypted query differs on every call.
		String paraString = COMMON_PARAMS + "&type=" + method + "&uid=" + uidString + "&unionid=" + unionIdString
                + param + "&ptime=" + "2020-10-16" + "&tstamp=" + System.currentTimeMillis();


		Logger.debug(LOG_TAG, "request param:" + paraString);
		String urlString;
		// Same routing rule as request, but a failed POST is not retried and the body is returned
		// uncleaned.
		if (isSearchCommand(method)) {
			urlString = getSearchUrlPrefix(method) + encodeParams(paraString);
		} else {
			urlString = getUrlPrefix(method) + encodeParams(paraString);
		}

		Logger.debug(LOG_TAG, "request url encoded:" + urlString);
		return HttpUtils.post(urlString, content, nocache);
	}

    public static void postAsync(final String cmd, final String params, final JSONObject content, final HttpCallback callback) {
	    postAsync(cmd, params, content, callback, false);
    }

    public static void postAsync(final String cmd, final String params, final JSONObject content, final HttpCallback callback, boolean nocache) {
        // Accepts only HttpCallback, and the raw POST body is what reaches onSuccess; a null or
        // empty body becomes onFailure("-1", "error").
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String ret = postRequest(cmd, params, content, nocache);
                if (!StringUtils.isEmpty(ret)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ret);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1","error");
                        }
                    });
                }
            }
        });
    }

    private static void notifyFailure(final Handler handler, final ResponseCallback callback, final String result, final String msg) {
        // A null handler drops the notification without calling the callback. The callback itself
        // is not null-checked, so it must be non-null.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(result, msg);
                }
            });
        }
    }

    private static void notifySuccess(final Handler handler, final ResponseCallback callback, final String result) {
        // Same delivery rule as notifyFailure: posted to the handler's thread, and skipped when
        // there is no handler.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }

    }

    public static void requestAsync(final String url, final ResponseCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The url is used exactly as the caller built it. It goes through HttpUtils.fetch
                // instead of get, with no common parameters, encoding or retry.
                byte[] retInfo = HttpUtils.fetch(url);
                // A non-null but empty body is treated the same as no response.
                if (retInfo == null || StringUtils.isEmpty(new String(retInfo))) {
                    notifyFailure(handler, callback, "-1", "error");
                } else {
                    String ret = new String(retInfo);
                    if (callback instanceof HttpCallback) {
                        notifySuccess(handler, callback, ret);
                    } else if (callback instanceof JsonCallback) {
						HttpJsonRes res = null;
						try {
							res = new Gson().fromJson(ret, HttpJsonRes.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						if (res != null) {
							if ("success".equalsIgnoreCase(res.getResult())) {
								notifySuccess(handler, callback, res.getResult());
							} else {
								notifyFailure(handler, callback, res.getResult(), res.getMsg());
							}
						} else {
							notifyFailure(handler, callback, "-1", "error");
						}
					}
                }
            }
        });
    }

    public static String urlEncode(String param) {
        String retStr = null;
        try {
            // Encodes as UTF-8. The method returns null only when the encoder throws
            // UnsupportedEncodingException.
            retStr = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retStr;
    }

	private static boolean isAdminCommand(String method) {
		// Matching uses equals and is case-sensitive, unlike the SEND check in getUrlPrefix.
		return GET_ADMIN_HOT_LIST.equals(method)
				|| GET_ADMIN_VIDEO_LIST.equals(method)
				|| DEL_VIDEO.equals(method)
				|| ADMIN_DEL_COMMENT.equals(method)
				|| PICK_RING.equals(method)
				|| HIDE_RING_SHEET.equals(method)
                || SET_VIDEO_INFO.equals(method);
	}

	private static boolean isSearchCommand(String method) {
		// These three commands are sent to the search host choice in getSearchUrlPrefix instead of
		// getUrlPrefix.
		return SEARCH_RING.equals(method)
				|| SEARCH_SHEET_LIST.equals(method)
				|| GET_RELATED_QUERY.equals(method);
	}

	private static byte[] getConfigFromHost(String host) {
		// Always uses the RING_ENC_PATH form with cmd=getconfig, whatever the encryption flag
		// says. encodeParams still leaves the parameters plain when encryption is off.
		String url = "http://" + host + RING_ENC_PATH + "cmd=getconfig&q=";
		String paraString = COMMON_PARAMS + "&type=" + GET_CONFIG;
		// No ptime or tstamp is added here, unlike request.
		url += encodeParams(paraString);
		Logger.debug(LOG_TAG, "request config, url:" + url);
		return HttpUtils.get(url);
	}

	/**
	 * 获取服务器配置文件
	 * 1. 先从固定的域名获取
	 * 2. 失败之后，再尝试每一个文件中的服务器ip，获取。
	 * 3. 失败之后，放弃
	 *
	 * @return 服务器返回的数据
	 */
	public static String getConfig() {
		Logger.info(LOG_TAG, "method: " + GET_CONFIG);
		String paraString = COMMON_PARAMS + "&type=" + GET_CONFIG;
		Logger.debug(LOG_TAG, "httpGetConfig: " + paraString);

		// The fallback order is the domain, then ip_1, ip_2 and ip_3; the first non-null response
		// wins and the remaining hosts are not tried.
		String domain_name = ServerConfig.getInstance().getString("dd_server_ip_domain");
		String ip_1 = ServerConfig.getInstance().getString("dd_server_ip_1");
		String ip_2 = ServerConfig.getInstance().getString("dd_server_ip_2");
		String ip_3 = ServerConfig.getInstance().getString("dd_server_ip_3");
		HashMap<String, String> map = new HashMap<String, String>();
		// 1. 先从域名获取
		byte[] result = getConfigFromHost(domain_name);

		//2. 再从文件中的ip获取
		if (null == result){
			// Each nested branch also records which host answered in map under "res", so the
			// analytics event shows where the config came from.
			Logger.debug(LOG_TAG, "httpGetConfig retry 1");
			result = getConfigFromHost(ip_1);
			if (null == result) {
				Logger.debug(LOG_TAG, "httpGetConfig retry 2");
				result = getConfigFromHost(ip_2);
				if (null == result){
					Logger.debug(LOG_TAG, "httpGetConfig retry 3");
					result = getConfigFromHost(ip_3);
					if (null == result){
						// Only a total failure records the network type together with "fail".
						map.put("res", "fail");
						map.put("network", NetworkStateUtil.getNetworkType());
					}else {
						map.put("res", "ip3-success");
					}
				}else{
				    map.put("res", "ip2-success");
                }
			}else{
			    map.put("res", "ip1-success");
            }
		}else{
            map.put("res", "domain_name-success");
		}
		// The event is sent only when a network is available, so failures while offline are not
		// reported.
		if (NetworkStateUtil.isNetworkAvailable()){
			MobclickAgent.onEvent(RingDDApp.getContext(), "get_server_config_new2", map);
		}
		// Returns the cleaned body of whichever host answered, or "" when all four failed.
		if (null != result) {
			return StringUtils.clean(new String(result));
		}else {
			return "";
		}
	}

	/**
	 * 根据ip url构建重试的url
	 *
	 * @param method 协议
	 * @param ip     ip url
	 * @return
	 */
	private static String buildRetryUrl(String method, String ip) {
		return "http://" + ip + RING_ENC_PATH + "cmd=" + method + "&q=";
	}

	private static String getEncPath(String method) {
		// Only the path changes for admin commands; the host is still chosen by getUrlPrefix.
		if (isAdminCommand(method)) {
			return RING_ENC_MGR_PATH;
		} else {
			return RING_ENC_PATH;
		}
	}

	/**
	 * 重试获取，该重试url从在线参数中获取
	 *
	 * @param method 协议
	 * @param param  请求参数
	 * @return 请求结果
	 */
	private static byte[] retryRequest(String method, String param) {
		String url = null;
		byte[] result = null;
		// The fallback host comes from the "melnodex_dns" online config parameter. If it is null
		// or empty, no request is made and null is returned.
		String retryUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "melnodex_dns");
		if (null != retryUrl && !(retryUrl.equals(""))) {
			// param arrives already encoded by request and is appended unchanged, so the retry
			// carries the same tstamp as the first attempt.
			url = buildRetryUrl(method, retryUrl) + param;
			Logger.debug(LOG_TAG, "retryRequest, url:" + url);
			result = HttpUtils.get(url);
		}
		return result;
	}

	public static String encodeParams(String paraString) {
		// null or empty input is returned unchanged, so no encryption is attempted on it.
		if (TextUtils.isEmpty(paraString)){
			return paraString;
		}
		String encodeString = paraString;
		// When encryption is enabled, the whole query string is encrypted and then URL-encoded so
		// it fits after "q=". Otherwise it is returned as is, and any encoding the caller applied
		// is what gets sent.
		if (NATIVE_DES.isEncEnabled()) {
			encodeString = NATIVE_DES.Encrypt(paraString);
			encodeString = URLEncoder.encode(encodeString);
		}
		return encodeString;
	}

	public static String getSearchUrlPrefix(String method) {
		String urlPrefix = null;
		// This branch applies only with encryption on; with it off, search commands share
		// RING_PHP_URL like every other command.
		if (NATIVE_DES.isEncEnabled()) {
            String search_domain = ServerConfig.getInstance().getString("service_domain_search");
            String domain = ServerConfig.getInstance().getServerDomain();
            // A plain suffix test. For example, "x.cn" and "x.com" send searches to the search
            // domain, while "x.net" keeps them on the main server domain.
            if (domain.endsWith("com") || domain.endsWith("cn")) {
                //如果新的服务器环境在com/cn结尾，则搜索走单独的服务器
                urlPrefix = "http://" + search_domain + RING_ENC_PATH + "cmd=" + method + "&q=";
            } else {
                urlPrefix = "http://" + ServerConfig.getInstance().getServerDomain() + RING_ENC_PATH + "cmd=" + method + "&q=";
            }
		} else {
			urlPrefix = RING_PHP_URL;
		}
		return urlPrefix;
	}

	public static String getUrlPrefix(String method) {
		String urlPrefix = null;
		if (NATIVE_DES.isEncEnabled()) {
			// The SMS command goes to its own host under the "service_domain_sms" setting; all
			// others use the main server domain, with the path picked by getEncPath.
			if (SEND.equalsIgnoreCase(method)) {
				urlPrefix = "http://" + ServerConfig.getInstance().getString("service_domain_sms") + getEncPath(method) + "cmd=" + method + "&q=";
			} else {
				urlPrefix = "http://" + ServerConfig.getInstance().getServerDomain() + getEncPath(method) + "cmd=" + method + "&q=";
			}
		} else {
			urlPrefix = RING_PHP_URL;
		}
		return urlPrefix;
	}

    public static String getCommonParams(){return COMMON_PARAMS;}

	private static String request(String method, String para) {
		// para must already begin with COMMON_PARAMS. ptime and tstamp are appended before
		// encryption, so every call produces a different encrypted query.
		para += "&ptime=" + "2020-10-16" + "&tstamp=" + System.currentTimeMillis();
		Logger.debug(LOG_TAG, "param:" + para);

		String paraString = encodeParams(para);
		String url;
		// Search commands take the search prefix; everything else, including admin commands, goes
		// through getUrlPrefix.
		if (isSearchCommand(method)) {
			url = getSearchUrlPrefix(method) + paraString;
		} else {
			url = getUrlPrefix(method) + paraString;
		}

		Logger.debug(LOG_TAG, "realRequest: url = " + url);
		// A null result means the first attempt failed. Only then is the retry host from online
		// config tried.
		byte[] retInfo = HttpUtils.get(url);
		String retStr;
		if (null == retInfo) {
			Logger.debug(LOG_TAG, "retry request");
			retInfo = retryRequest(method,paraString);
		}

		// Returns the cleaned body, or "" when both the first attempt and the retry produced
		// nothing.
		if (null != retInfo){
			retStr = StringUtils.clean(new String(retInfo));
		}else {
			retStr = "";
		}
		return retStr;
    }

    private static void addSign(JSONObject obj){
        // Does nothing for null. Otherwise it changes the object in place by adding timestamp and
        // sign.
        if(null == obj){
            return;
        }

        try {
            // timestamp is added before the keys are collected, so it is part of the signed text.
            obj.put("timestamp", System.currentTimeMillis());
            Iterator<String> it = obj.keys();
            Map<String, String> keyMap = new HashMap<String, String>();
            List<String> keyList = new ArrayList<String>();
            while (it.hasNext()) {
                String key = it.next();
                keyList.add(key);
                // Values are read with optString, so nested objects and arrays are signed as their
                // JSON text.
                String value = obj.optString(key);
                keyMap.put(key, value);
                Logger.debug(LOG_TAG, "addSign: key = " + key + " , value = " + value);
            }

            // Keys are sorted in String natural order, which is case-sensitive. For example,
            // {"b":2,"a":"x"} with timestamp 1000 becomes "a=x&b=2&timestamp=1000".
            Collections.sort(keyList);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < keyList.size(); i++){
                // The separator goes before every entry except the first.
                if(i == 0){
                }else{
                    sb.append("&");
                }
                String key = keyList.get(i);
                sb.append(key).append("=").append(keyMap.get(key));
            }

            String org = sb.toString();
            Logger.debug(LOG_TAG, "addSign: org = " + org);
            String signed = SignUtils.sign(org);
            Logger.debug(LOG_TAG, "addSign: signed = " + signed);
            // The signature is stored under the key "sign". A JSONException is only logged, which
            // can leave timestamp added without a sign.
            obj.put("sign", signed);
            Logger.debug(LOG_TAG, "addSign: result = " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "addSign: error = " + e.getMessage());
        }
    }

	/**
	 * 异步上报日志。
	 * @param method
	 * @param para
	 */
	public static void logAction(String method, String para) {
		logAction(method, para, "");
	}

	/**
	 * 异步上报日志。
	 * @param method
	 * @param para
	 */
	public static void logAction(final String method, final String para, final String extraInfo) {
		// Fire-and-forget: the response is ignored and the request is sent as plain text to the
		// log host, without encodeParams or retry.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logger.info(LOG_TAG, "method: " + MELNODEX_LOG + "， action:" + method);
				String param = "";
				try {
					// para must be non-null. An encoding failure leaves param empty and the log is
					// still sent.
					param = URLEncoder.encode(para, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The key joins a fixed prefix and the action name; for example, method "play"
				// gives "key=ringDD_ar:play".
				String paraString = "&type=keyvalue&key=ringDD_ar:" + method + "&param=" + param;
				UserInfo user = DataManager.getInstance().getUserInfo();
				String uid = user.getUid();
				try {
					uid = URLEncoder.encode(uid, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String unionid = user.getUnionId();
				// extraInfo is appended raw after tstamp, so a non-empty value must start with
				// "&".
				paraString = COMMON_PARAMS + paraString + "&uid=" + uid
						+ "&unionid=" + unionid
						+ "&ptime=" + "2020-10-16" + "&tstamp=" + System.currentTimeMillis() + extraInfo;
				paraString = "http://log.ringservice.example/log.php?" + paraString;
				Logger.debug(LOG_TAG, paraString);
				HttpUtils.fetch(paraString);
			}
		});
	}

    public static boolean downloadToFile(String urlstr, String filepath, boolean useGzip) {
        // Uses a 10000 ms connect timeout, and a read timeout of 0, which openStream leaves unset.
        return downloadToFile(urlstr, filepath, useGzip, 10000, 0);
    }

	public static boolean downloadToFile(String urlstr, String filepath, boolean useGzip, int connectTimeoutMs,
									  int readTimeoutMs) {
		// Returns true only when the stream opened and was copied to the end. Any exception is
		// swallowed and gives false, which can leave a partly written file.
		boolean ret = false;
		InputStream is = null;
		FileOutputStream out = null;
		try {
			is = openStream(urlstr, useGzip, connectTimeoutMs, readTimeoutMs);

			// A null stream means openStream failed, and the target file is left untouched.
			if (is != null) {
				File file = new File(filepath);
				// An existing file is deleted and recreated. Otherwise the missing parent
				// directories are created.
				if (file.exists()) {
					file.delete();
				} else {
					// For a bare file name getParent returns null, the File constructor throws,
					// and the method returns false.
					String parentPath = file.getParent();
					File parentFile = new File(parentPath);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
				}

				file.createNewFile();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int c;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while (is != null && (c = is.read(buffer)) > 0) {
					out.write(buffer, 0, c);
				}
				out.flush();
				ret = true;
			}
		} catch (Exception e)
		{
			// 下载失败时返回 false
		} finally {
			// The output is closed before the input. Close errors are ignored and do not change
			// the result.
			try {
				if (out != null) {
					out.close();
				}

				if (is != null) {
                    is.close();
				}
			} catch (Exception e) {
			}
		}

		return ret;
	}

    public static InputStream openStream(String urlstr, boolean useGzip, int connectionTimeoutMs, int readTimeoutMs) {
        InputStream is = null;
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // gzip is only requested when asked. Decompression below follows the server's
            // Content-Encoding header whatever the flag was.
            if(useGzip){
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            conn.setConnectTimeout(connectionTimeoutMs);
            // A non-positive readTimeoutMs leaves the connection's default read timeout in place.
            if(readTimeoutMs > 0) {
                conn.setReadTimeout(readTimeoutMs);
            }

            // Reading the content encoding opens the connection, so connect failures surface here
            // and lead to a null return.
            String gzipStr = conn.getContentEncoding();
            if ("gzip".equalsIgnoreCase(gzipStr)) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            // Any failure is printed to standard output and null is returned. The caller owns and
            // must close a returned stream.
            System.out.println(e.getMessage());
        }

        return is;
    }

    /**
     * 从start_pos开始断点续传下载文件。
     * @param src
     * @param des
     * @return
     */
    public static boolean downloadSoft(String src, String des, long start_pos, DownloadListener call) {
        Logger.debug(LOG_TAG,"download soft: url = " + src);
        Logger.debug(LOG_TAG,"download soft: path = " + des);
        Logger.debug(LOG_TAG,"start_pos = " + start_pos);

        InputStream in = null;
        RandomAccessFile oSavedFile = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(src);
            conn = (HttpURLConnection)url.openConnection();
            Logger.debug(LOG_TAG, "download soft: conn = " + conn.toString());
            // Asks the server for the bytes from start_pos onward.
            conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
            conn.connect();
            Logger.debug(LOG_TAG,"download soft: connect finished!");
            // getContentLength is -1 when the length is unknown; that counts as a failure below.
            int filesize = conn.getContentLength();
            // Only a 206 reply continues from start_pos. For example, with start_pos 5000, a 206
            // with length 3000 reports 8000 to onStart and writes from 5000, while a 200 with
            // length 8000 writes from 0.
            long offset = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? start_pos : 0;
            if (filesize <= 0) {
                Logger.debug(LOG_TAG, "download soft: filesize Error! filesize= " + filesize);
                if (call != null) {
					call.onFailed(0);
				}
                return false;
            }
			// The total reported is offset plus this response's length, so it matches the final
			// progress value when the body arrives in full.
			if (call != null) {
				call.onStart(offset + filesize);
			}
            Logger.debug(LOG_TAG,"download soft: filesize = " + filesize);
            in = conn.getInputStream();
            // Opened in "rw" mode, which creates the file when missing and keeps existing bytes so
            // the seek can resume after them.
            oSavedFile = new RandomAccessFile(des, "rw");
            // 跳至写入位置
            oSavedFile.seek(offset);	// 断点续传时，指定从哪里开始填写数据

            byte[] buf = new byte[10240];
            int byteRead;
			// Progress counts from offset, so listeners see absolute file positions rather than
			// bytes received in this call.
			long total = offset;
            while((byteRead = in.read(buf, 0, 10240)) > 0) {
                oSavedFile.write(buf, 0, byteRead);
				total += byteRead;
				if (call != null) {
					call.onProgress(total);
				}
            }
            // Closing again in finally has no effect, because close on an already closed
            // RandomAccessFile does nothing.
            oSavedFile.close();
            conn.disconnect();
			if (call != null) {
				call.onComplete();
			}
            return true;
        } catch (MalformedURLException e) { // 创建url对象
            e.printStackTrace();
            // Both failure paths report 0 to onFailed, so the listener cannot tell a bad URL from
            // an I/O error.
            if (call != null) {
                call.onFailed(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (call != null) {
                call.onFailed(0);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oSavedFile != null) {
                try {
                    oSavedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

	public static String genRid(boolean isVideo) {
		Logger.info(LOG_TAG, "method: genrid");
		String uidString = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionIdStr = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		StringBuilder paraString = new StringBuilder();
		// The type is spelled out literally but matches GEN_RID, which is what request uses for
		// routing. Video requests add isvideo=1; all others add checkphone=1.
		paraString.append(COMMON_PARAMS)
				.append("&type=genrid")
				.append("&uid=" + uidString)
				.append("&unionid=" + unionIdStr)
				.append(isVideo ? "&isvideo=1" : "&checkphone=1");

		Logger.debug(LOG_TAG, "httpGenRid: param = " + paraString.toString());
		return request(GEN_RID, paraString.toString());
	}

	public static RingAntiStealData getCuCailingUrl(String cuCailingID, boolean isFullSong) {
		Logger.info(LOG_TAG, "method: " + "cucailingurl");
		StringBuilder paraString = new StringBuilder();
		paraString.append(COMMON_PARAMS)
				.append("&type=cucailingurl")
				.append("&cucid=")
				.append(cuCailingID)
				.append("&nocache=")
				.append(isFullSong ? "1" : "0");

		Logger.debug(LOG_TAG, "httpGetCUCailingUrl, paraString:" + paraString.toString());
		// The reply is expected to be "bitrate\tformat\turl". For example, "128\tMP3\t<url>"
		// becomes RingAntiStealData(url, "mp3", 128).
		String result = request("cucailingurl", paraString.toString());
		RingAntiStealData ringAntiStealData = null;
		// An empty reply skips parsing and returns null.
		if (!StringUtils.isEmpty(result)) {
			try {
				// split with limit 0 drops trailing empty strings, so "128\tmp3\t" gives two
				// fields and null is returned.
				String[] tmp1 = result.split("\t", 0);
				if (tmp1.length != 3) {
					return null;
				}
				for(int i = 0; i < tmp1.length; i++) {
					Logger.debug(LOG_TAG, "result " + i + ": " + tmp1[i]);
				}
				Logger.debug(LOG_TAG,"httpGetCUCailingUrl: url ="+tmp1[2]);
				Logger.debug(LOG_TAG,"httpGetCUCailingUrl: bitrate ="+tmp1[0]);
				Logger.debug(LOG_TAG,"httpGetCUCailingUrl: format ="+tmp1[1]);

				int bitrate = 0; // intialized for error
				// A non-numeric bitrate returns null instead of building data with a zero bitrate.
				try {
					bitrate = Integer.valueOf(tmp1[0]);
				} catch (NumberFormatException e) {
					return null;
				}
				// The format is lower-cased, so "MP3" and "mp3" give the same result.
				String format = tmp1[1].toLowerCase();
				String url = tmp1[2];
				ringAntiStealData = new RingAntiStealData(url, format, bitrate);

			} catch (Exception e) {
				return null;
			}
		}
		return ringAntiStealData;
	}

	public static String getCmCailingUrl(String cmCailingID, boolean isFullSong, String type) {
		Logger.info(LOG_TAG, "method: cailingurl");

		String imsi = null;
		try {
			// Reading the IMSI may throw. The error is logged and the imsi parameter is then left
			// out.
			imsi = CommonUtils.getImsi();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the other two carrier lookups, this returns the raw reply and leaves parsing to
		// the caller.
		StringBuilder paraString = new StringBuilder();
		paraString.append(COMMON_PARAMS)
				.append("&type=cailingurl")
				.append("&mode=")
				.append(type)
				.append("&cid=")
				.append(cmCailingID)
				.append("&nocache=")
				.append(isFullSong ? "1" : "0")
				.append(TextUtils.isEmpty(imsi) ? "" : "&imsi=" + imsi);

		Logger.debug(LOG_TAG, "httpGetCMCailingUrl: " + paraString.toString());
		return request("cailingurl",  paraString.toString());
	}

	public static RingAntiStealData getCtCailingUrl(String ctCailingId, boolean isFull) {
		Logger.info(LOG_TAG, "method: ctcailingurl");
		StringBuilder paraString = new StringBuilder();
		paraString.append(COMMON_PARAMS)
				.append("&type=ctcailingurl")
				.append("&ctcid=")
				.append(ctCailingId)
				.append("&nocache=")
				.append(isFull ? "1" : "0");

		Logger.debug(LOG_TAG, "httpGetCTCailingUrl, paraString:" + paraString.toString());
		// Parsed the same way as getCuCailingUrl.
		String result = request("ctcailingurl", paraString.toString());

		if(result == null)
		{
			return null;
		}
		else
		{
			try{
				// An empty reply splits into a single empty field, which fails the three-field
				// check and returns null.
				String[] tmp1 = result.split("\t", 0);
				if (tmp1.length != 3) {
					return null;
				}
				for(int i = 0; i < tmp1.length; i++) {
					Logger.debug(LOG_TAG, "result " + i + ": " + tmp1[i]);
				}
				Logger.debug(LOG_TAG, "httpGetCTCailingUrl: url =" + tmp1[2]);
				Logger.debug(LOG_TAG, "httpGetCTCailingUrl: bitrate =" + tmp1[0]);
				Logger.debug(LOG_TAG, "httpGetCTCailingUrl: format =" + tmp1[1]);

				int bitrate = 0; // intialized for error
				try {
					bitrate = Integer.valueOf(tmp1[0]);
				} catch (NumberFormatException e) {
					return null;
				}
				String format = tmp1[1].toLowerCase();
				String url = tmp1[2];
				return new RingAntiStealData(url, format, bitrate);
			}catch(Exception ex){
				return null;
			}
		}
	}

	public static String getAntiStealLink(String para){
		Logger.info(LOG_TAG, "method: " + GET_RING_URL);
		StringBuilder paraString = new StringBuilder();
		// para is appended verbatim after the command, so it must be pre-encoded and start with
		// "&".
		paraString.append(COMMON_PARAMS)
				.append("&type=").append(GET_RING_URL).append(para);
		Logger.debug(LOG_TAG, "httpGetAntiStealLink: paraString = "
				+ paraString.toString() );
		return request(GET_RING_URL, paraString.toString());
	}

}
