package com.soldaren.ringtone;

/**
 * 新浪微博分享回调
 * 
 */
public class WBShareActivity extends com.umeng.socialize.media.WBShareCallBackActivity {}
