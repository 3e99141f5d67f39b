package com.soldaren.util.cailing;

import com.umeng.umzid.pro.op0;

/**
 * The answers of the carriers' cailing (colour ring) services: a BaseResult with the carrier's
 * code and message, and one subclass per kind of query.
 */
public class CailingApiResult {

    /** Code of an answer that the carrier service could not give. */
    public static final String CODE_UNAVAILABLE = "-1";

    /** Any answer: whether the carrier accepted the request, its code and its message. */
    public static class BaseResult implements op0.b {
        private final boolean success;
        private final String code;
        private final String message;

        public BaseResult(boolean success, String code, String message) {
            this.success = success;
            this.code = code == null ? "" : code;
            this.message = message == null ? "" : message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{success=" + success + ", code=" + code + ", message=" + message + "}";
        }
    }

    /** Another name of BaseResult; the work is BaseResult's. Every answer is made as a Result. */
    public static class Result extends BaseResult {
        public Result(boolean success, String code, String message) {
            super(success, code, message);
        }
    }

    /** An open/closed state of one carrier service. */
    public static class ServiceStatus {
        private final boolean opened;

        public ServiceStatus(boolean opened) {
            this.opened = opened;
        }

        public boolean isOpened() {
            return opened;
        }

        /** Obfuscated name of isOpened(). */
        public boolean c() {
            return isOpened();
        }
    }

    /** CMCC user state: the cailing service and the cailing VIP. */
    public static class CmccCheckResult extends Result {
        public final ServiceStatus vipStatus;
        public final ServiceStatus cailingStatus;

        public CmccCheckResult(String code, String message, boolean vipOpened, boolean cailingOpened) {
            super(true, code, message);
            this.vipStatus = new ServiceStatus(vipOpened);
            this.cailingStatus = new ServiceStatus(cailingOpened);
        }

        @Override
        public String toString() {
            return super.toString() + "{vip=" + vipStatus.isOpened() + ", cailing=" + cailingStatus.isOpened() + "}";
        }
    }

    /**
     * Another name of CmccCheckResult; the work is CmccCheckResult's. The names stand in one line
     * (op0.d, CmccUserStateResult, VipCheckResult), so one answer, made as a VipCheckResult, is
     * each form that a caller tests for.
     */
    public static class CmccUserStateResult extends op0.d {
        public CmccUserStateResult(String code, String message, boolean vipOpened, boolean cailingOpened) {
            super(code, message, vipOpened, cailingOpened);
        }
    }

    /** Another name of CmccCheckResult (vipState, cailingState); the work is CmccCheckResult's. */
    public static class VipCheckResult extends CmccUserStateResult {
        public final ServiceStatus vipState;
        public final ServiceStatus cailingState;

        public VipCheckResult(String code, String message, boolean vipOpened, boolean cailingOpened) {
            super(code, message, vipOpened, cailingOpened);
            this.vipState = vipStatus;
            this.cailingState = cailingStatus;
        }
    }

    /** CTCC state of a number: the basic cailing service, the VIP and the VIP package. */
    public static class CtccCheckResult extends Result {
        private final boolean cailingOpened;
        private final boolean vipOpened;
        private final boolean vipPackageOpened;

        public CtccCheckResult(String code, String message, boolean cailingOpened, boolean vipOpened,
                               boolean vipPackageOpened) {
            super(true, code, message);
            this.cailingOpened = cailingOpened;
            this.vipOpened = vipOpened;
            this.vipPackageOpened = vipPackageOpened;
        }

        public boolean isCailingOpened() {
            return cailingOpened;
        }

        public boolean isVipOpened() {
            return vipOpened;
        }

        public boolean isVipPackageOpened() {
            return vipPackageOpened;
        }

        public boolean isCailingOpen() {
            return isCailingOpened();
        }

        public boolean isVipOpen() {
            return isVipOpened();
        }

        public boolean isPackageOpen() {
            return isVipPackageOpened();
        }
    }

    /** Another name of CtccCheckResult; the work is CtccCheckResult's. */
    public static class CtccStateResult extends CtccCheckResult {
        public CtccStateResult(String code, String message, boolean cailingOpened, boolean vipOpened,
                               boolean vipPackageOpened) {
            super(code, message, cailingOpened, vipOpened, vipPackageOpened);
        }
    }

