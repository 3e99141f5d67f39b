/*
 * A static, process-wide template cache that expires two minutes after the last putCache. putCache
 * replaces the contents and restarts the clock.
 */
package com.kwad.sdk.contentalliance.home;

import android.support.annotation.MainThread;

import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateCache {
	private static List<AdTemplate> cache = new ArrayList<>();
	private static long lastLoadTime;

	@MainThread
	public static void putCache(List<AdTemplate> t) {
		clearCache();
		lastLoadTime = System.currentTimeMillis();
		cache.addAll(t);
	}

	public static boolean isCacheValid() {
		// 缓存超过两分钟即失效
		long loadTimeGap = 120000;
		// lastLoadTime starts at 0, so before any put this returns false. An expired check also
		// empties the cache.
		if (System.currentTimeMillis() - lastLoadTime > loadTimeGap) {
			clearCache();
			return false;
		}
		return !cache.isEmpty();
	}

	@MainThread
	public static List<AdTemplate> getCache() {
		return cache;
	}

	@MainThread
	public static void clearCache() {
		cache.clear();
	}
}
