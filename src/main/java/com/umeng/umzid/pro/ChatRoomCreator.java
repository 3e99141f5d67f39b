package com.umeng.umzid.pro;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the user's listen-together room: a public sheet of that title with its own room
 * (createRingSheet with room=1), added to the user's sheets.
 */
public class ChatRoomCreator {

    /** The room's result: onCreated (the created sheet with its room id), or onError. */
    public interface Callback {
        void onCreated(RingSheetInfo sheetInfo);

        void onError();
    }

    public static void create(String title, Callback callback) {
        UserInfo user = DataManager.getInstance().getUserInfo();
        JSONObject object = new JSONObject();
        try {
            object.put("uid", user.getUid()).put("title", title).put("isPrivate", false).put("room", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post("createRingSheet", "", object, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("resCode") == 0) {
                        RingSheetInfo info = new RingSheetInfo();
                        info.setSheetId(result.getLong("sheetId"));
                        info.setRoomId(result.getString("roomId"));
                        info.setSheetTitle(title);
                        info.setAuthorId(user.getUid());
                        info.setAuthorName(user.getUserName());
                        info.setCreateTime(System.currentTimeMillis());
                        DataManager.getSheetData().addMine(info);
                        callback.onCreated(info);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError();
            }

            @Override
            public void onFailure(String result, String msg) {
                callback.onError();
            }
        }, true);
    }
}
