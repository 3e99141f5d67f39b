/*
 * Lets the user toggle lyric and video display with two switches. When the view is created, both
 * switches are set from the current values in AppRuntime and SettingActivity. Flipping a switch
 * only records the choice in a field. On dismiss, the listener is called once for each setting
 * whose final value differs from its starting value. This class does not write the settings
 * itself; applying and storing them is left to the listener.
 */
package com.soldaren.ui.chat.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.util.widget.DuoAppBar;

public class RoomSettingDialog
        extends DialogFragment {

    private static final String TAG = "RoomSettingMenu";
    private SettingChangeListener listener;

    /**
     * The initial values are a snapshot taken in onViewCreated. The working copies below track the
     * switches. onDismiss compares the two pairs.
     */
    private boolean initialVideoEnabled;
    private boolean initialLyricEnabled;
    private boolean lyricEnabled;
    private boolean videoEnabled;

    /**
     * Identity comparison tells the two switches apart; a change from any other button is ignored.
     */
    private void onSwitchChanged(Switch lyricSwitch, Switch videoSwitch, CompoundButton buttonView, boolean isChecked) {
        if (buttonView == lyricSwitch) {
            lyricEnabled = isChecked;
        } else if (buttonView == videoSwitch) {
            videoEnabled = isChecked;
        }
    }

    public RoomSettingDialog setListener(SettingChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireActivity(), R.style.PlayListDialog);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_setting, null);
    }

    /**
     * For example, if video starts disabled and the user turns it on and off again, videoEnabled
     * equals initialVideoEnabled and no video callback fires. A single turn-on yields
     * onVideoEnabledChanged(true). The listener runs before super.onDismiss, while the fragment is
     * still attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            if (videoEnabled != initialVideoEnabled) {
                listener.onVideoEnabledChanged(videoEnabled);
            }
            if (lyricEnabled != initialLyricEnabled) {
                listener.onLyricEnabledChanged(lyricEnabled);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Switch lyricSwitch = view.findViewById(R.id.lyricSwitch);
        Switch videoSwitch = view.findViewById(R.id.videoSwitch);
        DuoAppBar appBar = view.findViewById(R.id.appBar);
        // Back on the app bar just dismisses, which still goes through onDismiss, so changes are
        // reported either way.
        appBar.setOnBackClickListener(this::dismiss);

        // Both working copies start equal to their snapshots, so dismissing without touching a
        // switch reports nothing.
        initialLyricEnabled = AppRuntime.getInstance()
                .isLyricEnabled();
        lyricEnabled = initialLyricEnabled;
        initialVideoEnabled = SettingActivity.isVideoEnabled();
        videoEnabled = initialVideoEnabled;

        // The switches are checked before the listener is attached, so setting the initial state
        // does not run onSwitchChanged.
        lyricSwitch.setChecked(initialLyricEnabled);
        videoSwitch.setChecked(initialVideoEnabled);

        // The lambda captures both switches so onSwitchChanged can compare the sender against each
        // of them.
        CompoundButton.OnCheckedChangeListener changeListener =
                (v, isChecked) -> onSwitchChanged(lyricSwitch, videoSwitch, v, isChecked);

        lyricSwitch.setOnCheckedChangeListener(changeListener);
        videoSwitch.setOnCheckedChangeListener(changeListener);
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    public interface SettingChangeListener {

        void onVideoEnabledChanged(boolean enabled);

        void onLyricEnabledChanged(boolean enabled);
    }
}
