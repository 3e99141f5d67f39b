/*
 * Holds the app's server-driven settings as string pairs in one static map, filled in layers:
 * defaults first, then a cached XML file, then a downloaded copy. The download happens when the
 * cached file fails to load, or when the stored fetch time is missing or over ten minutes old; it
 * is written over the file and read back through the same parser. loadServerConfig drives that
 * sequence, and getString, getBoolean, getInt and getNaviItems read the results under the lock the
 * loaders take. Each XML item is matched by its name attribute, and each attribute replaces one
 * key, or restores that key's default when empty.
 */
package com.soldaren.util;

import com.soldaren.ringtone.RingDDApp;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import lib.core.message.observer.IConfigObserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 服务器配置
 */
public class ServerConfig {
    private final static String LOG_TAG = "ServerConfig";
    /**
     * A preference key, not a CONFIG_MAP key. isCacheExpired reads the saved fetch time from
     * preferences under it and counts a missing value as expired. loadFromNetwork writes it only
     * after a downloaded file has been written and parsed, so a failed fetch never makes the cache
     * look fresh.
     */
    public final static String UPDATE_CONFIG_TIME_TAG = "update_config_time";   //获取服务器配置的时间戳，用于缓存
    /**
     * Also a preference key. loadFromNetwork stores CommonUtils.getConfigSource() under it after
     * the download is written to disk but before the re-parse, so it changes even when that
     * re-parse then fails.
     */
    public final static String PREF_CONFIG_SRC_TAG = "pref_config_src"; //上次config更新来源
    /**
     * The three update keys start as empty strings in loadDefaultConfig. The update item copies
     * its ver, url and type attributes into them as read, with no fallback, so an empty attribute
     * yields an empty value rather than a default. Every other branch of loadCacheConfig applies a
     * fallback.
     */
    public final static String UPDATE_VERSION_TAG = "update_version";   //自动更新新版本号
    public final static String UPDATE_URL_TAG = "update_url";           //自动更新新版本链接
    public final static String UPDATE_TYPE_TAG = "update_type";         //自动更新新版本类型

    /**
     * Filled from the item named ad through its cancel_enable, switch_time and install_immediately
     * attributes. Each empty attribute restores the matching default below rather than keeping an
     * earlier value. The defaults are text, so the two switches suit getBoolean and the switch
     * time suits getInt.
     */
    public final static String AD_CANCEL_DOWNLOAD_TAG = "ad_cancel_download";
    public final static String AD_SWITCH_TIME_TAG = "ad_switch_time";
    public final static String AD_INSTALL_IMMEDIATELY_TAG = "ad_install_immediately";
    public final static String AD_CANCEL_DOWNLOAD_DEFAULT = "false";
    public final static String AD_SWITCH_TIME_DEFAULT = "10000";
    public final static String AD_INSTALL_IMMEDIATELY_DEFAULT = "true";

    /**
     * These five duration keys are written by parseAdEntry, one per AdType, from the duration
     * attribute it reads; an empty duration stores the matching default below. GOOGLE has no key
     * here, so an entry of that type changes no duration. BAIDU_AD_DURATION_DEFAULT also becomes
     * the duration of the first entry built by initDefaultAdEntries.
     */
    public final static String MELNODEX_AD_DURATION_TAG = "melnodex_ad_duration";
    public final static String DOMOB_AD_DURATION_TAG = "domob_ad_duration";
    public final static String BAIDU_AD_DURATION_TAG = "baidu_ad_duration";
    public final static String TENCENT_AD_DURATION_TAG = "tencent_ad_duration";
    public final static String TAOBAO_AD_DURATION_TAG = "taobao_ad_duration";
    public final static String MELNODEX_AD_DURATION_DEFAULT = "0";
    public final static String DOMOB_AD_DURATION_DEFAULT = "0";
    public final static String BAIDU_AD_DURATION_DEFAULT = "3000";
    public final static String TENCENT_AD_DURATION_DEFAULT = "30";
    public final static String TAOBAO_AD_DURATION_DEFAULT = "0";

    /**
     * Only an item whose name equals taobao_wall_v2, in any letter case, fills
     * TAOBAO_WALL_TYPE_TAG, from its type attribute. AD_WALL_DEFAULT_TAG and
     * AD_WALL_NEWS_AD_ENABLE_TAG come instead from a separate item named ad_wall, through its
     * default and news_ad_enable attributes.
     */
    public final static String TAOBAO_WALL_TAG = "taobao_wall_v2";
    public final static String TAOBAO_WALL_TYPE_TAG = "taobao_wall_type";   //type为sdk表示启用mtopSDK，为web表示使用网页接口，默认为sdk
    public final static String TAOBAO_WALL_TYPE_DEFAULT = "sdk";
    public final static String AD_WALL_DEFAULT_TAG = "ad_wall_default";
    public final static String AD_WALL_DEFAULT_VALUE = "ebusiness";

    /**
     * GAME_URL1_TAG is both the item name and the map key, and it has no entry in
     * loadDefaultConfig. getString therefore returns an empty string for it until a game_url1 item
     * with a non-empty url attribute has been read, which matches its empty default anyway.
     */
    public final static String GAME_URL1_TAG = "game_url1";
    public final static String GAME_URL1_DEFAULT = "";

    /**
     * Read from the item named mi_push through its enable attribute. The default is the text true,
     * so getBoolean reports true when no item overrides it. A value such as yes or 1 would read as
     * false there, since getBoolean accepts only true in any letter case.
     */
    public final static String MI_PUSH_ENABLE_DEFAULT = "true";
    public final static String MI_PUSH_ENABLE_TAG = "mi_push_enable";       //是否启用小米推送
    public final static String MI_PUSH_TAG = "mi_push";

    /**
     * Unlike the other switches, this default is the digit 1, not the word true, so
     * getBoolean(ADTURBO_ENABLE_TAG) returns false even with the default in place. The value has
     * to be compared as text or read with getInt. The item named adturbo sets it from its enable
     * attribute.
     */
    public final static String ADTURBO_ENABLE_DEFAULT = "1";
    public final static String ADTURBO_TAG = "adturbo";
    public final static String ADTURBO_ENABLE_TAG = "adturbo_enable";  //adturbo 是否可用，1表示可用

    /**
     * Set from the news_ad_enable attribute of the ad_wall item, whose default attribute sets
     * AD_WALL_DEFAULT_TAG in the same branch; an empty attribute puts true back.
     */
    public final static String AD_WALL_NEWS_AD_ENABLE_TAG = "ad_wall_news_ad_enable";
    public final static String AD_WALL_NEWS_AD_ENABLE_DEFAULT = "true";

    /**
     * This tag is both the item name and the map key. loadCacheConfig reads the item's value
     * attribute and stores it under the same name, falling back to the default domain when the
     * attribute is empty.
     */
    public final static String BCS_DOMAIN_NAME_DEFAULT = "bj.bcebos.com";
    public final static String BCS_DOMAIN_NAME_TAG = "bcs_domain_name";

    /**
     * The ctcc item sets four keys from attributes whose names differ from the key suffixes:
     * enable, ctfree, package_name and emp_sdk. Each empty attribute falls back to its own default
     * below. A later ctcc item that omits ctfree therefore resets CTCC_FREE_TAG to true even after
     * an earlier one set false.
     */
    public final static String CTCC_TAG = "ctcc";
    public final static String CTCC_ENABLE_TAG = "ctcc_enable";
    public final static String CTCC_ENABLE_DEFAULT = "true";
    public final static String CTCC_FREE_TAG = "ctcc_free";
    public final static String CTCC_FREE_DEFAULT = "true";
    public final static String CTCC_PACKAGE_NAME_TAG = "ctcc_package_name";
    public final static String CTCC_PACKAGE_NAME_DEFAULT = "示例炫铃会员";
    public final static String CTCC_EMP_SDK_TAG = "ctcc_emp_sdk";
    public final static String CTCC_EMP_SDK_DEFAULT = "false";

    /**
     * The share item fills these three keys from its url, comment_url and set_title attributes.
     * Two defaults are empty strings, so for them an empty attribute and the default give the same
     * result, and readers get an empty value whenever the server sends none.
     */
    public final static String SHARE_TAG = "share";
    public final static String SHARE_URL_TAG = "share_url";
    public final static String SHARE_URL_DEFAULT = "http://share.example/share/index.php";
    public final static String SHARE_COMMENT_TAG = "share_comment";     // 分享到评论里面时，点击分享源标题后的跳转链接
    public final static String SHARE_COMMENT_DEFAULT = "";
    public final static String SHARE_SET_RING_TITLE_TAG = "share_set_ring_title"; // 设置铃声成功后的提醒标题
    public final static String SHARE_SET_RING_TITLE_DEFAULT = "";

    /**
     * Attribute names in the dns item differ from their keys: switchcondition goes to
     * dns_switchcondition, duoduocheck to dns_melnodex_check, and defaultfmt2 to
     * dns_media_default_format.
     */
    public final static String DNS_TAG = "dns";
    /**
     * The dns item's retry, timeout, value1, value2, check1 and check2 attributes share their
     * names with these keys' suffixes; the other three use the renamed attributes listed above
     * DNS_TAG. All nine keys are seeded by loadDefaultConfig, so the timeout and retry keys hold
     * 8000 and 3 when no item supplies them.
     */
    public final static String DNS_TIMEOUT_TAG = "dns_timeout";
    public final static String DNS_TIMEOUT_DEFAULT = "8000";
    public final static String DNS_RETRY_TAG = "dns_retry";
    public final static String DNS_RETRY_DEFAULT = "3";
    public final static String DNS_VALUE1_TAG = "dns_value1";
    public final static String DNS_VALUE1_DEFAULT = "cdn-a.example";
    public final static String DNS_VALUE2_TAG = "dns_value2";
    public final static String DNS_VALUE2_DEFAULT = "cdn-b.example";
    public final static String DNS_SWITCH_CONDITION_TAG = "dns_switchcondition";
    public final static String DNS_SWITCH_CONDITION_DEFAULT = "network";
    public final static String DNS_CHECK1_TAG = "dns_check1";
    public final static String DNS_CHECK1_DEFAULT = "http://cdn-a.example/ringres/verify.dat";
    public final static String DNS_CHECK2_TAG = "dns_check2";
    public final static String DNS_CHECK2_DEFAULT = "http://cdn-b.example/ringres/verify.dat";
    public final static String DNS_MELNODEX_CHECK_TAG = "dns_melnodex_check";
    public final static String DNS_MELNODEX_CHECK_DEFAULT = "http://www.main.example/ringv1/verify.dat";
    public final static String DNS_MEDIA_DEFAULT_FORMAT_TAG = "dns_media_default_format";
    public final static String DNS_MEDIA_FORMAT_DEFAULT = "mp3";

    /**
     * The ad_delay item supplies one value, from its time attribute, and an empty attribute puts
     * back the default of 0.
     */
    public final static String AD_DELAY_TAG = "ad_delay";
    public final static String AD_DELAY_TIME_TAG = "ad_delay_time";
    public final static String AD_DELAY_TIME_DEFAULT = "0";

    /**
     * The feed_ad_v3 item is the largest branch in loadCacheConfig, reading twenty-three
     * attributes. Most attribute names match the key suffix. The exceptions are use_cache for
     * FEED_AD_V3_USER_CACHE_TAG, fav_enable for the favorite switch and down_enable for the
     * download switch. The three percent keys come from attributes named by the source suffix
     * alone.
     */
    public final static String FEED_AD_V3_TAG = "feed_ad_v3";
    public final static String FEED_AD_V3_TYPE_TAG = "feed_ad_v3_type";     //在列表中插入广告的类型
    public final static String FEED_AD_V3_TYPE_DEFAULT = "toutiao";
    public final static String FEED_AD_V3_SHOW_LIMIT_TAG = "feed_ad_v3_show_limit";
    public final static String FEED_AD_V3_SHOW_LIMIT_DEFAULT = "2";
    public final static String FEED_AD_V3_CACHE_SIZE_TAG = "feed_ad_v3_cache_size";        //缓存大小
    public final static String FEED_AD_V3_CACHE_SIZE_DEFAULT = "50";
    public final static String FEED_AD_V3_QUERY_DURATION_TAG = "feed_ad_v3_query_duration"; //查询间隔
    public final static String FEED_AD_V3_QUERY_DURATION_DEFAULT = "30000";
    public final static String FEED_AD_V3_USER_CACHE_TAG = "feed_ad_v3_user_cache"; //是否使用缓存
    public final static String FEED_AD_V3_USER_CACHE_DEFAULT = "true";
    /**
     * The three percent keys have no entry in loadDefaultConfig. Until a feed_ad_v3 item is
     * parsed, getInt on them returns the caller's default and getString returns an empty string,
     * not the 1, 1 and 0 below. Once an item is parsed, an empty attribute stores these defaults.
     */
    public final static String FEED_AD_V3_PERCENT_BAIDU_TAG = "feed_ad_v3_percent_baidu";
    public final static String FEED_AD_V3_PERCENT_BAIDU_DEFAULT = "1";
    public final static String FEED_AD_V3_PERCENT_GDT_TAG = "feed_ad_v3_percent_gdt";
    public final static String FEED_AD_V3_PERCENT_GDT_DEFAULT = "1";
    public final static String FEED_AD_V3_PERCENT_TOUTIAO_TAG = "feed_ad_v3_percent_toutiao";
    public final static String FEED_AD_V3_PERCENT_TOUTIAO_DEFAULT = "0";
    public final static String FEED_AD_V3_CAPACITY_BAIDU_TAG = "feed_ad_v3_capacity_baidu";     //百度广告缓存个数
    public final static String FEED_AD_V3_CAPACITY_BAIDU_DEFAULT = "10";
    public final static String FEED_AD_V3_CAPACITY_GDT_TAG = "feed_ad_v3_capacity_gdt";     //广点通广告缓存个数
    public final static String FEED_AD_V3_CAPACITY_GDT_DEFAULT = "10";
    public final static String FEED_AD_V3_SHOW_LIMIT_GDT_TAG = "feed_ad_v3_show_limit_gdt";
    public final static String FEED_AD_V3_SHOW_LIMIT_GDT_DEFAULT = "4";
    public final static String FEED_AD_V3_CAPACITY_TOUTIAO_TAG = "feed_ad_v3_capacity_toutiao";     //穿山甲广告缓存个数
    public final static String FEED_AD_V3_CAPACITY_TOUTIAO_DEFAULT = "10";
    public final static String FEED_AD_V3_COMMENT_TYPE_TAG = "feed_ad_v3_comment_type";     //在评论中插入广告的类型
    public final static String FEED_AD_V3_COMMENT_TYPE_DEFAULT = "toutiao";
    public final static String FEED_AD_V3_CAPACITY_COMMENT_TAG = "feed_ad_v3_capacity_comment";     //评论广告缓存个数
    public final static String FEED_AD_V3_CAPACITY_COMMENT_DEFAULT = "4";
    public final static String FEED_AD_V3_ENABLE_TAG = "feed_ad_v3_enable"; //是否启用feedad v3
    public final static String FEED_AD_V3_ENABLE_DEFAULT = "true";
    public final static String FEED_AD_V3_GAP_TAG = "feed_ad_v3_gap";       //广告间隔
    public final static String FEED_AD_V3_GAP_DEFAULT = "9";
    public final static String FEED_AD_V3_START_POS_TAG = "feed_ad_v3_start_pos"; //第一个广告位置
    public final static String FEED_AD_V3_START_POS_DEFAULT = "6";
    public final static String FEED_AD_V3_CHANNEL_TAG = "feed_ad_v3_channel";   //生效频道
    public final static String FEED_AD_V3_CHANNEL_DEFAULT = "all";
    public final static String FEED_AD_V3_FAVORITE_ENABLE_TAG = "feed_ad_v3_favorite_enable";   //我的收藏页面是否启用
    public final static String FEED_AD_V3_FAVORITE_ENABLE_DEFAULT = "true";
    public final static String FEED_AD_V3_DOWNLOAD_ENABLE_TAG = "feed_ad_v3_download_enable";   //下载对话框中是否启用
    public final static String FEED_AD_V3_DOWNLOAD_ENABLE_DEFAULT = "false";
    public final static String FEED_AD_V3_COMMENT_ENABLE_TAG = "feed_ad_v3_comment_enable";     // 评论是否启用
    public final static String FEED_AD_V3_COMMENT_ENABLE_DEFAULT = "false";
    public final static String FEED_AD_V3_AICHANG_ENABLE_TAG = "feed_ad_v3_aichang_enable";     // 爱唱模块是否启用
    public final static String FEED_AD_V3_AICHANG_ENABLE_DEFAULT = "false";
    /**
     * Seeded by loadDefaultConfig but read by no branch of loadCacheConfig, so its value is the
     * default title whatever the server file holds.
     */
    public final static String AICHANG_TITLE_TAG = "aichang_title";     // 爱唱模块的导航标题
    public final static String AICHANG_TITLE_DEFAULT = "爱唱";
    public final static String FEED_AD_V3_TOUTIAO_ENABLE_TAG = "feed_ad_v3_toutiao_enable";     // 穿山甲广告是否可用
    public final static String FEED_AD_V3_TOUTIAO_ENABLE_DEFAULT = "false";

    /**
     * The splash_ad item sets all four splash keys from its enable, type, over_time and silent_gap
     * attributes, each falling back to its default below when empty.
     */
    public final static String SPLASH_AD_TAG = "splash_ad";
    public final static String SPLASH_AD_ENABLE_TAG = "splash_ad_enable";
    public final static String SPLASH_AD_ENABLE_DEFAULT = "true";
    public final static String SPLASH_AD_TYPE_TAG = "splash_ad_type";
    public final static String SPLASH_AD_TYPE_DEFAULT = "baidu";
    public final static String SPLASH_AD_OVER_TIME_TAG = "splash_ad_over_time";
    public final static String SPLASH_AD_OVER_TIME_DEFAULT = "4000";
    public final static String SPLASH_AD_SILENT_GAP_TAG = "splash_ad_silent_gap";
    public final static String SPLASH_AD_SILENT_GAP_DEFAULT = "30000";

    /**
     * The quit_ad item sets only these two keys, from its enable and type attributes; the branch
     * reuses local variable names from the splash branch, but its values go only to the QUIT_AD
     * keys.
     */
    public final static String QUIT_AD_TAG = "quit_ad";
    public final static String QUIT_AD_ENABLE_TAG = "quit_ad_enable";
    public final static String QUIT_AD_ENABLE_DEFAULT = "true";
    public final static String QUIT_AD_TYPE_TAG = "quit_ad_type";
    public final static String QUIT_AD_TYPE_DEFAULT = "baidu";

