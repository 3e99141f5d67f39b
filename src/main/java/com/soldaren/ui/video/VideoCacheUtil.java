/*
 * Decides whether a video's cached download can be used, mapping its URL to an .mp4 and a .pdl
 * file in storage directory 11. isVideoCached needs the mp4 to exist, then verifyPdlRecord reads
 * the record's file size and range. When the range ends exactly at that size, verifyCachedVideo
 * hashes the mp4 against the video's md5. A range past the size or an md5 mismatch deletes both
 * files. Verified md5 values are kept in prefs so later checks skip hashing.
 */
package com.soldaren.ui.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * Cached videos are an .mp4 plus a .pdl record in the same directory, both named from the video
 * URL.
 */
class VideoCacheUtil {
	private static final String LOG_TAG = "PLPlayerCacheUtil";
	private static final String MD5_LIST_KEY = "video_md5_list";
	private VideoCacheUtil() {}

	/**
	 * Checked md5 values are stored in prefs joined by "|", for example "a|b". A hit there skips
	 * hashing the file. The result is reported to analytics either way.
	 */
	public static boolean verifyCachedVideo(RingData video) {
		String md5List = PrefsUtils.getString(RingDDApp.getContext(), MD5_LIST_KEY);
		if (!StringUtils.isEmpty(md5List) && !StringUtils.isEmpty(video.vmd5) && md5List.contains(video.vmd5)){
			// 之前校验过此md5视频文件，不需要再去算mp4视频文件的md5了
			reportCacheResult(true);
			return true;
		}

		// The hash is taken of the mp4 at the URL-derived path, so the outcome depends on
		// buildCacheKey producing the same name that was downloaded.
		String videoMd5 = DeviceUtils.fileMd5(getMp4Path(video));
		String targetMd5 = video.vmd5;
		Logger.log(LOG_TAG, "org - " + videoMd5 + " , target - " + targetMd5);
		// A null vmd5 never verifies.
		boolean ret = targetMd5 != null && targetMd5.equals(videoMd5);
		if (ret) {
			// 之前的验证结果未保存，则保存此真结果
			if (md5List != null) {
				md5List += "|" + targetMd5;
			} else {
				md5List = targetMd5;
			}
			PrefsUtils.setString(RingDDApp.getContext(), MD5_LIST_KEY, md5List);
		}

		reportCacheResult(ret);
		return ret;
	}

	public static void deleteCache(@NonNull RingData video) {
		FileUtils.deleteFile(getMp4Path(video));
		FileUtils.deleteFile(getPdlPath(video));
	}

	static String getMp4Path(@NonNull RingData video) {
		String cacheKey = buildCacheKey(video);
		final String target_filename = StoragePaths.getDirectory(11) + cacheKey + ".mp4";
		return target_filename;
	}

	private static String buildCacheKey(@NonNull RingData video) {
		String res = video.getVideoUrl();
		Logger.log( LOG_TAG, "org : " + res);
		if (!TextUtils.isEmpty(res)) {
			if (res.startsWith("http://")) {
				res = res.substring(7);
				Logger.log(LOG_TAG, "http : "+ res);
			} else if (res.startsWith("https://")) {
				res = res.substring(8);
				Logger.log(LOG_TAG, "https : "+ res);
			}
			res = res.replace("/", "-");
			Logger.log(LOG_TAG, "res : " + res);
		}

		return res;
	}

	private static String getPdlPath(@NonNull RingData video) {
		String cacheKey = buildCacheKey(video);
		final String target_filename = StoragePaths.getDirectory(11) + cacheKey + ".pdl";
		return target_filename;
	}

	/**
	 * Cached means the mp4 exists and its .pdl record checks out. Any exception counts as not
	 * cached.
	 */
	static boolean isVideoCached(RingData video) {
		if (video == null) {
			return false;
		}

		try {
			String target_filename = getMp4Path(video);
			File file = new File(target_filename);
			if (file.exists()) {
				return verifyPdlRecord(video);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void reportCacheResult(boolean isCorrect) {
		HashMap<String, String> map = new HashMap<>(1);
		map.put("result", isCorrect ? "correct" : "error");
		// The same event name is logged for both outcomes; only the "result" value tells them
		// apart.
		MobclickAgent.onEvent(RingDDApp.getContext(), "video_pl_cached_error", map);
	}

	private static boolean verifyPdlRecord(@NonNull RingData video) {
		String pdlPath = getPdlPath(video);
		StringBuffer fileBuf = new StringBuffer();
		try {
			fileBuf.append(FileUtils.readFileText(pdlPath));
			String infoStr = fileBuf.toString();
			Logger.log( LOG_TAG, "recode : " + infoStr);
			// The record is read by line: index 1 must be "FileSize=N", and index 2 a range
			// "start-end" of which only the end is used.
			String[] lines = infoStr.split("\n");
			if (lines.length < 3) {
				return false;
			}
			String range = lines[2];
			if (StringUtils.isEmpty(range)) {
				return false;
			}
			String[] rangeItems = range.split("-");
			if (rangeItems.length < 2) {
				return false;
			}

			// A range without a dash ends the check before this line. A number that fails to parse
			// throws, which the catch below turns into false.
			long endSize = Long.parseLong(rangeItems[1]);
			String fileSize = lines[1];
			Logger.log( LOG_TAG, "recode info : " + fileSize);
			if (fileSize.startsWith("FileSize=")) {
				fileSize = fileSize.substring(9);
				Logger.log(LOG_TAG, "file size : " + fileSize);
				long localFileSize = Long.parseLong(fileSize);
				// For example, with FileSize=500, a range "0-600" deletes the cache, "0-500" goes
				// on to the md5 check, and "0-300" returns false but keeps the partial files.
				if (endSize > localFileSize) {
					deleteCache(video);
					return false;
				} else if (localFileSize == endSize) {
					boolean ret = verifyCachedVideo(video);
					if (!ret) {
						deleteCache(video);
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
