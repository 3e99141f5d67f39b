package com.soldaren.base.bean;

/** The kinds of DDList; a list's kind is also sent to the server as its listtype. */
public class ListType {

    public enum LIST_TYPE {
        list_ring_normal,
        list_user_video_fav,
        list_user_favorite,
        list_ring_search,
        list_user_download,
        list_ring_user_upload,
        list_ring_sheet,
        list_user_play_history,
        list_search_small_video,
        list_same_ring_video,
        list_ring_tag,
        list_ring_related_video,
        list_ring_cucc,
        list_ring_ctcc,
        list_ring_collect,
        list_ring_cmcc,
        list_comment,
        sys_ringtone,
        sys_notify,
        sys_alarm,
        list_video_user_upload,
        list_video_home,
        list_user,
        list_ring_search_tag,
        list_ring_concern,
        list_ring_artist,
        list_private_session,
        list_private_chat,
        list_local_ring,
        list_local_music,
        list_concern_feeds,
        list_collect,
        list_artist,
        list_admin_video,
        list_admin_hot_video,
        list_ring_recommon
    }
}