    /**
     * The dd_server_ip item carries the domain, delay and ip1 to ip3 attributes, one per key
     * below. getServerDomain reads DD_SERVER_IP_DOMAIN_TAG, so it returns the default domain until
     * such an item gives a non-empty domain.
     */
    public final static String DD_SERVER_IP_TAG = "dd_server_ip";
    public final static String DD_SERVER_IP_DOMAIN_TAG = "dd_server_ip_domain";
    public final static String DD_SERVER_IP_DOMAIN_DEFAULT = "ring.example";
    public final static String DD_SERVER_IP_DELAY_TAG = "dd_server_ip_delay";
    public final static String DD_SERVER_IP_DELAY_DEFAULT = "2000";
    public final static String DD_SERVER_IP_1_TAG = "dd_server_ip_1";
    public final static String DD_SERVER_IP_1_DEFAULT = "203.0.113.1";
    public final static String DD_SERVER_IP_2_TAG = "dd_server_ip_2";
    public final static String DD_SERVER_IP_2_DEFAULT = "203.0.113.2";
    public final static String DD_SERVER_IP_3_TAG = "dd_server_ip_3";
    public final static String DD_SERVER_IP_3_DEFAULT = "203.0.113.3";

    /**
     * Items are matched in loadCacheConfig by NAVI_AD3_TAG. A navi_ad3 item sets the enable, type
     * and title keys below from attributes of the same names. It also rebuilds, from its child
     * elements, the list that getNaviItems returns.
     */
    public final static String NAVI_AD_TAG = "navi_ad";
    public final static String NAVI_AD2_TAG = "navi_ad2";
    public final static String NAVI_AD3_TAG = "navi_ad3";
    public final static String NAVI_AD_ENABLE_TAG = "navi_ad_enable";
    public final static String NAVI_AD_ENABLE_DEFAULT = "false";
    public final static String NAVI_AD_TYPE_TAG = "navi_ad_type";
    public final static String NAVI_AD_TYPE_DEFAULT = "news";
    public final static String NAVI_AD_TITLE_TAG = "navi_ad_title";
    public final static String NAVI_AD_TITLE_DEFAULT = "头条";

    /**
     * The app_install item's mode attribute sets APP_INSTALL_MODE_TAG, and self is restored when
     * the attribute is empty.
     */
    public final static String APP_INSTALL_TAG = "app_install";
    public final static String APP_INSTALL_MODE_TAG = "app_install_mode";       // 应用安装方式，默认self
    public final static String APP_INSTALL_MODE_DEFAULT = "self";

    /**
     * The item is matched by the literal cmcc, the same text as this tag. Its month_id, web_url,
     * web_switch, web_new_order_url and ring_month_url attributes fill the five keys below, each
     * with its own fallback.
     */
    public final static String CMCC_TAG = "cmcc";   //移动
    public final static String CMCC_MONTH_ID_TAG = "cmcc_month_id";
    public final static String CMCCWEB_URL_TAG = "cmccweb_url";
    public final static String CMCC_WEB_SWITCH_TAG = "cmcc_web_switch";
    public final static String CMCC_WEB_NEW_ORDER_URL_TAG = "cmcc_web_new_order_url";   // 新的订购界面(vip包月)
    public final static String CMCC_RING_MONTH_URL_TAG = "cmcc_ring_month_url";         // 铃声包月购买地址
    public final static String CMCC_MONTH_ID_DEFAULT = "YOUR_CMCC_MONTH_ID";
    public final static String CMCCWEB_URL_DEFAULT = "https://vip.example/cailing/vip/new201803/";
    public final static String CMCC_WEB_SWITCH_DEFAULT = "true";
    public final static String CMCC_WEB_NEW_ORDER_URL_DEFAULT = "https://vip.example/cailing/vip/smartvip/vip.html";
    public final static String CMCC_RING_MONTH_URL_DEFAULT = "https://vip.example/cailing/vip/smartvip/ring_month_v1.html";

    /**
     * The cucc item uses attribute names without underscores before the key words: secondconfirm,
     * secondconfirm_buyring and confirmurl fill the three keys below. The two switches have
     * opposite defaults, true for the general confirmation and false for the ring purchase.
     */
    public final static String CUCC_TAG = "cucc";
    public final static String CUCC_SECOND_CONFIRM_TAG = "cucc_second_confirm";
    public final static String CUCC_SECOND_CONFIRM_BUY_RING_TAG = "cucc_second_confirm_buy_ring";
    public final static String CUCC_SECOND_CONFIRM_DEFAULT = "true";
    public final static String CUCC_SECOND_CONFIRM_BUY_RING_DEFAULT = "false";
    public final static String CUCC_SECOND_CONFIRM_URL_TAG = "cucc_second_confirm_url";
    public final static String CUCC_SECOND_CONFIRM_URL_DEFAULT = "https://vip.example/cailing/vip/smartvip/cucc/confirmresult.html";

    /**
     * Two places hold a search domain. The search item's domain attribute fills SEARCH_DOMAIN_TAG,
     * while the service_domain item's search and sms attributes fill SERVICE_DOMAIN_SEARCH_TAG and
     * SERVICE_DOMAIN_SMS_TAG. The keys are separate, so updating one item leaves the other key
     * unchanged.
     */
    public final static String SEARCH_TAG = "search";
    public final static String SEARCH_DOMAIN_TAG = "search_domain";
    public final static String SEARCH_DOMAIN_DEFAULT = "search.example";

    public final static String SERVICE_DOMAIN_TAG = "service_domain";
    public final static String SERVICE_DOMAIN_SEARCH_TAG = "service_domain_search";
    public final static String SERVICE_DOMAIN_SEARCH_DEFAULT = "search.example";
    public final static String SERVICE_DOMAIN_SMS_TAG = "service_domain_sms";
    public final static String SERVICE_DOMAIN_SMS_DEFAULT = "sms.example";

    /**
     * The wx_app item fills six keys from url, thumburl, title, path, username and first. Only
     * WX_APP_FIRST_TAG is seeded by loadDefaultConfig. The other five read as empty strings
     * through getString until an item sets them, which equals their empty defaults.
     */
    public final static String WX_APP_TAG = "wx_app";
    public final static String WX_APP_URL_TAG = "wx_app_url";
    public final static String WX_APP_URL_DEFAULT = "";
    public final static String WX_APP_THUMBURL_TAG = "wx_app_thumburl";
    public final static String WX_APP_THUMBURL_DEFAULT = "";
    public final static String WX_APP_TITLE_TAG = "wx_app_title";
    public final static String WX_APP_TITLE_DEFAULT = "";
    public final static String WX_APP_PATH_TAG = "wx_app_path";
    public final static String WX_APP_PATH_DEFAULT = "";
    public final static String WX_APP_USERNAME_TAG = "wx_app_username";
    public final static String WX_APP_USERNAME_DEFAULT = "";
    public final static String WX_APP_FIRST_TAG = "wx_app_first";
    public final static String WX_APP_FIRST_DEFAULT = "true";

    /**
     * The child_app item fills ten keys. enable, list, title and url match their key suffixes. The
     * shortened names popuplist, popuplist2, downurl, shortname, freeaddlg and dlgtitle feed the
     * two popup lists, download address, short-name switch, dialog switch and dialog title.
     */
    public final static String CHILD_APP_TAG = "child_app";
    public final static String CHILD_APP_ENABLE_TAG = "child_app_enable";
    public final static String CHILD_APP_ENABLE_DEFAULT = "true";
    public final static String CHILD_APP_LIST_TAG = "child_app_list";
    /**
     * The doubled backslashes leave one backslash before each dot in the stored string, as in
     * com\.melnodex, with | between entries. A non-empty list attribute replaces the whole string.
     */
    public final static String CHILD_APP_LIST_DEFAULT = "com\\.melnodex|com\\.xiaobanlong|com\\.babaytree|sinyee\\.babybbus|com\\.mampod";
    public final static String CHILD_APP_TITLE_TAG = "child_app_title";
    public final static String CHILD_APP_TITLE_DEFAULT = "宝宝学";
    public final static String CHILD_APP_URL_TAG = "child_app_url";
    public final static String CHILD_APP_URL_DEFAULT = "http://kids.example/baby/cartoon.php?act=recapp";
    /**
     * Both popup lists default to empty strings, so a child_app item without these attributes
     * empties them rather than keeping a list from an earlier item.
     */
    public final static String CHILD_APP_POPUP_LIST_TAG = "child_app_popup_list"; // 推荐app的包名列表，包名之间用|分隔开
    public final static String CHILD_APP_POPUP_LIST_DEFAULT = "";
    public final static String CHILD_APP_POPUP_LIST2_TAG = "child_app_popup_list2"; // 推荐app的包名列表，包名之间用|分隔开
    public final static String CHILD_APP_POPUP_LIST2_DEFAULT = "";
    public final static String CHILD_APP_USE_SHORTNAME_TAG = "child_app_use_shortname"; // 推荐app是否使用简称
    public final static String CHILD_APP_USE_SHORTNAME_DEFAULT = "true";
    public final static String CHILD_APP_FREEAD_DIALG_TAG = "child_app_freead_dialg"; // 是否显示免广告对话框
    public final static String CHILD_APP_FREEAD_DIALG_DEFAULT = "true";
    public final static String CHILD_APP_FREEAD_DIALG_TITLE_TAG = "child_app_freead_dialg_title"; // 免广告对话框标题
    public final static String CHILD_APP_FREEAD_DIALG_TITLE_DEFAULT = "可以免广告啦!";
    public final static String CHILD_APP_DOWN_URL_TAG = "child_app_down_url"; // 推荐app的下载地址
    public final static String CHILD_APP_DOWN_URL_DEFAULT = "http://kids-cdn.example/bb/apps/201811/com.melnodex.child.story_3.9.5.0_3950.apk";

    /**
     * The toutiao item sets six keys from enable, search_enable, title, video_first, ring_vkey and
     * video_type. The video type default is the digit 0. Read it with getInt or as text, since
     * getBoolean returns false for it.
     */
    public final static String TOUTIAO_TAG = "toutiao";
    public final static String TOUTIAO_ENABLE_TAG = "toutiao_enable";
    public final static String TOUTIAO_ENABLE_DEFAULT = "true";
    public final static String TOUTIAO_TITLE_TAG = "toutiao_title";
    public final static String TOUTIAO_TITLE_DEFAULT = "头条";
    public final static String TOUTIAO_SEARCH_ENABLE_TAG = "toutiao_search_enable";
    public final static String TOUTIAO_SEARCH_ENABLE_DEFAULT = "true";
    public final static String TOUTIAO_VIDEO_FIRST_TAG = "toutiao_video_first";
    public final static String TOUTIAO_VIDEO_FIRST_DEFAULT = "true";
    public final static String TOUTIAO_RING_VKEY_TAG = "toutiao_ring_vkey";
    public final static String TOUTIAO_RING_VKEY_DEFAULT = "true";
    public final static String TOUTIAO_VIDEO_TYPE_TAG = "toutiao_video_type";
    public final static String TOUTIAO_VIDEO_TYPE_DEFAULT = "0";

    /**
     * The album_upload item sets five keys from enable, fans_limit, duration_limit, unlogin_enable
     * and size_limit. The size key's text is partly upper case, and CONFIG_MAP is a HashMap whose
     * keys compare exactly. A lookup must therefore use the constant; an all-lower-case spelling
     * misses and reads as empty.
     */
    public final static String ALBUM_UPLOAD_TAG = "album_upload";
    public final static String ALBUM_UPLOAD_ENABLE_TAG = "album_upload_enable";                             // 是否启用上传，true / false
    public final static String ALBUM_UPLOAD_ENABLE_DEFAULT = "true";
    public final static String ALBUM_UPLOAD_FANS_LIMIT_TAG = "album_upload_fans_limit";                     // 上传，粉丝数下限
    public final static String ALBUM_UPLOAD_FANS_LIMIT_DEFAULT = "100";
    public final static String ALBUM_UPLOAD_DURATION_LIMIT_TAG = "album_upload_duration_limit";
    public final static String ALBUM_UPLOAD_DURATION_LIMIT_DEFAULT = "120";
    public final static String ALBUM_UPLOAD_UNLOGIN_ENABLE_TAG = "album_upload_unlogin_enable";             // 未登录是否可上传，true / false
    public final static String ALBUM_UPLOAD_UNLOGIN_ENABLE_DEFAULT = "true";
    public final static String ALBUM_UPLOAD_SIZE_LIMIT_TAG = "album_upload_SIZE_LIMIT";                     // 上传图片时，限制大小
    public final static String ALBUM_UPLOAD_SIZE_LIMIT_DEFAULT = "20";

    /**
     * The video item sets nine keys from package, path, enable, share_enable, unlogin_upload,
     * relate, watch_filter, duplicate_filter and navi_title. VIDEO_POPUP_PLAY_TAG is seeded in
     * loadDefaultConfig but set by no branch, so it holds its default.
     */
    public final static String VIDEO_TAG = "video";
    public static final String VIDEO_UNLOGIN_UPLOAD_TAG = "video_unlogin_upload";  //短视频，是否允许未登录时上传
    public static final String VIDEO_UNLOGIN_UPLOAD_DEFAULT = "true";
    public final static String VIDEO_PACKAGE_TAG = "video_package";     // 短视频所属APP的包名
    public final static String VIDEO_POPUP_PLAY_TAG = "video_popup_play";
    public final static String VIDEO_POPUP_PLAY_DEFAULT = "true";
    public static final String VIDEO_NAVI_TITLE_TAG = "video_navi_title";  // 短视频，导航页面标题
    public static final String VIDEO_NAVI_TITLE_DEFAULT = "壁纸来电秀";
    public final static String VIDEO_PACKAGE_DEFAULT = "com.ss.android.ugc.aweme";
    public final static String VIDEO_PATH_TAG = "video_path";    // 短视频所在的SD卡目录
    public final static String VIDEO_PATH_DEFAULT = "Android/data/com.ss.android.ugc.aweme/cache/cache/";
    public final static String VIDEO_ENABLE_TAG = "video_enable";   // 是否启用短视频
    public final static String VIDEO_ENABLE_DEFAULT = "true";
    public static final String VIDEO_SHARE_ENABLE_TAG = "video_share_enable";  //短视频，是否启用分享功能
    public static final String VIDEO_SHARE_ENABLE_DEFAULT = "true";
    public static final String VIDEO_RELATE_TAG = "video_relate";  // 短视频，是否启用关联视频功能
    public static final String VIDEO_RELATE_DEFAULT = "true";
    public static final String VIDEO_WATCH_FILTER_TAG = "video_watch_filter"; // 是否启用过滤已观看视频
    public static final String VIDEO_WATCH_FILTER_DEFAULT = "true";
    public static final String VIDEO_DUPLICATE_FILTER_TAG = "video_duplicate_filter";   // 是否启用重复视频过滤
    public static final String VIDEO_DUPLICATE_FILTER_DEFAULT = "true";

    /**
     * The call_show item sets four keys from enable_list, skip_list, black_list and down_url;
     * CALL_SHOW_TITLE_TAG comes only from loadDefaultConfig. List values hold names separated by
     * |, as the enable-list default shows. An empty attribute restores the default list rather
     * than an empty one.
     */
    public final static String CALL_SHOW_TAG = "call_show";
    public final static String CALL_SHOW_ENABLE_LIST_TAG = "call_show_enable_list";
    public final static String CALL_SHOW_ENABLE_LIST_DEFAULT = "xiaomi|vivo|oneplus";
    public final static String CALL_SHOW_SKIP_LIST_TAG = "call_show_skip_list";
    public final static String CALL_SHOW_SKIP_LIST_DEFAULT = "";
    public final static String CALL_SHOW_BLACK_LIST_TAG = "call_show_black_list";
    public final static String CALL_SHOW_BLACK_LIST_DEFAULT = "Xiaomi-MIX";
    public final static String CALL_SHOW_DOWN_URL_TAG = "call_show_down_url";
    public final static String CALL_SHOW_DOWN_URL_DEFAULT = "";
    public final static String CALL_SHOW_TITLE_TAG = "call_show_title";
    public final static String CALL_SHOW_TITLE_DEFAULT = "来电秀";

    /**
     * The reward_ad item sets six keys from down_initial, down_skip, video_down_initial,
     * video_down_skip, down_enable and video_down_enable. The numeric defaults suit getInt and the
     * two switches getBoolean.
     */
    public final static String REWARD_AD_TAG = "reward_ad";
    public final static String REWARD_AD_DOWN_ENABLE_TAG = "reward_ad_down_enable";     // 下载激励视频：true / false
    public final static String REWARD_AD_DOWN_ENABLE_DEFAULT = "true";
    public final static String REWARD_AD_VIDEO_DOWN_ENABLE_TAG = "reward_ad_video_down_enable";     // 下载视频激励视频：true / false
    public final static String REWARD_AD_VIDEO_DOWN_ENABLE_DEFAULT = "true";
    public final static String REWARD_AD_DOWN_INITIAL_TAG = "reward_ad_down_initial";   // 下载激励视频初始奖励，单位：个
    public final static String REWARD_AD_DOWN_INITIAL_DEFAULT = "15";
    public final static String REWARD_AD_DOWN_SKIP_TAG = "reward_ad_down_skip";         // 下载激励视频间隔奖励，单位：个
    public final static String REWARD_AD_DOWN_SKIP_DEFAULT = "5";
    public final static String REWARD_AD_VIDEO_DOWN_INITIAL_TAG = "reward_ad_video_down_initial";   // 视频下载初始奖励，单位：个
    public final static String REWARD_AD_VIDEO_DOWN_INITIAL_DEFAULT = "2";
    public final static String REWARD_AD_VIDEO_DOWN_SKIP_TAG = "reward_ad_video_down_skip";         // 视频下载间隔奖励，单位：个
    public final static String REWARD_AD_VIDEO_DOWN_SKIP_DEFAULT = "2";

