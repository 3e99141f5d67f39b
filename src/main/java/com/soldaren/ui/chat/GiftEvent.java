package com.soldaren.ui.chat;

/** A gift given in a room: who gave it to whom, the room's message about it, and the gift. */
public class GiftEvent {
    private String senderName;
    private String receiverName;
    private String message;
    private Gift gift;

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getMessage() {
        return message;
    }

    public Gift getGift() {
        return gift;
    }

    /** The gift's picture. */
    public static class Gift {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
