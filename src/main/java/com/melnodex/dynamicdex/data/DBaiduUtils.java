package com.melnodex.dynamicdex.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.melnodex.mobads.IAdView;
import com.melnodex.mobads.IAdViewListener;
import com.melnodex.mobads.ISplashAdListener;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;

import java.lang.reflect.Constructor;

/**
 * The Baidu part of the DuoMob ad jar: native (feed) ads and splash ads, made by reflection from
 * the jar's wrapper classes. Until a jar is loaded the native getter gives null, and a splash
 * request answers onAdFailed on the main thread, so the caller goes on without an ad.
 */
public class DBaiduUtils implements IAdUtils {

	/** The reason given to a splash listener when the ad jar is not loaded. */
	public static final String NOT_LOADED = "ad jar not loaded";

	private Class<?> mNativeClazz = null;
	private Class<?> mSplashAdClazz = null;
	private Class<?> mAdViewClazz = null;

	@Override
	public boolean isEmpty() {
		return mNativeClazz == null && mSplashAdClazz == null && mAdViewClazz == null;
	}

	@Override
	public void load(String bdFile, ClassLoader aLoader) {
		if (aLoader == null)
			return;
		try {
			mNativeClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.baidu.BaiduNativeWrapper");
		} catch (Exception e) {
		}
		try {
			mSplashAdClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.baidu.BaiduAdSplashWrapper");
		} catch (Exception e) {
		}
		try {
			mAdViewClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.baidu.BaiduAdViewWrapper");
		} catch (Exception e) {
		}
	}

	/** A native ad loader for ad place {@code aAdId}, or null when the jar is not loaded. */
	public IBaiduNative getNativeAdIns(Context aContext, String aAppId, String aAdId, IBaiduNativeNetworkListener aLsn) {
		if (mNativeClazz == null)
			return null;
		try {
			Constructor<?> constructor = mNativeClazz.getConstructor(Context.class, String.class, String.class,
					IBaiduNativeNetworkListener.class);
			return (IBaiduNative) constructor.newInstance(aContext, aAppId, aAdId, aLsn);
		} catch (Exception e) {
		}
		return null;
	}

	/** A banner ad for ad place {@code aAdId}, or null when the jar is not loaded. */
	public IAdView getAdViewIns(Context aContext, String aAppId, String aAdId, IAdViewListener aLsn) {
		if (mAdViewClazz == null)
			return null;
		try {
			Constructor<?> constructor = mAdViewClazz.getConstructor(Context.class, String.class, String.class,
					IAdViewListener.class);
			return (IAdView) constructor.newInstance(aContext, aAppId, aAdId, aLsn);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Shows a splash ad in {@code adContainer}. Returns the jar's splash object, or null when there
	 * is none; then {@code aLsn} hears onAdFailed on the main thread after this call returns.
	 */
	public Object getSplashAd(Activity activity, ViewGroup adContainer, final ISplashAdListener aLsn,
							  String aAppId, String aPlaceId, boolean canClick) {
		if (mSplashAdClazz != null) {
			try {
				Constructor<?> constructor = mSplashAdClazz.getConstructor(Activity.class, ViewGroup.class,
						ISplashAdListener.class, String.class, String.class, boolean.class);
				return constructor.newInstance(activity, adContainer, aLsn, aAppId, aPlaceId, canClick);
			} catch (Exception e) {
			}
		}
		if (aLsn != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					aLsn.onAdFailed(NOT_LOADED);
				}
			});
		}
		return null;
	}
}