    /**
     * The draw_ad item's attributes are video_enable, video_startpos, video_gap and video_count.
     * video_startpos has no underscore between start and pos while the key does, so only that
     * exact attribute name is read.
     */
    public final static String DRAW_AD_TAG = "draw_ad";
    public final static String DRAW_AD_VIDEO_ENABLE_TAG = "draw_ad_video_enable";   //是否启用draw_ad_video
    public final static String DRAW_AD_VIDEO_ENABLE_DEFAULT = "true";
    public final static String DRAW_AD_VIDEO_START_POS_TAG = "draw_ad_video_start_pos"; //draw_ad_video第一个视频起始位置
    public final static String DRAW_AD_VIDEO_START_POS_DEFAULT = "5";
    public final static String DRAW_AD_VIDEO_GAP_TAG = "draw_ad_video_gap";             //draw_ad_video视频间隔
    public final static String DRAW_AD_VIDEO_GAP_DEFAULT = "6";
    public final static String DRAW_AD_VIDEO_COUNT_TAG = "draw_ad_video_count";         //draw_ad_video最多获取视频条数
    public final static String DRAW_AD_VIDEO_COUNT_DEFAULT = "100";

    /**
     * The tt_ad2 item sets eleven keys. Four of its attribute names carry suffixes that the keys
     * lack: comment_feed_id_2, down_reward_id2, video_down_reward_id2 and quit_id_2. Attributes
     * under the unsuffixed names are not read, so such an item leaves those four keys at their
     * defaults.
     */
    public final static String TT_AD2_TAG = "tt_ad2";
    public final static String TT_AD2_APP_ID_TAG = "tt_ad2_app_id";
    public final static String TT_AD2_APP_ID_DEFAULT = "YOUR_TT_APP_ID";
    public final static String TT_AD2_FEED_AD_ID_TAG = "tt_ad2_feed_ad_id";
    public final static String TT_AD2_FEED_AD_ID_DEFAULT = "YOUR_TT_FEED_AD_ID";
    public final static String TT_AD2_COMMENT_FEED_AD_ID_TAG = "tt_ad2_comment_feed_ad_id";
    public final static String TT_AD2_COMMENT_FEED_AD_ID_DEFAULT = "YOUR_TT_COMMENT_FEED_AD_ID";
    public final static String TT_AD2_VIDEO_DRAW_AD_ID_TAG = "tt_ad2_video_draw_ad_id";
    public final static String TT_AD2_VIDEO_DRAW_AD_ID_DEFAULT = "YOUR_TT_VIDEO_DRAW_AD_ID";
    public final static String TT_AD2_DOWN_REWARD_ID_TAG = "tt_ad2_down_reward_id";
    public final static String TT_AD2_DOWN_REWARD_ID_DEFAULT = "YOUR_TT_DOWN_REWARD_ID";
    public final static String TT_AD2_VIDEO_DOWN_REWARD_ID_TAG = "tt_ad2_video_down_reward_id";
    public final static String TT_AD2_VIDEO_DOWN_REWARD_ID_DEFAULT = "YOUR_TT_VIDEO_DOWN_REWARD_ID";
    public final static String TT_AD2_SPLASH_ID_TAG = "tt_ad2_splash_id";
    public final static String TT_AD2_SPLASH_ID_DEFAULT = "YOUR_TT_SPLASH_ID";
    public final static String TT_AD2_QUIT_ID_TAG = "tt_ad2_quit_id";
    public final static String TT_AD2_QUIT_ID_DEFAULT = "YOUR_TT_QUIT_ID";
    public final static String TT_AD2_SMALL_VIDEO_ID_TAG = "tt_ad2_small_video_id";
    public final static String TT_AD2_SMALL_VIDEO_ID_DEFAULT = "YOUR_TT_SMALL_VIDEO_ID";
    public final static String TT_AD2_SPLASH_TIMER_TAG = "tt_ad2_splash_timer";
    public final static String TT_AD2_SPLASH_TIMER_DEFAULT = "7500";
    public final static String TT_AD2_REQ_COUNT_TAG = "tt_ad2_req_count";
    public final static String TT_AD2_REQ_COUNT_DEFAULT = "3";

    /**
     * The gdt_ad2 item sets seven keys from app_id, feed_id, comment_feed_id, toutiao_feed_id,
     * quit_id, splash_id and splash_feed_id, all without the numeric suffixes used by tt_ad2.
     * GDT_AD2_TOUTIAO_FEED_AD_ID_DEFAULT is empty, so that key stays empty unless the item
     * provides it.
     */
    public final static String GDT_AD2_TAG = "gdt_ad2";
    public final static String GDT_AD2_APP_ID_TAG = "gdt_ad2_app_id";
    public final static String GDT_AD2_APP_ID_DEFAULT = "YOUR_GDT_APP_ID";
    public final static String GDT_AD2_FEED_AD_ID_TAG = "gdt_ad2_feed_ad_id";
    public final static String GDT_AD2_FEED_AD_ID_DEFAULT = "YOUR_GDT_FEED_AD_ID";
    public final static String GDT_AD2_COMMENT_FEED_AD_ID_TAG = "gdt_ad2_comment_feed_ad_id";
    public final static String GDT_AD2_COMMENT_FEED_AD_ID_DEFAULT = "YOUR_GDT_COMMENT_FEED_AD_ID";
    public final static String GDT_AD2_TOUTIAO_FEED_AD_ID_TAG = "gdt_ad2_toutiao_feed_ad_id";
    public final static String GDT_AD2_TOUTIAO_FEED_AD_ID_DEFAULT = "";
    public final static String GDT_AD2_QUIT_AD_ID_TAG = "gdt_ad2_quit_ad_id";
    public final static String GDT_AD2_QUIT_AD_ID_DEFAULT = "YOUR_GDT_QUIT_AD_ID";
    public final static String GDT_AD2_SPLASH_AD_ID_TAG = "gdt_ad2_splash_ad_id";
    public final static String GDT_AD2_SPLASH_AD_ID_DEFAULT = "YOUR_GDT_SPLASH_AD_ID";
    public final static String GDT_AD2_SPLASH_FEED_AD_ID_TAG = "gdt_ad2_splash_feed_ad_id";
    public final static String GDT_AD2_SPLASH_FEED_AD_ID_DEFAULT = "YOUR_GDT_SPLASH_FEED_AD_ID";

    /**
     * The two defaults are private, so code outside this class sees the values only through the
     * keys. The permission_cfg item sets them from its tip_count and splash_enable attributes.
     */
    public final static String PERMISSION_CFG_TAG = "permission_cfg";
    public final static String PERMISSION_CFG_TIP_COUNT_TAG = "permission_cfg_tip_count";
    private final static String PERMISSION_CFG_TIP_COUNT_DEFAULT = "0";
    public final static String PERMISSION_CFG_SPLASH_ENABLE_TAG = "permission_cfg_splash_enable";
    private final static String PERMISSION_CFG_SPLASH_ENABLE_DEFAULT = "true";

    /**
     * The baidu_ad item fills ten keys from seven attributes. feed_id, quit_id and splash_id each
     * fill both a plain key and its DUOMOB counterpart. When such an attribute is set, the pair
     * holds the same value; when it is empty, each key gets its own default.
     */
    public final static String BAIDU_AD_TAG = "baidu_ad";
    public final static String BAIDU_AD_APP_ID_TAG = "baidu_ad_app_id";
    public final static String BAIDU_AD_APP_ID_DEFAULT = "YOUR_BAIDU_APP_ID";
    public final static String BAIDU_AD_FEED_AD_ID_TAG = "baidu_ad_feed_ad_id";
    public final static String BAIDU_AD_FEED_AD_ID_DEFAULT = "YOUR_BAIDU_FEED_AD_ID";
    public final static String BAIDU_AD_COMMENT_FEED_AD_ID_TAG = "baidu_ad_comment_feed_ad_id";
    public final static String BAIDU_AD_COMMENT_FEED_AD_ID_DEFAULT = "YOUR_BAIDU_COMMENT_FEED_AD_ID";
    public final static String BAIDU_AD_FAVORITE_FEED_AD_ID_TAG = "baidu_ad_favorite_feed_ad_id";
    public final static String BAIDU_AD_FAVORITE_FEED_AD_ID_DEFAULT = "YOUR_BAIDU_FAVORITE_FEED_AD_ID";
    public final static String BAIDU_AD_QUIT_AD_ID_TAG = "baidu_ad_quit_ad_id";
    public final static String BAIDU_AD_QUIT_AD_ID_DEFAULT = "YOUR_BAIDU_QUIT_AD_ID";
    public final static String BAIDU_AD_SPLASH_AD_ID_TAG = "baidu_ad_splash_ad_id";
    public final static String BAIDU_AD_SPLASH_AD_ID_DEFAULT = "YOUR_BAIDU_SPLASH_AD_ID";
    public final static String BAIDU_AD_TOUTIAO_FEED_AD_ID_TAG = "baidu_ad_toutiao_feed_ad_id";
    public final static String BAIDU_AD_TOUTIAO_FEED_AD_ID_DEFAULT = "YOUR_BAIDU_TOUTIAO_FEED_AD_ID";
    public final static String BAIDU_AD_FEED_AD_ID_DUOMOB_TAG = "baidu_ad_feed_ad_id_duomob";
    public final static String BAIDU_AD_FEED_AD_ID_DUOMOB_DEFAULT = "YOUR_BAIDU_DUOMOB_FEED_AD_ID";
    public final static String BAIDU_AD_QUIT_AD_ID_DUOMOB_TAG = "baidu_ad_quit_ad_id_duomob";
    public final static String BAIDU_AD_QUIT_AD_ID_DUOMOB_DEFAULT = "YOUR_BAIDU_DUOMOB_QUIT_AD_ID";
    public final static String BAIDU_AD_SPLASH_AD_ID_DUOMOB_TAG = "baidu_ad_splash_ad_id_duomob";
    public final static String BAIDU_AD_SPLASH_AD_ID_DUOMOB_DEFAULT = "YOUR_BAIDU_DUOMOB_SPLASH_AD_ID";

    /**
     * The ringtone_set item's new_method attribute sets this switch, and true is restored when the
     * attribute is empty.
     */
    public final static String RINGTONE_SET_TAG = "ringtone_set";
    public final static String RINGTONE_SET_NEW_METHOD_TAG = "ringtone_set_new_method"; //设置铃声时，启用新的方式的开关
    public final static String RINGTONE_SET_NEW_METHOD_DEFAULT = "true";

    /**
     * The small_video item fills three keys from type, dy_style and enable. The style key's text
     * runs videody together without an underscore, so lookups must go through
     * SMALL_VIDEO_DY_STYLE_TAG rather than a spelled-out name.
     */
    public final static String SMALL_VIDEO_TAG = "small_video"; // tag标签
    public final static String SMALL_VIDEO_TYPE_TAG = "small_video_type"; // 小视频广告类型
    public final static String SMALL_VIDEO_TYPE_DEFAULT = "dy";
    public final static String SMALL_VIDEO_DY_STYLE_TAG = "small_videody_style"; // 抖音广告样式
    public final static String SMALL_VIDEO_DY_STYLE_DEFAULT = "draw";
    public final static String SMALL_VIDEO_ENABLE_TAG = "small_video_enable"; // 小视频广告是否可用
    public final static String SMALL_VIDEO_ENABLE_DEFAULT = "true";

    /**
     * Matched by the literal common; the item's service_qq attribute sets COMMON_SERVICE_QQ_TAG.
     */
    public final static String COMMON_TAG = "common";
    public final static String COMMON_SERVICE_QQ_TAG = "common_service_qq";
    public final static String COMMON_SERVICE_QQ_DEFAULT = "YOUR_SERVICE_QQ";

    /**
     * The taobao item's enable attribute is its only value. It is a different item from
     * taobao_wall_v2, which sets only the wall type.
     */
    public final static String TAOBAO_TAG = "taobao";
    public final static String TAOBAO_ENABLE_TAG = "taobao_enable";
    public final static String TAOBAO_ENABLE_DEFAULT = "true";

    /**
     * The pdd item sets six keys. Its icon attribute fills PDD_ICON_URL_TAG and header_bkg fills
     * PDD_HEADER_BKG_TAG, while enable, url, title and package match their key suffixes.
     */
    public final static String PDD_TAG = "pdd";
    public final static String PDD_ENABLE_TAG = "pdd_enable";   //拼多多广告是否可用
    public final static String PDD_ENABLE_DEFAULT = "false";
    public final static String PDD_PACKAGE_TAG = "pdd_package";   // pdd包名
    public final static String PDD_PACKAGE_DEFAULT = "com.xunmeng.pinduoduo";
    public final static String PDD_TITLE_TAG = "pdd_title";     //拼多多图标的标题
    public final static String PDD_TITLE_DEFAULT = "大额红包待领取";
    public final static String PDD_HEADER_BKG_TAG = "pdd_header_bkg";   //拼多多页面上的背景
    public final static String PDD_HEADER_BKG_DEFAULT = "F25544";
    public final static String PDD_URL_TAG = "pdd_url";         //拼多多链接地址
    public final static String PDD_URL_DEFAULT = "https://lp.pinduoduo.com/template.html?type=4&id=YOUR_PDD_TEMPLATE_ID&acc=&src=YOUR_PDD_SRC&campaign=&cid=YOUR_PDD_CID";
    public final static String PDD_ICON_URL_TAG = "pdd_icon_url";   //拼多多图标的图片地址
    public final static String PDD_ICON_URL_DEFAULT = "http://cdn-a.example/ringres/software/ring/icon_pdd_red_bag.png";

    /**
     * The ring_play item's history_jump attribute sets this switch, with true restored when it is
     * empty.
     */
    public final static String RING_PLAY_TAG = "ring_play";
    public final static String RING_PLAY_HISTORY_JUMP_TAG = "ring_play_history_jump";
    public final static String RING_PLAY_HISTORY_JUMP_DEFAULT = "true";

    /**
     * The ring_sheet item's list_gap attribute sets this value, a number stored as text and suited
     * to getInt; an empty attribute restores 12.
     */
    public final static String RING_SHEET_TAG = "ring_sheet";
    public final static String RING_SHEET_RINGLIST_GAP_TAG = "ring_sheet_ringlist_gap";
    public final static String RING_SHEET_RINGLIST_GAP_DEFAULT = "12";

    /**
     * Resolved once, when the class is initialised, through StoragePaths.getPath(0).
     * loadFromNetwork writes the downloaded text to this path and loadCacheConfig parses it back,
     * so both work on the same file. Nothing in this class reassigns the field.
     */
    private static String CONFIG_CACHE_PATH = StoragePaths.getPath(0);
    /**
     * Static, and shared through the singleton. The writes in loadDefaultConfig and
     * loadCacheConfig and the reads in the getters all run inside synchronized(CONFIG_MAP), so the
     * map also serves as the lock for the naviItems swap. A key never put reads as an empty
     * string, as false, or as the caller's default.
     */
    private static final HashMap<String, String> CONFIG_MAP = new HashMap<String, String>();

