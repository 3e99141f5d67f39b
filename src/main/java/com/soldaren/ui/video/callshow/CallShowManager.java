/*
 * Decides whether the incoming-call video feature is enabled on this device and, when it is, hands
 * the chosen video's path and aspect to VideoDataService over a bound binder. The decision
 * combines a server skip list, a dialer check that is also reported to analytics, ROM detection
 * and a server enable list, and the singleton caches the answer after the first isEnabled call.
 * saveVideoSetting stores the values in preferences before sending them, so the connection
 * callback can resend them once the asynchronous bind completes.
 */
package com.soldaren.ui.video.callshow;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.phonecall.incallui.service.VideoDataService;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 来电秀管理类
 */
public class CallShowManager {

    /**
     * Stays "unknow" until detectRom matches a brand; isInEnableList looks this value up in the
     * server list.
     */
    private String romName = "unknow";
    /**
     * Read once when the singleton is built; it can be null, which bindVideoService checks before
     * binding.
     */
    private Context appContext = RingDDApp.getContext();
    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static CallShowManager instance = new CallShowManager();
    }
    /**
     * Null until onServiceConnected runs and again after a disconnect; saveVideoSetting sends only
     * while it is non-null.
     */
    private IBinder videoBinder;
    /**
     * Non-null means a bind is held or pending, which stops bindVideoService from binding twice.
     */
    private ServiceConnection videoConnection;

    /**
     * Null means not yet computed; isEnabled fills it once and nothing shown resets it.
     */
    private Boolean callShowEnabled;

    public static CallShowManager getInstance() {
        return InstanceHolder.instance;
    }

    private CallShowManager() {
    }

    /**
     * Binds only when enabled and no connection is held yet. The connection callback resends the last
     * saved setting, because saveVideoSetting cannot send it before the asynchronous bind
     * completes.
     */
    private void bindVideoService() {
        if (videoConnection == null && appContext != null && isEnabled()) {
            Intent intent = new Intent(appContext, VideoDataService.class);
            videoConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    videoBinder = iBinder;
                    String path = PrefsUtils.getString(appContext, "video_path");
                    float aspect = PrefsUtils.getFloat(appContext, "video_aspect", 0);
                    // An empty path means nothing has been saved yet, so there is nothing to send.
                    if (!StringUtils.isEmpty(path)) {
                        // Same layout saveVideoSetting writes, path then aspect, sent with code 1
                        // and no reply parcel.
                        Parcel parcel = Parcel.obtain();
                        parcel.writeString(path);
                        parcel.writeFloat(aspect);
                        try {
                            videoBinder.transact(1, parcel, null, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Returns the parcel to the pool; it must not be used after this.
                        parcel.recycle();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // The connection stays bound and reconnects by itself, so bindVideoService
                    // finds it held and binds nothing new.
                    videoBinder = null;
                    bindVideoService();
                }
            };
            // A failed bind clears the connection so a later call can try again.
            if (!appContext.bindService(intent, videoConnection, Context.BIND_AUTO_CREATE)) {
                videoConnection = null;
            }
        }
    }

    /**
     * 判断手机的rom在线上的使能列表中
     */
    private boolean isInEnableList() {
        // Holding the call-show permission counts as enabled without consulting the server list.
        if (PermissionSettingsHelper.hasCallShowPermission(appContext)) {
            return true;
        }
        String romList = ServerConfig.getInstance().getString("call_show_enable_list");
        if (!StringUtils.isEmpty(romList)) {
            // 这儿romName只能是{"xiaomi","vivo","oneplus"}三个值中的一个，否则返回false
            return romList.contains(romName);
        }
        return false;
    }

    /**
     * 探测rom名字：xiaomi、vivo、oneplus
     */
    private boolean detectRom() {
        // Checked in order and the first match wins, so romName holds exactly one brand.
        if (DeviceUtils.isXiaomi()) {
            romName = "xiaomi";
            return true;
        }
        if (DeviceUtils.isVivo()) {
            romName = "vivo";
            return true;
        }
        if (DeviceUtils.isOnePlus()) {
            romName = "oneplus";
            return true;
        }
        return false;
    }

    /**
     * 上报手机是否存在拨号器应用
     */
    private boolean reportDialerStatus() {
        // Below Android M nothing is reported and false is returned, so isAvailable is false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasDialer = PermissionSettingsHelper.isDialerExists(appContext);
            if (hasDialer) {
                Map<String, String> eventValue = new HashMap<>();
                eventValue.put("isExit", "1");
                if (DeviceUtils.isXiaomi()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_xiaomi", eventValue);
                } else if (DeviceUtils.isVivo()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_vivo", eventValue);
                } else if (DeviceUtils.isOnePlus()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_oneplus", eventValue);
                }
                return true;
            } else {
                Map<String, String> eventValue = new HashMap<>();
                eventValue.put("isExit", "0");
                // Only the failure event carries the device string, built as manufacturer, hyphen,
                // model.
                eventValue.put("device", Build.MANUFACTURER + "-" + Build.MODEL);
                if (DeviceUtils.isXiaomi()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_xiaomi", eventValue);
                } else if (DeviceUtils.isVivo()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_vivo", eventValue);
                } else if (DeviceUtils.isOnePlus()) {
                    MobclickAgent.onEvent(appContext, "call_show_set_dialer_exist_oneplus", eventValue);
                }
            }
        }
        return false;
    }

    /**
     * 当前的设备是否使用来电秀功能
     */
    public boolean isAvailable() {
        // The && order matters: the dialer report is sent first, and detectRom must set romName
        // before isInEnableList reads it.
        return reportDialerStatus() && detectRom() && isInEnableList();
    }

    /**
     * 用来判断客户端覆盖来电状态是否开启
     */
    public boolean isEnabled() {
        if (callShowEnabled == null) {
            // A brand in the skip list is enabled without running any availability check.
            if (isInSkipList()) {
                callShowEnabled = true;
            } else {
                callShowEnabled = isAvailable();
            }
        }
        return callShowEnabled;
    }

    /**
     * 判断当前手机品牌是否在线上的跳过检测列表里
     */
    public boolean isInSkipList() {
        String skipList = ServerConfig.getInstance().getString("call_show_skip_list");
        String brand = Build.BRAND.toLowerCase();
        // Substring match of the lower-cased brand, or the whole list equal to "all"; for example,
        // list "vivo,oppo" with brand "vivo" gives true.
        return skipList.contains(brand) || "all".equals(skipList);
    }

    /**
     * When the feature is disabled nothing is stored or sent.
     */
    public void saveVideoSetting(@NonNull String path, float aspect) {
        if (!isEnabled()) {
            return;
        }
        PrefsUtils.putString(appContext, "video_path", path);
        PrefsUtils.putFloat(appContext, "video_aspect", aspect);
        bindVideoService();
        // On the first call the bind is still pending, so the binder is null here and the callback
        // delivers the stored values later.
        if (videoBinder != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeString(path);
            parcel.writeFloat(aspect);
            try {
                videoBinder.transact(1, parcel, null, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            parcel.recycle();
        }
    }
}
