/*
 * Plays rings for the app: playRing, playList, playNext and playPrevious all lead to setSong,
 * which builds a RingCacheData record from a local file or a RingDownloadManager download, chooses
 * PlayerManager's melnodex or system player, and plays at once or waits in the buffering state.
 * Download, completion, phone-call and one-second timer events are posted to mHandler, which
 * updates the record, starts or resumes playback when enough is buffered, pauses when too little
 * is, retries in the other format and advances the list. After onCreate, status changes go through
 * setPlayStatus, which informs observers and rebuilds the foreground notification whose buttons
 * return as start commands.
 */
package com.soldaren.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.listener.RingCacheListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.data.list.SimpleRingList;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.service.MediaBtnReceiver;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放服务类，负责播放铃声相关的所有处理，包括本地铃声、在线铃声的播放和暂停、下载、缓存，以及释放
 */
public class PlayerService extends Service implements RingCacheListener, AudioPlayer.PlayerListener {
    private static final String TAG = "PlayerService";

    // 缓冲的数据不足这个秒数时，暂停播放等待缓冲
    private static final int LOW_BUFFER_SECONDS = 5;

    // 缓冲的数据超过这个秒数时，开始或者恢复播放
    private static final int ENOUGH_BUFFER_SECONDS = 10;

    /**
     * Action of the broadcast sent when the notification's close button is tapped; unlike the
     * other two buttons it carries no component, so it goes to whatever receiver registers for
     * this action.
     */
    public static final String ACTION_EXIT_APP = "com.soldaren.ringtone.exitapp";

    /**
     * One id for startForeground, notify and cancel, so each status change replaces the same
     * ongoing notification instead of adding another; it is also the request code of the content
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 2001;

    public static enum CacheEvent {
        SET_PLAY,
        CANCEL_PLAY,
        STATUS_CHANGE,
    }

    /**
     * Guards setSong, reset and getCurrentRid, and every post to mHandler made from the progress
     * timer, the phone listener, the download callbacks and onPlayComplete.
     */
    private final Object lock = new Object();

    /**
     * These three are static, so every instance of the service shares them; onCreate and onDestroy
     * clear currentCache, while currentRing and currentList keep the last ring and list that
     * setSong stored.
     */
    private static RingData currentRing = null; // 当前正在播放的铃声
    private static DDList currentList = null; // 当前播放的铃声列表
    /**
     * Position of the current ring in currentList; getCurrentIndex reports -1 whenever
     * currentCache is null, even if this still holds an old value.
     */
    private int currentIndex = -1; // 当前播放铃声的index
    private static RingCacheData currentCache = null;
    /**
     * Message codes 3001 to 3005 are posted by the download callbacks near the end of the class
     * and dispatched by mHandler.
     */
    private static final int MSG_DOWNLOAD_START = 3001;
    private static final int MSG_DOWNLOAD_PROGRESS = 3002;
    private static final int MSG_DOWNLOAD_FINISH = 3003;
    private static final int MSG_CACHE_UPDATE = 3004;  //缓存数据更新
    private static final int MSG_DOWNLOAD_ERROR = 3005;

    /**
     * Whichever of PlayerManager's two players setSong or play chose last; it stays null until a
     * first setSong reaches the player choice, and pause, resume, playNext and playPrevious do
     * nothing while it is null.
     */
    private AudioPlayer currentPlayer;
    /**
     * Repeating timer created by play and resume; pause, pauseToBuffer, stopPlay and the
     * completion message cancel it and set it to null, so only one runs at a time on those paths.
     */
    private Timer progressTimer;
    private static final int MSG_PROGRESS_TIMER = 3100; // 检查缓冲情况的定时器
    private static final int MSG_PLAY_COMPLETE = 3101; // 播放完当前铃声

    /**
     * Posted by play after a player fails and curFormat has been switched, so the next attempt
     * runs through setSong with isRetry set.
     */
    private static final int MSG_RETRY_PLAY = 3200; // 尝试重新播放
	/**
	 * Posted by CallStateListener: MSG_CALL_END for the idle state, MSG_CALL_START for ringing or
	 * off-hook.
	 */
	private static final int MSG_CALL_END = 3201;
	private static final int MSG_CALL_START = 3202;
	private TelephonyManager telephonyManager;

    private RingDownloadManager cacheManager;

    /**
     * Written by onDownloadError with the download error code; setPlayStatus reads it on the next
     * status change and puts it back to 0 after showing the toast for -12.
     */
    public int errorCode = 0;

    /**
     * Carries the failed cache record and its error code together, since Message.obj holds one
     * object.
     */
    private class CacheMessage {
        public RingCacheData cache;
        public int what;
    }

	/**
	 * Read by playNext and playPrevious to choose the next index; circle is the default.
	 */
	public static enum PlayMode {
		circle,  // 列表循环
		one_circle,   // 单曲循环
		random  // 随机播放
	}

	private PlayMode playMode = PlayMode.circle;

