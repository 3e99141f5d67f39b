/*
 * A bottom sheet with close and minify buttons and two switches for lyrics and video. When the
 * view is created, it reads the current lyric and video settings into both snapshot and live
 * fields, and switch toggles update only the live fields. On dismiss, it reports only the settings
 * whose live value differs from the snapshot. Close and minify dismiss the sheet and then call
 * their listener callbacks.
 */
package com.soldaren.ui.chat.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ui.settings.SettingActivity;

public class RoomSettingMenu extends BottomSheetDialogFragment {
    private static final String TAG = "RoomSettingMenu";

    /**
     * Snapshot taken once in onViewCreated and used as the baseline in onDismiss.
     */
    private boolean initialVideoEnabled, initialLyricEnabled;

    /**
     * Live switch states, written only by onSwitchChanged.
     */
    private boolean videoEnabled, lyricEnabled;

    private Listener listener;

    public interface Listener {
        void onClose();

        void onMinify();

        void onVideoChanged(boolean enabled);

        void onLyricChanged(boolean enabled);
    }

    /**
     * The listener is optional, so a null listener just dismisses.
     */
    private void onCloseClick(View v) {
        this.dismiss();
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    private void onMinifyClick(View v) {
        this.dismiss();
        if (this.listener != null) {
            this.listener.onMinify();
        }
    }

    /**
     * Tells the switches apart by reference and ignores any other button that is passed in.
     */
    private void onSwitchChanged(Switch lyricSwitch, Switch videoSwitch, CompoundButton button, boolean isChecked) {
        if(button == lyricSwitch){
            this.lyricEnabled = isChecked;
        }else if(button == videoSwitch){
            this.videoEnabled = isChecked;
        }
    }

    /**
     * Returns this for chaining, as in new RoomSettingMenu().setListener(l).show(fm).
     */
    public RoomSettingMenu setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 使用自定义主题的BottomSheetDialog
        return new BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_room_setting, null);
        return contentView;
    }

    /**
     * A setting toggled on and then back off matches its snapshot, so no callback fires for it.
     * Without a listener, the changes are dropped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.listener != null) {
            if(this.videoEnabled != this.initialVideoEnabled){
                this.listener.onVideoChanged(this.videoEnabled);
            }
            if(this.lyricEnabled != this.initialLyricEnabled){
                this.listener.onLyricChanged(this.lyricEnabled);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.aliyun.svideo.crop.R.id.close).setOnClickListener((hideView) -> this.onCloseClick(hideView));
        view.findViewById(R.id.minify).setOnClickListener((hideView) -> this.onMinifyClick(hideView));
        Switch lyricSwitch = (Switch) view.findViewById(R.id.lyricSwitch);
        Switch videoSwitch = (Switch) view.findViewById(R.id.videoSwitch);
        // Snapshot and live value come from one read, so an untouched switch compares equal at
        // dismiss.
        lyricEnabled = initialLyricEnabled = AppRuntime.getInstance().isLyricEnabled();
        videoEnabled = initialVideoEnabled = SettingActivity.isVideoEnabled();
        lyricSwitch.setChecked(lyricEnabled);
        videoSwitch.setChecked(videoEnabled);
        // Listeners are attached after setChecked, so the initial states do not go through
        // onSwitchChanged.
        lyricSwitch.setOnCheckedChangeListener((button, isChecked) -> this.onSwitchChanged(lyricSwitch, videoSwitch, button, isChecked));
        videoSwitch.setOnCheckedChangeListener((button, isChecked) -> this.onSwitchChanged(lyricSwitch, videoSwitch, button, isChecked));
    }

    /**
     * Uses the fixed TAG, so every instance shows under the same fragment tag.
     */
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }
}
