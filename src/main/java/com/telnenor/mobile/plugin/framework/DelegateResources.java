/*
 * Builds a Resources over a fresh AssetManager that reflection fills with several paths: the host
 * APK, and on API levels above 20 two system WebView APKs and the host AssetManager's own paths,
 * plus every plugin path recorded through addPathsHistory. generateNewAssetPaths gathers the paths
 * in order, and newDelegateResourcesInternal adds each one through _invoke_addPath and then picks
 * which Resources class to build. The plugin path set and the cached host path list are static and
 * shared by every build, so a path must be recorded before the build that should include it.
 */
package com.telnenor.mobile.plugin.framework;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.telnenor.mobile.sdk.config.system.MMLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DelegateResources extends Resources {
	
	private static final String WebViewGoogleAssetPath = "/system/app/WebViewGoogle/WebViewGoogle.apk";
	
	private static final String WebViewGoogleAssetPath2 = "/system/app/webview/webview.apk";
		
	private Map<String, Integer> resIdentifierMap = new  ConcurrentHashMap<String, Integer>();
	
	/**
	 * Only grows. As a HashSet it drops repeats and gives no fixed order, and each later build
	 * includes every path recorded so far.
	 */
	private static Set<String> pluginPaths = new HashSet<String>();
	
	/**
	 * DelegateResourcesGetter notifies this monitor when a build attempt ends, whether it
	 * succeeded or threw.
	 */
	private static Object lock = new Object();
	
	// skips collecting the original asset paths on these brands
	private static boolean ignoreOpt = false;

	private static final String[] ignoreOptBrands = { "Sony", "SEMC"};
	
	static {
		// Runs once at class load: a case-insensitive match of Build.BRAND against the list sets
		// ignoreOpt.
		for(String s : ignoreOptBrands) {
			if(Build.BRAND.equalsIgnoreCase(s)) {
				ignoreOpt = true;
				break;
			}
		}
	}
	
	/**
	 * Null means not collected yet. getOriginAssetsPath returns an empty list rather than null on
	 * failure, so the list is filled at most once and a failed read is not retried.
	 */
	private static List<String> mOriginAssetsPath = null;

	/**
	 * res must not be null: its display metrics and configuration are copied into the new
	 * instance.
	 */
	@SuppressWarnings("deprecation")
	public DelegateResources(AssetManager assets, Resources res) {
		super(assets, res.getDisplayMetrics(), res.getConfiguration());
	}

	public static Resources newDelegateResources(ApplicationInfo info, AssetManager asset, Resources res) throws Exception {
		 return newDelegateResourcesInternal(info, asset, res);
	}
	
	/**
	 * A path recorded here is in the next build; recording the same path twice has no effect.
	 */
	public static void addPathsHistory(String plugin){
		pluginPaths.add(plugin);
	}

	/**
	 * generate new instance of resources
	 * 
	 * @param info
	 * @param as
	 * @param res
	 * @return
	 * @throws Exception
	 */
	private static Resources newDelegateResourcesInternal(ApplicationInfo info, AssetManager as, Resources res) throws Exception {
		Set<String> assetPaths = generateNewAssetPaths(info, as);
		if (assetPaths == null)
			return null;

		// The hidden no-arg constructor gives an instance with no paths, so only the paths added
		// below are visible through it.
		AssetManager asset = AssetManager.class.newInstance();

		Iterator<String> pathIterator = assetPaths.iterator();
		String path;
		Object pkgName;
		while (pathIterator.hasNext()) {
			path = pathIterator.next();
			try {
				// addAssetPath returns an Integer cookie, which is 0 on failure. When reflection
				// fails, _invoke_addPath returns a plain Object whose text is not a number, so
				// parseInt throws and the catch below skips that path.
				pkgName = _invoke_addPath(asset, path);
				int cookie = Integer.parseInt(pkgName.toString());

				// Example: a first cookie of 0 leads to up to three more calls. A nonzero result
				// stops the retries, and if all three return 0 a warning is logged and the path
				// stays out.
				if (cookie == 0) { // retry up to three times
					boolean ok = true;
					for (int i = 0; i < 3; i++) {
						ok = Integer.parseInt(_invoke_addPath(asset, path).toString()) != 0;
						if (ok)
							break;
					}

					if (!ok)
						MMLog.w("Add asset path failed:" + path);
				}
			} catch (NumberFormatException e) {
				continue;
			}
		}

		Resources resources;
		// When the host Resources is the vendor subclass named here and the API level is 20 or
		// lower, that same class is built through its hidden three-argument constructor. In every
		// other case a DelegateResources is built.
		if (res != null && res.getClass().getName().equals("android.content.res.MiuiResources")) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				Class<?> miuiResClass = Class.forName("android.content.res.MiuiResources");
				Constructor<?> miuiCons = miuiResClass.getDeclaredConstructor(AssetManager.class, DisplayMetrics.class, Configuration.class);
				miuiCons.setAccessible(true);
				resources = (Resources) miuiCons.newInstance(asset, res.getDisplayMetrics(), res.getConfiguration());
			} else {
				resources = new DelegateResources(asset, res);
			}
		} else
			resources = new DelegateResources(asset, res);

		if (MMLog.DEBUG) {
			StringBuffer sb = new StringBuffer();
			sb.append("newDelegateResources [");
			pathIterator = assetPaths.iterator();
			while (pathIterator.hasNext()) {
				path = pathIterator.next();
				sb.append(path).append(",");
			}
			sb.append("]");
			MMLog.d(sb.toString());
		}

		return resources;
	}

	/**
	 * query the assets path of the original resources
	 * @param asset the instance of asset manager
	 * @return the list of asset's path
	 */
	public static List<String>getOriginAssetsPath(AssetManager asset){
		// Cookies are numbered from 1, so loop index i is read as cookie i + 1. Empty names are
		// skipped, and any failure throws away the partial list and returns an empty one.
		List<String> mAssetsPath = new  ArrayList<String>();
		try {
			Method getStringBlockCount = asset.getClass().getDeclaredMethod("getStringBlockCount");
			getStringBlockCount.setAccessible(true);
			int count = (Integer)getStringBlockCount.invoke(asset);  
			for (int i = 0; i < count; i++) {  
	            String assetsPath = (String)asset.getClass().getMethod("getCookieName",int.class).invoke(asset, i+1); 
	            if(TextUtils.isEmpty(assetsPath)){
	            	continue;
	            }
	            mAssetsPath.add( assetsPath);
	        }
		}catch (Throwable throwable) {
			MMLog.e(throwable,"get original asset path exception");
			mAssetsPath = new  ArrayList<String>();
		}
		return mAssetsPath;
	}
	
	public static String getAssetHistoryPaths(){
		// Example: recorded paths a and b give "newDelegateResources [a,b,]" with a trailing
		// comma, in HashSet order.
		String ret = "";
		if(pluginPaths == null) return ret;
		StringBuffer sb = new StringBuffer();
		sb.append("newDelegateResources [");
		for (String plugin : pluginPaths) {
			sb.append(plugin).append(",");
		}
		sb.append("]");
		ret = sb.toString();
		return ret;
	}
	/**
	 * generate new asset's paths.
	 * 
	 * @param info
	 * @param asset
	 * @return
	 */
	private static Set<String> generateNewAssetPaths(ApplicationInfo info, AssetManager asset) {
		// Insertion order is kept and repeats are dropped, so cookies are assigned in this order:
		// host sourceDir first, then WebView, then the host's own paths, then plugins.
		Set<String> assetPaths = new LinkedHashSet<String>();

		assetPaths.add(info.sourceDir);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			assetPaths.add(WebViewGoogleAssetPath);
			assetPaths.add(WebViewGoogleAssetPath2);
		}

		try {
			// The first call fills the cache. Every call adds the cached original paths.
			if (mOriginAssetsPath == null
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH
					&& !ignoreOpt) {
				mOriginAssetsPath = getOriginAssetsPath(asset);
			}
			if (mOriginAssetsPath != null) {
				assetPaths.addAll(mOriginAssetsPath);
			}
		} catch (Throwable throwable) {
			MMLog.e(throwable,"get original asset path exception:");
		}

		if (pluginPaths != null) {
			assetPaths.addAll(pluginPaths);
		}
		return assetPaths;
	}

	@Override
	public int getIdentifier(String name, String defType, String defPackage) {
		int id = super.getIdentifier(name, defType, defPackage);
		if (id != 0)
			return id;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return id;
		String resName = name;
		String resType = defType;
		// names of the form "package:type/entry" carry their own type
		if (resType == null && defPackage == null && resName.indexOf("/") >= 0) {
			resType = resName.substring(resName.indexOf(":") + 1, resName.indexOf("/"));
			resName = resName.substring(resName.indexOf("/") + 1);
		}
		return id;
	}

	@Override
	public CharSequence getText(int id) throws NotFoundException {
		// For this one fixed id on API 21 and later, a fixed label is returned instead of a
		// lookup; getString below does the same.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (id == 50593797)) {
			return "web view";
		}
		return super.getText(id);
	}

	@Override
	public String getString(int id) throws NotFoundException {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (id == 50593797)) {
			return "web view";
		}
		return super.getString(id);
	}	

	private static int getFieldValueOfR(Class<?> sub, String fieldName) {
		if (sub == null)
			return 0;
		Field field;
		try {
			field = sub.getDeclaredField(fieldName);
			if (field == null)
				return 0;
			if (!field.isAccessible())
				field.setAccessible(true);
			int value = ((Integer) field.get(null)).intValue();
			return value;
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	/**
	 * invoke method of addPath.
	 * 
	 * @param am
	 * @param path
	 * @return
	 */
	private static Object _invoke_addPath(AssetManager am, String path) {
		// The public addAssetPath is looked up on every call. Any exception is logged and replaced
		// by a new Object, so callers go through toString and treat a non-numeric result as a
		// failed add.
		Object val;
		try {
			val = AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, path);
		} catch (Exception e) {
			MMLog.e(e, "");
			val = new Object();
		}
		return val;
	}

	/**
	 * Runs one build on whichever thread executes it and discards the result. The finally block
	 * notifies lock even when the build throws, which wakes one thread waiting on it.
	 */
	static class DelegateResourcesGetter implements Runnable {

		ApplicationInfo info;

		AssetManager asset;

		Resources res;

		public DelegateResourcesGetter(ApplicationInfo info, AssetManager asset, Resources res) {
			this.info = info;
			this.asset = asset;
			this.res = res;
		}

		@Override
		public void run() {
			try {
				DelegateResources.newDelegateResourcesInternal(info, asset, res);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				synchronized (lock) {
					lock.notify();
				}
			}
		}

	}
}