    /**
     * Another name of CtccCheckResult; the work is CtccCheckResult's. It stands below CtccStateResult,
     * so one answer, made as a CtccVipResult, is each form that a caller tests for.
     */
    public static class CtccVipResult extends CtccStateResult {
        public CtccVipResult(String code, String message, boolean cailingOpened, boolean vipOpened,
                             boolean vipPackageOpened) {
            super(code, message, cailingOpened, vipOpened, vipPackageOpened);
        }

        public boolean isMonthlyVipOpen() {
            return isVipPackageOpened();
        }
    }

    /**
     * CUCC membership: VIP, the "xuanling" cailing function, and whether the user's area may order;
     * response is the answer of the query itself (code 40307/40308: the number's token expired).
     */
    public static class VipResult extends Result {
        private final boolean vip;
        private final boolean xuanling;
        private final boolean areaSupported;
        public final BaseResult response;

        public VipResult(String code, String message, boolean vip, boolean xuanling, boolean areaSupported) {
            super(true, code, message);
            this.vip = vip;
            this.xuanling = xuanling;
            this.areaSupported = areaSupported;
            this.response = new BaseResult(true, code, message);
        }

        public boolean isVip() {
            return vip;
        }

        public boolean isXuanling() {
            return xuanling;
        }

        public boolean isAreaSupported() {
            return areaSupported;
        }
    }

    /** Another name of VipResult; the work is VipResult's. */
    public static class CuccMemberResult extends VipResult {
        public final BaseResult statusResult;

        public CuccMemberResult(String code, String message, boolean vip, boolean xuanling, boolean areaSupported) {
            super(code, message, vip, xuanling, areaSupported);
            this.statusResult = response;
        }

        public boolean isCailingOpen() {
            return isXuanling();
        }

        public boolean isWhiteListUser() {
            return isAreaSupported();
        }
    }

    /** Another name of VipResult (errorInfo is its response); the work is VipResult's. */
    public static class CuccVipResult extends VipResult {
        public final BaseResult errorInfo;

        public CuccVipResult(String code, String message, boolean vip, boolean xuanling, boolean areaSupported) {
            super(code, message, vip, xuanling, areaSupported);
            this.errorInfo = response;
        }

        public boolean isXuanLing() {
            return isXuanling();
        }
    }

    /** CUCC location of a number. */
    public static class LocationResult extends Result {
        public final String provinceId;
        public final String provinceName;

        public LocationResult(String code, String message, String provinceId, String provinceName) {
            super(true, code, message);
            this.provinceId = provinceId;
            this.provinceName = provinceName;
        }
    }

    /** One CUCC ring setting: timeType "0" is the all-day default. */
    public static class RingSetting {
        public final String timeType;
        public final String ringId;

        public RingSetting(String timeType, String ringId) {
            this.timeType = timeType;
            this.ringId = ringId;
        }
    }

    /** The CUCC ring settings of the user. */
    public static class RingSettingResult extends Result {
        public final RingSetting[] settings;

        public RingSettingResult(String code, String message, RingSetting[] settings) {
            super(true, code, message);
            this.settings = settings;
        }
    }

    /** A CUCC order that the user confirms on the carrier's page. */
    public static class OrderConfirmResult extends Result {
        public final String url;
        public final String orderId;

        public OrderConfirmResult(String code, String message, String url, String orderId) {
            super(true, code, message);
            this.url = url;
            this.orderId = orderId;
        }
    }

    /** China Telecom: how a placed order stands (code 1 done, 2 refused, 3 pending). */
    public static class OrderQueryResult extends Result {
        public final int code;

        public OrderQueryResult(boolean success, int code, String message) {
            super(success, String.valueOf(code), message);
            this.code = code;
        }
    }

    /** China Telecom video DIY: the video as the carrier keeps it (data.url). */
    public static class DiyResult extends Result {
        public final DiyInfo data;

        public DiyResult(String code, String message, String url) {
            super(true, code, message);
            this.data = new DiyInfo(url);
        }

        public static class DiyInfo {
            public final String url;

            public DiyInfo(String url) {
                this.url = url;
            }
        }
    }
}
