package com.soldaren.ui.chat;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.ToastUtils;

/**
 * Adds the ring playing in a room to the user's favourite rings ("favorite_ring_list"), once the
 * storage permission is there, and reports it.
 */
public class RingLikeHelper {
    private static final String FAVORITE_LIST = "favorite_ring_list";

    public void like(final RingData ring) {
        PermissionHelper.requestStorage(RingDDApp.getAppContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                DataManager.getUserListMgr().addRing(ring, FAVORITE_LIST);
                ToastUtils.show(R.string.add_favorite_suc, 0);
                StatisticsHelper.logRingAction(ring.rid, 0, "&from=chat_room&cucid=" + ring.cucid + "&tuid=" + ring.uid);
            }

            @Override
            public void onDenied() {
            }

            @Override
            public String getRationale() {
                return "收藏铃声需要使用存储权限，请您授予该权限";
            }

            @Override
            public String getDeniedMessage() {
                return "收藏失败，收藏铃声需要 [存储] 权限";
            }
        });
    }
}
