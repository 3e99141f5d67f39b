package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

/**
 * A gift of the live rooms as the gift list and the room's gift messages give it: its id, name,
 * picture, price, kind and whether it is paid. A gift played from another room is marked
 * global and not visible.
 */
public class GiftInfo extends RequestObj {
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of gifts: ordinary ones, a guest-of-honour entrance (GuiBin), a shout to the room
     * (HanHua), a shower of coins (SaQian).
     */
    public enum GiftType {
        Normal("normal"), GuiBin("guibin"), HanHua("hanhua"), SaQian("saqian");

        private final String value;

        GiftType(String value) {
            this.value = value;
        }

        /** The kind of a server value (any case); an unknown value is an ordinary gift. */
        public static GiftType fromValue(String value) {
            for (GiftType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return Normal;
        }
    }

    public String id;
    public String name;
    public String imageUrl;
    /** Price in coins. */
    public int price;
    /** "0" a free gift, "1" a paid one. */
    public String costType = "1";
    public GiftType type = GiftType.Normal;
    /** "1" when the gift is shown in every room. */
    public String globalFlag = "0";
    /** False for a gift sent in another room. */
    public boolean visible = true;

    /** A gift read from its JSON object (null gives null). */
    public static GiftInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        GiftInfo gift = new GiftInfo();
        gift.id = json.optString("id", "");
        gift.name = json.optString("name", "");
        gift.imageUrl = json.optString("image", "");
        gift.price = json.optInt("price", 0);
        gift.costType = json.optString("costtype", gift.costType);
        gift.type = GiftType.fromValue(json.optString("type"));
        gift.globalFlag = json.optString("global", gift.globalFlag);
        return gift;
    }

    @Override
    public String toString() {
        return "GiftInfo{" + id + " " + name + " " + type + "}";
    }
}
