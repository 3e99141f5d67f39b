/*
 * Plays ringtones in a background service and pauses or defers playback around phone calls.
 * setSong turns a playlist entry into a SongInfo, picks a player that reads a whole local file or
 * streams a partial one, and either starts playback, marks it paused, or marks it buffering.
 * Loader, player and call-state callbacks do not act directly; they post messages to the shared
 * handler while holding lock, and onDestroy clears that handler under the same lock. Each state
 * change goes through setPlayStatus, which tells the current playlist, refreshes the ongoing
 * notification and broadcasts the new status. currentSong and currentPlayList are static and are
 * reset in onCreate.
 */
package com.soldaren.ringtone.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.SplashScreenActivity;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.PlayList;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.FileUtils;
import com.soldaren.ringtone.util.NetworkUtil;
import com.soldaren.ringtone.util.SongInfo;
import com.soldaren.ringtone.util.SongLoadListener;
import com.soldaren.ringtone.util.SongLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;

/**
 * 播放铃声的服务，同时监听来电状态。
 */
public class PlayerService extends Service implements AudioPlayer.PlayerCallback, SongLoadListener
{
	static final String TAG = PlayerService.class.getSimpleName();

	public static enum PlayAction{SET_PLAY, //开始播放
		CANCEL_PLAY,                      //播放被取消
		STATUS_CHANGE                     //播放状态改变
	}

	/**
	 * Status codes stored in playStatus and broadcast under the "StatusChange" extra by
	 * setPlayStatus.
	 */
	public static final int STATUS_BUFFERING = 0, STATUS_PLAYING = 1, STATUS_PAUSED = 2,
			STATUS_PREPARING = 3, STATUS_STOPPED = 4, STATUS_ERROR = 5;

	public static final int DEFAULT_TIMEOUT = 4000;
    private static final int RATIO_NUMERATOR = 10;
    private static final int RETRY_LIMIT = 5;

    /**
     * Action of the notification's play/pause button; onStartCommand matches it to toggle
     * playback.
     */
    private static final String ACTION_TOGGLE_PAUSE = "com.soldaren.ringtone.PlayerService.togglePause";

    private static final int NOTIFICATION_ID = 2001;

    /**
     * Static, so every instance shares the song and playlist; onCreate and onDestroy set
     * currentSong back to null.
     */
    static SongInfo currentSong;
	static PlayList currentPlayList;

    static boolean sEnabled = false;

    /**
     * Player used for the current song: setSong swaps it between the factory's local and streaming
     * players.
     */
    AudioPlayer songPlayer;
    SongLoader songLoader;
    /**
     * Fires once a second while playing; every pause or stop path cancels it and sets it to null.
     */
    Timer progressTimer;
    private TelephonyManager telephonyManager;
    int playStatus;

    /**
     * Only onDownloadError assigns it, so after one error every later status broadcast still
     * carries that reason.
     */
    public int failedReason = 0;

    boolean isStreaming;
	/**
	 * Set after a successful play and cleared only by stopPlayback; setSong, resetPlayback and
	 * onDestroy use it to decide whether to stop first.
	 */
	boolean isPlaybackActive = false;
	boolean isResumeEnabled = false;
    private boolean supportAAC = false;
    /**
     * Monitor that guards posting to handler against onDestroy setting it to null, and serialises
     * setSong, resetPlayback and getCurrentRingId.
     */
    Integer lock = Integer.valueOf(1);

    int duration;
	private int bitrate;
    // 内部handler的消息
    private static final int MSG_SONG_PREPARED = 3001;
    /**
     * Handler message codes; the callbacks below post them instead of changing playback on the
     * calling thread.
     */
    private static final int MSG_SONG_READY = 3002;
    private static final int MSG_DOWNLOAD_FINISHED = 3003;
    private static final int MSG_SONG_FAILED = 3004;
    private static final int MSG_DOWNLOAD_ERROR = 3005;
    private static final int MSG_RESERVED = 3100;
    private static final int MSG_PLAY_COMPLETE = 3101;
    private static final int MSG_NO_AAC = 3200;
    private static final int MSG_CALL_ENDED = 3201;
    private static final int MSG_CALL_STARTED = 3202;

    private IBinder binder = new LocalBinder();// 连接外部的通信通道

	/**
	 * Format asked of the loader for the last online song; playCurrentSong reports it with each
	 * play result.
	 */
	private String curFormat = "";

