/*
 * Resolves three wrapper classes from a supplied class loader and copies files bundled in that jar
 * into the app's e_qq_com_plugin directory. It then builds ad objects from those classes by
 * reflection. load must run first. Each getter returns null until both the copy succeeded and its
 * class resolved, and any reflection failure also yields null instead of throwing.
 */
package com.melnodex.dynamicdex.data;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.mobads.gdt.IGdtBannerView;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.IGdtSplashAdListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class DGdtUtils implements IAdUtils {

	private Class<?> mGdtNativeClazz = null;
	private Class<?> mSplashAdClazz = null;
	private Class<?> mBannerClazz = null;


	/**
	 * Gates every getter, so a resolved class is unusable unless all three plugin files were
	 * copied.
	 */
	private boolean mCopySuc = false;
	@Override
	public boolean isEmpty() {
		// True only when none of the three classes resolved; one resolved class is enough for the
		// caller's success check.
		return mGdtNativeClazz == null && mSplashAdClazz == null && mBannerClazz == null;
	}

	@Override
	public void load(String bdFile, ClassLoader aLoader) {
		if (aLoader == null)
			return;
		// Each lookup has its own try, so a missing class leaves that field null without skipping
		// the others.
		try {
			mGdtNativeClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.gdt.GdtNativeAdWrapper");
		} catch (Exception e) {}
		try {
			mSplashAdClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.gdt.GdtAdSplashWrapper");
		} catch (Exception e) {
		}
		try {
			mBannerClazz = aLoader.loadClass("com.melnodex.mobads.wrapper.gdt.GdtBannerViewWrapper");
		} catch (Exception e) {
		}
		try {
			// copyJar fails when the native class is missing, which also disables splash and
			// banner even if they resolved.
			mCopySuc = copyJar(bdFile, aLoader);
		} catch (Exception e) {
		}
	}
	
	private boolean copyJar(String bdFile, ClassLoader aLoader) { 
		if(mGdtNativeClazz == null)
			return false;
		try {
			// The && chain copies the plugin, then its .sig, then update_lc, and stops at the
			// first failure while keeping files already written.
			boolean isOk = innerCp("/assets/gdt_plugin/gdtadv2.jar", DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath()
				+ File.separator + "gdt_plugin.jar");
			String bdsFile = DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath()
					+ File.separator + "gdt_plugin.jar.sig";
			isOk = isOk && innerCp("/assets/gdt_plugin.jar.sig", bdsFile);

			String lc = DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath() + File.separator + "update_lc";
			isOk= isOk && innerCp("/assets/update_lc", lc);
			return isOk;
		} catch (Exception e) {
		}
		return false;
	}
	
	private boolean innerCp(String resource, String output) {
		InputStream is = null;
		FileOutputStream fos = null;
		try { 
	    if(mGdtNativeClazz == null)
	    	return false;
			File f = new File(output);
			is = mGdtNativeClazz.getResourceAsStream(resource);
			if (is == null) {
				return false;
			}
			// Overwrites any existing output file; after a failed read the partial file stays in
			// place.
			fos = new FileOutputStream(f);
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			is.close();
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			try { if (is != null) is.close(); } catch (Exception e2) {}
			try { if (fos != null) fos.close(); } catch (Exception e2) {}
		}
		return false;
	}

	public IGdtNativeAd getNativeAd(Context aContext, String aAppId, String aSlotId, IGdtNativeAdListener aLsn) {
		if (!mCopySuc || mGdtNativeClazz == null)
			return null;
		try {
			// The constructor parameter types must match exactly; getConstructor throws rather
			// than returning null, and the catch turns that into a null result.
			Constructor<?> constructor = mGdtNativeClazz.getConstructor(Context.class, String.class, String.class, IGdtNativeAdListener.class);
			if (constructor != null) {
				return (IGdtNativeAd) constructor.newInstance(aContext, aAppId, aSlotId, aLsn);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A unified native (feed) ad loader from the jar's unified wrapper, which sits beside the
	 * native wrapper; null when the jar is not loaded.
	 */
	public IGdtNativeUnifiedAD getNativeUnifiedAD(Context aContext, String aAppId, String aSlotId, IGdtNativeADUnifiedListener aLsn) {
		if (!mCopySuc || mGdtNativeClazz == null)
			return null;
		try {
			// Looked up on every call instead of in load, so a jar without this class only shows
			// up here as a null result.
			Class<?> clazz = mGdtNativeClazz.getClassLoader().loadClass("com.melnodex.mobads.wrapper.gdt.nativ.GdtNativeUnifiedADWrapper");
			Constructor<?> constructor = clazz.getConstructor(Context.class, String.class, String.class, IGdtNativeADUnifiedListener.class);
			return (IGdtNativeUnifiedAD) constructor.newInstance(aContext, aAppId, aSlotId, aLsn);
		} catch (Exception e) {
		}
		return null;
	}

	public Object getSplashAd(Activity activity, ViewGroup adContainer, String appId,
							  String posId, IGdtSplashAdListener adListener) {
		// Returns a plain Object because no interface cast is applied to the splash wrapper.
		if (!mCopySuc || mSplashAdClazz == null)
			return null;
		try {
			Constructor<?> constructor = mSplashAdClazz.getConstructor(Activity.class, ViewGroup.class, String.class, String.class, IGdtSplashAdListener.class);
			if (constructor != null) {
				return constructor.newInstance(activity, adContainer, appId, posId, adListener);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public IGdtBannerView getBannerView(Activity activity, String appId, String posId) {
		if (!mCopySuc || mBannerClazz == null)
			return null;
		try {
			Constructor<?> constructor = mBannerClazz.getConstructor(Activity.class, String.class, String.class);
			if (constructor != null) {
				return (IGdtBannerView) constructor.newInstance(activity, appId, posId);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
