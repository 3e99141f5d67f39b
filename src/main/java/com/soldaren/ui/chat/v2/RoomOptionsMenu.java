/*
 * Shows a dialog of room actions: close, setting and share. Each of these three first dismisses
 * the dialog and then forwards the choice to an optional OptionsListener. A fourth button,
 * closeBtn, only dismisses. Callers set the listener through the chaining setter and then call
 * show.
 */
package com.soldaren.ui.chat.v2;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ringtone.R;

public class RoomOptionsMenu
        extends DialogFragment {

    private static final String TAG = "RoomSettingMenu";
    /**
     * Optional; when null the action buttons still close the dialog but report nothing.
     */
    private OptionsListener optionsListener;

    private boolean menuEnabled;
    private boolean shareEnabled;
    private boolean settingEnabled;
    private boolean closeEnabled;

    /**
     * The dialog is dismissed before the listener runs, so whatever the listener opens is not
     * stacked under this menu. The settings and share handlers below follow the same order.
     */
    private void onCloseClick(View v) {
        dismiss();
        if (optionsListener != null) {
            optionsListener.onCloseClick();
        }
    }

    private void onSettingClick(View v) {
        dismiss();
        if (optionsListener != null) {
            optionsListener.onSettingClick();
        }
    }

    private void onShareClick(View v) {
        dismiss();
        if (optionsListener != null) {
            optionsListener.onShareClick();
        }
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    /**
     * Returns this for chaining, for example new RoomOptionsMenu().setOptionsListener(l).show(fm).
     */
    public RoomOptionsMenu setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom dialog style sets the window look in place of the default DialogFragment
        // dialog.
        return new Dialog(requireActivity(), R.style.PlayListDialog);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment places the returned view in its dialog.
        return inflater.inflate(R.layout.dialog_room_options, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four ids must exist in dialog_room_options, or the setOnClickListener call on a null
        // lookup throws.
        view.findViewById(R.id.close)
                .setOnClickListener((v) -> onCloseClick(v));
        view.findViewById(R.id.setting)
                .setOnClickListener((v) -> onSettingClick(v));
        view.findViewById(R.id.share)
                .setOnClickListener((v) -> onShareClick(v));
        view.findViewById(R.id.closeBtn)
                .setOnClickListener((v) -> onDismissClick(v));
    }

    /**
     * Shows the menu under a fixed tag.
     */
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    public interface OptionsListener {

        void onSettingClick();

        void onShareClick();

        void onCloseClick();
    }
}
