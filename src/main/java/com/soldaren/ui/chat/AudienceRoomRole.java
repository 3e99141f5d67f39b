package com.soldaren.ui.chat;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerManager;

/**
 * The audience's part: plays the ring the host's play command names; other texts are left alone.
 */
public class AudienceRoomRole implements AudienceRole {
    @Override
    public void onChatText(String msgText) {
        RingData ring = RoomRole.parsePlayCommand(msgText);
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (ring != null && service != null) {
            service.playRing(ring, LIST_ID);
        }
    }
}