    /**
     * When true, playCurrentSong and resumePlayback only set pendingAfterCall instead of starting
     * audio.
     */
    boolean callIn = false;             //当前的来电状态. true表示来电（不管响不响铃），false表示没有来电。
    boolean pendingAfterCall = false;   // 当前是不是有在等待来电的播放
    private PhoneCallListener phoneStateListener = null;
    /**
     * Set by pauseByUser so the next setSong leaves the new song paused instead of playing it.
     */
    boolean isPendingPause = false;

    // notification bar 相关
    private NotificationManager notificationManager = null;
    /**
     * Index in currentPlayList last passed to setSong; -1 until then.
     */
    int currentIndex = -1;

    /**
     * 当前player的handler
     */
	Handler handler = new PlayerHandler(this);
    
    /**
     * Carries a song and an error code together because a Message holds one obj; used only for
     * MSG_DOWNLOAD_ERROR.
     */
    class SongMessage
    {
        public SongInfo song;
        public int errorCode;

        private SongMessage()
        {
        }
    }

    public static void setEnabled(boolean enable)
    {
        sEnabled = enable;
    }

	/**
	 * Turns call-state changes into handler messages: idle becomes MSG_CALL_ENDED, ringing and
	 * off-hook both become MSG_CALL_STARTED.
	 */
	private class PhoneCallListener extends PhoneStateListener
	{

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					// Holding lock means no message is posted after onDestroy has set handler to
					// null.
					synchronized(lock)
					{
						if(handler != null){
							handler.sendEmptyMessage(MSG_CALL_ENDED);
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://通话中
				case TelephonyManager.CALL_STATE_RINGING://电话响铃
					synchronized(lock)
					{
						if(handler != null){
							handler.sendEmptyMessage(MSG_CALL_STARTED);
						}
					}
					break;
			}
		}
	}

    public PlayerService()
    {
        super();
        Logger.info(TAG, "PlayerService constructor.");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info(TAG, "Service: PlayerService onBind Finished!");
        return binder;
    }

    // 供外部Activity获得当前内部播放状态的接口.
    public int getPlayStatus()
    {
        return playStatus;
    }

    /**
     * Each change notifies the playlist, redraws the notification and sends a broadcast carrying
     * the status and failedReason, so notificationManager must already be set.
     */
    public void setPlayStatus(int newStatus)
    {
        playStatus = newStatus;
        if (currentPlayList != null)
            currentPlayList.notifyAction(PlayAction.STATUS_CHANGE, 0);
        updateNotification();

        // 把当前的状态广播出去
        Intent intent = new Intent();
        intent.setAction("com.soldaren.ringtone.player");
        intent.putExtra("StatusChange", playStatus);
        intent.putExtra("FailedReason", failedReason);
        sendBroadcast(intent);
    }

    /**
     * Does nothing while the player is not locked; otherwise pauses if audio is playing and marks
     * a pending pause that setSong honours until cancelPendingPause clears it.
     */
    public void pauseByUser()
    {
        if (AppConfig.isPlayerLocked() == false)
        {
            if (isPlayerPlaying())
            {
                pausePlayback();
            }
            isPendingPause = true;
        }
    }

    public void cancelPendingPause()
    {
        isPendingPause = false;
    }

