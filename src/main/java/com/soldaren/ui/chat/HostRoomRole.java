package com.soldaren.ui.chat;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.util.PlayerManager;

/**
 * The host's part: plays the chosen ring and tells the room, whose members then play it too.
 */
public class HostRoomRole implements HostRole {
    @Override
    public void onRingSelected(RingSheetInfo sheet, RingData ring) {
        if (sheet == null || ring == null) {
            return;
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            service.playRing(ring, LIST_ID);
        }
        String text = RingDDApp.getAppContext().getString(R.string.chat_room_host_playing, ring.name);
        ChatTextRenderer.getInstance().sendRoomData(sheet.getRoomId(), text, RoomRole.playCommand(ring), null);
    }
}
