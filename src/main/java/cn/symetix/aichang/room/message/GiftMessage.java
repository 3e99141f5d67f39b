package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.room.gift.GiftUtils;

import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

/**
 * A gift sent in a room (Message_Gift) or shown in every room (Message_GlobalGift): who sent
 * which gift to whom, the sender's words and the experience it brought.
 */
public class GiftMessage extends LiveMessage {

    public enum GiftMessageType {
        Message_Gift, Message_GlobalGift
    }

    public GiftMessageType mType;
    /** Sender's and receiver's ids, and the gift's id, as the message gives them. */
    public String uid = "";
    public String toUid = "";
    public String gift = "";
    public User mFrom = null;
    public User mTo = null;
    /** The sender's words (shout gifts and gifts with a message). */
    public String mText = "";
    /** What the gift brought (experience), shown between the experience marks. */
    public String content = "";
    /** "1" when the gift is shown in every room. */
    public String mGlobal = "0";
    private GiftInfo mGift = null;

    public GiftMessage(GiftMessageType type, LiveRoom room) {
        super(room);
        mType = type;
        mKey = type == GiftMessageType.Message_GlobalGift ? MessageKey.Message_GlobalGift
                : MessageKey.Message_Gift;
    }

    /**
     * The gift sent: the one the message describes, else the room's gift of that id from the
     * gift list. A copy, so marking it (global, not visible) leaves the list alone; null when the
     * gift is unknown.
     */
    public GiftInfo getGift() {
        if (mGift == null && !TextUtils.isEmpty(gift)) {
            GiftInfo known = GiftUtils.getGift(gift);
            if (known != null) {
                mGift = new GiftInfo();
                mGift.id = known.id;
                mGift.name = known.name;
                mGift.imageUrl = known.imageUrl;
                mGift.price = known.price;
                mGift.costType = known.costType;
                mGift.type = known.type;
                mGift.globalFlag = known.globalFlag;
            }
        }
        return mGift;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json == null) {
            return;
        }
        uid = json.optString("uid", "");
        toUid = json.optString("touid", "");
        Object giftValue = json.opt("gift");
        if (giftValue instanceof JSONObject) {
            mGift = GiftInfo.parse((JSONObject) giftValue);
            gift = mGift.id;
        } else {
            gift = json.optString("gift", "");
        }
        JSONObject from = json.optJSONObject("from");
        if (from != null) {
            mFrom = new User();
            mFrom.parseUser(from);
        }
        JSONObject to = json.optJSONObject("to");
        if (to != null) {
            mTo = new User();
            mTo.parseUser(to);
        }
        mText = json.optString("text", "");
        content = json.optString("content", "");
        mGlobal = json.optString("global", mType == GiftMessageType.Message_GlobalGift ? "1" : "0");
    }

    @Override
    public String toString() {
        return "GiftMessage " + gift + " " + uid + " -> " + toUid;
    }
}
