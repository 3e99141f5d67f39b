package com.soldaren.util.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of the carrier account services: sign-in tokens, VIP states, and the user's carrier
 * rings (cailing). Every answer is a ResponseBase with the carrier's code and message.
 */
public class VipQueryResult {

    /** Code of an answer that the carrier service could not give. */
    public static final String CODE_UNAVAILABLE = "-1";

    /** Any answer: the carrier's result code and message. */
    public static class ResponseBase {
        protected final String code;
        protected final String message;

        public ResponseBase(String code, String message) {
            this.code = code == null ? "" : code;
            this.message = message == null ? "" : message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
        }
    }

    /** A CUCC sign-in: the token that later requests of this number carry. */
    public static class TokenResponse extends ResponseBase {
        public final String token;

        public TokenResponse(String code, String message, String token) {
            super(code, message);
            this.token = token;
        }
    }

    /** CMCC VIP state. */
    public static class MobileVipResult extends ResponseBase {
        private final boolean vip;

        public MobileVipResult(String code, String message, boolean vip) {
            super(code, message);
            this.vip = vip;
        }

        public boolean isVip() {
            return vip;
        }
    }

    /** CTCC VIP state: the VIP and the super-VIP (package) products. */
    public static class TelecomVipResult extends ResponseBase {
        private final boolean vip;
        private final boolean superVip;

        public TelecomVipResult(String code, String message, boolean vip, boolean superVip) {
            super(code, message);
            this.vip = vip;
            this.superVip = superVip;
        }

        public boolean isVip() {
            return vip;
        }

        public boolean isSuperVip() {
            return superVip;
        }
    }

    /** CUCC VIP state; status is the answer of the membership query itself (code 40307/40308: token expired). */
    public static class UnicomVipResult extends ResponseBase {
        private final boolean vip;
        public final ResponseBase status;

        public UnicomVipResult(String code, String message, boolean vip) {
            super(code, message);
            this.vip = vip;
            this.status = new ResponseBase(code, message);
        }

        public boolean isVip() {
            return vip;
        }
    }

    /** One carrier ring (cailing) of the user. */
    public static class RingItemInfo {
        private final String id;
        private final String name;
        private final String singer;

        public RingItemInfo(String id, String name, String singer) {
            this.id = id;
            this.name = name;
            this.singer = singer;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSinger() {
            return singer;
        }
    }

    /** The user's carrier rings (CMCC/CTCC): the default ring first when it is asked for. */
    public static class ListResult extends ResponseBase {
        private final List<RingItemInfo> rings = new ArrayList<>();

        public ListResult(String code, String message, List<RingItemInfo> rings) {
            super(code, message);
            if (rings != null) {
                this.rings.addAll(rings);
            }
        }

        public List<RingItemInfo> getRings() {
            return rings;
        }
    }

    /** One CUCC tone setting: type "0" is the default tone. */
    public static class ToneSetting {
        public final String type;
        public final String toneId;

        public ToneSetting(String type, String toneId) {
            this.type = type;
            this.toneId = toneId;
        }
    }

    /** The CUCC tone settings of the user. */
    public static class ToneListResult extends ResponseBase {
        public final ToneSetting[] toneSettings;

        public ToneListResult(String code, String message, ToneSetting[] toneSettings) {
            super(code, message);
            this.toneSettings = toneSettings;
        }
    }

    /** One CUCC tone of the user. */
    public static class UserToneInfo {
        public final String toneId;
        public final String toneName;
        public final String singerName;

        public UserToneInfo(String toneId, String toneName, String singerName) {
            this.toneId = toneId;
            this.toneName = toneName;
            this.singerName = singerName;
        }
    }

    /** All CUCC tones of the user. */
    public static class UserToneResult extends ResponseBase {
        public final UserToneInfo[] tones;

        public UserToneResult(String code, String message, UserToneInfo[] tones) {
            super(code, message);
            this.tones = tones;
        }
    }
}
