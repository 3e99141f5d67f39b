/*
 * Sets a ring as the call, message, alarm or contact ringtone and reads current ringtones back as
 * RingData. setRingtone and setRingtoneHighQuality check their input, log dual-SIM state and ask
 * for storage permission. The first then uses a finished cached or pre-cached file, copying cached
 * files into the ring directory; the second downloads a new copy through CmccRingManager. Both
 * paths report one statistics event per selected flag and end in applyRingtone, which passes path,
 * URL and metadata to RingtoneSetManager and toasts the types the callback reports as set.
 */
package com.soldaren.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.ringtone.RingtoneInfo;
import com.soldaren.core.ringtone.RingtoneSetCallback;
import com.soldaren.core.ringtone.RingtoneSetManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.cmcc.CmccRingManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class RingtoneSetter {
	/**
	 * These are statistics codes passed to StatisticsHelper, not flags. Alarm and contact are
	 * reported as the literal codes 3 and 4.
	 */
	public static final int NONE = 0;
	public static final int TYPE_RING_CALL = 1;
	public static final int TYPE_MESSAGE = 2;

	/**
	 * Bit flags for ringType and for the flags given to onSuccess. They combine with OR; for
	 * example, FLAG_CALL | FLAG_ALARM is 5.
	 */
	public static final int FLAG_CALL = 1;
	public static final int FLAG_MESSAGE = 2;
	public static final int FLAG_ALARM = 4;
	public static final int FLAG_CONTACT = 0x00000008;  // 联系人使用了3位
	/**
	 * Value 7; FLAG_CONTACT is not included.
	 */
	public static final int FLAG_ALL = FLAG_CALL | FLAG_MESSAGE | FLAG_ALARM;

	private RingtoneSetter() {

	}


	/**
	 * Returns null when the source path is empty or missing, or when no target name can be built.
	 * An existing file at the target is reused without copying, so an earlier file with the same
	 * name is kept.
	 */
	private static String copyToRingPath(@NonNull RingData origin, String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		String newPath = buildLocalPath(origin, path);
		if (StringUtils.isEmpty(newPath)) {
			return null;
		}

		File newFile = new File(newPath);
		if (!newFile.exists()) {
			// copy file
			FileUtils.copyFile(file , newFile);
		}

		return newPath;
	}

	/**
	 * A null context gives false without asking RingtoneSetManager.
	 */
	public static boolean canSetRingtone(Context context) {
		if (context == null) {
			return false;
		}
		return RingtoneSetManager.canSetRingtone(context);
	}

	public static boolean isDualSim(Context context) {
		if (context == null) {
			return false;
		}

		return RingtoneSetManager.isDualSim(context);
	}

	@Nullable
	public static RingData getCurrentRingtone(@NonNull Context app) {
		return toRingData(RingtoneSetManager.getCurrentRingtone(app));
	}

	@Nullable
	public static RingData getRingtoneAt(int type, @NonNull Context app) {
		return toRingData(RingtoneSetManager.getRingtone(type, app));
	}

	@Nullable
	public static RingData getRingtoneFromSim(int simType, @NonNull Context app) {
		return toRingData(RingtoneSetManager.getSimRingtone(simType, app));
	}

	/**
	 * For a made ring whose local file exists, builds a cache entry with downSize and totalSize
	 * both equal to the file length, so setRingWithDownload treats it as fully downloaded.
	 * Otherwise the entry comes from the download manager by rid. A made ring with an empty rid
	 * and no local file yields null instead.
	 */
	private static RingCacheData getRingCacheData(@NonNull Context app, @NonNull RingData ringData) {
		RingCacheData cacheData;

		if (ringData instanceof MakeRingData) {
			MakeRingData data = (MakeRingData) ringData;
			File file = new File(data.localPath);
			if (file.exists()) {
				String suffix = FileUtils.getExtension(data.localPath);
				cacheData = new RingCacheData(ringData.name, ringData.artist, 0, (int)file.length(),
						(int)file.length(), 128000, suffix, "");
				cacheData.setPath(data.localPath);
			} else {
				if (data.rid.equals("")) { // 本地制作的铃声,还未上传服务器
					return null;
				}
				cacheData = RingDownloadManager.getInstance(app).getRingCacheData(ringData.getRid());
			}

		} else {
			cacheData = RingDownloadManager.getInstance(app).getRingCacheData(ringData.getRid());
		}
		return cacheData;
	}

	/**
	 * Uses the ring name plus .mp3 when there is a name, else the last segment of downloadPath;
	 * for example, /a/b/x.mp3 gives x.mp3. A path made only of separators splits to an empty array
	 * and yields null, as does a missing name and path.
	 */
	private static String getFileName(@NonNull RingData ringData, String downloadPath) {
		String filename;

		if (!StringUtils.isEmpty(ringData.name)) {
			filename = ringData.name + ".mp3";
		} else if (!TextUtils.isEmpty(downloadPath)) {
			// 没有名字只能拿下载路径的作为名字
			String[] parts = downloadPath.split(File.separator);
			int size = parts.length;
			if (size > 0 ) {
				filename = parts[size - 1];
			} else {
				filename = null;
			}
		} else {
			filename = null;
		}
		return filename;
	}

	/**
	 * The directory is joined to the name with no separator added. A name that climbs out, such as
	 * ../x, makes the canonical path leave the directory, and null is returned.
	 */
	private static String buildLocalPath(@NonNull RingData ringData, String downloadPath) {
		String fileName = getFileName(ringData, downloadPath);
		if (!StringUtils.isEmpty(fileName)) {
			String directory = StoragePaths.getDirectory(16);
			String localPath = directory + fileName;
			if (!isInsideDirectory(directory, localPath)) {
				return null;
			}
			return localPath;
		} else {
			return null;
		}
	}

	/**
	 * A separator is appended to the base before the prefix test, so /ring does not accept
	 * /ringtones/x. Any IOException from canonicalisation counts as outside.
	 */
	private static boolean isInsideDirectory(String directory, String path) {
		try {
			String base = new File(directory == null ? "" : directory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * An empty from falls back to the player's current list id when the player service exists.
	 */
	private static void reportSetting(RingData data, int type, String from) {
		if (StringUtils.isEmpty(from)) {
			PlayerService service = PlayerManager.getInstance().getPlayerService();
			if (service != null) {
				from = service.getCurrentListId();
			}
		}
		StatisticsHelper.report(data.rid, type, "&from=" + from + "&cucid=" + data.cucid);
	}

	/**
	 * Statistics are reported before any file work. A cache entry is used only when it is complete
	 * and non-empty; an incomplete entry does not fall back to localPath. With no usable file, a
	 * hint is shown and a path is built from the name alone, then passed along with the play URL.
	 */
	private static void setRingWithDownload(@NonNull Context context, @NonNull RingData ringData, String from,
											int ringType, int simType) {
		reportSetTypes(ringData, ringType, from);

		String ringPath = null;
		RingCacheData cacheData = getRingCacheData(context, ringData);
		if (cacheData != null) {
			if (cacheData.downSize == cacheData.totalSize && cacheData.totalSize > 0) {
				ringPath = copyToRingPath(ringData, cacheData.getSongPath());
			}
		} else if (!TextUtils.isEmpty(ringData.localPath) && FileUtils.fileExists(ringData.localPath)) {
			// 如果有预缓存的path，则使用预缓存的path
			ringPath = ringData.localPath;
		}

		if (TextUtils.isEmpty(ringPath)) {
			ToastUtils.show(context.getResources().getString(R.string.set_ring_not_down_finish_hint));
			ringPath = buildLocalPath(ringData, null);
		}
		applyRingtone(context, ringData, ringType, simType, ringPath, ringData.getPlayMp3Url());
	}

	/**
	 * This directory is the download target. The listener's own ringPath field shadows it and
	 * holds the URL from onSongUrl, which onComplete passes as songUrl along with the downloaded
	 * file's localPath.
	 */
	private static void setRingWithHighQuality(@NonNull Context context, @NonNull RingData ringData, String from,
											   int ringType, int simType) {
		reportSetTypes(ringData, ringType, from);

		// 从cmcc铃声平台重新下载铃声
		final String ringPath = StoragePaths.getDirectory(16);
		ToastUtils.show("下载高品质铃声，下载完成后将会自动完成设置");
		CmccRingManager.getInstance().downloadRing(context, ringPath, ringData, false, false, new CmccRingManager.CmccRingListener() {
			private String ringPath = null;

			@Override
			public void onError(String error) {
				ToastUtils.show("铃声设置失败："+error);
			}

			@Override
			public void onSongUrl(String ringPath) {
				this.ringPath = ringPath;
			}

			@Override
			public void onComplete(RingData newData) {
				applyRingtone(context, newData, ringType, simType, newData.localPath, ringPath);
			}
		});
	}

	/**
	 * Each set bit is reported separately; for example, ringType 3 sends codes 1 and 2.
	 */
	private static void reportSetTypes(RingData data, int ringType, String from) {
		if ((ringType & FLAG_CALL) != 0) {
			reportSetting(data, TYPE_RING_CALL, from);
		}
		if ((ringType & FLAG_MESSAGE) != 0) {
			reportSetting(data, TYPE_MESSAGE, from);
		}
		if ((ringType & FLAG_ALARM) != 0) {
			reportSetting(data, 3, from);
		}
		if ((ringType & FLAG_CONTACT) != 0) {
			reportSetting(data, 4, from);
		}
	}

	/**
	 * RingData duration is in seconds and is passed on in milliseconds. The success hint is built
	 * from the flags the callback returns, not from ringTypes, and only the contact label gets no
	 * trailing space.
	 */
	private static void applyRingtone(@NonNull final Context context, @NonNull final RingData data, final int ringTypes,
									  int simType, String ringPath, String songUrl) {
		final Context appContext = context.getApplicationContext();

		RingtoneSetManager.with(appContext)
				.setTypes(ringTypes)
				.setUrl(songUrl)
				.setPath(ringPath)
				.setName(data.name)
				.setArtist(data.artist)
				.setDuration(data.duration * 1000)
				.setSimType(simType)
				.setCallback(new RingtoneSetCallback() {
					@Override
					public void onSuccess(int simType, int flags) {

						String hint = appContext.getResources().getString(R.string.set_ring_hint);

						if ((flags & FLAG_CALL) != 0) {
							hint += appContext.getResources().getString(R.string.set_ring_incoming_call);
							hint += " ";
						}

						if ((flags & FLAG_MESSAGE) != 0) {
							hint += appContext.getResources().getString(R.string.set_ring_message);
							hint += " ";
						}

						if ((flags & FLAG_ALARM) != 0) {
							hint += appContext.getResources().getString(R.string.set_ring_alarm);
							hint += " ";
						}

						if ((flags & FLAG_CONTACT) != 0) {
							hint += appContext.getResources().getString(R.string.set_ring_contact);
						}

						RingtoneSetter.showMessage(context, hint, data);
					}

					@Override
					public void onFailure() {
						ToastUtils.show("设置失败");
					}
				})
				.apply();
	}

	/**
	 * Fills only path, name and duration. Milliseconds become whole seconds by truncation; for
	 * example, 2500 ms gives 2.
	 */
	private static RingData toRingData(RingtoneInfo info) {
		if (info == null) {
			return null;
		}

		RingData data = new RingData();
		data.localPath = info.getPath();
		data.name = info.getName();
		data.duration = (int) (info.getDuration() / 1000L);
		return data;
	}

	private static void showMessage(Context context, String message, RingData ringData) {
		ToastUtils.show(message);
	}

	/**
	 * Null input or a ringType of 0 returns with no message. The dual-SIM event is sent before the
	 * permission request, so it is logged even if permission is refused, and cancelling does
	 * nothing.
	 */
	public static void setRingtone(final Context context, final RingData ringData, final String from,
								   final int ringType, final int simType) {
		if (context == null ||
				ringData == null || ringType == 0) {
			return;
		}

		reportDualSim(context, simType);

		PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback2() {
			@Override
			public void onCanceled() {

			}

			@Override
			public void onGranted() {
				setRingWithDownload(context, ringData, from, ringType, simType);
			}

			@Override
			public String getMessage() {
				return "设置铃声需要存储权限，请您授予该权限";
			}

			@Override
			public String getSettingUrl() {
				return "设置失败，设置铃声需要开启(存储)权限";
			}
		});
	}

	/**
	 * Same checks and permission flow as setRingtone, but a granted permission starts the CMCC
	 * download instead.
	 */
	public static void setRingtoneHighQuality(final Context context, final RingData ringData,
											  final String from, final int ringType, final int simType) {
		if (context == null || ringData == null || ringType == 0) {
			return;
		}

		reportDualSim(context, simType);
		PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback2() {
			@Override
			public void onGranted() {
				setRingWithHighQuality(context, ringData, from, ringType, simType);
			}

			@Override
			public void onCanceled() {

			}

			@Override
			public String getMessage() {
				return "设置铃声需要存储权限，请您授予该权限";
			}

			@Override
			public String getSettingUrl() {
				return "设置失败，设置铃声需要开启(存储)权限";
			}
		});
	}

	/**
	 * Dual-SIM devices report the requested simType; other devices report brand and model instead.
	 */
	private static void reportDualSim(@NonNull Context context, int simType) {
		if (isDualSim(context)) {
			HashMap<String, String> map = new HashMap<>();
			map.put("simType", String.valueOf(simType));
			map.put("dualSim", "true");
			MobclickAgent.onEvent(context, "set_ringtone_with_sim", map);
		} else {
			HashMap<String, String> map = new HashMap<>();
			map.put("dualSim", "false");
			map.put("badDevice", Build.BRAND + ", " + Build.MODEL);
			MobclickAgent.onEvent(context, "set_ringtone_with_sim", map);
		}
	}

	public static boolean isNewSetMethod(Context context) {
		return ServerConfig.getInstance().getBoolean("ringtone_set_new_method");
	}
}
