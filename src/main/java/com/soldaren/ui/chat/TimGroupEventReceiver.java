/*
 * Turns group-notification broadcasts into calls on a GroupEventListener. onReceive accepts only
 * intents whose action is ACTION_GROUP_NOTIFY and reads the method extra to learn which event the
 * intent carries. For each known method it reads the one extra that event uses and passes it on
 * with the group id. Intents with any other method are ignored.
 */
package com.soldaren.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimGroupEventReceiver extends BroadcastReceiver {

    /**
     * Matching is by exact string equality, so these values must equal what the sending side puts
     * in the intent.
     */
    public static final String ACTION_GROUP_NOTIFY = "V2TIMGroupNotify";
    public static final String METHOD_MEMBER_ENTER = "V2TIMGroupNotify_onMemberEnter";
    public static final String METHOD_MEMBER_LEAVE = "V2TIMGroupNotify_onMemberLeave";
    public static final String METHOD_GROUP_DISMISSED = "V2TIMGroupNotify_onGroupDismissed";
    public static final String METHOD_GROUP_RECYCLED = "V2TIMGroupNotify_onGroupRecycled";
    public static final String METHOD_GROUP_INFO_CHANGED = "V2TIMGroupNotify_onGroupInfoChanged";
    public static final String METHOD_REST_CUSTOM_DATA = "V2TIMGroupNotify_onReceiveRESTCustomData";
    public static final String METHOD_ATTRIBUTE_CHANGED = "V2TIMGroupNotify_onGroupAttributeChanged";

    /**
     * Extra keys shared with the sender. Group id and method come with every event; the other keys
     * come only with the events that use them.
     */
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_METHOD   = "method";
    public static final String EXTRA_OP_USER  = "opUser";

    public static final String EXTRA_MEMBER = "member";
    public static final String EXTRA_CUSTOM_DATA = "customData";
    public static final String EXTRA_ATTRIBUTE_MAP = "groupAttributeMap";
    public static final String EXTRA_CHANGE_INFOS = "changeInfos";

    /**
     * Set once in the constructor; every recognised event goes to it.
     */
    private final GroupEventListener listener;

    public TimGroupEventReceiver(GroupEventListener l) {
        this.listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or a different action ends handling before any extra is read.
        if (context == null || !ACTION_GROUP_NOTIFY.equals(intent.getAction())) {
            return;
        }

        String method = intent.getStringExtra(EXTRA_METHOD);
        // Read for every event and passed through even when absent, in which case the listener
        // receives null.
        String groupId = intent.getStringExtra(EXTRA_GROUP_ID);

        if (METHOD_MEMBER_ENTER.equals(method)) {   // 群组普通成员加入
            String username = intent.getStringExtra(EXTRA_MEMBER);
            listener.onMemberEnter(groupId, username);
        } else if (METHOD_MEMBER_LEAVE.equals(method)) {    // 群组普通成员离开
            String username = intent.getStringExtra(EXTRA_MEMBER);

            listener.onMemberLeave(groupId, username);
        } else if (METHOD_GROUP_DISMISSED.equals(method)) { // 群解散回调
            String opUser = intent.getStringExtra(EXTRA_OP_USER);

            listener.onGroupDismissed(groupId, opUser);
        } else if (METHOD_GROUP_RECYCLED.equals(method)) { // 群被回收回调
            String opUser = intent.getStringExtra(EXTRA_OP_USER);

            listener.onGroupRecycled(groupId, opUser);
        } else if (METHOD_GROUP_INFO_CHANGED.equals(method)) {  // 群信息变更回调
            String changeInfos = intent.getStringExtra(EXTRA_CHANGE_INFOS);

            listener.onGroupInfoChanged(groupId, changeInfos);
        } else if (METHOD_REST_CUSTOM_DATA.equals(method)) {    // 接收到 REST API 下发的自定义系统消息回调
            // Custom data is the only payload read as raw bytes; the other payloads are strings.
            byte[] array = intent.getByteArrayExtra(EXTRA_CUSTOM_DATA);

            listener.onReceiveRESTCustomData(groupId, array);
        } else if (METHOD_ATTRIBUTE_CHANGED.equals(method)) {   // 群属性变更回调
            String groupAttrMap = intent.getStringExtra(EXTRA_ATTRIBUTE_MAP);

            listener.onGroupAttributeChanged(groupId, groupAttrMap);
        }
    }
}
