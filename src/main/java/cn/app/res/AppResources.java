package cn.app.res;

/**
 * Another name of the singing-rooms module's resource class R (cn.app.res.R, which the build
 * makes and which cannot be subclassed), as the room's chat rows use it; each value is R's.
 */
public final class AppResources {

    public static final class layout {
        public static final int item_room_message = R.layout.item_room_message;
    }

    public static final class id {
        public static final int room_img_usericon = R.id.room_img_usericon;
        public static final int room_item_right = R.id.room_item_right;
        public static final int room_level_animation = R.id.room_level_animation;
        public static final int room_message_img_auth = R.id.room_message_img_auth;
        public static final int room_message_img_level = R.id.room_message_img_level;
        public static final int room_message_message = R.id.room_message_message;
        public static final int room_message_nickname = R.id.room_message_nickname;
        public static final int room_message_nickname_end = R.id.room_message_nickname_end;
        public static final int room_message_nickname_mid = R.id.room_message_nickname_mid;
        public static final int room_message_nickname_right = R.id.room_message_nickname_right;
        public static final int room_message_testid = R.id.room_message_testid;
        public static final int room_vip_icon = R.id.room_vip_icon;
    }

    public static final class drawable {
        public static final int default_ovaled = R.drawable.default_ovaled;
        public static final int room_indentity_online = R.drawable.room_indentity_online;
        public static final int vip_icon = R.drawable.vip_icon;
    }

    public static final class string {
        public static final int gift_exp_begin = R.string.gift_exp_begin;
        public static final int gift_exp_end = R.string.gift_exp_end;
        public static final int gift_tail = R.string.gift_tail;
        public static final int room_me = R.string.room_me;
        public static final int room_message_nickname_end = R.string.room_message_nickname_end;
        public static final int room_message_nickname_end_sec = R.string.room_message_nickname_end_sec;
        public static final int room_message_nickname_mid = R.string.room_message_nickname_mid;
        public static final int room_sys_message_nick = R.string.room_sys_message_nick;
    }

    private AppResources() {
    }
}
