// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): permission names and groups.
package com.yanzhenjie.permission.runtime;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions by group, and their names for people. */
public final class Permission {

    private Permission() {
    }

    public static final class Group {
        public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.ANSWER_PHONE_CALLS};
        public static final String[] SENSORS = {Manifest.permission.BODY_SENSORS};
        public static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }

    private static final String[][] GROUPS = {Group.CALENDAR, Group.CAMERA, Group.CONTACTS, Group.LOCATION,
            Group.MICROPHONE, Group.PHONE, Group.SENSORS, Group.SMS, Group.STORAGE};
    private static final String[] GROUP_NAMES = {"日历", "相机", "通讯录", "位置信息", "麦克风", "电话", "身体传感器",
            "短信", "存储"};

    /** The names of the permissions' groups, each once, in the order met. */
    public static List<String> transformText(Context context, String... permissions) {
        return transformText(context, Arrays.asList(permissions));
    }

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = permission;
            for (int i = 0; i < GROUPS.length; i++) {
                if (Arrays.asList(GROUPS[i]).contains(permission)) {
                    name = GROUP_NAMES[i];
                    break;
                }
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