    // 加载默认配置
    private void loadDefaultConfig() {
        // Puts defaults without clearing the map first. A key that only a cache read sets, such as
        // GAME_URL1_TAG or the WX_APP keys other than first, keeps its earlier value when
        // loadServerConfig runs again. Keys listed here are reset to defaults, then replaced again
        // by the cache read that follows.
        synchronized (CONFIG_MAP) {
            CONFIG_MAP.put(UPDATE_VERSION_TAG, "");
            CONFIG_MAP.put(UPDATE_URL_TAG, "");
            CONFIG_MAP.put(UPDATE_TYPE_TAG, "");
            CONFIG_MAP.put(AD_CANCEL_DOWNLOAD_TAG, AD_CANCEL_DOWNLOAD_DEFAULT);
            CONFIG_MAP.put(AD_SWITCH_TIME_TAG, AD_SWITCH_TIME_DEFAULT);
            CONFIG_MAP.put(AD_INSTALL_IMMEDIATELY_TAG, AD_INSTALL_IMMEDIATELY_DEFAULT);
            CONFIG_MAP.put(AD_WALL_DEFAULT_TAG, AD_WALL_DEFAULT_VALUE);

            CONFIG_MAP.put(MELNODEX_AD_DURATION_TAG, MELNODEX_AD_DURATION_DEFAULT);
            CONFIG_MAP.put(DOMOB_AD_DURATION_TAG, DOMOB_AD_DURATION_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_DURATION_TAG, BAIDU_AD_DURATION_DEFAULT);
            CONFIG_MAP.put(TENCENT_AD_DURATION_TAG, TENCENT_AD_DURATION_DEFAULT);
            CONFIG_MAP.put(TAOBAO_AD_DURATION_TAG, TAOBAO_AD_DURATION_DEFAULT);

            CONFIG_MAP.put(ADTURBO_ENABLE_TAG, ADTURBO_ENABLE_DEFAULT);

            CONFIG_MAP.put(TAOBAO_WALL_TYPE_TAG, TAOBAO_WALL_TYPE_DEFAULT);
            CONFIG_MAP.put(AD_WALL_NEWS_AD_ENABLE_TAG, AD_WALL_NEWS_AD_ENABLE_DEFAULT);

            CONFIG_MAP.put(SHARE_URL_TAG, SHARE_URL_DEFAULT);
            CONFIG_MAP.put(SHARE_COMMENT_TAG, SHARE_COMMENT_DEFAULT);
            CONFIG_MAP.put(SHARE_SET_RING_TITLE_TAG, SHARE_SET_RING_TITLE_DEFAULT);

            CONFIG_MAP.put(BCS_DOMAIN_NAME_TAG, BCS_DOMAIN_NAME_DEFAULT);

            CONFIG_MAP.put(MI_PUSH_ENABLE_TAG, MI_PUSH_ENABLE_DEFAULT);

            CONFIG_MAP.put(CTCC_ENABLE_TAG, CTCC_ENABLE_DEFAULT);
            CONFIG_MAP.put(CTCC_FREE_TAG, CTCC_FREE_DEFAULT);
            CONFIG_MAP.put(CTCC_PACKAGE_NAME_TAG, CTCC_PACKAGE_NAME_DEFAULT);
            CONFIG_MAP.put(CTCC_EMP_SDK_TAG, CTCC_EMP_SDK_DEFAULT);

            CONFIG_MAP.put(DNS_RETRY_TAG, DNS_RETRY_DEFAULT);
            CONFIG_MAP.put(DNS_TIMEOUT_TAG, DNS_TIMEOUT_DEFAULT);
            CONFIG_MAP.put(DNS_VALUE1_TAG, DNS_VALUE1_DEFAULT);
            CONFIG_MAP.put(DNS_VALUE2_TAG, DNS_VALUE2_DEFAULT);
            CONFIG_MAP.put(DNS_MEDIA_DEFAULT_FORMAT_TAG, DNS_MEDIA_FORMAT_DEFAULT);
            CONFIG_MAP.put(DNS_CHECK1_TAG, DNS_CHECK1_DEFAULT);
            CONFIG_MAP.put(DNS_CHECK2_TAG, DNS_CHECK2_DEFAULT);
            CONFIG_MAP.put(DNS_SWITCH_CONDITION_TAG, DNS_SWITCH_CONDITION_DEFAULT);
            CONFIG_MAP.put(DNS_MELNODEX_CHECK_TAG, DNS_MELNODEX_CHECK_DEFAULT);

            CONFIG_MAP.put(AD_DELAY_TIME_TAG, AD_DELAY_TIME_DEFAULT);

            CONFIG_MAP.put(FEED_AD_V3_TYPE_TAG, FEED_AD_V3_TYPE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_ENABLE_TAG, FEED_AD_V3_ENABLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_GAP_TAG, FEED_AD_V3_GAP_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_START_POS_TAG, FEED_AD_V3_START_POS_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CHANNEL_TAG, FEED_AD_V3_CHANNEL_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_SHOW_LIMIT_TAG, FEED_AD_V3_SHOW_LIMIT_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_FAVORITE_ENABLE_TAG, FEED_AD_V3_FAVORITE_ENABLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_COMMENT_ENABLE_TAG, FEED_AD_V3_COMMENT_ENABLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_AICHANG_ENABLE_TAG, FEED_AD_V3_AICHANG_ENABLE_DEFAULT);
            CONFIG_MAP.put(AICHANG_TITLE_TAG, AICHANG_TITLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_DOWNLOAD_ENABLE_TAG, FEED_AD_V3_DOWNLOAD_ENABLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_TOUTIAO_ENABLE_TAG, FEED_AD_V3_TOUTIAO_ENABLE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CAPACITY_BAIDU_TAG, FEED_AD_V3_CAPACITY_BAIDU_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CAPACITY_GDT_TAG, FEED_AD_V3_CAPACITY_GDT_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_SHOW_LIMIT_GDT_TAG, FEED_AD_V3_SHOW_LIMIT_GDT_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CAPACITY_TOUTIAO_TAG, FEED_AD_V3_CAPACITY_TOUTIAO_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_COMMENT_TYPE_TAG, FEED_AD_V3_COMMENT_TYPE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CAPACITY_COMMENT_TAG, FEED_AD_V3_CAPACITY_COMMENT_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_CACHE_SIZE_TAG, FEED_AD_V3_CACHE_SIZE_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_QUERY_DURATION_TAG, FEED_AD_V3_QUERY_DURATION_DEFAULT);
            CONFIG_MAP.put(FEED_AD_V3_USER_CACHE_TAG, FEED_AD_V3_USER_CACHE_DEFAULT);

            CONFIG_MAP.put(SPLASH_AD_ENABLE_TAG, SPLASH_AD_ENABLE_DEFAULT);
            CONFIG_MAP.put(SPLASH_AD_TYPE_TAG, SPLASH_AD_TYPE_DEFAULT);
            CONFIG_MAP.put(SPLASH_AD_OVER_TIME_TAG, SPLASH_AD_OVER_TIME_DEFAULT);
            CONFIG_MAP.put(SPLASH_AD_SILENT_GAP_TAG, SPLASH_AD_SILENT_GAP_DEFAULT);

            CONFIG_MAP.put(QUIT_AD_ENABLE_TAG, QUIT_AD_ENABLE_DEFAULT);
            CONFIG_MAP.put(QUIT_AD_TYPE_TAG, QUIT_AD_TYPE_DEFAULT);

            CONFIG_MAP.put(DD_SERVER_IP_DOMAIN_TAG, DD_SERVER_IP_DOMAIN_DEFAULT);
            CONFIG_MAP.put(DD_SERVER_IP_DELAY_TAG, DD_SERVER_IP_DELAY_DEFAULT);
            CONFIG_MAP.put(DD_SERVER_IP_1_TAG, DD_SERVER_IP_1_DEFAULT);
            CONFIG_MAP.put(DD_SERVER_IP_2_TAG, DD_SERVER_IP_2_DEFAULT);
            CONFIG_MAP.put(DD_SERVER_IP_3_TAG, DD_SERVER_IP_3_DEFAULT);

            CONFIG_MAP.put(NAVI_AD_ENABLE_TAG, NAVI_AD_ENABLE_DEFAULT);
            CONFIG_MAP.put(NAVI_AD_TYPE_TAG, NAVI_AD_TYPE_DEFAULT);
            CONFIG_MAP.put(NAVI_AD_TITLE_TAG, NAVI_AD_TITLE_DEFAULT);

            CONFIG_MAP.put(APP_INSTALL_MODE_TAG, APP_INSTALL_MODE_DEFAULT);
            CONFIG_MAP.put(CMCC_MONTH_ID_TAG, CMCC_MONTH_ID_DEFAULT);
            CONFIG_MAP.put(CMCCWEB_URL_TAG, CMCCWEB_URL_DEFAULT);
            CONFIG_MAP.put(CMCC_WEB_SWITCH_TAG, CMCC_WEB_SWITCH_DEFAULT);
            CONFIG_MAP.put(CMCC_WEB_NEW_ORDER_URL_TAG, CMCC_WEB_NEW_ORDER_URL_DEFAULT);
            CONFIG_MAP.put(CMCC_RING_MONTH_URL_TAG, CMCC_RING_MONTH_URL_DEFAULT);
            CONFIG_MAP.put(CUCC_SECOND_CONFIRM_TAG, CUCC_SECOND_CONFIRM_DEFAULT);
            CONFIG_MAP.put(CUCC_SECOND_CONFIRM_BUY_RING_TAG, CUCC_SECOND_CONFIRM_BUY_RING_DEFAULT);
            CONFIG_MAP.put(CUCC_SECOND_CONFIRM_URL_TAG, CUCC_SECOND_CONFIRM_URL_DEFAULT);

            CONFIG_MAP.put(SEARCH_DOMAIN_TAG, SEARCH_DOMAIN_DEFAULT);
            CONFIG_MAP.put(SERVICE_DOMAIN_SEARCH_TAG, SERVICE_DOMAIN_SEARCH_DEFAULT);
            CONFIG_MAP.put(SERVICE_DOMAIN_SMS_TAG, SERVICE_DOMAIN_SMS_DEFAULT);

            CONFIG_MAP.put(CHILD_APP_ENABLE_TAG, CHILD_APP_ENABLE_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_LIST_TAG, CHILD_APP_LIST_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_TITLE_TAG, CHILD_APP_TITLE_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_URL_TAG, CHILD_APP_URL_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_POPUP_LIST_TAG, CHILD_APP_POPUP_LIST_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_POPUP_LIST2_TAG, CHILD_APP_POPUP_LIST2_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_DOWN_URL_TAG, CHILD_APP_DOWN_URL_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_USE_SHORTNAME_TAG, CHILD_APP_USE_SHORTNAME_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_FREEAD_DIALG_TAG, CHILD_APP_FREEAD_DIALG_DEFAULT);
            CONFIG_MAP.put(CHILD_APP_FREEAD_DIALG_TITLE_TAG, CHILD_APP_FREEAD_DIALG_TITLE_DEFAULT);

            CONFIG_MAP.put(TOUTIAO_ENABLE_TAG, TOUTIAO_ENABLE_DEFAULT);
            CONFIG_MAP.put(TOUTIAO_SEARCH_ENABLE_TAG, TOUTIAO_SEARCH_ENABLE_DEFAULT);
            CONFIG_MAP.put(TOUTIAO_TITLE_TAG, TOUTIAO_TITLE_DEFAULT);
            CONFIG_MAP.put(TOUTIAO_VIDEO_FIRST_TAG, TOUTIAO_VIDEO_FIRST_DEFAULT);
            CONFIG_MAP.put(TOUTIAO_RING_VKEY_TAG, TOUTIAO_RING_VKEY_DEFAULT);
            CONFIG_MAP.put(TOUTIAO_VIDEO_TYPE_TAG, TOUTIAO_VIDEO_TYPE_DEFAULT);

            CONFIG_MAP.put(ALBUM_UPLOAD_ENABLE_TAG, ALBUM_UPLOAD_ENABLE_DEFAULT);
            CONFIG_MAP.put(ALBUM_UPLOAD_DURATION_LIMIT_TAG, ALBUM_UPLOAD_DURATION_LIMIT_DEFAULT);
            CONFIG_MAP.put(ALBUM_UPLOAD_FANS_LIMIT_TAG, ALBUM_UPLOAD_FANS_LIMIT_DEFAULT);
            CONFIG_MAP.put(ALBUM_UPLOAD_UNLOGIN_ENABLE_TAG, ALBUM_UPLOAD_UNLOGIN_ENABLE_DEFAULT);
            CONFIG_MAP.put(ALBUM_UPLOAD_SIZE_LIMIT_TAG, ALBUM_UPLOAD_SIZE_LIMIT_DEFAULT);

            CONFIG_MAP.put(VIDEO_PACKAGE_TAG, VIDEO_PACKAGE_DEFAULT);
            CONFIG_MAP.put(VIDEO_PATH_TAG, VIDEO_PATH_DEFAULT);
            CONFIG_MAP.put(VIDEO_ENABLE_TAG, VIDEO_ENABLE_DEFAULT);
            CONFIG_MAP.put(VIDEO_SHARE_ENABLE_TAG, VIDEO_SHARE_ENABLE_DEFAULT);
            CONFIG_MAP.put(VIDEO_UNLOGIN_UPLOAD_TAG, VIDEO_UNLOGIN_UPLOAD_DEFAULT);
            CONFIG_MAP.put(VIDEO_POPUP_PLAY_TAG, VIDEO_POPUP_PLAY_DEFAULT);
            CONFIG_MAP.put(VIDEO_NAVI_TITLE_TAG, VIDEO_NAVI_TITLE_DEFAULT);
            CONFIG_MAP.put(VIDEO_RELATE_TAG, VIDEO_RELATE_DEFAULT);
            CONFIG_MAP.put(VIDEO_WATCH_FILTER_TAG, VIDEO_WATCH_FILTER_DEFAULT);
            CONFIG_MAP.put(VIDEO_DUPLICATE_FILTER_TAG, VIDEO_DUPLICATE_FILTER_DEFAULT);

            CONFIG_MAP.put(CALL_SHOW_ENABLE_LIST_TAG, CALL_SHOW_ENABLE_LIST_DEFAULT);
            CONFIG_MAP.put(CALL_SHOW_SKIP_LIST_TAG, CALL_SHOW_SKIP_LIST_DEFAULT);
            CONFIG_MAP.put(CALL_SHOW_BLACK_LIST_TAG, CALL_SHOW_BLACK_LIST_DEFAULT);
            CONFIG_MAP.put(CALL_SHOW_DOWN_URL_TAG, CALL_SHOW_DOWN_URL_DEFAULT);
            CONFIG_MAP.put(CALL_SHOW_TITLE_TAG, CALL_SHOW_TITLE_DEFAULT);

            CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_INITIAL_TAG, REWARD_AD_VIDEO_DOWN_INITIAL_DEFAULT);
            CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_SKIP_TAG, REWARD_AD_VIDEO_DOWN_SKIP_DEFAULT);
            CONFIG_MAP.put(REWARD_AD_DOWN_INITIAL_TAG, REWARD_AD_DOWN_INITIAL_DEFAULT);
            CONFIG_MAP.put(REWARD_AD_DOWN_SKIP_TAG, REWARD_AD_DOWN_SKIP_DEFAULT);
            CONFIG_MAP.put(REWARD_AD_DOWN_ENABLE_TAG, REWARD_AD_DOWN_ENABLE_DEFAULT);
            CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_ENABLE_TAG, REWARD_AD_VIDEO_DOWN_ENABLE_DEFAULT);

            CONFIG_MAP.put(DRAW_AD_VIDEO_ENABLE_TAG, DRAW_AD_VIDEO_ENABLE_DEFAULT);
            CONFIG_MAP.put(DRAW_AD_VIDEO_START_POS_TAG, DRAW_AD_VIDEO_START_POS_DEFAULT); //5 表示第5个条目为draw_ad_video
            CONFIG_MAP.put(DRAW_AD_VIDEO_GAP_TAG, DRAW_AD_VIDEO_GAP_DEFAULT); //间隔为6，如 5,11,17,...
            CONFIG_MAP.put(DRAW_AD_VIDEO_COUNT_TAG, DRAW_AD_VIDEO_COUNT_DEFAULT); //最多获取100条draw_ad_video

            CONFIG_MAP.put(TT_AD2_APP_ID_TAG, TT_AD2_APP_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_FEED_AD_ID_TAG, TT_AD2_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_COMMENT_FEED_AD_ID_TAG, TT_AD2_COMMENT_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_VIDEO_DRAW_AD_ID_TAG, TT_AD2_VIDEO_DRAW_AD_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_DOWN_REWARD_ID_TAG, TT_AD2_DOWN_REWARD_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_VIDEO_DOWN_REWARD_ID_TAG, TT_AD2_VIDEO_DOWN_REWARD_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_SPLASH_ID_TAG, TT_AD2_SPLASH_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_QUIT_ID_TAG, TT_AD2_QUIT_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_SMALL_VIDEO_ID_TAG, TT_AD2_SMALL_VIDEO_ID_DEFAULT);
            CONFIG_MAP.put(TT_AD2_SPLASH_TIMER_TAG, TT_AD2_SPLASH_TIMER_DEFAULT);
            CONFIG_MAP.put(TT_AD2_REQ_COUNT_TAG, TT_AD2_REQ_COUNT_DEFAULT);

            CONFIG_MAP.put(GDT_AD2_APP_ID_TAG, GDT_AD2_APP_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_FEED_AD_ID_TAG, GDT_AD2_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_COMMENT_FEED_AD_ID_TAG, GDT_AD2_COMMENT_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_TOUTIAO_FEED_AD_ID_TAG, GDT_AD2_TOUTIAO_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_QUIT_AD_ID_TAG, GDT_AD2_QUIT_AD_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_SPLASH_AD_ID_TAG, GDT_AD2_SPLASH_AD_ID_DEFAULT);
            CONFIG_MAP.put(GDT_AD2_SPLASH_FEED_AD_ID_TAG, GDT_AD2_SPLASH_FEED_AD_ID_DEFAULT);

            CONFIG_MAP.put(BAIDU_AD_APP_ID_TAG, BAIDU_AD_APP_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_FEED_AD_ID_TAG, BAIDU_AD_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_FAVORITE_FEED_AD_ID_TAG, BAIDU_AD_FAVORITE_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_COMMENT_FEED_AD_ID_TAG, BAIDU_AD_COMMENT_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_TOUTIAO_FEED_AD_ID_TAG, BAIDU_AD_TOUTIAO_FEED_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_QUIT_AD_ID_TAG, BAIDU_AD_QUIT_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_SPLASH_AD_ID_TAG, BAIDU_AD_SPLASH_AD_ID_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_FEED_AD_ID_DUOMOB_TAG, BAIDU_AD_FEED_AD_ID_DUOMOB_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_QUIT_AD_ID_DUOMOB_TAG, BAIDU_AD_QUIT_AD_ID_DUOMOB_DEFAULT);
            CONFIG_MAP.put(BAIDU_AD_SPLASH_AD_ID_DUOMOB_TAG, BAIDU_AD_SPLASH_AD_ID_DUOMOB_DEFAULT);

            CONFIG_MAP.put(RINGTONE_SET_NEW_METHOD_TAG, RINGTONE_SET_NEW_METHOD_DEFAULT);

            CONFIG_MAP.put(COMMON_SERVICE_QQ_TAG, COMMON_SERVICE_QQ_DEFAULT);    //官方客服QQ

            CONFIG_MAP.put(TAOBAO_ENABLE_TAG, TAOBAO_ENABLE_DEFAULT);

            CONFIG_MAP.put(PDD_ENABLE_TAG, PDD_ENABLE_DEFAULT);
            CONFIG_MAP.put(PDD_URL_TAG, PDD_URL_DEFAULT);
            CONFIG_MAP.put(PDD_TITLE_TAG, PDD_TITLE_DEFAULT);
            CONFIG_MAP.put(PDD_ICON_URL_TAG, PDD_ICON_URL_DEFAULT);
            CONFIG_MAP.put(PDD_HEADER_BKG_TAG, PDD_HEADER_BKG_DEFAULT);
            CONFIG_MAP.put(PDD_PACKAGE_TAG, PDD_PACKAGE_DEFAULT);

            CONFIG_MAP.put(WX_APP_FIRST_TAG, WX_APP_FIRST_DEFAULT);
            CONFIG_MAP.put(PERMISSION_CFG_TIP_COUNT_TAG, PERMISSION_CFG_TIP_COUNT_DEFAULT);
            CONFIG_MAP.put(PERMISSION_CFG_SPLASH_ENABLE_TAG, PERMISSION_CFG_SPLASH_ENABLE_DEFAULT);

            // dy是小视频类型
            CONFIG_MAP.put(SMALL_VIDEO_TYPE_TAG, SMALL_VIDEO_TYPE_DEFAULT);
            CONFIG_MAP.put(SMALL_VIDEO_DY_STYLE_TAG, SMALL_VIDEO_DY_STYLE_DEFAULT);
            CONFIG_MAP.put(SMALL_VIDEO_ENABLE_TAG, SMALL_VIDEO_ENABLE_DEFAULT);

            CONFIG_MAP.put(RING_PLAY_HISTORY_JUMP_TAG, RING_PLAY_HISTORY_JUMP_DEFAULT);

            CONFIG_MAP.put(RING_SHEET_RINGLIST_GAP_TAG, RING_SHEET_RINGLIST_GAP_DEFAULT);

            // Runs inside the same lock, after every map default is in place. It installs the two
            // default ad entries, which loadCacheConfig later discards when it starts a read.
            initDefaultAdEntries();
            Logger.debug(LOG_TAG, "load default config");
        }
    }

    /**
     * Builds a fresh list of two entries already in ascending order, 0 then 1, and swaps it in as
     * adEntries instead of clearing the old list, so a list obtained earlier from getAdEntries
     * keeps its contents. The first entry's duration is BAIDU_AD_DURATION_DEFAULT; the second uses
     * the literal 60, not TENCENT_AD_DURATION_DEFAULT.
     */
    private void initDefaultAdEntries() {
        ArrayList<AdEntry> entries = new ArrayList<AdEntry>();
        entries.add(new AdEntry(0, BAIDU_AD_DURATION_DEFAULT, AdType.BAIDU));
        entries.add(new AdEntry(1, "60", AdType.TENCENT));

        adEntries = entries;
    }

    // 读取缓存配置
    private boolean loadCacheConfig() {
        // A missing file returns false before the lock is taken, leaving the map and adEntries
        // untouched; loadServerConfig then logs the miss and fetches from the network.
        if (FileUtils.isFileExists(CONFIG_CACHE_PATH) == false) {
            return false;
        }

        Logger.debug(LOG_TAG, "load cache config");
        // The whole parse runs under the map lock, so readers on other threads wait until it ends.
        // If an exception stops it partway, the keys already put remain. Later reads then see
        // cached values for items before the failure and defaults or older values for the rest.
        synchronized (CONFIG_MAP) {
            // Replaced before parsing begins, so the two entries from initDefaultAdEntries are
            // gone even when the parse then fails. On every failure return the list stays as it is
            // at that moment and is not sorted.
            adEntries = new ArrayList<AdEntry>();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Asks the parser to reject any DOCTYPE declaration. With it on, a file that
                    // contains one fails in parse with a SAXException, which the catch below turns
                    // into a false return. A parser without this feature throws
                    // ParserConfigurationException here; that is ignored, and parsing continues
                    // without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // 解析器不支持该特性时忽略
                }
                // Entity references are left in the tree as reference nodes instead of being
                // replaced by their text; this setting applies whether or not the feature above
                // was accepted.
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The stream opens after the existence check. A file removed in between surfaces
                // as a FileNotFoundException, an IOException caught below. The finally closes the
                // stream whether parse returns or throws.
                InputStream inputStream = new FileInputStream(CONFIG_CACHE_PATH);
                Document document;
                try {
                    document = builder.parse(inputStream);
                } finally {
                    inputStream.close();
                }
                // A document without a root element returns false. By then adEntries has already
                // been replaced, but no map key has changed.
                Element root = document.getDocumentElement();
                if (root == null) {
                    Logger.error(LOG_TAG, "getDocumentElement return null");
                    return false;
                }
                // getElementsByTagName collects every element named item at any depth, in document
                // order, so nested items are processed too. Later items win: with two dns items
                // giving timeout 5000 and then no timeout, the key ends at the default 8000, not
                // 5000, because the empty attribute restores the default.
                NodeList childNodes = root.getElementsByTagName("item");
                for (int i = 0; i < childNodes.getLength(); i++) {

                    NamedNodeMap attrs = childNodes.item(i).getAttributes();
                    // The item's name attribute picks the branch, compared ignoring case, so DNS
                    // and dns both reach the dns branch. An item whose name matches no branch is
                    // skipped without a log line.
                    String name = CommonUtils.getXmlAttribute(attrs, "name");
                    if (name.equalsIgnoreCase("update")) {
                        // No empty check here: an update item without ver stores an empty version,
                        // the same value loadDefaultConfig puts.
                        CONFIG_MAP.put(UPDATE_VERSION_TAG, CommonUtils.getXmlAttribute(attrs, "ver"));
                        CONFIG_MAP.put(UPDATE_URL_TAG, CommonUtils.getXmlAttribute(attrs, "url"));
                        CONFIG_MAP.put(UPDATE_TYPE_TAG, CommonUtils.getXmlAttribute(attrs, "type"));
                    } else if (name.equalsIgnoreCase("ad")) {
                        // Every branch below follows this pattern: read one attribute, store it
                        // when non-empty, otherwise store that key's default. The default is
                        // re-applied rather than the previous value kept, so an item that drops an
                        // attribute undoes whatever an earlier item set for that key.
                        String cancelDownloadStr = CommonUtils.getXmlAttribute(attrs, "cancel_enable");
                        CONFIG_MAP.put(AD_CANCEL_DOWNLOAD_TAG, cancelDownloadStr.equals("")
                                ? AD_CANCEL_DOWNLOAD_DEFAULT : cancelDownloadStr);

                        String switchTimeStr = CommonUtils.getXmlAttribute(attrs, "switch_time");
                        CONFIG_MAP.put(AD_SWITCH_TIME_TAG, switchTimeStr.equals("")
                                ? AD_SWITCH_TIME_DEFAULT : switchTimeStr);

                        String installImmediatelyStr = CommonUtils.getXmlAttribute(attrs, "install_immediately");
                        CONFIG_MAP.put(AD_INSTALL_IMMEDIATELY_TAG, installImmediatelyStr.equals("")
                                ? AD_INSTALL_IMMEDIATELY_DEFAULT : installImmediatelyStr);

                    } else if (name.equalsIgnoreCase("ad_wall")) {
                        String defaultStr = CommonUtils.getXmlAttribute(attrs, "default");
                        CONFIG_MAP.put(AD_WALL_DEFAULT_TAG, defaultStr.equals("")
                                ? AD_WALL_DEFAULT_VALUE : defaultStr);

                        String newsAdEnableStr = CommonUtils.getXmlAttribute(attrs, "news_ad_enable");
                        CONFIG_MAP.put(AD_WALL_NEWS_AD_ENABLE_TAG, newsAdEnableStr.equals("")
                                ? AD_WALL_NEWS_AD_ENABLE_DEFAULT : newsAdEnableStr);
                    } else if (name.equalsIgnoreCase("game_url1")) {
                        String urlStr = CommonUtils.getXmlAttribute(attrs, "url");
                        CONFIG_MAP.put(GAME_URL1_TAG, urlStr.equals("")
                                ? GAME_URL1_DEFAULT : urlStr);
                    } else if (name.equalsIgnoreCase(TAOBAO_WALL_TAG)) {
                        String typeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(TAOBAO_WALL_TYPE_TAG, typeStr.equals("")
                                ? TAOBAO_WALL_TYPE_DEFAULT : typeStr);
                    } else if (name.equalsIgnoreCase(BCS_DOMAIN_NAME_TAG)) {
                        String domainStr = CommonUtils.getXmlAttribute(attrs, "value");
                        CONFIG_MAP.put(BCS_DOMAIN_NAME_TAG, domainStr.equals("")
                                ? BCS_DOMAIN_NAME_DEFAULT : domainStr);
                    } else if (name.equalsIgnoreCase(MI_PUSH_TAG)) {
                        String piPushEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(MI_PUSH_ENABLE_TAG, piPushEnableStr.equals("")
                                ? MI_PUSH_ENABLE_DEFAULT : piPushEnableStr);
                    } else if (name.equalsIgnoreCase("adturbo")) {
                        String adTurboEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(ADTURBO_ENABLE_TAG, adTurboEnableStr.equals("")
                                ? ADTURBO_ENABLE_DEFAULT : adTurboEnableStr);
                    } else if (name.equalsIgnoreCase(CTCC_TAG)) {
                        String ctccIsEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(CTCC_ENABLE_TAG, ctccIsEnableStr.equals("")
                                ? CTCC_ENABLE_DEFAULT : ctccIsEnableStr);

                        String ctccIsFreeStr = CommonUtils.getXmlAttribute(attrs, "ctfree");
                        CONFIG_MAP.put(CTCC_FREE_TAG, ctccIsFreeStr.equals("")
                                ? CTCC_FREE_DEFAULT : ctccIsFreeStr);

                        String ctccNameStr = CommonUtils.getXmlAttribute(attrs, "package_name");
                        CONFIG_MAP.put(CTCC_PACKAGE_NAME_TAG, ctccNameStr.equals("")
                                ? CTCC_PACKAGE_NAME_DEFAULT : ctccNameStr);

                        String ctccSDKEnableStr = CommonUtils.getXmlAttribute(attrs, "emp_sdk");
                        CONFIG_MAP.put(CTCC_EMP_SDK_TAG, ctccSDKEnableStr.equals("")
                                ? CTCC_EMP_SDK_DEFAULT : ctccSDKEnableStr);
                    } else if (name.equalsIgnoreCase(SHARE_TAG)) {
                        String shareUrl = CommonUtils.getXmlAttribute(attrs, "url");
                        CONFIG_MAP.put(SHARE_URL_TAG, shareUrl.equals("")
                                ? SHARE_URL_DEFAULT : shareUrl);

                        String commentUrl = CommonUtils.getXmlAttribute(attrs, "comment_url");
                        CONFIG_MAP.put(SHARE_COMMENT_TAG, commentUrl.equals("")
                                ? SHARE_COMMENT_DEFAULT : commentUrl);

                        String setTitle = CommonUtils.getXmlAttribute(attrs, "set_title");
                        CONFIG_MAP.put(SHARE_SET_RING_TITLE_TAG, setTitle.equals("")
                                ? SHARE_SET_RING_TITLE_DEFAULT : setTitle);
                    } else if (name.equalsIgnoreCase(FEED_AD_V3_TAG)) {
                        String feedAdTypeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(FEED_AD_V3_TYPE_TAG, feedAdTypeStr.equals("")
                                ? FEED_AD_V3_TYPE_DEFAULT : feedAdTypeStr);

                        String feedAdEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(FEED_AD_V3_ENABLE_TAG, feedAdEnableStr.equals("")
                                ? FEED_AD_V3_ENABLE_DEFAULT : feedAdEnableStr);

                        String feedAdGapStr = CommonUtils.getXmlAttribute(attrs, "gap");
                        CONFIG_MAP.put(FEED_AD_V3_GAP_TAG, feedAdGapStr.equals("")
                                ? FEED_AD_V3_GAP_DEFAULT : feedAdGapStr);

                        String feedAdStartPosStr = CommonUtils.getXmlAttribute(attrs, "start_pos");
                        CONFIG_MAP.put(FEED_AD_V3_START_POS_TAG, feedAdStartPosStr.equals("")
                                ? FEED_AD_V3_START_POS_DEFAULT : feedAdStartPosStr);

                        // The attribute is use_cache while the constant is
                        // FEED_AD_V3_USER_CACHE_TAG; the map key text is feed_ad_v3_user_cache.
                        String feedAdUseCacheStr = CommonUtils.getXmlAttribute(attrs, "use_cache");
                        CONFIG_MAP.put(FEED_AD_V3_USER_CACHE_TAG, feedAdUseCacheStr.equals("")
                                ? FEED_AD_V3_USER_CACHE_DEFAULT : feedAdUseCacheStr);

                        String feedAdCacheSizeStr = CommonUtils.getXmlAttribute(attrs, "cache_size");
                        CONFIG_MAP.put(FEED_AD_V3_CACHE_SIZE_TAG, feedAdCacheSizeStr.equals("")
                                ? FEED_AD_V3_CACHE_SIZE_DEFAULT : feedAdCacheSizeStr);

                        String feedAdQueryDurationStr = CommonUtils.getXmlAttribute(attrs, "query_duration");
                        CONFIG_MAP.put(FEED_AD_V3_QUERY_DURATION_TAG, feedAdQueryDurationStr.equals("")
                                ? FEED_AD_V3_QUERY_DURATION_DEFAULT : feedAdQueryDurationStr);

                        String feedAdChannelStr = CommonUtils.getXmlAttribute(attrs, "channel");
                        CONFIG_MAP.put(FEED_AD_V3_CHANNEL_TAG, feedAdChannelStr.equals("")
                                ? FEED_AD_V3_CHANNEL_DEFAULT : feedAdChannelStr);

                        String feedAdShowLimitStr = CommonUtils.getXmlAttribute(attrs, "show_limit");
                        CONFIG_MAP.put(FEED_AD_V3_SHOW_LIMIT_TAG, feedAdShowLimitStr.equals("")
                                ? FEED_AD_V3_SHOW_LIMIT_DEFAULT : feedAdShowLimitStr);

                        // The three percent values come from attributes named only by the source
                        // suffix. They are the only keys in this branch that loadDefaultConfig
                        // does not seed.
                        String feedAdPercentBaiduStr = CommonUtils.getXmlAttribute(attrs, "baidu");
                        CONFIG_MAP.put(FEED_AD_V3_PERCENT_BAIDU_TAG, feedAdPercentBaiduStr.equals("")
                                ? FEED_AD_V3_PERCENT_BAIDU_DEFAULT : feedAdPercentBaiduStr);

                        String feedAdPercentGdtStr = CommonUtils.getXmlAttribute(attrs, "gdt");
                        CONFIG_MAP.put(FEED_AD_V3_PERCENT_GDT_TAG, feedAdPercentGdtStr.equals("")
                                ? FEED_AD_V3_PERCENT_GDT_DEFAULT : feedAdPercentGdtStr);

                        String feedAdPercentToutiaoStr = CommonUtils.getXmlAttribute(attrs, "toutiao");
                        CONFIG_MAP.put(FEED_AD_V3_PERCENT_TOUTIAO_TAG, feedAdPercentToutiaoStr.equals("")
                                ? FEED_AD_V3_PERCENT_TOUTIAO_DEFAULT : feedAdPercentToutiaoStr);

                        String feedAdFavoriteEnable = CommonUtils.getXmlAttribute(attrs, "fav_enable");
                        CONFIG_MAP.put(FEED_AD_V3_FAVORITE_ENABLE_TAG, feedAdFavoriteEnable.equals("")
                                ? FEED_AD_V3_FAVORITE_ENABLE_DEFAULT : feedAdFavoriteEnable);

                        String feedAdCommentEnable = CommonUtils.getXmlAttribute(attrs, "comment_enable");
                        CONFIG_MAP.put(FEED_AD_V3_COMMENT_ENABLE_TAG, feedAdCommentEnable.equals("")
                                ? FEED_AD_V3_COMMENT_ENABLE_DEFAULT : feedAdCommentEnable);

                        String feedAdAichangEnable = CommonUtils.getXmlAttribute(attrs, "aichang_enable");
                        CONFIG_MAP.put(FEED_AD_V3_AICHANG_ENABLE_TAG, feedAdAichangEnable.equals("")
                                ? FEED_AD_V3_AICHANG_ENABLE_DEFAULT : feedAdAichangEnable);

                        String feedAdToutiaoEnable = CommonUtils.getXmlAttribute(attrs, "toutiao_enable");
                        CONFIG_MAP.put(FEED_AD_V3_TOUTIAO_ENABLE_TAG, feedAdToutiaoEnable.equals("")
                                ? FEED_AD_V3_TOUTIAO_ENABLE_DEFAULT : feedAdToutiaoEnable);

                        String feedAdDownEnable = CommonUtils.getXmlAttribute(attrs, "down_enable");
                        CONFIG_MAP.put(FEED_AD_V3_DOWNLOAD_ENABLE_TAG, feedAdDownEnable.equals("")
                                ? FEED_AD_V3_DOWNLOAD_ENABLE_DEFAULT : feedAdDownEnable);

                        String feedAdCapacityBaidu = CommonUtils.getXmlAttribute(attrs, "capacity_baidu");
                        CONFIG_MAP.put(FEED_AD_V3_CAPACITY_BAIDU_TAG, feedAdCapacityBaidu.equals("")
                                ? FEED_AD_V3_CAPACITY_BAIDU_DEFAULT : feedAdCapacityBaidu);

                        String feedAdCapacityGdt = CommonUtils.getXmlAttribute(attrs, "capacity_gdt");
                        CONFIG_MAP.put(FEED_AD_V3_CAPACITY_GDT_TAG, feedAdCapacityGdt.equals("")
                                ? FEED_AD_V3_CAPACITY_GDT_DEFAULT : feedAdCapacityGdt);

                        String feedAdShowLimitGdt = CommonUtils.getXmlAttribute(attrs, "show_limit_gdt");
                        CONFIG_MAP.put(FEED_AD_V3_SHOW_LIMIT_GDT_TAG, feedAdShowLimitGdt.equals("")
                                ? FEED_AD_V3_SHOW_LIMIT_GDT_DEFAULT : feedAdShowLimitGdt);

                        String feedAdCapacityToutiao = CommonUtils.getXmlAttribute(attrs, "capacity_toutiao");
                        CONFIG_MAP.put(FEED_AD_V3_CAPACITY_TOUTIAO_TAG, feedAdCapacityToutiao.equals("")
                                ? FEED_AD_V3_CAPACITY_TOUTIAO_DEFAULT : feedAdCapacityToutiao);

                        String feedAdCommentType = CommonUtils.getXmlAttribute(attrs, "comment_type");
                        CONFIG_MAP.put(FEED_AD_V3_COMMENT_TYPE_TAG, feedAdCommentType.equals("")
                                ? FEED_AD_V3_COMMENT_TYPE_DEFAULT : feedAdCommentType);

                        String feedAdCapacityComment = CommonUtils.getXmlAttribute(attrs, "capacity_comment");
                        CONFIG_MAP.put(FEED_AD_V3_CAPACITY_COMMENT_TAG, feedAdCapacityComment.equals("")
                                ? FEED_AD_V3_CAPACITY_COMMENT_DEFAULT : feedAdCapacityComment);
                    } else if (name.equalsIgnoreCase(DNS_TAG)) {
                        String retryStr = CommonUtils.getXmlAttribute(attrs, "retry");
                        CONFIG_MAP.put(DNS_RETRY_TAG, retryStr.equals("")
                                ? DNS_RETRY_DEFAULT : retryStr);

                        String timeoutStr = CommonUtils.getXmlAttribute(attrs, "timeout");
                        CONFIG_MAP.put(DNS_TIMEOUT_TAG, timeoutStr.equals("")
                                ? DNS_TIMEOUT_DEFAULT : timeoutStr);

                        String value1Str = CommonUtils.getXmlAttribute(attrs, "value1");
                        CONFIG_MAP.put(DNS_VALUE1_TAG, value1Str.equals("")
                                ? DNS_VALUE1_DEFAULT : value1Str);

                        String value2Str = CommonUtils.getXmlAttribute(attrs, "value2");
                        CONFIG_MAP.put(DNS_VALUE2_TAG, value2Str.equals("")
                                ? DNS_VALUE2_DEFAULT : value2Str);

                        String check1Str = CommonUtils.getXmlAttribute(attrs, "check1");
                        CONFIG_MAP.put(DNS_CHECK1_TAG, check1Str.equals("")
                                ? DNS_CHECK1_DEFAULT : check1Str);

                        String check2Str = CommonUtils.getXmlAttribute(attrs, "check2");
                        CONFIG_MAP.put(DNS_CHECK2_TAG, check2Str.equals("")
                                ? DNS_CHECK2_DEFAULT : check2Str);

                        String melnodexCheckStr = CommonUtils.getXmlAttribute(attrs, "duoduocheck");
                        CONFIG_MAP.put(DNS_MELNODEX_CHECK_TAG, melnodexCheckStr.equals("")
                                ? DNS_MELNODEX_CHECK_DEFAULT : melnodexCheckStr);

                        String switchConditionStr = CommonUtils.getXmlAttribute(attrs, "switchcondition");
                        CONFIG_MAP.put(DNS_SWITCH_CONDITION_TAG, switchConditionStr.equals("")
                                ? DNS_SWITCH_CONDITION_DEFAULT : switchConditionStr);

                        String mediaDefaultFormatStr = CommonUtils.getXmlAttribute(attrs, "defaultfmt2");
                        CONFIG_MAP.put(DNS_MEDIA_DEFAULT_FORMAT_TAG, mediaDefaultFormatStr.equals("")
                                ? DNS_MEDIA_FORMAT_DEFAULT : mediaDefaultFormatStr);
                    } else if (name.equalsIgnoreCase(AD_DELAY_TAG)) {
                        String adDelayTimeStr = CommonUtils.getXmlAttribute(attrs, "time");
                        CONFIG_MAP.put(AD_DELAY_TIME_TAG, adDelayTimeStr.equals("")
                                ? AD_DELAY_TIME_DEFAULT : adDelayTimeStr);
                    } else if (name.equalsIgnoreCase(SPLASH_AD_TAG)) {
                        String splashAdEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(SPLASH_AD_ENABLE_TAG, splashAdEnableStr.equals("")
                                ? SPLASH_AD_ENABLE_DEFAULT : splashAdEnableStr);

                        String splashAdTypeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(SPLASH_AD_TYPE_TAG, splashAdTypeStr.equals("")
                                ? SPLASH_AD_TYPE_DEFAULT : splashAdTypeStr);

                        String splashAdOverTimeStr = CommonUtils.getXmlAttribute(attrs, "over_time");
                        CONFIG_MAP.put(SPLASH_AD_OVER_TIME_TAG, splashAdOverTimeStr.equals("")
                                ? SPLASH_AD_OVER_TIME_DEFAULT : splashAdOverTimeStr);

                        String splashAdSilentGapStr = CommonUtils.getXmlAttribute(attrs, "silent_gap");
                        CONFIG_MAP.put(SPLASH_AD_SILENT_GAP_TAG, splashAdSilentGapStr.equals("")
                                ? SPLASH_AD_SILENT_GAP_DEFAULT : splashAdSilentGapStr);

                    } else if (name.equalsIgnoreCase(QUIT_AD_TAG)) {
                        String splashAdEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(QUIT_AD_ENABLE_TAG, splashAdEnableStr.equals("")
                                ? QUIT_AD_ENABLE_DEFAULT : splashAdEnableStr);

                        String splashAdTypeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(QUIT_AD_TYPE_TAG, splashAdTypeStr.equals("")
                                ? QUIT_AD_TYPE_DEFAULT : splashAdTypeStr);
                    } else if (name.equalsIgnoreCase(DD_SERVER_IP_TAG)) {
                        String domainStr = CommonUtils.getXmlAttribute(attrs, "domain");
                        CONFIG_MAP.put(DD_SERVER_IP_DOMAIN_TAG, domainStr.equals("")
                                ? DD_SERVER_IP_DOMAIN_DEFAULT : domainStr);

                        String delayStr = CommonUtils.getXmlAttribute(attrs, "delay");
                        CONFIG_MAP.put(DD_SERVER_IP_DELAY_TAG, delayStr.equals("")
                                ? DD_SERVER_IP_DELAY_DEFAULT : delayStr);

                        String ip1Str = CommonUtils.getXmlAttribute(attrs, "ip1");
                        CONFIG_MAP.put(DD_SERVER_IP_1_TAG, ip1Str.equals("")
                                ? DD_SERVER_IP_1_DEFAULT : ip1Str);

                        String ip2Str = CommonUtils.getXmlAttribute(attrs, "ip2");
                        CONFIG_MAP.put(DD_SERVER_IP_2_TAG, ip2Str.equals("")
                                ? DD_SERVER_IP_2_DEFAULT : ip2Str);

                        String ip3Str = CommonUtils.getXmlAttribute(attrs, "ip3");
                        CONFIG_MAP.put(DD_SERVER_IP_3_TAG, ip3Str.equals("")
                                ? DD_SERVER_IP_3_DEFAULT : ip3Str);

                    } else if (name.equalsIgnoreCase(NAVI_AD3_TAG)) {
                        // A navi_ad3 item first sets the three navi keys from enable, type and
                        // title. It then rebuilds the navigation list from its children, still
                        // under the map lock held for the whole parse.
                        String enableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(NAVI_AD_ENABLE_TAG, enableStr.equals("")
                                ? NAVI_AD_ENABLE_DEFAULT : enableStr);

                        String typeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(NAVI_AD_TYPE_TAG, typeStr.equals("")
                                ? NAVI_AD_TYPE_DEFAULT : typeStr);

                        String titleStr = CommonUtils.getXmlAttribute(attrs, "title");
                        CONFIG_MAP.put(NAVI_AD_TITLE_TAG, titleStr.equals("")
                                ? NAVI_AD_TITLE_DEFAULT : titleStr);

                        // A new list is built for each navi_ad3 item, so only the children of the
                        // last such item in the file survive. It replaces the list that
                        // getNaviItems hands out. A caller holding the old list keeps its contents.
                        ArrayList<NaviItem> newNaviItems = new ArrayList<NaviItem>();
                        // Direct children only, unlike the outer getElementsByTagName, so deeper
                        // descendants of a navi_ad3 item never become navigation entries here.
                        NodeList itemChildren = childNodes.item(i).getChildNodes();
                        for (int k = 0; k < itemChildren.getLength(); k++) {
                            // getAttributes returns null for nodes that are not elements, such as
                            // whitespace text between child tags and comments, so only element
                            // children become NaviItem objects. An element with neither attribute
                            // still adds an item holding whatever getXmlAttribute returns for the
                            // absent name and url.
                            NamedNodeMap childAttrs = itemChildren.item(k).getAttributes();
                            if (childAttrs != null) {
                                NaviItem item = new NaviItem();
                                item.name = CommonUtils.getXmlAttribute(childAttrs, "name");
                                item.url = CommonUtils.getXmlAttribute(childAttrs, "url");
                                newNaviItems.add(item);
                            }
                        }
                        // Swapped while the map lock is held, and getNaviItems takes the same
                        // lock, so a reader gets either the old list or the complete new one. A
                        // navi_ad3 item with no element children installs an empty list, and
                        // getNaviItems then falls back to defaultNaviItems.
                        naviItems = newNaviItems;
                    } else if (name.equalsIgnoreCase(APP_INSTALL_TAG)) {
                        String appInstallModeStr = CommonUtils.getXmlAttribute(attrs, "mode");
                        CONFIG_MAP.put(APP_INSTALL_MODE_TAG, appInstallModeStr.equals("")
                                ? APP_INSTALL_MODE_DEFAULT : appInstallModeStr);
                    } else if (name.equalsIgnoreCase("cmcc")) {
                        String cmccIdStr = CommonUtils.getXmlAttribute(attrs, "month_id");
                        CONFIG_MAP.put(CMCC_MONTH_ID_TAG, cmccIdStr.equals("")
                                ? CMCC_MONTH_ID_DEFAULT : cmccIdStr);

                        String cmccUrlStr = CommonUtils.getXmlAttribute(attrs, "web_url");
                        CONFIG_MAP.put(CMCCWEB_URL_TAG, cmccUrlStr.equals("")
                                ? CMCCWEB_URL_DEFAULT : cmccUrlStr);

                        String cmccWebSwitchStr = CommonUtils.getXmlAttribute(attrs, "web_switch");
                        CONFIG_MAP.put(CMCC_WEB_SWITCH_TAG, cmccWebSwitchStr.equals("")
                                ? CMCC_WEB_SWITCH_DEFAULT : cmccWebSwitchStr);

                        String cmccWebNewOrderUrlStr = CommonUtils.getXmlAttribute(attrs, "web_new_order_url");
                        CONFIG_MAP.put(CMCC_WEB_NEW_ORDER_URL_TAG, cmccWebNewOrderUrlStr.equals("")
                                ? CMCC_WEB_NEW_ORDER_URL_DEFAULT : cmccWebNewOrderUrlStr);

                        String cmccRingMonthUrlStr = CommonUtils.getXmlAttribute(attrs, "ring_month_url");
                        CONFIG_MAP.put(CMCC_RING_MONTH_URL_TAG, cmccRingMonthUrlStr.equals("")
                                ? CMCC_RING_MONTH_URL_DEFAULT : cmccRingMonthUrlStr);
                    } else if (name.equalsIgnoreCase("cucc")) {
                        String cuccSecondConfirmStr = CommonUtils.getXmlAttribute(attrs, "secondconfirm");
                        CONFIG_MAP.put(CUCC_SECOND_CONFIRM_TAG, cuccSecondConfirmStr.equals("")
                                ? CUCC_SECOND_CONFIRM_DEFAULT : cuccSecondConfirmStr);

                        String cuccSecondConfirmBuyStr = CommonUtils.getXmlAttribute(attrs, "secondconfirm_buyring");
                        CONFIG_MAP.put(CUCC_SECOND_CONFIRM_BUY_RING_TAG, cuccSecondConfirmBuyStr.equals("")
                                ? CUCC_SECOND_CONFIRM_BUY_RING_DEFAULT : cuccSecondConfirmBuyStr);

                        String cuccSecondConfirmUrlStr = CommonUtils.getXmlAttribute(attrs, "confirmurl");
                        CONFIG_MAP.put(CUCC_SECOND_CONFIRM_URL_TAG, cuccSecondConfirmUrlStr.equals("")
                                ? CUCC_SECOND_CONFIRM_URL_DEFAULT : cuccSecondConfirmUrlStr);
                    } else if (name.equalsIgnoreCase(SEARCH_TAG)) {
                        String searchDomainStr = CommonUtils.getXmlAttribute(attrs, "domain");
                        CONFIG_MAP.put(SEARCH_DOMAIN_TAG, searchDomainStr.equals("")
                                ? SEARCH_DOMAIN_DEFAULT : searchDomainStr);
                    } else if (name.equalsIgnoreCase(SERVICE_DOMAIN_TAG)) {
                        String searchServiceDomainStr = CommonUtils.getXmlAttribute(attrs, "search");
                        CONFIG_MAP.put(SERVICE_DOMAIN_SEARCH_TAG, searchServiceDomainStr.equals("")
                                ? SERVICE_DOMAIN_SEARCH_DEFAULT : searchServiceDomainStr);

                        String smsServiceDomainStr = CommonUtils.getXmlAttribute(attrs, "sms");
                        CONFIG_MAP.put(SERVICE_DOMAIN_SMS_TAG, smsServiceDomainStr.equals("")
                                ? SERVICE_DOMAIN_SMS_DEFAULT : smsServiceDomainStr);
                    } else if (name.equalsIgnoreCase(WX_APP_TAG)) {
                        String wxMiniProgramUrlStr = CommonUtils.getXmlAttribute(attrs, "url");
                        CONFIG_MAP.put(WX_APP_URL_TAG, wxMiniProgramUrlStr.equals("")
                                ? WX_APP_URL_DEFAULT : wxMiniProgramUrlStr);

                        String wxMiniProgramTitleStr = CommonUtils.getXmlAttribute(attrs, "thumburl");
                        CONFIG_MAP.put(WX_APP_THUMBURL_TAG, wxMiniProgramTitleStr.equals("")
                                ? WX_APP_THUMBURL_DEFAULT : wxMiniProgramTitleStr);

                        String wxTitleStr = CommonUtils.getXmlAttribute(attrs, "title");
                        CONFIG_MAP.put(WX_APP_TITLE_TAG, wxTitleStr.equals("")
                                ? WX_APP_TITLE_DEFAULT : wxTitleStr);

                        String wxPathStr = CommonUtils.getXmlAttribute(attrs, "path");
                        CONFIG_MAP.put(WX_APP_PATH_TAG, wxPathStr.equals("")
                                ? WX_APP_PATH_DEFAULT : wxPathStr);

                        String wxUsernameStr = CommonUtils.getXmlAttribute(attrs, "username");
                        CONFIG_MAP.put(WX_APP_USERNAME_TAG, wxUsernameStr.equals("")
                                ? WX_APP_USERNAME_DEFAULT : wxUsernameStr);

                        String wxMiniProgramFirstStr = CommonUtils.getXmlAttribute(attrs, "first");
                        CONFIG_MAP.put(WX_APP_FIRST_TAG, wxMiniProgramFirstStr.equals("")
                                ? WX_APP_FIRST_DEFAULT : wxMiniProgramFirstStr);
                    } else if (name.equalsIgnoreCase(CHILD_APP_TAG)) {
                        String enableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(CHILD_APP_ENABLE_TAG, enableStr.equals("")
                                ? CHILD_APP_ENABLE_DEFAULT : enableStr);

                        String listStr = CommonUtils.getXmlAttribute(attrs, "list");
                        CONFIG_MAP.put(CHILD_APP_LIST_TAG, listStr.equals("")
                                ? CHILD_APP_LIST_DEFAULT : listStr);

                        String titleStr = CommonUtils.getXmlAttribute(attrs, "title");
                        CONFIG_MAP.put(CHILD_APP_TITLE_TAG, titleStr.equals("")
                                ? CHILD_APP_TITLE_DEFAULT : titleStr);

                        String urlStr = CommonUtils.getXmlAttribute(attrs, "url");
                        CONFIG_MAP.put(CHILD_APP_URL_TAG, urlStr.equals("")
                                ? CHILD_APP_URL_DEFAULT : urlStr);

                        String popupListStr = CommonUtils.getXmlAttribute(attrs, "popuplist");
                        CONFIG_MAP.put(CHILD_APP_POPUP_LIST_TAG, popupListStr.equals("")
                                ? CHILD_APP_POPUP_LIST_DEFAULT : popupListStr);

                        String popupListStr2 = CommonUtils.getXmlAttribute(attrs, "popuplist2");
                        CONFIG_MAP.put(CHILD_APP_POPUP_LIST2_TAG, popupListStr2.equals("")
                                ? CHILD_APP_POPUP_LIST2_DEFAULT : popupListStr2);

                        String downUrlStr = CommonUtils.getXmlAttribute(attrs, "downurl");
                        CONFIG_MAP.put(CHILD_APP_DOWN_URL_TAG, downUrlStr.equals("")
                                ? CHILD_APP_DOWN_URL_DEFAULT : downUrlStr);

                        String useShortnameStr = CommonUtils.getXmlAttribute(attrs, "shortname");
                        CONFIG_MAP.put(CHILD_APP_USE_SHORTNAME_TAG, useShortnameStr.equals("")
                                ? CHILD_APP_USE_SHORTNAME_DEFAULT : useShortnameStr);

                        String freeAddDlgStr = CommonUtils.getXmlAttribute(attrs, "freeaddlg");
                        CONFIG_MAP.put(CHILD_APP_FREEAD_DIALG_TAG, freeAddDlgStr.equals("")
                                ? CHILD_APP_FREEAD_DIALG_DEFAULT : freeAddDlgStr);

                        String addDlgTitleStr = CommonUtils.getXmlAttribute(attrs, "dlgtitle");
                        CONFIG_MAP.put(CHILD_APP_FREEAD_DIALG_TITLE_TAG, addDlgTitleStr.equals("")
                                ? CHILD_APP_FREEAD_DIALG_TITLE_DEFAULT : addDlgTitleStr);
                    } else if (name.equalsIgnoreCase(TOUTIAO_TAG)) {
                        String toutiaoEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(TOUTIAO_ENABLE_TAG, toutiaoEnableStr.equals("")
                                ? TOUTIAO_ENABLE_DEFAULT : toutiaoEnableStr);

                        String toutiaoSearchEnableStr = CommonUtils.getXmlAttribute(attrs, "search_enable");
                        CONFIG_MAP.put(TOUTIAO_SEARCH_ENABLE_TAG, toutiaoSearchEnableStr.equals("")
                                ? TOUTIAO_SEARCH_ENABLE_DEFAULT : toutiaoSearchEnableStr);

                        String toutiaoTitleStr = CommonUtils.getXmlAttribute(attrs, "title");
                        CONFIG_MAP.put(TOUTIAO_TITLE_TAG, toutiaoTitleStr.equals("")
                                ? TOUTIAO_TITLE_DEFAULT : toutiaoTitleStr);

                        String toutiaoVideoFirstStr = CommonUtils.getXmlAttribute(attrs, "video_first");
                        CONFIG_MAP.put(TOUTIAO_VIDEO_FIRST_TAG, toutiaoVideoFirstStr.equals("")
                                ? TOUTIAO_VIDEO_FIRST_DEFAULT : toutiaoVideoFirstStr);

                        String toutiaoRingVkeyStr = CommonUtils.getXmlAttribute(attrs, "ring_vkey");
                        CONFIG_MAP.put(TOUTIAO_RING_VKEY_TAG, toutiaoRingVkeyStr.equals("")
                                ? TOUTIAO_RING_VKEY_DEFAULT : toutiaoRingVkeyStr);

                        String toutiaoVideoTypeStr = CommonUtils.getXmlAttribute(attrs, "video_type");
                        CONFIG_MAP.put(TOUTIAO_VIDEO_TYPE_TAG, toutiaoVideoTypeStr.equals("")
                                ? TOUTIAO_VIDEO_TYPE_DEFAULT : toutiaoVideoTypeStr);
                    } else if (name.equalsIgnoreCase(ALBUM_UPLOAD_TAG)) {
                        String enableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(ALBUM_UPLOAD_ENABLE_TAG, enableStr.equals("")
                                ? ALBUM_UPLOAD_ENABLE_DEFAULT : enableStr);

                        String fansLimitStr = CommonUtils.getXmlAttribute(attrs, "fans_limit");
                        CONFIG_MAP.put(ALBUM_UPLOAD_FANS_LIMIT_TAG, fansLimitStr.equals("")
                                ? ALBUM_UPLOAD_FANS_LIMIT_DEFAULT : fansLimitStr);

                        String durationLimitStr = CommonUtils.getXmlAttribute(attrs, "duration_limit");
                        CONFIG_MAP.put(ALBUM_UPLOAD_DURATION_LIMIT_TAG, durationLimitStr.equals("")
                                ? ALBUM_UPLOAD_DURATION_LIMIT_DEFAULT : durationLimitStr);

                        String unloginEnableStr = CommonUtils.getXmlAttribute(attrs, "unlogin_enable");
                        CONFIG_MAP.put(ALBUM_UPLOAD_UNLOGIN_ENABLE_TAG, unloginEnableStr.equals("")
                                ? ALBUM_UPLOAD_UNLOGIN_ENABLE_DEFAULT : unloginEnableStr);

                        String sizeLimitStr = CommonUtils.getXmlAttribute(attrs, "size_limit");
                        CONFIG_MAP.put(ALBUM_UPLOAD_SIZE_LIMIT_TAG, sizeLimitStr.equals("")
                                ? ALBUM_UPLOAD_SIZE_LIMIT_DEFAULT : sizeLimitStr);
                    } else if (name.equalsIgnoreCase(VIDEO_TAG)) {
                        String videoPackageStr = CommonUtils.getXmlAttribute(attrs, "package");
                        CONFIG_MAP.put(VIDEO_PACKAGE_TAG, videoPackageStr.equals("")
                                ? VIDEO_PACKAGE_DEFAULT : videoPackageStr);

                        String videoPathStr = CommonUtils.getXmlAttribute(attrs, "path");
                        CONFIG_MAP.put(VIDEO_PATH_TAG, videoPathStr.equals("")
                                ? VIDEO_PATH_DEFAULT : videoPathStr);

                        String videoEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(VIDEO_ENABLE_TAG, videoEnableStr.equals("")
                                ? VIDEO_ENABLE_DEFAULT : videoEnableStr);

                        String videoShareEnableStr = CommonUtils.getXmlAttribute(attrs, "share_enable");
                        CONFIG_MAP.put(VIDEO_SHARE_ENABLE_TAG, videoShareEnableStr.equals("")
                                ? VIDEO_SHARE_ENABLE_DEFAULT : videoShareEnableStr);

                        String unloginUploadStr = CommonUtils.getXmlAttribute(attrs, "unlogin_upload");
                        CONFIG_MAP.put(VIDEO_UNLOGIN_UPLOAD_TAG, unloginUploadStr.equals("")
                                ? VIDEO_UNLOGIN_UPLOAD_DEFAULT : unloginUploadStr);

                        String videoRelateStr = CommonUtils.getXmlAttribute(attrs, "relate");
                        CONFIG_MAP.put(VIDEO_RELATE_TAG, videoRelateStr.equals("")
                                ? VIDEO_RELATE_DEFAULT : videoRelateStr);

                        String videoWatchFilterStr = CommonUtils.getXmlAttribute(attrs, "watch_filter");
                        CONFIG_MAP.put(VIDEO_WATCH_FILTER_TAG, videoWatchFilterStr.equals("")
                                ? VIDEO_WATCH_FILTER_DEFAULT : videoWatchFilterStr);

                        String videoDuplicateFilterStr = CommonUtils.getXmlAttribute(attrs, "duplicate_filter");
                        CONFIG_MAP.put(VIDEO_DUPLICATE_FILTER_TAG, videoDuplicateFilterStr.equals("")
                                ? VIDEO_DUPLICATE_FILTER_DEFAULT : videoDuplicateFilterStr);

                        String videoNaviTitleStr = CommonUtils.getXmlAttribute(attrs, "navi_title");
                        CONFIG_MAP.put(VIDEO_NAVI_TITLE_TAG, videoNaviTitleStr.equals("")
                                ? VIDEO_NAVI_TITLE_DEFAULT : videoNaviTitleStr);
                    } else if (name.equalsIgnoreCase(CALL_SHOW_TAG)) {
                        String enableListStr = CommonUtils.getXmlAttribute(attrs, "enable_list");
                        CONFIG_MAP.put(CALL_SHOW_ENABLE_LIST_TAG, enableListStr.equals("")
                                ? CALL_SHOW_ENABLE_LIST_DEFAULT : enableListStr);

                        String skipListStr = CommonUtils.getXmlAttribute(attrs, "skip_list");
                        CONFIG_MAP.put(CALL_SHOW_SKIP_LIST_TAG, skipListStr.equals("")
                                ? CALL_SHOW_SKIP_LIST_DEFAULT : skipListStr);

                        String blackListStr = CommonUtils.getXmlAttribute(attrs, "black_list");
                        CONFIG_MAP.put(CALL_SHOW_BLACK_LIST_TAG, blackListStr.equals("")
                                ? CALL_SHOW_BLACK_LIST_DEFAULT : blackListStr);

                        String downUrlStr = CommonUtils.getXmlAttribute(attrs, "down_url");
                        CONFIG_MAP.put(CALL_SHOW_DOWN_URL_TAG, downUrlStr.equals("")
                                ? CALL_SHOW_DOWN_URL_DEFAULT : downUrlStr);
                    } else if (name.equalsIgnoreCase(REWARD_AD_TAG)) {
                        String rewardAdDownInitialStr = CommonUtils.getXmlAttribute(attrs, "down_initial");
                        CONFIG_MAP.put(REWARD_AD_DOWN_INITIAL_TAG, rewardAdDownInitialStr.equals("")
                                ? REWARD_AD_DOWN_INITIAL_DEFAULT : rewardAdDownInitialStr);

                        String rewardAdDownSkipStr = CommonUtils.getXmlAttribute(attrs, "down_skip");
                        CONFIG_MAP.put(REWARD_AD_DOWN_SKIP_TAG, rewardAdDownSkipStr.equals("")
                                ? REWARD_AD_DOWN_SKIP_DEFAULT : rewardAdDownSkipStr);

                        String rewardVideoAdDownInitialStr = CommonUtils.getXmlAttribute(attrs, "video_down_initial");
                        CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_INITIAL_TAG, rewardVideoAdDownInitialStr.equals("")
                                ? REWARD_AD_VIDEO_DOWN_INITIAL_DEFAULT : rewardVideoAdDownInitialStr);

                        String rewardVideoAdDownSkipStr = CommonUtils.getXmlAttribute(attrs, "video_down_skip");
                        CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_SKIP_TAG, rewardVideoAdDownSkipStr.equals("")
                                ? REWARD_AD_VIDEO_DOWN_SKIP_DEFAULT : rewardVideoAdDownSkipStr);

                        String rewardAdDownEnableStr = CommonUtils.getXmlAttribute(attrs, "down_enable");
                        CONFIG_MAP.put(REWARD_AD_DOWN_ENABLE_TAG, rewardAdDownEnableStr.equals("")
                                ? REWARD_AD_DOWN_ENABLE_DEFAULT : rewardAdDownEnableStr);

                        String rewardVideoDownEnableStr = CommonUtils.getXmlAttribute(attrs, "video_down_enable");
                        CONFIG_MAP.put(REWARD_AD_VIDEO_DOWN_ENABLE_TAG, rewardVideoDownEnableStr.equals("")
                                ? REWARD_AD_VIDEO_DOWN_ENABLE_DEFAULT : rewardVideoDownEnableStr);
                    } else if (name.equalsIgnoreCase(DRAW_AD_TAG)) {
                        String videoEnableStr = CommonUtils.getXmlAttribute(attrs, "video_enable");
                        CONFIG_MAP.put(DRAW_AD_VIDEO_ENABLE_TAG, videoEnableStr.equals("")
                                ? DRAW_AD_VIDEO_ENABLE_DEFAULT : videoEnableStr);

                        String videoStartPosStr = CommonUtils.getXmlAttribute(attrs, "video_startpos");
                        CONFIG_MAP.put(DRAW_AD_VIDEO_START_POS_TAG, videoStartPosStr.equals("")
                                ? DRAW_AD_VIDEO_START_POS_DEFAULT : videoStartPosStr);

                        String videoGapStr = CommonUtils.getXmlAttribute(attrs, "video_gap");
                        CONFIG_MAP.put(DRAW_AD_VIDEO_GAP_TAG, videoGapStr.equals("")
                                ? DRAW_AD_VIDEO_GAP_DEFAULT : videoGapStr);

                        String videoCountStr = CommonUtils.getXmlAttribute(attrs, "video_count");
                        CONFIG_MAP.put(DRAW_AD_VIDEO_COUNT_TAG, videoCountStr.equals("")
                                ? DRAW_AD_VIDEO_COUNT_DEFAULT : videoCountStr);
                    } else if (name.equalsIgnoreCase(TT_AD2_TAG)) {
                        String appIdStr = CommonUtils.getXmlAttribute(attrs, "app_id");
                        CONFIG_MAP.put(TT_AD2_APP_ID_TAG, appIdStr.equals("")
                                ? TT_AD2_APP_ID_DEFAULT : appIdStr);

                        String feedAdIdStr = CommonUtils.getXmlAttribute(attrs, "feed_id");
                        CONFIG_MAP.put(TT_AD2_FEED_AD_ID_TAG, feedAdIdStr.equals("")
                                ? TT_AD2_FEED_AD_ID_DEFAULT : feedAdIdStr);

                        String commentFeedAdIdStr = CommonUtils.getXmlAttribute(attrs, "comment_feed_id_2");
                        CONFIG_MAP.put(TT_AD2_COMMENT_FEED_AD_ID_TAG, commentFeedAdIdStr.equals("")
                                ? TT_AD2_COMMENT_FEED_AD_ID_DEFAULT : commentFeedAdIdStr);

                        String videoDrawAdStr = CommonUtils.getXmlAttribute(attrs, "video_draw_id");
                        CONFIG_MAP.put(TT_AD2_VIDEO_DRAW_AD_ID_TAG, videoDrawAdStr.equals("")
                                ? TT_AD2_VIDEO_DRAW_AD_ID_DEFAULT : videoDrawAdStr);

                        String downRewardAdStr = CommonUtils.getXmlAttribute(attrs, "down_reward_id2");
                        CONFIG_MAP.put(TT_AD2_DOWN_REWARD_ID_TAG, downRewardAdStr.equals("")
                                ? TT_AD2_DOWN_REWARD_ID_DEFAULT : downRewardAdStr);

                        String videoDownRewardAdStr = CommonUtils.getXmlAttribute(attrs, "video_down_reward_id2");
                        CONFIG_MAP.put(TT_AD2_VIDEO_DOWN_REWARD_ID_TAG, videoDownRewardAdStr.equals("")
                                ? TT_AD2_VIDEO_DOWN_REWARD_ID_DEFAULT : videoDownRewardAdStr);

                        String splashAdStr = CommonUtils.getXmlAttribute(attrs, "splash_id");
                        CONFIG_MAP.put(TT_AD2_SPLASH_ID_TAG, splashAdStr.equals("")
                                ? TT_AD2_SPLASH_ID_DEFAULT : splashAdStr);

                        String quitAdStr = CommonUtils.getXmlAttribute(attrs, "quit_id_2");
                        CONFIG_MAP.put(TT_AD2_QUIT_ID_TAG, quitAdStr.equals("")
                                ? TT_AD2_QUIT_ID_DEFAULT : quitAdStr);

                        String smallVideoStr = CommonUtils.getXmlAttribute(attrs, "small_video_id");
                        CONFIG_MAP.put(TT_AD2_SMALL_VIDEO_ID_TAG, smallVideoStr.equals("")
                                ? TT_AD2_SMALL_VIDEO_ID_DEFAULT : smallVideoStr);

                        String splashTimerStr = CommonUtils.getXmlAttribute(attrs, "splash_timer");
                        CONFIG_MAP.put(TT_AD2_SPLASH_TIMER_TAG, splashTimerStr.equals("")
                                ? TT_AD2_SPLASH_TIMER_DEFAULT : splashTimerStr);

                        String reqCountStr = CommonUtils.getXmlAttribute(attrs, "req_count");
                        CONFIG_MAP.put(TT_AD2_REQ_COUNT_TAG, reqCountStr.equals("")
                                ? TT_AD2_REQ_COUNT_DEFAULT : reqCountStr);
                    } else if (name.equalsIgnoreCase(GDT_AD2_TAG)) {
                        String appIdStr = CommonUtils.getXmlAttribute(attrs, "app_id");
                        CONFIG_MAP.put(GDT_AD2_APP_ID_TAG, appIdStr.equals("")
                                ? GDT_AD2_APP_ID_DEFAULT : appIdStr);

                        String feedAdIdStr = CommonUtils.getXmlAttribute(attrs, "feed_id");
                        CONFIG_MAP.put(GDT_AD2_FEED_AD_ID_TAG, feedAdIdStr.equals("")
                                ? GDT_AD2_FEED_AD_ID_DEFAULT : feedAdIdStr);

                        String commentFeedAdIdStr = CommonUtils.getXmlAttribute(attrs, "comment_feed_id");
                        CONFIG_MAP.put(GDT_AD2_COMMENT_FEED_AD_ID_TAG, commentFeedAdIdStr.equals("")
                                ? GDT_AD2_COMMENT_FEED_AD_ID_DEFAULT : commentFeedAdIdStr);

                        String toutiaoFeedAdIdStr = CommonUtils.getXmlAttribute(attrs, "toutiao_feed_id");
                        CONFIG_MAP.put(GDT_AD2_TOUTIAO_FEED_AD_ID_TAG, toutiaoFeedAdIdStr.equals("")
                                ? GDT_AD2_TOUTIAO_FEED_AD_ID_DEFAULT : toutiaoFeedAdIdStr);

                        String quitIdStr = CommonUtils.getXmlAttribute(attrs, "quit_id");
                        CONFIG_MAP.put(GDT_AD2_QUIT_AD_ID_TAG, quitIdStr.equals("")
                                ? GDT_AD2_QUIT_AD_ID_DEFAULT : quitIdStr);

                        String splashIdStr = CommonUtils.getXmlAttribute(attrs, "splash_id");
                        CONFIG_MAP.put(GDT_AD2_SPLASH_AD_ID_TAG, splashIdStr.equals("")
                                ? GDT_AD2_SPLASH_AD_ID_DEFAULT : splashIdStr);

                        String splashFeedIdStr = CommonUtils.getXmlAttribute(attrs, "splash_feed_id");
                        CONFIG_MAP.put(GDT_AD2_SPLASH_FEED_AD_ID_TAG, splashFeedIdStr.equals("")
                                ? GDT_AD2_SPLASH_FEED_AD_ID_DEFAULT : splashFeedIdStr);
                    } else if (name.equalsIgnoreCase(BAIDU_AD_TAG)) {
                        String appIdStr = CommonUtils.getXmlAttribute(attrs, "app_id");
                        CONFIG_MAP.put(BAIDU_AD_APP_ID_TAG, appIdStr.equals("")
                                ? BAIDU_AD_APP_ID_DEFAULT : appIdStr);

                        String feedIdStr = CommonUtils.getXmlAttribute(attrs, "feed_id");
                        CONFIG_MAP.put(BAIDU_AD_FEED_AD_ID_TAG, feedIdStr.equals("")
                                ? BAIDU_AD_FEED_AD_ID_DEFAULT : feedIdStr);
                        // The same feed_id value also fills the DUOMOB feed key; the quit and
                        // splash ids below are paired the same way. The two keys differ only when
                        // the attribute is empty and each takes its own default.
                        CONFIG_MAP.put(BAIDU_AD_FEED_AD_ID_DUOMOB_TAG, feedIdStr.equals("")
                                ? BAIDU_AD_FEED_AD_ID_DUOMOB_DEFAULT : feedIdStr);

                        String favFeedIdStr = CommonUtils.getXmlAttribute(attrs, "favorite_feed_id");
                        CONFIG_MAP.put(BAIDU_AD_FAVORITE_FEED_AD_ID_TAG, favFeedIdStr.equals("")
                                ? BAIDU_AD_FAVORITE_FEED_AD_ID_DEFAULT : favFeedIdStr);

                        String commentFeedIdStr = CommonUtils.getXmlAttribute(attrs, "comment_feed_id");
                        CONFIG_MAP.put(BAIDU_AD_COMMENT_FEED_AD_ID_TAG, commentFeedIdStr.equals("")
                                ? BAIDU_AD_COMMENT_FEED_AD_ID_DEFAULT : commentFeedIdStr);

                        String toutiaoFeedIdStr = CommonUtils.getXmlAttribute(attrs, "toutiao_feed_id");
                        CONFIG_MAP.put(BAIDU_AD_TOUTIAO_FEED_AD_ID_TAG, toutiaoFeedIdStr.equals("")
                                ? BAIDU_AD_TOUTIAO_FEED_AD_ID_DEFAULT : toutiaoFeedIdStr);

                        String quitIdStr = CommonUtils.getXmlAttribute(attrs, "quit_id");
                        CONFIG_MAP.put(BAIDU_AD_QUIT_AD_ID_TAG, quitIdStr.equals("")
                                ? BAIDU_AD_QUIT_AD_ID_DEFAULT : quitIdStr);
                        CONFIG_MAP.put(BAIDU_AD_QUIT_AD_ID_DUOMOB_TAG, quitIdStr.equals("")
                                ? BAIDU_AD_QUIT_AD_ID_DUOMOB_DEFAULT : quitIdStr);

                        String splashIdStr = CommonUtils.getXmlAttribute(attrs, "splash_id");
                        CONFIG_MAP.put(BAIDU_AD_SPLASH_AD_ID_TAG, splashIdStr.equals("")
                                ? BAIDU_AD_SPLASH_AD_ID_DEFAULT : splashIdStr);
                        CONFIG_MAP.put(BAIDU_AD_SPLASH_AD_ID_DUOMOB_TAG, splashIdStr.equals("")
                                ? BAIDU_AD_SPLASH_AD_ID_DUOMOB_DEFAULT : splashIdStr);
                    } else if (name.equalsIgnoreCase(PERMISSION_CFG_TAG)) {
                        String tipCountStr = CommonUtils.getXmlAttribute(attrs, "tip_count");
                        CONFIG_MAP.put(PERMISSION_CFG_TIP_COUNT_TAG, tipCountStr.equals("")
                                ? PERMISSION_CFG_TIP_COUNT_DEFAULT : tipCountStr);

                        String splashEnableStr = CommonUtils.getXmlAttribute(attrs, "splash_enable");
                        CONFIG_MAP.put(PERMISSION_CFG_SPLASH_ENABLE_TAG, splashEnableStr.equals("")
                                ? PERMISSION_CFG_SPLASH_ENABLE_DEFAULT : splashEnableStr);
                    } else if (name.equalsIgnoreCase(RINGTONE_SET_TAG)) {
                        String newMethodStr = CommonUtils.getXmlAttribute(attrs, "new_method");
                        CONFIG_MAP.put(RINGTONE_SET_NEW_METHOD_TAG, newMethodStr.equals("")
                                ? RINGTONE_SET_NEW_METHOD_DEFAULT : newMethodStr);
                    } else if (name.equalsIgnoreCase("common")) {
                        String commonServiceQQStr = CommonUtils.getXmlAttribute(attrs, "service_qq");
                        CONFIG_MAP.put(COMMON_SERVICE_QQ_TAG, commonServiceQQStr.equals("")
                                ? COMMON_SERVICE_QQ_DEFAULT : commonServiceQQStr);
                    } else if (name.equalsIgnoreCase(TAOBAO_TAG)) {
                        String taobaoEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(TAOBAO_ENABLE_TAG, taobaoEnableStr.equals("")
                                ? TAOBAO_ENABLE_DEFAULT : taobaoEnableStr);
                    } else if (name.equalsIgnoreCase(SMALL_VIDEO_TAG)) {
                        String typeStr = CommonUtils.getXmlAttribute(attrs, "type");
                        CONFIG_MAP.put(SMALL_VIDEO_TYPE_TAG, typeStr.equals("")
                                ? SMALL_VIDEO_TYPE_DEFAULT : typeStr);

                        String styleStr = CommonUtils.getXmlAttribute(attrs, "dy_style");
                        CONFIG_MAP.put(SMALL_VIDEO_DY_STYLE_TAG, styleStr.equals("")
                                ? SMALL_VIDEO_DY_STYLE_DEFAULT : styleStr);

                        String enableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(SMALL_VIDEO_ENABLE_TAG, enableStr.equals("")
                                ? SMALL_VIDEO_ENABLE_DEFAULT : enableStr);
                    } else if (name.equalsIgnoreCase(PDD_TAG)) {
                        String pddEnableStr = CommonUtils.getXmlAttribute(attrs, "enable");
                        CONFIG_MAP.put(PDD_ENABLE_TAG, pddEnableStr.equals("")
                                ? PDD_ENABLE_DEFAULT : pddEnableStr);

                        String pddHBStr = CommonUtils.getXmlAttribute(attrs, "url");
                        CONFIG_MAP.put(PDD_URL_TAG, pddHBStr.equals("")
                                ? PDD_URL_DEFAULT : pddHBStr);

                        String pddHBTitleStr = CommonUtils.getXmlAttribute(attrs, "title");
                        CONFIG_MAP.put(PDD_TITLE_TAG, pddHBTitleStr.equals("")
                                ? PDD_TITLE_DEFAULT : pddHBTitleStr);

                        String pddHBIconStr = CommonUtils.getXmlAttribute(attrs, "icon");
                        CONFIG_MAP.put(PDD_ICON_URL_TAG, pddHBIconStr.equals("")
                                ? PDD_ICON_URL_DEFAULT : pddHBIconStr);

                        String pddHBBackgroundStr = CommonUtils.getXmlAttribute(attrs, "header_bkg");
                        CONFIG_MAP.put(PDD_HEADER_BKG_TAG, pddHBBackgroundStr.equals("")
                                ? PDD_HEADER_BKG_DEFAULT : pddHBBackgroundStr);

                        String packageStr = CommonUtils.getXmlAttribute(attrs, "package");
                        CONFIG_MAP.put(PDD_PACKAGE_TAG, packageStr.equals("")
                                ? PDD_PACKAGE_DEFAULT : packageStr);
                    } else if (name.equalsIgnoreCase(RING_PLAY_TAG)) {
                        String historyJumpStr = CommonUtils.getXmlAttribute(attrs, "history_jump");
                        CONFIG_MAP.put(RING_PLAY_HISTORY_JUMP_TAG, historyJumpStr.equals("")
                                ? RING_PLAY_HISTORY_JUMP_DEFAULT : historyJumpStr);
                    } else if (name.equalsIgnoreCase(RING_SHEET_TAG)) {
                        String ringListGapStr = CommonUtils.getXmlAttribute(attrs, "list_gap");
                        CONFIG_MAP.put(RING_SHEET_RINGLIST_GAP_TAG, ringListGapStr.equals("")
                                ? RING_SHEET_RINGLIST_GAP_DEFAULT : ringListGapStr);
                    }
                }// end for
            } catch (IOException ioException) {
                // Each catch logs and returns false without restoring defaults, so the map keeps
                // every key put by items before the failing one. loadServerConfig treats the false
                // as a cache miss and fetches again. The final catch takes any other Exception, so
                // none from the parse reaches the caller.
                Logger.logException(ioException);
                return false;
            } catch (SAXException saxException) {
                Logger.logException(saxException);
                return false;
            } catch (ParserConfigurationException parserConfigurationException) {
                Logger.logException(parserConfigurationException);
                return false;
            } catch (DOMException domException) {
                Logger.logException(domException);
                return false;
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }

            // Orders adEntries by ascending order value with a three-way compare. Collections.sort
            // is stable, so entries with equal order keep their insertion order; orders 2, 0, 1
            // come out as 0, 1, 2. It runs only when the loop finished without an exception.
            Collections.sort(adEntries, new Comparator<AdEntry>() {
                public int compare(AdEntry lhs, AdEntry rhs) {
                    int lhsOrder = lhs.order;
                    int rhsOrder = rhs.order;
                    if (lhsOrder > rhsOrder) {
                        return 1;
                    } else if (lhsOrder < rhsOrder) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        // Reached only after the whole file was walked and sorted. true means every item was
        // visited, not that any was recognised: a root with no matching items still returns true,
        // with only defaults in the map.
        Logger.debug(LOG_TAG, "end load cache! return TRUE!");
        return true;
    }

    // 判断缓存是否过期
    private boolean isCacheExpired() {
        // The saved fetch time is milliseconds since the epoch, with 0 passed as the fallback. A
        // missing preference therefore counts as expired, so a first run with no saved time always
        // fetches.
        long updatetime = PrefsUtils.getLong(RingDDApp.getContext(),
                UPDATE_CONFIG_TIME_TAG, 0);
        if (updatetime == 0) {
            return true;
        }

        // 检查是否需要更新联网配置文件
        Date now = new Date();
        long msec = now.getTime();

        // Expired means more than 600000 ms, ten minutes, since the last successful fetch. Saved
        // 1,000,000 and now 1,700,000 gives 700,000, expired; now 1,500,000 gives 500,000, still
        // fresh. Exactly 600,000 is fresh because the test is strictly greater. A clock set back
        // gives a negative duration, which reads as fresh.
        long duration = msec - updatetime;
        Logger.debug(LOG_TAG, "cache time duration:" + duration);
        if (duration > 10 * 60 * 1000) {
            Logger.debug(LOG_TAG, "cache out of data, download new data");
            return true;
        }

        return false; // 缓存未过期, 不用更新数据
    }

    // 从服务器获取配置文件
    private void loadFromNetwork() {
        // The fetch, file write, re-parse, time stamp and notification all run inside the Runnable
        // handed to AsyncExecutor, in that order. Each step after the fetch runs only if the step
        // before it succeeded.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(LOG_TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());

                // An empty or absent response changes nothing. There is no write and no time
                // stamp, loaded stays false and no observer is told, so the next loadServerConfig
                // tries again.
                String content = RingHttpRequest.getConfig();
                if (StringUtils.isEmpty(content) == false) {
                    // 将配置写到缓存文件
                    if (!FileUtils.writeString(CONFIG_CACHE_PATH, content)) {
                        // On a failed write, any previous file stays on disk, and it is neither
                        // re-parsed nor stamped as fresh.
                        Logger.error(LOG_TAG, "write config to sd card failed, 请检查SD卡存取权限");
                        return;
                    }

                    // 重新加载缓存配置
                    long now = System.currentTimeMillis();
                    // The time is taken before the source is saved and the file re-parsed. The
                    // same value is stamped under UPDATE_CONFIG_TIME_TAG only if that parse
                    // succeeds, while the source preference is saved either way.
                    PrefsUtils.putString(RingDDApp.getContext(),
                            PREF_CONFIG_SRC_TAG, CommonUtils.getConfigSource());
                    // The fetched text reaches CONFIG_MAP only by being read back from
                    // CONFIG_CACHE_PATH, never straight from content. This runs only after the
                    // write above succeeded.
                    if (loadCacheConfig() == false) {
                        // A failed re-parse leaves the written file on disk with no new time stamp
                        // and no notification, and loaded stays false.
                        Logger.warn(LOG_TAG, "load cache failed");
                    } else {
                        // The only place loaded becomes true. isLoaded therefore reports true only
                        // after a downloaded copy has been written and parsed, not after a read of
                        // an existing fresh cache.
                        loaded = true;
                        PrefsUtils.putLong(RingDDApp.getContext(),
                                UPDATE_CONFIG_TIME_TAG, now);

                        // 通知观察者配置已更新
                        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_CONFIG,
                                new ObserverManager.Caller<IConfigObserver>() {
                                    @Override
                                    public void call() {
                                        // Observers are told only on this success path, and always
                                        // with true. A failed fetch, write or parse sends no
                                        // onConfigLoaded call, so observers receive no failure
                                        // event.
                                        observer.onConfigLoaded(true);
                                    }
                                });
                    }
                } else {
                    // The server returned nothing usable; the existing file, map and time stamp
                    // are left as they were.
                    Logger.error(LOG_TAG, "get server config error!!");
                }
            }
        });

    }

    /**
     * Builds an entry from an element's duration and neworder attributes and the given type. It
     * adds the entry to adEntries only if it has a position and a non-zero duration. It stores the
     * duration under the type's key in every case.
     */
    private AdEntry parseAdEntry(NamedNodeMap attrs, AdType type) {
        AdEntry entry = new AdEntry();
        entry.duration = CommonUtils.getXmlAttribute(attrs, "duration");
        // Only neworder sets the position. DateUtils2.parseInt gets -1 as its fallback, the same
        // value that the add test below treats as having no position.
        entry.order = DateUtils2.parseInt(CommonUtils.getXmlAttribute(attrs, "neworder"), -1);
        entry.type = type;

        // Example: duration 3000 with neworder 1 is added at order 1. A duration of 0, an empty
        // duration, or a neworder that yields -1 keeps the entry out of the list. The test
        // compares the exact text 0, so 00 counts as non-zero here.
        if (entry.order >= 0
                && !entry.duration.equalsIgnoreCase("0")
                && !entry.duration.equalsIgnoreCase("")) {
            adEntries.add(entry);
        }

        // The duration key is written whether or not the entry joined the list, so an entry left
        // out for lacking neworder still sets its duration. An empty duration stores the type's
        // default instead. GOOGLE reaches the default branch and writes nothing.
        switch (type) {
            case MELNODEX:
                CONFIG_MAP.put(MELNODEX_AD_DURATION_TAG, entry.duration.equals("")
                        ? MELNODEX_AD_DURATION_DEFAULT : entry.duration);
                break;

            case DOMOB:
                CONFIG_MAP.put(DOMOB_AD_DURATION_TAG, entry.duration.equals("")
                ? DOMOB_AD_DURATION_DEFAULT : entry.duration);
                break;
            case BAIDU:
                CONFIG_MAP.put(BAIDU_AD_DURATION_TAG, entry.duration.equals("")
                        ? BAIDU_AD_DURATION_DEFAULT : entry.duration);
                break;
            case TENCENT:
                CONFIG_MAP.put(TENCENT_AD_DURATION_TAG, entry.duration.equals("")
                        ? TENCENT_AD_DURATION_DEFAULT : entry.duration);
                break;
            case TAOBAO:
                CONFIG_MAP.put(TAOBAO_AD_DURATION_TAG, entry.duration.equals("")
                        ? TAOBAO_AD_DURATION_DEFAULT : entry.duration);
                break;
            default:
                break;
        }

        // Returns the entry even when the add test left it out of adEntries.
        return entry;
    }

    /**
     * Returns the live list, not a copy, and takes no lock. initDefaultAdEntries and
     * loadCacheConfig replace the list object rather than clearing it, so a list obtained earlier
     * keeps its old contents.
     */
    public ArrayList<AdEntry> getAdEntries() {
        return adEntries;
    }

    /**
     * Five of these types have a duration key, written by parseAdEntry's switch; GOOGLE has none,
     * so an entry of that type only joins the list.
     */
    public enum AdType {
        DOMOB,
        GOOGLE,
        MELNODEX,
        BAIDU,
        TENCENT,
        TAOBAO
    }

    /**
     * A mutable record of one ad source's position and duration. The duration stays text, as read.
     * An order of -1 marks an entry without a position, which parseAdEntry keeps out of the list.
     */
    public static class AdEntry {
        public String duration;
        public int order;
        public AdType type;

        /**
         * On their own these defaults, duration 0 and order -1, would fail parseAdEntry's add
         * test; parseAdEntry overwrites all three fields before testing.
         */
        AdEntry() {
            duration = "0";
            order = -1;
            type = AdType.BAIDU;
        }

        /**
         * Used by initDefaultAdEntries to build entries with a fixed position; the values are
         * stored without checks.
         */
        AdEntry(int order, String duration, AdType type) {
            this.duration = duration;
            this.order = order;
            this.type = type;
        }
    }

    /**
     * One navigation entry. loadCacheConfig creates each one with the no-argument constructor and
     * fills name and url from a navi_ad3 child's attributes.
     */
    public static class NaviItem {
        public String name;
        public String url;

        public NaviItem() {
        }

        public NaviItem(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Assigned here, again in the constructor, and replaced as a whole by initDefaultAdEntries and
     * loadCacheConfig. It is an instance field, but with a single instance it is shared by every
     * caller of getInstance.
     */
    private ArrayList<AdEntry> adEntries = new ArrayList<AdEntry>();

    /**
     * The fallback list that getNaviItems hands out whenever naviItems is empty.
     */
    private ArrayList<NaviItem> defaultNaviItems = new ArrayList<NaviItem>();
    /**
     * Replaced only by loadCacheConfig, under the map lock, when a navi_ad3 item is read. It
     * starts empty, so getNaviItems returns defaultNaviItems until then.
     */
    private ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();

    /**
     * Reset to false at the start of each loadServerConfig and set true only after a downloaded
     * copy parses; reading a fresh cache leaves it false.
     */
    private boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the stored text, or an empty string for a key never put. After loadDefaultConfig,
     * FEED_AD_V3_GAP_TAG gives 9, while GAME_URL1_TAG gives an empty string until a game_url1 item
     * is read. Before loadServerConfig has run at all, every key reads as empty.
     */
    public String getString(String name) {
        synchronized (CONFIG_MAP) {
            if (CONFIG_MAP.containsKey(name)) {
                return CONFIG_MAP.get(name);
            } else {
                return "";
            }
        }
    }

    /** The same as getString; callers read the config under this name too. */
    public String getConfig(String name) {
        return getString(name);
    }

    /** The app server's domain, which the encrypted request form addresses. */
    public String getServerDomain() {
        // Gives the default domain from loadDefaultConfig until a dd_server_ip item supplies a
        // non-empty domain, and an empty string before any load.
        return getString(DD_SERVER_IP_DOMAIN_TAG);
    }

    /**
     * True only when the stored text equals true ignoring case, so TRUE and True count. 1, yes or
     * a missing key give false, so ADTURBO_ENABLE_TAG with its default 1 reads false here.
     */
    public boolean getBoolean(String name) {
        synchronized (CONFIG_MAP) {
            if (CONFIG_MAP.containsKey(name)) {
                return "true".equalsIgnoreCase(CONFIG_MAP.get(name));
            } else {
                return false;
            }
        }
    }

    /**
     * A missing key returns defaultValue directly; a present one goes through DateUtils2.parseInt
     * with the same fallback. getInt(FEED_AD_V3_PERCENT_GDT_TAG, 5) returns 5 until a feed_ad_v3
     * item has been parsed, because that key is not seeded. After defaults, FEED_AD_V3_GAP_TAG
     * hands the text 9 to the parser.
     */
    public int getInt(String name, int defaultValue) {
        synchronized (CONFIG_MAP) {
            if (CONFIG_MAP.containsKey(name)) {
                return DateUtils2.parseInt(CONFIG_MAP.get(name), defaultValue);
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Returns the live list, not a copy. The lock covers only the size check. loadCacheConfig
     * later replaces it with a new list.
     */
    public ArrayList<NaviItem> getNaviItems() {
        // An empty naviItems selects defaultNaviItems, whether it was never set or was set by a
        // navi_ad3 item without element children.
        synchronized (CONFIG_MAP) {
            if (naviItems.size() > 0) {
                return naviItems;
            } else {
                return defaultNaviItems;
            }
        }
    }
    /**
     * The entry point for loading: it resets loaded, applies defaults, tries the cache, then
     * decides whether to fetch. Getters called before it runs see an empty map. Calling it again
     * repeats the whole sequence, re-applying defaults before the cache is read again.
     */
    public void loadServerConfig() {
        Logger.debug(LOG_TAG, "begin loadServerConfig");

        loaded = false;

        // Defaults go in first, so any key the cache lacks, or whose attribute is empty, still
        // ends with a defined value; the cache read then overwrites them.
        loadDefaultConfig();
        // b is true only when the file exists and was walked to the end without an exception.
        boolean b = loadCacheConfig();
        if (!b) {
            Logger.warn(LOG_TAG, "server cache not exist or load failed");
        } else {
            b = true;
            Logger.debug(LOG_TAG, "load server cache success");
        }

        // A fetch follows when the cache read failed, when the stored time is over ten minutes
        // old, or both; only a successful read with a fresh stamp skips the network. A cache read
        // eleven minutes after the last fetch still succeeds, so its values are in the map when
        // loadFromNetwork is called. A missing file with a stamp two minutes old still fetches,
        // because b is false.
        if (!isCacheExpired() && b) {
            Logger.debug(LOG_TAG, "cache is available, user cache");
        } else {
            Logger.debug(LOG_TAG, "cache is out of date or load failed, get server config");
            // loadFromNetwork only hands its work to AsyncExecutor. The result, if any, reaches
            // the map later through loadCacheConfig and is then announced to observers.
            loadFromNetwork();
        }
    }

    /**
     * Private, so instances come only from getInstance. It gives adEntries a new empty list; the
     * map itself is static and is filled later by loadServerConfig.
     */
    private ServerConfig() {
        adEntries = new ArrayList<AdEntry>();
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * runs once, so concurrent first calls get the same instance without explicit locking.
     */
    private static class SingletonHolder {
        public static ServerConfig INSTANCE = new ServerConfig();
    }

    /**
     * Returns the single instance. Creating it loads no settings, so callers need loadServerConfig
     * before the getters return anything but empty values and defaults.
     */
    public static ServerConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