    /**
     * Returns at once when AppConfig.isPlayerLocked() is false, so the ongoing notification is
     * built only while the player is locked.
     */
    private void updateNotification()
    {
        if (AppConfig.isPlayerLocked() == false)
        {
            return;
        }

        // Intent to launch an activity when the extended notification is clicked
        Intent viewIntent = new Intent(Intent.ACTION_MAIN);
        viewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        viewIntent.setClass(this, SplashScreenActivity.class);
        // FLAG_UPDATE_CURRENT with the same request code reuses one PendingIntent and replaces its
        // extras on each refresh.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this,
            NOTIFICATION_ID, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to toggle play/pause, sent explicitly to this service
        Intent toggleIntent = new Intent(ACTION_TOGGLE_PAUSE);
        // The explicit component routes the toggle to this service's onStartCommand.
        toggleIntent.setComponent(new ComponentName(this, PlayerService.class));
        PendingIntent togglePendingIntent = PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getResources().getString(R.string.start_notification);
        String cysStr = getResources().getString(R.string.app_name);
        // Falls back to the start-notification text when no song is set.
        String summary = (currentSong != null) ? (currentSong.name + " - " + currentSong.artist) : title;

        // Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon)
            .setContentTitle(cysStr)
            .setContentText(summary)
            .setTicker(cysStr)
            .setContentIntent(viewPendingIntent)
            .setOngoing(true);

        // Set RemoteViews if device is running Android 3.0 (Honeycomb) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Custom view
            RemoteViews customNotificationView = new RemoteViews(getPackageName(), R.layout.notif_bar);
            customNotificationView.setImageViewResource(R.id.notif_icon, R.drawable.icon);
            customNotificationView.setTextViewText(R.id.notif_ring_name, (currentSong == null) ? cysStr : currentSong.name);
            customNotificationView.setTextViewText(R.id.notif_ring_artist, (currentSong == null) ? getResources().getString(R.string.start_notification) : currentSong.artist);
            // While buffering, the spinner replaces the play/pause button; otherwise the button
            // shows pause when playing and play in any other state.
            if (playStatus == PlayerService.STATUS_BUFFERING)
            {
                customNotificationView.setViewVisibility(R.id.notif_toggle_playpause, View.GONE);
                customNotificationView.setViewVisibility(R.id.notif_progress, View.VISIBLE);
            }
            else
            {
                customNotificationView.setViewVisibility(R.id.notif_progress, View.GONE);
                if (currentSong != null)
                {
                    customNotificationView.setViewVisibility(R.id.notif_toggle_playpause, View.VISIBLE);
                    if (playStatus == PlayerService.STATUS_PLAYING)
                    {
                        customNotificationView.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_pause);
                    }
                    else
                    {
                        customNotificationView.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_play);
                    }
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the button's space in the layout while
                    // there is no song to toggle.
                    customNotificationView.setViewVisibility(R.id.notif_toggle_playpause, View.INVISIBLE);
                }
            }
            customNotificationView.setOnClickPendingIntent(R.id.notif_toggle_playpause, togglePendingIntent);

            notificationBuilder.setContent(customNotificationView);
        }

        // Notify
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.info(TAG, "PlayerService onCreate.");

        // Registers for loader callbacks, which arrive in onSongReady, onDownloadFinished and the
        // other listener methods below.
        songLoader = SongLoader.getInstance(getApplicationContext());
        songLoader.addListener(this);
        songLoader.attachService(this);
	    
	    // 创建一个通话状态的监听器
	    phoneStateListener = new PhoneCallListener();
	    telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Caches the factory's AAC support; playCurrentSong clears it if the local player fails.
        supportAAC = PlayerFactory.getInstance().isAacSupported();
		// 统计连续播放界面播放时，是否是支持aac的
		com.umeng.a.f.a(getApplicationContext(),"SUPPORT_AAC",supportAAC?1:0);
		songPlayer = PlayerFactory.getInstance().getDefaultPlayer();
        // Both players report completion to onPlayComplete, whichever one setSong later picks.
        PlayerFactory.getInstance().getLocalPlayer().setCallback(this);
        PlayerFactory.getInstance().getStreamingPlayer().setCallback(this);
        // Assigned directly instead of through setPlayStatus, whose notification update would use
        // notificationManager, still null at this point.
        playStatus = STATUS_STOPPED;
        currentSong = null;

        // Prepare notification bar
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification();

        Logger.info(TAG, "Service: PlayerService onCreate Finished!");
    }

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "PlayerService onDestroy.");
        // Stopping must come before notificationManager and handler are cleared, because
        // stopPlayback calls setPlayStatus, which uses the notification manager.
        if (isPlaybackActive)
        {
            stopPlayback();
        }

        // 取消通话状态的监听
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        PlayerFactory.getInstance().release();

        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager = null;
        stopSelf();
        currentSong = null;

        // Under lock so a loader or call callback already running cannot post to the handler while
        // it is being cleared.
        synchronized (lock)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            Logger.info(TAG, "ServiceOnDestroy: mHandler = null!");
        }

        SongLoader.getInstance(getApplicationContext()).shutdown();
        Logger.info(TAG, "Service: onDestroy Finished!");
        super.onDestroy();
    }

    /**
     * 接受外界传送过来的消息.
     * @param intent Intent
     * @param flags int
     * @param startId int
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.info(TAG, "PlayerService onStartCommand.");
        if (intent != null)
        {
            String action = intent.getAction();
            // Toggle logic: playing pauses, paused resumes, and any other status tries to start
            // the current song.
            if ((action != null) && (action.equals(ACTION_TOGGLE_PAUSE)))
            {
                if (playStatus == PlayerService.STATUS_PLAYING)
                {
                    pausePlayback();
					com.umeng.a.f.b(this,"CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
                }
                else if (playStatus == PlayerService.STATUS_PAUSED)
                {
                    resumePlayback();
					com.umeng.a.f.b(this,"CONTINUOUS_PLAY_RESUME_IN_NOTIF");
                }
                else
                {
                    // Return value 1 means currentSong is null; see playCurrentSong for the other
                    // codes.
                    if (playCurrentSong() == 1)
                    {
                        Logger.info(TAG, "fuck, current song is full from notification bar");
                        AppConfig.reportError("play from notification bar. currentSong is null!");
                    }

					com.umeng.a.f.b(this,"CONTINUOUS_PLAY_PLAY_IN_NOTIF");
                }
            }
        }
        Logger.info(TAG, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onSongReady(SongInfo song)
    {
        // Ignores reports for any song other than the current one, matched by rid, so a stale load
        // cannot affect playback.
        if (currentSong == null || song == null || song.rid != currentSong.rid)
        {
            return;
        }

        synchronized (lock)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_SONG_READY, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onSongPrepared(SongInfo song)
    {
        if (currentSong == null || song == null || song.rid != currentSong.rid)
        {
            return;
        }

        synchronized (lock)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_SONG_PREPARED, song);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Unlike onSongReady and onSongPrepared, this and the two download callbacks below post
     * without checking the rid.
     */
    @Override
    public void onSongFailed(SongInfo song)
    {
        synchronized (lock)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_SONG_FAILED, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadError(SongInfo song, int reason)
    {
        SongMessage msg = new SongMessage();
        msg.song = song;
        msg.errorCode = reason;
        // Stored before posting so the next status broadcast includes this reason.
        failedReason = reason;
        synchronized (lock)
        {
            if (handler != null)
            {
                Message message = handler.obtainMessage(MSG_DOWNLOAD_ERROR, msg);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadFinished(SongInfo song)
    {
        Logger.info(TAG, "PlayerService: onDownloadFinish!");
        synchronized (lock)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_FINISHED, song);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Posts MSG_PLAY_COMPLETE; setSong removes any still-queued copy before starting another song.
     */
    @Override
    public void onPlayComplete(AudioPlayer p)
    {
        synchronized (lock)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_PLAY_COMPLETE, null);
                Logger.info(TAG, "PlayerService: send MESSAGE_PLAY_COMPLETE");
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Local binding only: getService returns this service object to callers in the same process.
     */
    public class LocalBinder extends Binder
    {
        public PlayerService getService()
        {
            Logger.info(PlayerService.TAG, "Service: getService finished!");
            return PlayerService.this;
        }
    }

	/**
	 * 设置要播放的歌曲
	 * @param newPlayList 播放列表
	 * @param index 索引
     */
    public void setSong(PlayList newPlayList, int index)
    {
        // A null playlist or an index with no ring leaves the current song and playlist unchanged.
        if (newPlayList == null)
            return;
		// 获取想要播放的歌曲实体
        final RingData ringData = newPlayList.getRing(index);
        if (ringData == null)
            return;

		// 为歌曲的路径和链接加上列表的基础路径
        final String baseDir = newPlayList.getBasePath();
        // Prefixes relative paths with the playlist base path, for example base "r/" and localPath
        // "a.mp3" give "r/a.mp3"; the startsWith check keeps a repeat call on the same mutated
        // RingData from prefixing twice.
        if (baseDir != null && baseDir.length() > 0)
        {
            if (ringData.localPath != null && ringData.localPath.length() > 0
                && ringData.localPath.startsWith(baseDir) == false)
                ringData.localPath = baseDir + ringData.localPath;

            if (ringData.remoteUrl != null && ringData.remoteUrl.length() > 0
                && ringData.remoteUrl.startsWith(baseDir) == false)
                ringData.remoteUrl = baseDir + ringData.remoteUrl;

            if (ringData.previewUrl != null && ringData.previewUrl.length() > 0
                && ringData.previewUrl.startsWith(baseDir) == false)
                ringData.previewUrl = baseDir + ringData.previewUrl;
        }

		// 锁定
        synchronized (lock)
        {
            Logger.info(TAG, "SetSong: enter, get mLock.");
            // Any current song is stopped before the new one is set up.
            if (isPlaybackActive)
            {
                stopPlayback();
            }

            // Switching playlists sends CANCEL_PLAY to the old one before SET_PLAY goes to the new
            // one.
            if (currentPlayList != newPlayList)
            {
                if (currentPlayList != null)
                {
                    // 告诉老列表，与你脱离关系
                    currentPlayList.notifyAction(PlayAction.CANCEL_PLAY, 0);
                }
                currentPlayList = newPlayList;
            }

            currentPlayList.notifyAction(PlayAction.SET_PLAY, index);
            currentIndex = index;

            // 一开始，没有执行播放.
            isResumeEnabled = false;

            // 在设置新歌曲前，移除未处理的播放完成消息。
            handler.removeMessages(MSG_PLAY_COMPLETE);

            // Null means the ring cannot be played locally or online; the status then becomes
            // STATUS_ERROR.
            SongInfo newSong = createSongInfo(ringData);

            if (newSong == null)
            {
                currentSong = null;
                setPlayStatus(STATUS_ERROR);
            }
            else
            {
                currentSong = newSong;
                // 如果已经下载完成，使用本地播放器
                if (currentSong.downloadedSize == currentSong.totalSize && currentSong.totalSize > 0)
                {
                    Logger.info(TAG, "play complete resource.");
                    // The local player is used only when the whole file is present and its size is
                    // known to be positive; otherwise the streaming player is used.
                    songPlayer = PlayerFactory.getInstance().getLocalPlayer();
                }
                else
                {
                    Logger.info(TAG, "play incomplete resource.");
                    songPlayer = PlayerFactory.getInstance().getStreamingPlayer();
                }
                Logger.info("TAG", "setSong: currentSong rid = " + currentSong.rid);
                //判断系统能否使用缓存的歌曲
                if ((currentSong.bitrate > 0 && currentSong.downloadedSize > currentSong.bitrate * 10 / 8) ||
                    (currentSong.downloadedSize == currentSong.totalSize))
                {
                    // Plays at once when more than bitrate*10/8 bytes are cached, for example over
                    // 160000 bytes at bitrate 128000, or when the sizes match; with both sizes 0
                    // the streaming player from above is kept and played.
                    isStreaming = false;
                    if (!isPendingPause)
                    {
                        int ret = playCurrentSong();

                        if (ret == 1)
                        {
                            AppConfig.reportError("play from PlayerService setSong, currentSong is null!");
                        }
                    }
                    else
                    {
                        // A pending user pause keeps the song loaded but reports it as paused.
                        setPlayStatus(PlayerService.STATUS_PAUSED);
                    }
                }
                else
                {
                    // Too little data: the status stays buffering until a later message starts
                    // playback.
                    isStreaming = true;
                    setPlayStatus(STATUS_BUFFERING);
                }

                Logger.info(TAG, "SetSong: leave, release mLock.");
            }
        }
    }

    /**
     * Returns an empty string when there is no playlist.
     */
    public String getPlayListName()
    {
        if (currentPlayList != null)
        {
            return currentPlayList.getName();
        }
        else
        {
            return "";
        }
    }

    // 根据一个RingData实体类,创建一个音乐数据实体类(SongInfo),本地或者在线都可以创建.
    // 并且返回
    private SongInfo createSongInfo(RingData ringData)
    {
        SongInfo newSong = null;
        boolean isCailingRing = false;
        // A ring with a non-empty userId and ringType 0 counts as cailing; online cailing rings
        // are always requested as mp3.
        if (ringData.userId.equals("") == false && ringData.ringType == 0)
        {
			// 设置状态
            isCailingRing = true;
            Logger.info(TAG, "SetSong: current ring is cailing");
        }

        if (ringData instanceof MakeRingData) // 自己制作的铃声
		{
			Logger.info(TAG, "制作的铃声");
            MakeRingData makeRingData = (MakeRingData) ringData;
            // For made rings, extra holds the local file path.
            File file = new File(makeRingData.extra);
            if (file.exists())
            {
				Logger.info(TAG, "本地存在, path:" + makeRingData.extra);
                String suffix = FileUtils.getFileSuffix(makeRingData.extra);

                int ringid = 0;
                try
                {
                    // A rid that is not a number leaves the ring id at 0.
                    ringid = Integer.valueOf(makeRingData.rid);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                newSong = new SongInfo(makeRingData.name, makeRingData.artist, ringid,
                    (int) file.length(),
                    (int) file.length(), 128000, suffix, "");
                newSong.setFilePath(makeRingData.extra);
            }
            else
            {
                // With no local file, a non-empty rid lets the loader fetch it as mp3; otherwise
                // null is returned.
                if (makeRingData.rid.equals("") == false)
                {
					curFormat = "mp3"; // 默认不使用aac
					Logger.info(TAG, "supportAAC = " + supportAAC + ", mCurFormat = " + curFormat);
                    newSong = songLoader.loadSong(ringData, curFormat);
                }
                else //本地和线上都没有这个音频，无法播放
                {
					Logger.warn(TAG, "制作的铃声，但本地没有，线上也没有，无法播放");
                    newSong = null;
                }
            }
        }
        else if (ringData.extra.equals("")==false)
        {
            // 创建本地歌曲实体类.
            File file = new File(ringData.extra);
            // 本地存在
            if (file.exists())
            {
				// A local file gets rid 0; if the path in extra does not exist, the method returns
				// null.
				Logger.info(TAG, "本地存在, path:" + ringData.extra);
                String suffix = FileUtils.getFileSuffix(ringData.extra);
                newSong = new SongInfo(ringData.name, ringData.artist, 0, (int) file.length(),
	                (int) file.length(), 128000, suffix, "");
                newSong.setFilePath(ringData.extra);
            }
        }
        else // 网络铃声
        {
			Logger.info(TAG, "在线铃声");
			// Preliminary value for the log line only; the branch below sets the format actually
			// used.
			curFormat = supportAAC ? (isCailingRing ? "mp3" : "aac") : "mp3";
			Logger.info(TAG, "supportAAC = " + supportAAC + ", mCurFormat = " + curFormat);
			// Without AAC support, or for cailing rings, the result is mp3; otherwise aac when a
			// download resource exists, mp3 when only a preview exists, and aac when neither
			// exists.
			if (supportAAC)
            {
                if (isCailingRing) // 彩铃
                {
                    curFormat = "mp3";
                }
                else
                {
                    if (ringData.hasDownload()) // 有下载资源，用下载资源
                    {
                        curFormat = "aac";
                    }
                    else if (ringData.hasPreview()) // 没有下载资源，用试听资源
                    {
                        curFormat = "mp3";
                    }
                    else // 两个资源都没有
                    {
                        curFormat = "aac";
                    }
                }
            }
            else
            {
                curFormat = "mp3"; // 默认不使用aac
            }

            // The loader returns the SongInfo used for playback and later reports progress through
            // the listener callbacks.
            newSong = songLoader.loadSong(ringData, curFormat);
        }
        return newSong;
    }

	// 重置播放状态
    public void resetPlayback()
    {
        // Stops any playback and clears the song under lock, then reports STATUS_STOPPED.
        synchronized (lock)
        {
            Logger.info(TAG, "reset: enter: get mLock.");
            if (isPlaybackActive)
            {
                stopPlayback();
            }

            currentSong = null;
            isResumeEnabled = false;

            setPlayStatus(STATUS_STOPPED);
            Logger.info(TAG, "reset: leave, release mLock.");
        }
    }

	// 获取当前的ring id
    public int getCurrentRingId()
    {
        synchronized (lock)
        {
            // -1 means there is no current song.
            int ringId = -1;
            if (currentSong != null)
                ringId = currentSong.rid;
            return ringId;
        }
    }

	// 是否开启了播放
    private boolean isPlayerPlaying()
    {
        if (songPlayer != null)
        {
            return songPlayer.isPlaying();
        }
        else
        {
            return false;
        }
    }

	// 获取歌曲总时长
    public int getDuration()
    {
        return duration;
    }

	// 用来播放当前歌曲
    public int playCurrentSong()
    {
        // Returns 0 when playback starts or is deferred by a call, 1 when there is no song, 2 when
        // there is no path, 3 when there is no player, and 4 when the player fails to start.
        Logger.info(TAG, "PlayerService: play!");
        int ret = 0;

		// 正在打电话
        if (callIn)
        {
            // Deferred: pendingAfterCall records that playback should start once the call ends.
            pendingAfterCall = true;
            Logger.error(TAG, "play failed, mCallIn == true");
            ret = 0;
        }
        else if (currentSong == null) // 没有歌曲
        {
            AppConfig.reportError("currentSong is null when Play!");
            Logger.error(TAG, "play failed, currentSong == null");
            ret = 1;
        }
        else if (currentSong.getSongPath() == null) // 歌曲路径名字为空
        {
            AppConfig.reportError("currentSong.getSongPath is null when Play!");
            Logger.error(TAG, "play failed, currentSong.getSongPath() == null");
            ret = 2;
        }
        else if (songPlayer == null)
        {
            Logger.error(TAG, "play failed, mPlayer == null");
            AppConfig.reportError("mPlayer is null when Play!");
            ret = 3;
        }
        else
        {
            HashMap<String, String> umengStats = new HashMap<String, String>();
            // A non-zero result from play means the player failed to start.
            if (songPlayer.play(currentSong.getSongPath()) != 0)
            {
                // A failure of the local player turns AAC support off in this service and the
                // factory and posts MSG_NO_AAC without setting an error status; a streaming
                // failure sets STATUS_ERROR.
                if (songPlayer == PlayerFactory.getInstance().getLocalPlayer())
                {
                    supportAAC = false;
                    Logger.info(TAG, "Not Support AAC");
                    PlayerFactory.getInstance().setAacSupported(false);
                    handler.sendEmptyMessage(MSG_NO_AAC);
                }
                else
                {
                    umengStats.put("res", "failed, netType:" + NetworkUtil.getNetworkType());
                    umengStats.put("netType", String.valueOf(NetworkUtil.getNetworkType()));
                    umengStats.put("format", curFormat);
					com.umeng.a.f.a(AppConfig.getAppContext(), "PLAY_MUSIC", umengStats);

                    setPlayStatus(STATUS_ERROR);
                }
                ret = 4;
            }
            else
            {
				// 没有错误
                Logger.error(TAG, "play failed");
                umengStats.put("res", "success");
                umengStats.put("netType", String.valueOf(NetworkUtil.getNetworkType()));
                umengStats.put("format", curFormat);
				com.umeng.a.f.a(AppConfig.getAppContext(), "PLAY_MUSIC", umengStats);

				// 将正在播放的状态设置为开
                isPlaybackActive = true;
                // Duration and bitrate are read from the player only after a successful start.
                duration = songPlayer.getDuration();
                bitrate = songPlayer.getBitrate();
                Logger.info(TAG, "PlayerService: play success: duration = " + duration + ", bitrate = " +
                    bitrate);

                // First tick after one second, then every second, until pause or stop cancels it.
                progressTimer = new Timer();
                progressTimer.schedule(new ProgressTimerTask(this), 1000, 1000);

                setPlayStatus(STATUS_PLAYING);
            }

        }

        return ret;
    }

	// 用来暂停播放的
    public boolean pausePlayback()
    {
        // Unlike stopPlayback, this does not check songPlayer for null.
        songPlayer.pause();
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        setPlayStatus(STATUS_PAUSED);

        return true;
    }

    /**
     * Same as pausePlayback but reports STATUS_BUFFERING, and isPlaybackActive stays true.
     */
    public boolean stopPlaybackSilently()
    {
        songPlayer.pause();
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        setPlayStatus(STATUS_BUFFERING);

        return true;
    }

	// 用来停止播放的
    public boolean stopPlayback()
    {
        // Clears isPlaybackActive and any playback deferred by a call before reporting
        // STATUS_STOPPED.
        if (songPlayer != null)
        {
            songPlayer.stop();
        }
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        isPlaybackActive = false;
        pendingAfterCall = false;
        setPlayStatus(STATUS_STOPPED);

        return true;
    }

	// 是否准备好了
    public boolean isServiceReady()
    {
        // Returns true every time.
        return true;
    }

	/**
	 * 恢复播放，来电时只记录等待播放
	 * @return 总是返回true
     */
    public boolean resumePlayback()
    {
        // During a call, nothing resumes; the call-end handling can use pendingAfterCall.
        if (callIn)
        {
            pendingAfterCall = true;
        }
        else
        {
            songPlayer.resume();
            progressTimer = new Timer();
            // A new one-second timer starts, with PlaybackTimerTask here rather than the
            // ProgressTimerTask that playCurrentSong uses.
            progressTimer.schedule(new PlaybackTimerTask(this), 1000, 1000);

            setPlayStatus(STATUS_PLAYING);
        }

        return true;
    }
}
