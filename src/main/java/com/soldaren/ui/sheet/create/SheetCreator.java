/*
 * Turns a confirmed dialog entry into a server request that creates a ring sheet, and reports
 * progress to a CreatorListener. show() opens a CreateSheetDialog with this object as its
 * listener. onConfirm builds a RingSheetInfo for the current user and posts it. On a zero resCode
 * it stores the returned id and a local create time, then adds the sheet to the user's sheet data.
 * The creating flag is set before the post and cleared in both callbacks, and it blocks a second
 * request while one is pending.
 */
package com.soldaren.ui.sheet.create;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetCreator implements CreateSheetDialog.DialogListener {

    private static final String TAG = "RingSheetCreator";
    private RingSheetInfo sheetInfo;
    private CreatorListener listener;
    /**
     * True from just before the post until a callback runs. This keeps sheetInfo from being
     * replaced while a request is in flight.
     */
    private boolean creating;

    @Override
    public void onConfirm(String title, boolean isPrivate) {
        // A repeated confirm while a request is pending shows a toast and sends nothing.
        if (creating) {
            ToastUtils.showToast("创建中请稍后");
            return;
        }
        String authorId = DataManager.getUserInfoManager().getUid();
        sheetInfo = new RingSheetInfo(authorId, title, isPrivate);
        Logger.d(TAG, "onCreateSheetClicked: title - " + title + " , is private - " + isPrivate);

        if (listener != null) {
            // onStart fires before the request body is built, so a listener can show progress
            // before the post is made.
            listener.onStart();
        }

        JSONObject object = new JSONObject();
        try {
            authorId = sheetInfo.getAuthorId();
            title = sheetInfo.getSheetTitle();
            isPrivate = sheetInfo.isPrivate();
            object.put("uid", authorId);
            object.put("title", title);
            object.put("isPrivate", isPrivate);
        } catch (JSONException e) {
            // A JSON error is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        Logger.d(TAG, "onCreateSheetClicked: " + object.toString());

        creating = true;
        HttpUtils.post("createRingSheet", "", object, new HttpUtils.HttpCallback() {
            @Override
            public void onFailure(String s, String s1) {
                Logger.d(TAG, "onFailure: msg - " + s1);
                creating = false;
                notifyFailure();
            }

            @Override
            public void onSuccess(String s) {
                creating = false;
                Logger.d(TAG, "onSuccess: " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int resCode = object.getInt("resCode");
                    // Any resCode other than 0, or a body lacking resCode or sheetId, ends in
                    // onError.
                    if (resCode == 0) {
                        long sheetId = object.getLong("sheetId");
                        sheetInfo.setSheetId(sheetId);
                        // The create time is the device clock when the response arrives.
                        sheetInfo.setCreateTime(System.currentTimeMillis());

                        // The sheet is stored even when no listener is attached, so detaching does
                        // not lose the result.
                        DataManager.getSheetData().addMine(sheetInfo);

                        if (listener != null) {
                            listener.onCreated(sheetInfo);
                        }
                    } else {
                        notifyFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure();
                }
            }

            // Every failure path, including transport failure, reports the same fixed message to
            // onError.
            private void notifyFailure() {
                if (listener != null) {
                    listener.onError("创建失败");
                }
            }
        }, true);
    }

    @Override
    public void onCancelClicked() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Each call creates a fresh dialog wired to this creator.
     */
    public void show(@NonNull Activity context) {
        Dialog dialog = new CreateSheetDialog(context).setListener(this);
        dialog.show();
    }

    /**
     * Drops the listener so later callbacks reach no one. A pending request still completes and
     * still stores the sheet.
     */
    public void detachListener() {
        listener = null;
    }

    public SheetCreator setListener(CreatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onStart comes first, then onCreated or onError depending on the outcome. onCancel comes from
     * the dialog's cancel button instead.
     */
    public interface CreatorListener {
        void onStart();

        void onCreated(@NonNull RingSheetInfo sheetInfo);

        void onError(String msg);

        void onCancel();
    }
}
