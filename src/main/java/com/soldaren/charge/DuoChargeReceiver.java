/*
 * Plays a sound or video that the user picked when the device is plugged in, unplugged, or its
 * battery turns low or okay, and stores the settings for each of these events. Every static getter
 * and setter first asks the remote ring service held by RingServiceHolder. It falls back to
 * SharedPreferences through PrefsUtils only when no service is held or the remote call throws a
 * RemoteException. onReceive reads those preferences for the broadcast action and checks the
 * master switch, the event's own switch and that the file exists. It then either launches
 * DuoChargeVideoActivity or plays the file through a MediaPlayer that a Timer stops after 15
 * seconds. setChargeRingtone writes the per-event settings and turns on both switches.
 */
package com.soldaren.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.text.TextUtils;

import com.soldaren.util.FileUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import framework.lib.observer.callback.ChargeSwitchObserver;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DuoChargeReceiver extends BroadcastReceiver {
	/**
	 * Booleans are stored in preferences as these ints; the setters here write only 1 or 0, and a
	 * missing key reads as 0, which means off.
	 */
	private static final int FLAG_TRUE = 1;
	private static final int FLAG_FALSE = 0;

	private static final String PREF_KEY_CHARGE_SWITCH = "pref_key_charge_switch"; //是否开启充电铃声

	private static final String PREF_KEY_CHARGE_PATH = "pref_key_charge_path"; //充电路径
	private static final String PREF_KEY_UNCHARGE_PATH = "pref_key_uncharge_path"; //拔电路径
	private static final String PREF_KEY_BATTERY_OK_PATH = "pref_key_battery_ok_path"; //电量正常路径
	private static final String PREF_KEY_BATTERY_LOW_PATH = "pref_key_battery_low_path"; //电量过低路径

	private static final String PREF_KEY_CHARGE_ENABLE = "pref_key_charge_enable"; //当前类型充电铃声是否启用 默认false
	private static final String PREF_KEY_UNCHARGE_ENABLE = "pref_key_uncharge_enable";
	private static final String PREF_KEY_BATTERY_OK_ENABLE = "pref_key_battery_ok_enable";
	private static final String PREF_KEY_BATTERY_LOW_ENABLE = "pref_key_battery_low_enable";

	private static final String PREF_KEY_CHARGE_NAME = "pref_key_charge_name"; //充电名
	private static final String PREF_KEY_UNCHARGE_NAME = "pref_key_uncharge_name";
	private static final String PREF_KEY_BATTERY_OK_NAME = "pref_key_battery_ok_name";
	private static final String PREF_KEY_BATTERY_LOW_NAME = "pref_key_battery_low_name";

	/**
	 * These keys hold the analytics message sent with each play; this class reads them in
	 * onReceive but never writes them.
	 */
	public static final String PREF_KEY_CHARGE_LOG = "pref_key_charge_log";
	public static final String PREF_KEY_UNCHARGE_LOG = "pref_key_uncharge_log";
	public static final String PREF_KEY_BATTERY_OK_LOG = "pref_key_battery_ok_log";
	public static final String PREF_KEY_BATTERY_LOW_LOG = "pref_key_battery_low_log";

	/**
	 * Stored as 1 or 0; a 1 sends that event to the video activity instead of the audio player,
	 * unless the screen is in landscape.
	 */
	public static final String PREF_KEY_CHARGE_ISVIDEO = "pref_key_charge_isvideo";
	public static final String PREF_KEY_UNCHARGE_ISVIDEO = "pref_key_uncharge_isvideo";
	public static final String PREF_KEY_BATTERY_OK_ISVIDEO = "pref_key_battery_ok_isvideo";
	public static final String PREF_KEY_BATTERY_LOW_ISVIDEO = "pref_key_battery_low_isvideo";

	/**
	 * The aspect is handed unchanged to DuoChargeVideoActivity, and it reads as 0.0f when unset.
	 */
	public static final String PREF_KEY_CHARGE_VIDEO_ASPECT = "pref_key_charge_video_aspect";
	public static final String PREF_KEY_UNCHARGE_VIDEO_ASPECT = "pref_key_uncharge_video_aspect";
	public static final String PREF_KEY_BATTERY_OK_VIDEO_ASPECT = "pref_key_battery_ok_video_aspect";
	public static final String PREF_KEY_BATTERY_LOW_VIDEO_ASPECT = "pref_key_battery_low_video_aspect";

	/**
	 * Created on the first audio play and reused for later broadcasts that reach this same
	 * receiver instance, with a reset before each new file.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the 15-second cutoff for the current audio play; each play replaces it.
	 */
	private Timer mTimer;

	/**
	 * Returns the display name stored for an event type. chargeType is a bit mask, checked in the
	 * order CHARGE, UNCHARGE, BATTERY_OK, BATTERY_LOW, and each match overwrites the one before.
	 * So a mask with both the CHARGE and BATTERY_LOW bits returns the BATTERY_LOW name, and a mask
	 * with no known bit returns an empty string.
	 */
	public static String getChargeName(final Context context, int chargeType) {
		if (context == null) {
			return "";
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().getTypeChargeRingName(chargeType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		String name = "";
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			name = PrefsUtils.getString(context, PREF_KEY_CHARGE_NAME);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			name = PrefsUtils.getString(context, PREF_KEY_UNCHARGE_NAME);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			name = PrefsUtils.getString(context, PREF_KEY_BATTERY_OK_NAME);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			name = PrefsUtils.getString(context, PREF_KEY_BATTERY_LOW_NAME);
		}

		return name;
	}

	/**
	 * Same lookup as getChargeName, but for the stored file path; the last matching bit wins, and
	 * an unknown mask gives an empty string.
	 */
	public static String getChargePath(final Context context, int chargeType) {
		if (context == null) {
			return "";
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().getTypeChargeRingPath(chargeType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		String path = "";
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			path = PrefsUtils.getString(context, PREF_KEY_CHARGE_PATH);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			path = PrefsUtils.getString(context, PREF_KEY_UNCHARGE_PATH);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			path = PrefsUtils.getString(context, PREF_KEY_BATTERY_OK_PATH);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			path = PrefsUtils.getString(context, PREF_KEY_BATTERY_LOW_PATH);
		}

		return path;
	}

	/**
	 * Same lookup for the video aspect; a null context, an unknown mask or an unset key all give
	 * 0.0f.
	 */
	public static float getVideoAspect(final Context context, int chargeType) {
		if (context == null) {
			return 0.0f;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().getTypeVideoAspect(chargeType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		float aspect = 0.0f;
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			aspect = PrefsUtils.getFloat(context, PREF_KEY_CHARGE_VIDEO_ASPECT, 0.0f);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			aspect = PrefsUtils.getFloat(context, PREF_KEY_UNCHARGE_VIDEO_ASPECT, 0.0f);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			aspect = PrefsUtils.getFloat(context, PREF_KEY_BATTERY_OK_VIDEO_ASPECT, 0.0f);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			aspect = PrefsUtils.getFloat(context, PREF_KEY_BATTERY_LOW_VIDEO_ASPECT, 0.0f);
		}

		return aspect;
	}

	//判断是否开启充电铃声
	public static boolean isChargeRingtoneEnable(Context context) {
		// This is the master switch for all four events, and onReceive checks it before anything
		// else. Locally it is true only when the stored value is exactly 1.
		if (context == null) {
			return false;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().isChargeRingtoneEnable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return PrefsUtils.getInt(context, PREF_KEY_CHARGE_SWITCH, 0) == FLAG_TRUE;
	}

	//判断充电铃声是否开启
	public static boolean isChargeRingEnable(final Context context, int chargeType) {
		// Per-event switch: with several bits set the last matching bit decides, and a missing key
		// counts as off.
		if (context == null) {
			return false;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().isTypeChargeRingEnable(chargeType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		int flag = 0;
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			flag = PrefsUtils.getInt(context, PREF_KEY_CHARGE_ENABLE, 0);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			flag = PrefsUtils.getInt(context, PREF_KEY_UNCHARGE_ENABLE, 0);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			flag = PrefsUtils.getInt(context, PREF_KEY_BATTERY_OK_ENABLE, 0);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			flag = PrefsUtils.getInt(context, PREF_KEY_BATTERY_LOW_ENABLE, 0);
		}

		return flag == FLAG_TRUE;
	}

	/**
	 * Locally true for any nonzero stored flag; the setter writes only 1 or 0.
	 */
	public static boolean isVideoChargeRing(Context context, int chargeType) {
		if (context == null) {
			return false;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				return RingServiceHolder.getInstance().getService().isTypeVideoChargeRing(chargeType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		int isVideo = 0;
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			isVideo = PrefsUtils.getInt(context, PREF_KEY_CHARGE_ISVIDEO, 0);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			isVideo = PrefsUtils.getInt(context, PREF_KEY_UNCHARGE_ISVIDEO, 0);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			isVideo = PrefsUtils.getInt(context, PREF_KEY_BATTERY_OK_ISVIDEO, 0);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			isVideo = PrefsUtils.getInt(context, PREF_KEY_BATTERY_LOW_ISVIDEO, 0);
		}

		return isVideo != 0;
	}

	//设置充电铃声
	public static void setChargeRingtone(final Context context, final String path, final String name,
	                                     final int chargeType, boolean isVideo, float aspect) {
		// Only the path and context are checked; name is stored as given.
		if (path == null || context == null) {
			return;
		}

		// When the remote call succeeds it does all the work, so none of the local writes below
		// run in this process.
		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				RingServiceHolder.getInstance().getService().setChargeRingtone(path, name, chargeType, isVideo, aspect);
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// The master switch is turned on first, so a newly chosen ringtone plays without a
		// separate enable step. This call also notifies observers if the switch was off.
		setChargeRingtoneEnable(context, true);

		// Every set bit gets the same path, name and video settings, so one call can assign one
		// file to several events; for example, CHARGE|UNCHARGE writes both groups of keys.
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			PrefsUtils.putString(context, PREF_KEY_CHARGE_PATH, path);
			PrefsUtils.putString(context, PREF_KEY_CHARGE_NAME, name);
			PrefsUtils.putInt(context, PREF_KEY_CHARGE_ISVIDEO, isVideo ? 1 : 0);
			PrefsUtils.putFloat(context, PREF_KEY_CHARGE_VIDEO_ASPECT, aspect);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			PrefsUtils.putString(context, PREF_KEY_UNCHARGE_PATH, path);
			PrefsUtils.putString(context, PREF_KEY_UNCHARGE_NAME, name);
			PrefsUtils.putInt(context, PREF_KEY_UNCHARGE_ISVIDEO, isVideo ? 1 : 0);
			PrefsUtils.putFloat(context, PREF_KEY_UNCHARGE_VIDEO_ASPECT, aspect);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			PrefsUtils.putString(context, PREF_KEY_BATTERY_OK_PATH, path);
			PrefsUtils.putString(context, PREF_KEY_BATTERY_OK_NAME, name);
			PrefsUtils.putInt(context, PREF_KEY_BATTERY_OK_ISVIDEO, isVideo ? 1 : 0);
			PrefsUtils.putFloat(context, PREF_KEY_BATTERY_OK_VIDEO_ASPECT, aspect);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			PrefsUtils.putString(context, PREF_KEY_BATTERY_LOW_PATH, path);
			PrefsUtils.putString(context, PREF_KEY_BATTERY_LOW_NAME, name);
			PrefsUtils.putInt(context, PREF_KEY_BATTERY_LOW_ISVIDEO, isVideo ? 1 : 0);
			PrefsUtils.putFloat(context, PREF_KEY_BATTERY_LOW_VIDEO_ASPECT, aspect);
		}

		// The event's own switch is turned on last, after its file settings are in place.
		setChargeRingEnable(context, chargeType, true);
	}

	//是否开启充电铃声
	public static void setChargeRingtoneEnable(Context context, final boolean enable) {
		if (context == null) {
			return;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				RingServiceHolder.getInstance().getService().setChargeRingtoneEnable(enable);
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Skipping an unchanged value keeps observers from being told about a change that did not
		// happen. The remote path above returns before this check.
		if (isChargeRingtoneEnable(context) == enable) {
			return;
		}
		PrefsUtils.putInt(context, PREF_KEY_CHARGE_SWITCH, enable ? FLAG_TRUE : FLAG_FALSE);

		// Observers are notified only after the preference is written, so an observer that reads
		// the switch back sees the new value.
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CHARGE_RINGTONE_ENABLE, new ObserverCenter.ObserverCallback<ChargeSwitchObserver>() {
			@Override
			public void call() {
				observer.onChargeSwitchChanged(enable);
			}
		});
	}

	//设置充电铃声开关
	public static void setChargeRingEnable(Context context, int chargeType, boolean enable) {
		if (context == null) {
			return;
		}

		if (RingServiceHolder.getInstance().getService() != null) {
			try {
				RingServiceHolder.getInstance().getService().setTypeChargeRingEnable(chargeType, enable);
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Unlike the master switch, this writes even an unchanged value and notifies no observers;
		// every bit set in chargeType is updated.
		if ((chargeType & ChargeManager.TYPE_CHARGE) != 0) {
			PrefsUtils.putInt(context, PREF_KEY_CHARGE_ENABLE, enable ? FLAG_TRUE : FLAG_FALSE);
		}
		if ((chargeType & ChargeManager.TYPE_UNCHARGE) != 0) {
			PrefsUtils.putInt(context, PREF_KEY_UNCHARGE_ENABLE, enable ? FLAG_TRUE : FLAG_FALSE);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_OK) != 0) {
			PrefsUtils.putInt(context, PREF_KEY_BATTERY_OK_ENABLE, enable ? FLAG_TRUE : FLAG_FALSE);
		}
		if ((chargeType & ChargeManager.TYPE_BATTERY_LOW) != 0) {
			PrefsUtils.putInt(context, PREF_KEY_BATTERY_LOW_ENABLE, enable ? FLAG_TRUE : FLAG_FALSE);
		}
	}

	/**
	 * Uses the service's context while the service is running and otherwise the broadcast's
	 * context. show adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs to start an
	 * activity.
	 */
	private void playChargeVideo(final Context context, final String path, float aspect) {
		Context appContext = DuoChargeService.getAppContext();
		DuoChargeVideoActivity.show(appContext != null ? appContext : context, path,
				aspect);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		//判断是否开启充电铃声
		if (!isChargeRingtoneEnable(context)) {
			return;
		}

		String action = intent.getAction();
		if (action == null) {
			return;
		}

		Logger.debug("onReceive", "action:" + action);
		String path = "";
		String msg = "";
		boolean isVideo = false;
		float videoAspect = 0.0f;

		//判断充电铃声是否开启
		switch (action) {
			// Each case loads the path, log message, video flag and aspect for its event, and
			// appends a chargetype value that differs between video and audio. It returns early if
			// the path is empty, the file is missing or that event's switch is off.
			case Intent.ACTION_POWER_DISCONNECTED:
				path = PrefsUtils.getStringWithDefault(context, PREF_KEY_UNCHARGE_PATH, "");
				msg = PrefsUtils.getStringWithDefault(context, PREF_KEY_UNCHARGE_LOG, "");
				isVideo = PrefsUtils.getInt(context, PREF_KEY_UNCHARGE_ISVIDEO, 0) == FLAG_TRUE;
				videoAspect = PrefsUtils.getFloat(context, PREF_KEY_UNCHARGE_VIDEO_ASPECT, 0.0f);
				msg += "&chargetype=" + (isVideo ? 18 : 2);
				if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path) || !isChargeRingEnable(context, ChargeManager.TYPE_UNCHARGE)) {
					return;
				}
				break;
			case Intent.ACTION_POWER_CONNECTED:
				path = PrefsUtils.getStringWithDefault(context, PREF_KEY_CHARGE_PATH, "");
				msg = PrefsUtils.getStringWithDefault(context, PREF_KEY_CHARGE_LOG, "");
				isVideo = PrefsUtils.getInt(context, PREF_KEY_CHARGE_ISVIDEO, 0) == FLAG_TRUE;
				videoAspect = PrefsUtils.getFloat(context, PREF_KEY_CHARGE_VIDEO_ASPECT, 0.0f);
				msg += "&chargetype=" + (isVideo ? 17 : 1);
				if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path) || !isChargeRingEnable(context, ChargeManager.TYPE_CHARGE)) {
					return;
				}
				break;
			case Intent.ACTION_BATTERY_LOW:
				path = PrefsUtils.getStringWithDefault(context, PREF_KEY_BATTERY_LOW_PATH, "");
				msg = PrefsUtils.getStringWithDefault(context, PREF_KEY_BATTERY_LOW_LOG, "");
				isVideo = PrefsUtils.getInt(context, PREF_KEY_BATTERY_LOW_ISVIDEO, 0) == FLAG_TRUE;
				videoAspect = PrefsUtils.getFloat(context, PREF_KEY_BATTERY_LOW_VIDEO_ASPECT, 0.0f);
				msg += "&chargetype=" + (isVideo ? 24 : 8);
				if (!isChargeRingEnable(context, ChargeManager.TYPE_BATTERY_LOW) || TextUtils.isEmpty(path)
						|| !FileUtils.fileExists(path)) {
					return;
				}
				break;
			case Intent.ACTION_BATTERY_OKAY:
				path = PrefsUtils.getStringWithDefault(context, PREF_KEY_BATTERY_OK_PATH, "");
				msg = PrefsUtils.getStringWithDefault(context, PREF_KEY_BATTERY_OK_LOG, "");
				isVideo = PrefsUtils.getInt(context, PREF_KEY_BATTERY_OK_ISVIDEO, 0) == FLAG_TRUE;
				videoAspect = PrefsUtils.getFloat(context, PREF_KEY_BATTERY_OK_VIDEO_ASPECT, 0.0f);
				msg += "&chargetype=" + (isVideo ? 20 : 4);
				// HOUR_OF_DAY runs from 0 to 23, so hour 23 and hours 0 to 6 are rejected. For
				// example, a battery-okay broadcast at 06:30 gives hour 6 and plays nothing; only
				// this event has a time window.
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// only between 7:00 and 22:59
				if (!isChargeRingEnable(context, ChargeManager.TYPE_BATTERY_OK) || TextUtils.isEmpty(path)
						|| !FileUtils.fileExists(path) || hour > 22 || hour < 7) {
					return;
				}
				break;
		}
		Logger.debug("onReceive", "path:" + path);

		Configuration configuration = context.getResources().getConfiguration();
		// A null configuration counts as landscape. In landscape even a video setting takes the
		// audio branch, which hands the video file's path to MediaPlayer with no surface.
		boolean isLandscape = configuration == null || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (isVideo && !isLandscape) {
			Logger.debug("DuoChargeVideoActivity", "onReceive: ");
			playChargeVideo(context, path, videoAspect);
			HttpUtils.logEvent("play_charge", "play", msg);
		} else {
			// Audio plays add video=0 to the logged message on top of the chargetype value.
			msg += "&video=0";

			// The prepared listener is attached once, when the player is created, so every later
			// prepareAsync on this player starts playback as soon as it is ready.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
					}
				});
			}
			// Cancelling the previous timer stops its pending cutoff from ending the sound started
			// now.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();

			try {
				// reset returns the reused player to the idle state that setDataSource requires,
				// even if an earlier sound is still playing.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);

				// prepareAsync returns at once and playback begins in the prepared listener, so
				// the 15-second cutoff counts from this call, not from the first audible sound.
				mediaPlayer.prepareAsync();

				// The timer thread stops the player only if it is still playing; a sound shorter
				// than 15 seconds has already ended and is left alone.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
					}
				}, 15 * 1000);

				HttpUtils.logEvent("play_charge", "play", msg);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logException(e);
			}
		}
	}
}