    /**
     * Notifies observers even when the mode is unchanged; the callback reads the field when it
     * runs rather than the argument, so a later setPlayMode call before it runs makes observers
     * see the later mode.
     */
    public void setPlayMode(final PlayMode playMode) {
		this.playMode = playMode;
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayStatusListener>() {
			@Override
			public void call() {
				observer.onPlayModeChange(PlayerService.this.playMode);
			}
		});
    }

	public PlayMode getPlayMode() {
		return this.playMode;
	}

    /**
     * Can be in any of the following states:
     * {@link #STATUS_BUFFERING}, {@link #STATUS_PLAYING},
     * {@link #STATUS_PAUSED}, {@link #STATUS_COMPLETED}, {@link #STATUS_STOPPED}, {@link #STATUS_ERROR}.
     */
    public static final int
            STATUS_BUFFERING= 1,
            STATUS_PLAYING = 2,
            STATUS_PAUSED = 3,
            STATUS_COMPLETED = 4,
            STATUS_STOPPED = 5,
            STATUS_ERROR = 6;

    /**
     * One of the STATUS_ constants; onCreate starts it at STATUS_STOPPED, and after that
     * setPlayStatus is its only writer, which keeps observers and the notification in step with
     * it.
     */
    private int playStatus;
    /**
     * Length reported by the player when play succeeds, in milliseconds as the buffer math treats
     * positions; the buffer checks divide by it when the total size is known.
     */
    private int duration;
    /**
     * Read from the player in play and only logged; the buffer checks use currentCache.bitrate
     * instead.
     */
    private int bitrate; // 音频的比特率
    public static final int DEFAULT_TIMEOUT_MS = 4000;

    /**
     * isCallIn is true between MSG_CALL_START and MSG_CALL_END; resumeAfterCall marks that play or
     * resume was asked for during a call, or that a call paused playback, and stopPlay clears it.
     */
    private CallStateListener phoneStateListener = null;
	private boolean isCallIn = false;
	private boolean resumeAfterCall = false;

    private NotificationManager notificationManager = null;

    /**
     * True from a successful play until stopPlay; pause and pauseToBuffer leave it set, so
     * isPlaying stays true while paused or waiting for data.
     */
    private boolean playing = false;
    private boolean bufferPaused = false; // 因为缓冲数据不足而暂停的，这个时候，需要等待下载缓冲到一定程度才能恢复播放
    private boolean pendingStart = false; // 等待开始播放。这是由于在刚设置播放信息的时候会先开始下载数据，待下载一定数据后才会开始播放
    /**
     * Set by setSong from its byAction argument: true only when playNext(true) runs, as it does
     * for the notification's next button, and false for every other path.
     */
    boolean playedByNext = false; // 是否是通过主动切换下一首播放的

    private IBinder binder = new LocalBinder();
    /**
     * Format chosen by createCacheData and then replaced by the format of the record the cache
     * manager returns; play switches it between mp3 and aac after a failure, and
     * MSG_DOWNLOAD_PROGRESS ignores progress for any other format.
     */
    private String curFormat = "";
    /**
     * True when createCacheData built the record from a file that exists on the device; play then
     * treats a player failure as final instead of retrying in another format.
     */
    private boolean isLocal;

    /**
     * While true, playNext and playPrevious stop the current ring and return without moving to
     * another one.
     */
    private static boolean sNoAutoSwitch = false;
    /**
     * Set when a focus loss paused playback and cleared by the next focus gain, so only a pause
     * caused by focus loss is undone on gain.
     */
    private static boolean sResumeOnFocus = false;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;

    public PlayerService() {
        Logger.debug(TAG, "PlayerService constructor.");
    }

    /**
     * Set true only by retryPlay and false by every other entry into setSong; it makes
     * createCacheData keep the switched curFormat and makes play give up on a second failure.
     */
    private boolean isRetry;

    public static void setNoAutoSwitch(boolean noAutoSwitch) {
        sNoAutoSwitch = noAutoSwitch;
    }

    // 请求音频焦点
    private void requestAudioFocus() {
        // Without the activity instance no AudioManager is obtained and focus is not requested;
        // playback still goes ahead.
        if (RingToneMelnodexActivity.getInstance() == null) {
            return;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) RingToneMelnodexActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener();
        }

        // AUDIOFOCUS_GAIN asks for lasting focus on the music stream; a refused request is only
        // logged and does not stop setSong from playing.
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.info(TAG, "请求焦点失败. " + result);
        } else {
            Logger.warn(TAG, "竞争资源请求焦点结果." + result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "Service: PlayerService onBind Finished!");
        return binder;
    }

    public int getPlayStatus()
    {
        return playStatus;
    }

    public String getPlayingListId() {
        // Returns "" when either no list or no current record exists, so after reset it returns ""
        // although currentList is still set; getListId checks only the list.
        if (currentList == null || currentCache == null) {
            return "";
        }

        return currentList.getListId();
    }

    public RingData getCurrentRing() {
        return currentRing;
    }

    public RingCacheData getCurrentCache() {
        return currentCache;
    }

    public DDList getCurrentList() {
        return currentList;
    }

    public int getCurrentIndex() {
        // A list position has meaning only while a ring is loaded, so -1 is reported without a
        // record.
        if (currentCache == null) {
            return -1;
        }
        return currentIndex;
    }

    // 设置当前播放状态
    // 如果在更新播放状态的时候，currentList不为null，则通知观察者播放状态发生了变化(通过ObserverCenter实现)
    public void setPlayStatus(final int status) {
        // Observers hear only real changes, and only once a list exists; listId and index are
        // copied into finals so the callback reports the values of this moment. Example: PLAYING
        // set twice in a row notifies once, but the notification is rebuilt both times.
        if (currentList != null && playStatus != status) {
		    final String listId = currentList.getListId();
		    final int index = currentIndex;
            Logger.debug("RingListAdapter", "playerService, listid:" + listId + ", status:" + status);
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayStatusListener>() {
                @Override
                public void call() {
                    observer.onStatusChange(listId, index, status);
                }
            });
        }
        // The field is written before updateNotification because buildNotification reads
        // playStatus to choose the pause or play icon.
        playStatus = status;
        updateNotification();

        // This check runs on every status change, so the toast appears on the first change after
        // onDownloadError stored the code, and resetting it to 0 keeps it from showing again.
        if (errorCode == -12) {
            // -12 表示存储空间不足，提示用户
            ToastUtils.show(R.string.sdcard_full);
            errorCode = 0;
        }
    }

    // 更新或者创建通知栏通知
    private void updateNotification() {
        // Any exception from building or posting the notification is caught and reported to
        // analytics, so a notification failure does not interrupt the status change that called
        // this.
        try {
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(RingDDApp.getContext(), e);
        }
    }

    /**
     * Both actions reach this service as start commands and are handled in onStartCommand.
     */
    private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.soldaren.ringtone.PlayerService.togglePlayPause";
    private static final String ACTION_TOGGLE_NEXT = "com.soldaren.ringtone.PlayerService.toggleNext";

    private Notification buildNotification() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, WelcomeActivity.class);
        PendingIntent pi;
        // Tapping the notification body launches WelcomeActivity as a launcher entry;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        pi = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建点击 播放/暂停 的Action
        Intent playPauseIntent = new Intent(ACTION_TOGGLE_PLAY_PAUSE);
        // The explicit component makes the button intents start this service rather than being
        // resolved by action alone.
        ComponentName componentName = new ComponentName(this, PlayerService.class);
        playPauseIntent.setComponent(componentName);
        // The play/pause and next PendingIntents share request code 0 but differ in action, which
        // is enough for the system to keep them as two separate PendingIntents.
        PendingIntent playPauseIntent_ = PendingIntent.getService(this, 0, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建点击 关闭 的Action
        Intent exitIntent = new Intent(ACTION_EXIT_APP);
        PendingIntent exitIntent_ = PendingIntent.getBroadcast(getApplicationContext(),
                0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建点击 下一首 的Action
        Intent nextIntent = new Intent(ACTION_TOGGLE_NEXT);
        nextIntent.setComponent(componentName);
        PendingIntent nextIntent_ = PendingIntent.getService(this, 0, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String startText = getResources().getString(R.string.start_notification);
        String appName = getResources().getString(R.string.app_name);
        String sendText = startText;
        // With no record loaded the text stays the start prompt; otherwise it reads name - artist
        // of the current record.
        if (currentCache != null) {
            sendText = currentCache.name + " - " + currentCache.artist;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.melnodex_icon);
        builder.setContentTitle(appName);
        builder.setContentText(sendText);
        builder.setTicker(appName);
        builder.setContentIntent(pi);
        builder.setOngoing(true);
        // The custom layout with its three buttons is only set on Honeycomb and later; older
        // systems get the plain title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RemoteViews notiView = new RemoteViews(getPackageName(), R.layout.notif_bar);
            notiView.setImageViewResource(R.id.notif_icon,
                    R.drawable.melnodex_icon);
            notiView.setTextViewText(R.id.notif_ring_name,
                    currentCache == null ? appName : currentCache.name);
            notiView.setTextViewText(R.id.notif_ring_artist,
                    currentCache == null ? getResources().getString(R.string.start_notification) : currentCache.artist);
            // Only STATUS_PLAYING shows the pause icon; buffering, paused, stopped, completed and
            // error all show play, matching how onStartCommand treats a tap.
            if (playStatus == STATUS_PLAYING) {
                notiView.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_pause);
            } else {
                notiView.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_play);
            }
            notiView.setOnClickPendingIntent(R.id.notif_toggle_playpause, playPauseIntent_);
            notiView.setOnClickPendingIntent(R.id.notif_toggle_next, nextIntent_);
            notiView.setOnClickPendingIntent(R.id.notif_toggle_exit, exitIntent_);
            builder.setContent(notiView);
        }
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "PlayerService onCreate.");
        // The service registers as a RingCacheListener and attaches itself, so the download
        // callbacks at the end of the class start arriving from here on.
        cacheManager = RingDownloadManager.getInstance(getApplicationContext());
        cacheManager.addListener((RingCacheListener) this);
        cacheManager.attach(this);

        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes arrive in CallStateListener and are posted to mHandler as
        // MSG_CALL_START or MSG_CALL_END.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        // 为播放器设置监听
        PlayerManager.getInstance().getSystemPlayer().setPlayerListener(this);
        // Both players get this service as listener, so onPlayComplete fires whichever of them is
        // current.
        PlayerManager.getInstance().getMelnodexPlayer().setPlayerListener(this);

        // onCreate sets the starting status directly rather than through setPlayStatus, so
        // observers are not told about it.
        playStatus = STATUS_STOPPED;
        currentCache = null;

        // The manager must exist before updateNotification, which calls notify on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification();

        // 检查native层的库是否加载成功
        if (!NativeMP3Decoder.isCodecLoaded()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("lib", "mad");
            MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }
        if (!NativeAACDecoder.isCodecLoaded()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("lib", "aac");
            MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }

        Logger.debug(TAG, "Service: PlayerService onCreate Finished!");
    }

    private void registerMediaButtonReceiver() {
        // Registers the activity's shared media-button receiver at the highest priority, then
        // calls MediaBtnReceiver.registerMediaButton with the application context.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(RingToneMelnodexActivity.mediaBtnReceiver, filter);
        MediaBtnReceiver.registerMediaButton(RingDDApp.getContext(), true);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "PlayerService onDestroy.");
        // Playback is stopped while the players still exist, before PlayerManager.release below.
        if (playing == true) {
            stopPlay();
        }
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
		// Stops call-state callbacks so no MSG_CALL_START or MSG_CALL_END is posted after
		// teardown.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		phoneStateListener = null;

		PlayerManager.getInstance().release();

        // Removes the ongoing notification that onStartCommand and setPlayStatus kept up to date.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager = null;
        stopSelf();
        currentCache = null;

        synchronized (lock) {
            // Drops every queued message and callback, so pending download, timer, call or
            // completion messages do not run after teardown; it is done under the same lock the
            // posting callbacks hold.
            mHandler.removeCallbacksAndMessages(null);

            Logger.debug(TAG, "ServiceOnDestroy: mHandler = null!");
        }

		// The download manager is released after the handler queue is cleared.
		RingDownloadManager.getInstance(getApplicationContext()).release();
		// 移除通知
		stopForeground(true);

        Logger.debug(TAG, "Service: onDestroy Finished!");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "PlayerService onStartCommand.");

        // 将服务置于前台
        try {
			// Each start command puts the service in the foreground again with a freshly built
			// notification; failures are reported and the command is still handled.
			startForeground(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
			MobclickAgent.reportError(RingDDApp.getContext(), e);
		}

		// The intent can be null when the system restarts the service, in which case only the
		// foreground step above applies.
		if (intent != null) {
			String action = intent.getAction();

			if (action != null && action.equals(ACTION_TOGGLE_PLAY_PAUSE)) {
				// 处理通知栏点击 暂停/播放的事件
                if (currentCache != null) {
                    if (playStatus == STATUS_PLAYING) {
                        pause();
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
                    } else if (playStatus == STATUS_PAUSED) {
                        resume();
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
                    } else {
                        if (play() == 1) {
                            Logger.debug(TAG,"fuck, current song is full from notification bar");
                            CarrierUtils.reportError("play from notification bar. currentSong is null!");
                        }
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
                    }
                }
			} else if (action != null && action.equals(ACTION_TOGGLE_NEXT)) {
                // The next button stops the current ring and moves on with byAction true, which
                // setSong stores as playedByNext; playNext still does nothing if no player has
                // been chosen yet.
                if (currentCache != null) {
				    if (playing) {
					    stopPlay();
				    }
				    playNext(true);
                }
			}
		}

        Logger.debug(TAG, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

    public void playRing(RingData ring, String listid) {
        // A new one-ring list is built on each call, so setSong always treats it as a different
        // list and sends onCancelPlay for the previous one; with size 1, playNext and playPrevious
        // never move off it.
        SimpleRingList ringList = new SimpleRingList(listid);
        ringList.addRing(ring);
        isRetry = false;
        setSong(ringList, 0, false);
    }

    /**
     * 设置播放某个列表中指定位置的铃声
     * @param list 需要播放的列表
     */
    private void setSong(DDList list, int index, boolean byAction) {
        // playedByNext is stored before the null checks, so even a call that returns early
        // overwrites it.
        playedByNext = byAction;
        if (list == null) {
            return;
        }

        // An index with no ring returns without stopping the ring that is playing now.
        RingData ringData = (RingData) list.get(index);
        if (ringData == null) {
            return;
        }
        Logger.debug(TAG, "setSong in, listId:" + list.getListId() + ", index:" + index);

        // Stopping the old ring, switching list and index, and choosing the player happen as one
        // step under the lock, so reset and getCurrentRid never see them half done.
        synchronized (lock) {
            Logger.debug(TAG, "SetSong: enter, get mLock.");
            if (playing) {
                stopPlay();
            }

            // Lists are compared by identity: the same list object keeps currentList, while any
            // other object, even with the same id, first makes observers cancel the old list and
            // index.
            if (currentList != list) {
                if (currentList != null) {
                    final String oldListId = currentList.getListId();
                    final int oldIndex = currentIndex;
                    ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayStatusListener>() {
                        @Override
                        public void call() {
                            observer.onCancelPlay(oldListId, oldIndex);
                        }
                    });
                }

                currentList = list;
            }
            currentIndex = index;

            final String listId = currentList.getListId();
            final int playIndex = currentIndex;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayStatusListener>() {
                @Override
                public void call() {
                    observer.onSetPlay(listId, playIndex);
                }
            });

            // Clears the buffer wait of the old ring and drops any queued completion, so a
            // completion of the old ring cannot advance past the one being set now.
            bufferPaused = false;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_PLAY_COMPLETE);
            }

            RingCacheData cacheData = null;
            try {
                // Any exception while building the record is logged and handled like a null record
                // below.
                cacheData = createCacheData(ringData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On failure the status becomes STATUS_ERROR and currentCache and currentRing keep the
            // previous ring's values.
            if (cacheData == null) {
                setPlayStatus(PlayerService.STATUS_ERROR);
                return;
            } else {
                currentCache = cacheData;
                currentRing = ringData;
            }

            // For these two list ids some rings cannot be previewed: a cid that is empty or not 32
            // characters long, or a cucid with the prefix shown, shows a toast and returns with
            // currentCache already set to this ring but no player started.
            if (list.getListId().equals("cmcc_cailing")) {
                if (ringData.cid.equals("") || ringData.cid.length() != 32) {
                    ToastUtils.show("该彩铃为移动赠送彩铃，暂时无法试听，可以正常设置为默认彩铃");
                    return;
                }
            } else if (list.getListId().equals("cucc_cailing")) {
                if (ringData.cucid.startsWith("91789000")) {
                    ToastUtils.show("该彩铃暂时无法试听, 可以正常设置为默认彩铃");
                    return;
                }
            }

            // 如果铃声没有下载完毕，并且解码库加载成功，就用多多播放器播放，否则用系统播放器播放
            if (!isFullyDownloaded(currentCache) && isDecoderReady()) {
                Logger.debug(TAG, "play,铃声没有下载完成，边下边播，用多多播放器");
                currentPlayer = PlayerManager.getInstance().getMelnodexPlayer();
            } else {
                Logger.debug(TAG, "play,铃声下载完毕或者本地铃声，用系统播放器");
                currentPlayer = PlayerManager.getInstance().getSystemPlayer();
            }

            Logger.debug("TAG", "setSong: currentSong rid = " + currentCache.rid);

            requestAudioFocus(); // 播放请求焦点

            // Ready means play now; otherwise pendingStart makes MSG_DOWNLOAD_PROGRESS or
            // MSG_DOWNLOAD_FINISH call play once enough data exists, and the status shows
            // buffering meanwhile.
            if (isReadyToPlay(currentCache)) {
                pendingStart = false;
                play();
            } else {
                pendingStart = true;
                setPlayStatus(STATUS_BUFFERING);
            }
            Logger.debug(TAG, "SetSong: leave, release mLock.");
        }
    }

    public void playList(DDList list, int index) {
        isRetry = false;
        setSong(list, index, false);
    }

    private void retryPlay(DDList list, int index) {
        // Retrying keeps the format play just switched to, because createCacheData leaves
        // curFormat alone when isRetry is set.
        isRetry = true;
        setSong(list, index, false);
    }

    public String getListId() {
        // Unlike getPlayingListId, this returns the list id even when no record is loaded.
        if (currentList != null) {
            return currentList.getListId();
        }

        return "";
    }

    private boolean isFullyDownloaded(RingCacheData cache) {
        // Every caller passes currentCache, which is what this reads. Example: downSize 300000 and
        // totalSize 300000 gives true, while totalSize 0 gives false even with downSize 0.
        if ((currentCache.downSize == currentCache.totalSize) && currentCache.totalSize > 0) {
            return true;
        }
        return false;
    }

    // 铃声是否准备完毕，这涉及到铃声下载的机制
    private boolean isReadyToPlay(RingCacheData cache) {
        // 1. 铃声下载完毕
        // 2. wav格式： 等待下载完毕才播放
        // 3. 缓冲达到10s，并且解码库被加载
        boolean downloadFinished = (cache.downSize == cache.totalSize) ? true : false;
        // Enough data means more than ten seconds at the record's bitrate, in bytes. Example:
        // bitrate 128000 gives 128000 * 10 / 8 = 160000, so downSize 160001 passes; a bitrate of 0
        // or less never passes this part.
        boolean downOK = ( cache.bitrate > 0 )
                && (cache.downSize > (cache.bitrate * ENOUGH_BUFFER_SECONDS / 8)) ? true : false;
        // A wav file only starts once fully downloaded. Other formats also start early, but only
        // if both native decoders loaded, because only the melnodex player can play a partial file.
        // downSize == totalSize also counts as finished when both are zero, whereas
        // isFullyDownloaded needs totalSize > 0.
        if (!cache.format.equals("wav")) {
            downOK = (downOK && isDecoderReady()) || downloadFinished;
        } else {
            downOK = downloadFinished;
        }

        return downOK;
    }

    // 解码库是否都加载成功，只有都加载成功才能使用多多播放器播放
    private boolean isDecoderReady() {
        // The melnodex player is only used when both the AAC and the MP3 decoder report loaded.
        return (NativeAACDecoder.isCodecLoaded() && NativeMP3Decoder.isCodecLoaded());
    }

    /**
     * Pauses on transient or lasting focus loss and resumes on a later gain only when the pause
     * came from a focus loss, tracked through sResumeOnFocus; a loss that allows ducking keeps
     * playing.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    // The flag is cleared before resuming, so a second gain without a new loss
                    // does nothing.
                    if (sResumeOnFocus && playStatus == STATUS_PAUSED) {
                        sResumeOnFocus = false;
                        resume();
                        Logger.debug(TAG, "获得焦点，重新播放");
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 这个代表短暂失去焦点，而且允许混音，因此多多就不暂停了
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 短暂失去焦点, 暂停
                case AudioManager.AUDIOFOCUS_LOSS:
                    // isPlaying stays true while paused, so the status check keeps a pause the
                    // user made from being marked for resume; a ring waiting in STATUS_BUFFERING
                    // is paused here and then resumes on gain.
                    if (isPlaying() && playStatus != STATUS_PAUSED) {
                        Logger.debug(TAG, "失去焦点，暂停");
                        sResumeOnFocus = true;
                        pause();
                    }
                    break;
            }
        }

    }

    /**
     * Returns a record for the ring or null, and as side effects sets isLocal and curFormat, which
     * play and mHandler read later.
     */
    private RingCacheData createCacheData(RingData ring) {
        RingCacheData cacheData = null;
        boolean cmcc = false;
        boolean cuc = false;
        boolean ctcc = false;
        boolean ctccDIY = false;

        isLocal = false;

        // A made ring with an existing file gets a record whose downloaded and total size both
        // equal the file length, so it counts as fully downloaded, with a fixed bitrate of 128000;
        // an unparsable rid becomes 0.
        if (ring instanceof MakeRingData) {
            Logger.debug(TAG, "制作的铃声");
            MakeRingData mr = (MakeRingData) ring;
            File file = new File(mr.localPath);
            if (file.exists()) {
                Logger.debug(TAG, "getRingCacheData, 制作的铃声，本地存在, path:" +  mr.localPath);
                curFormat = FileUtils.getExtension(mr.localPath);
                int rid = DateUtils2.parseInt(mr.rid, 0);
                isLocal = true;
                cacheData = new RingCacheData(mr.name, mr.artist, rid,
                        (int) file.length(), (int) file.length(), 128000, curFormat, "");
                cacheData.setPath(mr.localPath);
            } else {
                // A made ring without its file can still play from the server as mp3 when it has a
                // rid; with neither, null is returned and setSong reports STATUS_ERROR.
                if (!mr.rid.equals("")) {
                    curFormat = "mp3";
                    Logger.debug(TAG, "getRingCacheData, 制作的铃声，用线上资源，format = mp3");
                    cacheData = cacheManager.getCacheData(ring, curFormat);
                } else {
                    Logger.warn(TAG, "getRingCacheData, 制作的铃声，但本地没有，线上也没有，无法播放");
                }
            }
        } else {
            // A non-empty localPath marks a local ring: an existing file gets a complete record as
            // above, and a missing file yields null instead of a download.
            if (!ring.localPath.equals("")) { // 表明是本地资源
                File file = new File(ring.localPath);
                if (file.exists()) {
                    Logger.debug(TAG, "本地资源, localPath:" + ring.localPath);
                    curFormat = FileUtils.getExtension(ring.localPath);
                    int rid = ring.getRid();
                    isLocal = true;
                    cacheData = new RingCacheData(ring.name, ring.artist, rid,
                            (int) file.length(), (int) file.length(), 128000, curFormat, "");
                    cacheData.setPath(ring.localPath);
                } else {
                    Logger.warn(TAG, "getRingCacheData, localpath is not null, file does not exist");
                }
            } else {
                Logger.debug(TAG, "在线铃声");
                // The first match decides the carrier kind: cid without media, then ctcid without
                // media, then cucid with neither a cuurl nor an AAC url.
                if (!ring.cid.equals("") && (ring.hasmedia == 0)) {
                    cmcc = true;
                    Logger.debug(TAG, "SetSong: current ring is cmcc cailing");
                } else if (!ring.ctcid.equals("") && (ring.cthasmedia == 0)) {
                    // 处理电信彩铃
                    Logger.debug(TAG, "SetSong: current ring is ctcc cailing");
                    ctcc = true;
                    // 定制彩铃 81007 开头处理
                    if (ring.ctcid.startsWith("81007")) {
                        Logger.debug(TAG, "ctcc diy cailing");
                        ctccDIY = true;
                    }
                } else if (!ring.cucid.equals("") && ring.cuurl.equals("") && !ring.hasAACUrl()) {
                    cuc = true;
                    Logger.debug(TAG, "SetSong: current ring is cucc cailing");
                }

                // Format order: DIY gives wav, the three carrier kinds give mp3, a retry keeps
                // curFormat, and otherwise the server default decides.
                if (ctccDIY) {
                    curFormat = "wav";
                } else if (cmcc || cuc || ctcc) {
                    curFormat = "mp3";
                } else if (!isRetry) {
                    // With default aac: aac if an AAC url exists, also aac if there is neither an
                    // MP3 url nor a cuurl, else mp3. With default mp3: mp3 if an MP3 url or cuurl
                    // exists, else aac if an AAC url exists, else mp3. Example: default mp3 and
                    // only an AAC url gives aac. Any other configured value falls back to aac.
                    String format = ServerConfig.getInstance().getConfig("dns_media_default_format");
                    if (format.equalsIgnoreCase("aac")) {
                        if (ring.hasAACUrl()) {
                            curFormat = "aac";
                        } else if (!ring.hasMP3Url() && ring.cuurl.equals("")) {
                            curFormat = "aac";
                        } else {
                            curFormat = "mp3";
                        }
                    } else if (format.equalsIgnoreCase("mp3")) {
                        if (ring.hasMP3Url() || !ring.cuurl.equals("")) {
                            curFormat = "mp3";
                        } else if (ring.hasAACUrl()) {
                            curFormat = "aac";
                        } else {
                            curFormat = "mp3";
                        }
                    } else {
                        Logger.warn(TAG, "服务端配置了不支持的默认播放格式，只能认为是aac了。wrong fmt:" + format);
                        curFormat = "aac";
                    }
                } else {
                    Logger.debug(TAG, "getRingCacheData, retry play, 用重试的格式播放，fmt: " + curFormat);
                }

                Logger.debug(TAG, "mCurFormat = " + curFormat);
                cacheData = cacheManager.getCacheData(ring, curFormat);
                // curFormat takes the format carried by the returned record, so the format filter
                // in MSG_DOWNLOAD_PROGRESS matches what the manager downloads.
                curFormat = cacheData.format;
                Logger.debug(TAG, "return cache data format is:" + curFormat);
            }
        }
        return cacheData;
    }

    public void reset() {
        // Stops playback and forgets the record, index and buffer wait under the lock; currentList
        // stays, so getListId still returns its id while getPlayingListId and getCurrentIndex
        // report none.
        synchronized (lock) {
            Logger.debug(TAG, "reset: enter: get mLock.");
            if (playing) {
                stopPlay();
            }

            currentCache = null;
            currentIndex = -1;
            bufferPaused = false;
            Logger.debug(TAG, "reset: leave, release mLock.");
        }
    }

    public int getCurrentRid() {
        // Read under the lock so it does not see setSong halfway through; -1 means no ring loaded.
        synchronized (lock) {
            if (currentCache != null) {
                return currentCache.rid;
            } else {
                return -1;
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        // Position in milliseconds from the current player, or 0 before any player was chosen.
        if (currentPlayer != null) {
            return currentPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int play() {
        // Returns 0 when started or when deferred by a call, 1 with no record, 2 with no song
        // path, and 4 when the player fails to start.
        Logger.debug(TAG, "PlayerService: play!");
        // During a call nothing starts; resumeAfterCall makes MSG_CALL_END call play again when
        // the call ends.
        if (isCallIn){
			resumeAfterCall = true;
			Logger.error(TAG, "play failed, mCallIn == true");
			return 0;
		}

		if(currentCache == null) {
			CarrierUtils.reportError("currentSong is null when Play!");
			Logger.error(TAG, "play failed, currentSong == null");
			return 1;
		}

        if (currentCache.getSongPath() == null) {
            CarrierUtils.reportError("currentSong.getSongPath is null when Play!");
            Logger.error(TAG, "play failed, currentSong.getSongPath() == null");
            return 2;
        }

        // 如果铃声没有下载完毕，并且音频解码库加载成功，就用多多播放器播放，否则用系统播放器播放
        if (!isFullyDownloaded(currentCache) && isDecoderReady()) {
            Logger.info(TAG, "在线铃声播放");
            currentPlayer = PlayerManager.getInstance().getMelnodexPlayer();
            // A start failure first deletes the song file; local rings and retries end in
            // STATUS_ERROR, and otherwise curFormat switches and MSG_RETRY_PLAY is posted.
            // Example: aac becomes mp3, mp3 becomes aac, and any other format such as wav becomes
            // mp3.
            if (currentPlayer.play(currentCache.getSongPath()) != 0) {
                Logger.error(TAG, "melnodex player play failed, delete current file");
                FileUtils.deleteFile(currentCache.getSongPath());
                if (isLocal || isRetry) {
                    Logger.warn(TAG, "melnodex player play failed! final fail!!");
                    setPlayStatus(PlayerService.STATUS_ERROR);
                } else {
                    curFormat = ("mp3".equalsIgnoreCase(curFormat) ? "aac" : "mp3"); // 换另一种格式重试
                    Logger.info(TAG, "play failed, retry format:" + curFormat);
                    mHandler.sendEmptyMessage(MSG_RETRY_PLAY);
                }
                return 4;
            }
        } else {
            Logger.info(TAG, "本地铃声播放");
            currentPlayer = PlayerManager.getInstance().getSystemPlayer();
            if (currentPlayer.play(currentCache.getSongPath()) != 0) {
                Logger.error(TAG, "system player play failed!, delete current file");
                FileUtils.deleteFile(currentCache.getSongPath());
                if (isLocal || isRetry) {
                    Logger.warn(TAG, "melnodex player play failed! final fail!!");
                    setPlayStatus(PlayerService.STATUS_ERROR);
                } else {
                    curFormat = ("mp3".equalsIgnoreCase(curFormat) ? "aac" : "mp3"); // 换另一种格式重试
                    Logger.info(TAG, "play failed, retry format:" + curFormat);
                    mHandler.sendEmptyMessage(MSG_RETRY_PLAY);
                }
                return 4;
            }
        }

        // Ids starting with concern_ring or concern_feeds are reported by that prefix alone in the
        // play statistics.
        String listId = currentList.getListId();
        if (listId.startsWith("concern_ring")) {
            listId = "concern_ring";
        } else if (listId.startsWith("concern_feeds")) {
            listId = "concern_feeds";
        }

        String params = "";
        String folder = "";
        // Only for the local music folder list, the song path is tested against known folder
        // fragments in the order shown and the first match sets the tag; a path matching none
        // leaves folder empty and no folder parameter is sent.
        if (listId.equals("local_music_folder")) {
            String path = currentCache.getSongPath();
            if (path.contains("kgmusic/download")) {
                folder = "kugou";
            } else if (path.contains("KuwoMusic/music")) {
                folder = "kuwo";
            }  else if (path.contains("netease/cloudmusic/Music")) {
                folder = "netease";
            }  else if (path.contains("qqmusic/song")) {
                folder = "qq";
            } else if (path.contains("i音乐/歌曲")) {
                folder = "vivo";
            } else if (path.contains("xiami/audios")) {
                folder = "xiami";
            } else if (path.contains("Music")) {
                // 必须排在最后，因为上面的路径都包含Music
                folder = "oppo";
            }
        }

        // 统计播放的歌曲数据
        params = "&rid=" + currentCache.rid
                + "&listid=" + listId
                + "&listtype=" + currentList.getListType().toString();

        if (!StringUtils.isEmpty(folder)) {
            params += ("&folder=" + folder);
        }

        // Sends one play event per successful start, with a query such as
        // &rid=123&listid=concern_ring&listtype= and the list type, plus &folder= when a tag was
        // found.
        HttpUtils.logEvent("play_music", "play", params);
        // playing, duration and bitrate are set only after the player started, so the buffer
        // checks that the timer triggers always have the duration of this ring.
        playing = true;
        duration = currentPlayer.getDuration();
        bitrate = currentPlayer.getBitrate();
        Logger.debug(TAG, "PlayerService: play success: duration = " + duration + ", bitrate = " + bitrate);

        /* 轮询检查当前铃声下载进度 */
        progressTimer = new Timer();
        // The timer thread only posts MSG_PROGRESS_TIMER, first after one second and then every
        // second, so the buffer check itself runs on the handler's thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_PROGRESS_TIMER);
                    }
                }
            }
        }, 1000, 1000);
        // The status goes to PLAYING last, after the timer exists, so the notification and
        // observers switch only once playback has really started.
        setPlayStatus(PlayerService.STATUS_PLAYING);
        return 0;
    }

    public boolean pause() {
        // Does nothing and returns false before a list and a player exist; the timer is cancelled
        // so no buffer check runs while paused, and playing stays true.
        if (currentList != null && currentPlayer != null) {
            currentPlayer.pause();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            setPlayStatus(PlayerService.STATUS_PAUSED);
            return true;
        }
        return false;
    }

    public boolean pauseToBuffer() {
        // Same as pause but reports STATUS_BUFFERING; MSG_PROGRESS_TIMER sets bufferPaused after
        // calling it so download progress can resume playback.
        if (currentList != null && currentPlayer != null) {
            currentPlayer.pause();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            setPlayStatus(PlayerService.STATUS_BUFFERING);
            return true;
        }

        return false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean stopPlay() {
        // Works with no player chosen and returns true in every case; clearing resumeAfterCall
        // keeps a call that ends later from restarting a stopped ring.
        if (currentPlayer != null) {
            currentPlayer.stop();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        playing = false;
        resumeAfterCall = false;

        setPlayStatus(PlayerService.STATUS_STOPPED);
        return true;
    }

    public boolean isReady() {
        return true;
    }

    public boolean resume() {
        // During a call only resumeAfterCall is set and true is returned without resuming;
        // MSG_CALL_END then resumes the paused ring. Outside a call a new timer restarts the
        // buffer checks that pause cancelled.
        if (currentList != null && currentPlayer != null) {
            if (isCallIn){
                resumeAfterCall = true;
                return true;
            }

            currentPlayer.resume();
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_PROGRESS_TIMER);
                        }
                    }
                }
            }, 1000, 1000);
            setPlayStatus(PlayerService.STATUS_PLAYING);
            return true;
        }
        return false;
    }

	public boolean isPlayedByNext() {
        return playedByNext;
    }

    public void playPrevious() {
        // Needs a player, so nothing happens before a first setSong; the current ring is stopped
        // even when the checks below then refuse to move.
        if (currentList == null || currentPlayer == null){
            return;
        }

        if (playing) {
            stopPlay();
        }

        if (!CarrierUtils.isAutoPlayNextEnabled() || sNoAutoSwitch || currentList.size() <= 1) {
            Logger.debug(TAG, "playPrevious do nothing");
            return;
        }

        // circle steps back and wraps: index 0 in a list of 5 becomes 4. random picks from the
        // whole list: nextInt -12 gives 12 % 5 = 2. one_circle has no case here, so the same index
        // plays again.
        switch (playMode) {
            case circle:
                --currentIndex;
                if (currentIndex < 0) {
                    currentIndex = currentList.size() - 1;
                }
                break;
            case random:
                Random random = new Random();
                currentIndex = Math.abs(random.nextInt()) % currentList.size();
                break;
        }

        Logger.debug(TAG, "play mode:" + playMode + ", playindex:" + currentIndex);

        isRetry = false;
        setSong(currentList, currentIndex, false);
    }

    public void playNext(boolean byAction) {
        // Same guards as playPrevious; because the size check comes before the mode, a one-ring
        // list, such as one from playRing, stops after completion even in one_circle mode.
        if (currentList == null || currentPlayer == null){
            return;
        }

        if (playing) {
            stopPlay();
        }

        if (!CarrierUtils.isAutoPlayNextEnabled() || sNoAutoSwitch || currentList.size() <= 1) {
            Logger.debug(TAG, "playNext do nothing");
            return;
        }

        // one_circle keeps the index, circle moves forward and wraps (index 3 of 4 gives (3 + 1) %
        // 4 = 0), and random picks any index including the current one.
        switch (playMode) {
            case one_circle:
                // keep current playIndex
                break;
            case circle:
                currentIndex = (currentIndex + 1) % currentList.size();
                break;
            case random:
                Random random = new Random();
                currentIndex = Math.abs(random.nextInt()) % currentList.size();
                break;
        }

        Logger.debug(TAG, "play mode:" + playMode + ", playindex:" + currentIndex);

        isRetry = false;
        setSong(currentList, currentIndex, byAction);
    }

    // 通过handler的方式，将消息发送到主线程
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Only the current ring's record, matched by rid, takes the manager's total size,
                // format, url and bitrate, which the readiness and buffer checks need before any
                // of them can pass.
                case MSG_DOWNLOAD_START : {
                    RingCacheData cache = (RingCacheData) msg.obj;
                    // 只有是当前正在播放的铃声时才处理
                    if (currentCache != null && cache != null && cache.rid == currentCache.rid) {
                        // 将缓存管理器中铃声的信息赋值给当前铃声
                        currentCache.totalSize = cache.totalSize;
                        currentCache.format = cache.format;
                        currentCache.url = cache.url;
                        currentCache.bitrate = cache.bitrate;
                        Logger.debug(TAG, "download_start message: bitrate = " + currentCache.bitrate
                                + ", filesize:" + cache.totalSize);
                    }
                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    RingCacheData cache = (RingCacheData) msg.obj;
                    // Both the rid and the format must match, so progress of a download in a
                    // format the service switched away from cannot start or resume playback.
                    if (currentCache != null && cache != null && cache.rid == currentCache.rid && curFormat.equals(cache.format)) {
                        // 只有是当前正在播放的铃声，而且格式与当前的格式一致才处理
                        currentCache.downSize = cache.downSize;

                        // A pending start begins here as soon as isReadyToPlay passes, then
                        // pendingStart is cleared so later progress does not start it twice.
                        if (pendingStart && isReadyToPlay(currentCache)) {
                            Logger.debug(TAG, "download_progress message: start play, bitrate = " + currentCache.bitrate);
                            // 如果下载的缓冲量足够，并且decoder加载成功，就开始播放
                            Logger.debug(TAG, "Download Enough, Start Play!");
                            if (play() == 1) {
                                CarrierUtils.reportError("play from PlayerService download progress message handler, currentSong is null!");
                            }
                            pendingStart = false;
                        }

                        // Bytes ahead of the play position are the downloaded size minus the bytes
                        // already played, estimated from the total size and duration when known,
                        // else from bitrate. Example: total 1000000, duration 60000, position
                        // 30000 gives 500000 played; downSize 700000 leaves 200000, above 128000 *
                        // 10 / 8 = 160000, so playback resumes.
                        if (bufferPaused) {
                            // 如果因为音频数据不足而暂停，那么在缓冲足够后，继续播放
                            int progress;
                            if (currentCache.totalSize > 0) {
                                progress = currentCache.downSize
                                        - (int) ((float) currentPlayer.getCurrentPosition() * currentCache.totalSize / duration);
                            } else {
                                progress = currentCache.downSize
                                        - (int) ((float) currentCache.bitrate * currentPlayer.getCurrentPosition() / 8000.0f);

                            }
                            if (progress > (currentCache.bitrate * ENOUGH_BUFFER_SECONDS / 8)) {
                                resume();
                                bufferPaused = false;
                            }
                        }
                    }
                    break;
                }
                case MSG_DOWNLOAD_FINISH: {
                    Logger.debug(TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
                    RingCacheData cache = (RingCacheData) msg.obj;
                    // Finishing has no format check and no threshold: a pending start plays and a
                    // buffer wait resumes for the current rid whatever amount was buffered.
                    if ((cache != null) && (currentCache != null) && (currentCache.rid == cache.rid)) {
                        if (pendingStart) {
                            if (play() == 1) {
                                CarrierUtils.reportError("play from PlayerService download finish message handler, currentSong is null!");
                            }
                            pendingStart = false;
                        }
                        if (bufferPaused) {
                            resume();
                            bufferPaused = false;
                        }
                    }
                    break;
                }
                case MSG_CACHE_UPDATE:
                    RingCacheData cache = (RingCacheData) msg.obj;
                    if (cache != null) {
                        // The record is handed back to the cache manager on this thread, with
                        // MSG_CACHE_UPDATE as the code argument.
                        cacheManager.updateCache(cache, msg.what);
                    }
                    break;
                case MSG_DOWNLOAD_ERROR: {
                    CacheMessage message = (CacheMessage)msg.obj;
                    if (message == null) {
                        break;
                    }

                    RingCacheData cacheData = message.cache;
                    if (cacheData == null) {
                        break;
                    }

                    // A partly downloaded record is marked failed in the manager with the bytes it
                    // reached; an error before any bytes skips this.
                    if (cacheData.downSize > 0) {
                        cacheManager.markFailed(cacheData.downSize, cacheData.rid);
                    }

                    // Playback stops only when the failed rid is current and playing, but any
                    // loaded ring sets STATUS_ERROR, and that status change also shows the storage
                    // toast when errorCode is -12.
                    if (currentCache != null) {
                        if ((cacheData.rid == currentCache.rid) && (playing == true)) {
                            stopPlay();
                        }
                        setPlayStatus(PlayerService.STATUS_ERROR);
                    }
                }
                    break;
                case MSG_PROGRESS_TIMER:
                    if (currentCache != null) {
                        int position = currentPlayer.getCurrentPosition();
                        int recDuration;
                        // Three cases: a known size still downloading uses the played share of the
                        // total, an unknown negative size uses bitrate and position, and a
                        // complete file or zero size sets a large value that never falls below the
                        // threshold.
                        if (currentCache.totalSize > 0 && currentCache.downSize < currentCache.totalSize) {
                            // 已知总大小，按已播放的比例计算当前的缓冲量
                            recDuration = currentCache.downSize
                                    - (int) ((float) position
                                    * currentCache.totalSize / duration);
                        } else if (currentCache.totalSize < 0) {
                            // 无法知道最终的大小，只能通过比特率和播放时长来计算当前的缓冲量
                            recDuration = currentCache.downSize
                                    - (int) ((float) position * currentCache.bitrate / 8000.0f);
                        } else {
                            recDuration = 1234567890;
                        }
                        // Playback pauses below five seconds of data but resumes only above ten in
                        // MSG_DOWNLOAD_PROGRESS, so it does not flip at one level. Example: total
                        // 1000000, duration 60000, downSize 600000 and position 33000 leaves 50000
                        // bytes, under 128000 * 5 / 8 = 80000, so it pauses.
                        if (recDuration < (currentCache.bitrate * LOW_BUFFER_SECONDS / 8)) {
                            pauseToBuffer();
                            bufferPaused = true;
                        }
                    }
                    break;
                case MSG_PLAY_COMPLETE:
                    // Observers see STOPPED and then COMPLETED before playNext picks the next
                    // ring; if playNext refuses to move, the status stays COMPLETED.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    stopPlay();
                    setPlayStatus(PlayerService.STATUS_COMPLETED);
                    playNext(false);
                    break;

                case MSG_RETRY_PLAY:
                    // Replays the same list position with isRetry set, using the format play
                    // switched to.
                    retryPlay(currentList, currentIndex);
                    break;

                case MSG_CALL_END:
                    // A paused ring resumes; any other status, as when play was deferred during
                    // the call, starts the current record again through play.
                    isCallIn = false;
                    if (resumeAfterCall) {
                        resumeAfterCall = false;
                        if (playStatus == STATUS_PAUSED) {
                            resume();
                        } else {
                            if (play() == 1) {
                                CarrierUtils.reportError("play from PlayerService call idle message handler, currentSong is null!");
                            }
                        }
                    }
                    break;
                case MSG_CALL_START:
                    // Only a ring in STATUS_PLAYING is paused and marked for resume; one still
                    // buffering is left alone but cannot start, since play defers while isCallIn
                    // is set.
                    isCallIn = true;
                    if (playStatus == STATUS_PLAYING) {
                        pause();
                        resumeAfterCall = true;
                    }
                    break;
            }
        }
    };

    /**
     * Turns the telephony states into handler messages under the lock: idle ends a call, ringing
     * and off-hook start one.
     */
    private class CallStateListener extends PhoneStateListener {

		@Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
					synchronized (lock) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_CALL_END);
						}
					}
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING: {
					synchronized (lock) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_CALL_START);
						}
					}
                    break;
                }
            }
        }
    }

    //实现下载和播放器监听的接口
    @Override
    public void onDownloadProgress(RingCacheData cache) {
        // 只有是当前正在播放的铃声时才通知
        if (currentCache != null && cache != null && cache.rid == currentCache.rid) {
            // The rid is checked here and again in the handler, since the current ring can change
            // between posting and handling.
            synchronized (lock) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, cache);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onDownloadError(RingCacheData cache, int code) {
        // errorCode is stored at once, before the handler runs, and errors are posted for any rid;
        // the handler decides what they mean for the current ring.
        CacheMessage message = new CacheMessage();
        message.cache = cache;
        message.what = code;
        errorCode = code;
        synchronized (lock) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_ERROR, message);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadFinish(RingCacheData cache) {
        Logger.debug(TAG, "PlayerService: onDownloadFinish!");
        // Finish events are posted for any rid; the handler compares the rid with the current
        // record before acting.
        synchronized (lock) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FINISH, cache);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadStart(RingCacheData cache) {
        // 只有是当前正在播放的铃声时才通知
        if (currentCache != null && cache != null && cache.rid == currentCache.rid) {
            synchronized (lock) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_START, cache);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onCacheUpdate(RingCacheData cache) {
        // Every cache update is posted unfiltered so the handler passes it back to the manager on
        // its own thread.
        synchronized (lock) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MSG_CACHE_UPDATE, cache);
                mHandler.sendMessage(msg);
            }
        }
    }

    // ---- Second names that callers use (each is a one-line delegate to the member above). ----

    /** Another name of {@link #getPlayingListId()}. */
    public String getCurrentListId() {
        return getPlayingListId();
    }

    /** Another name of {@link #getPlayStatus()}. */
    public int getStatus() {
        return getPlayStatus();
    }

    /** Another name of {@link #getPlayStatus()}. */
    public int getPlayState() {
        return getPlayStatus();
    }

    /** Another name of {@link #stopPlay()}. */
    public boolean stop() {
        return stopPlay();
    }

    /** Another name of {@link #pause()}. */
    public boolean pausePlayback() {
        return pause();
    }

    /** Another name of {@link #getCurrentList()}. */
    public DDList getPlayList() {
        return getCurrentList();
    }

    /** Another name of {@link #playList(DDList, int)}. */
    public void play(DDList list, int index) {
        playList(list, index);
    }

    /** Another name of {@link #getListId()}: the list the current ring was played from. */
    public String getSource() {
        return getListId();
    }

    /** Another name of {@link #getListId()}: the list the current ring was played from. */
    public String getPlaySource() {
        return getListId();
    }

    /** Another name of {@link #isVideoPlaying()}. */
    public boolean isVideoMode() {
        return isVideoPlaying();
    }

    // ---- Members with no counterpart above. ----

    /** The ring that a video view shows in place of the audio, or null. */
    private RingData videoRing = null;

    /** Whether the full player page is on screen (between its onStart and onStop). */
    private boolean playerPageVisible = false;

    /**
     * Called by the view that shows the current ring's video (the list video window or the player
     * page): true while it shows that video, false when it stops. The mark holds only for the ring
     * that was current when it was set.
     */
    public void setVideoPlaying(boolean showing) {
        // Stores a reference to the current ring rather than a flag, so it stops counting once
        // another ring becomes current without anyone clearing it.
        videoRing = showing ? currentRing : null;
    }

    /** Whether the current ring is being shown as a video rather than played as audio only. */
    public boolean isVideoPlaying() {
        // True only while the marked ring is still the current ring object and a record is loaded;
        // after reset clears currentCache it reports false even though currentRing is unchanged.
        return videoRing != null && videoRing == currentRing && currentCache != null;
    }

    /** The player page reports here when it comes on screen and when it leaves. */
    public void setPlayerPageVisible(boolean visible) {
        playerPageVisible = visible;
    }

    public boolean isPlayerPageVisible() {
        return playerPageVisible;
    }

    /** Moves the current ring to the given position in milliseconds. */
    public void seekTo(int milliseconds) {
        // Ignored until a ring is loaded and a player chosen.
        if (currentCache != null && currentPlayer != null) {
            currentPlayer.seekTo(milliseconds);
        }
    }

    /** Starts the current ring of the current list again from its beginning. */
    public void replay() {
        // Goes through playList, so the ring is set up fresh: isRetry cleared, the record rebuilt
        // and the player chosen again.
        if (currentList != null && currentIndex >= 0 && currentIndex < currentList.size()) {
            playList(currentList, currentIndex);
        }
    }

    /** Number of rings in the list being played, 0 when there is none. */
    public int getCount() {
        // Reads the list even when reset has cleared the record, since reset keeps currentList.
        return currentList != null ? currentList.size() : 0;
    }

    /**
     * In-process binder: getService returns this very instance, so callers use its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        // 返回服务的一个实例
        public PlayerService getService() {
            Logger.debug(TAG, "Service: getService finished!");
            return PlayerService.this;
        }
    }

    @Override
    public void onPlayComplete(AudioPlayer player) {
		// Completion from either player is posted as MSG_PLAY_COMPLETE; setSong removes a queued
		// one, so the completion of a replaced ring does not advance the list.
		synchronized (lock) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(MSG_PLAY_COMPLETE, null);
				Logger.debug(TAG, "PlayerService: send MESSAGE_PLAY_COMPLETE");
				mHandler.sendMessage(msg);
			}
		}
    }
}
