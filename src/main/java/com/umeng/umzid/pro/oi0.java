package com.umeng.umzid.pro;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;

/**
 * The user module under its short names, as the VIP, carrier-order and charge checks call it
 * (CmccVipPrivilegeFrg, CommonWebActivity's VIP status and order, DuoPlayerActivity's VIP
 * download, UserFunctionView's VIP page and state, UserHeadView's VIP tag, VideoPlayActivity's
 * charge): h() the user, A() getUserInfo. Each short-named method is a one-line delegate to
 * DataManager; its comment names the real method. All other callers use DataManager itself; these
 * checks are left as written.
 */
public interface oi0 {

    static User h() {
        return User.INSTANCE;
    }

    /** getUserInfo */
    default UserInfo A() {
        return DataManager.getInstance().getUserInfo();
    }

    /** The user module. */
    final class User implements oi0 {
        static final User INSTANCE = new User();

        /** setUserInfo */
        public void I(UserInfo info) {
            DataManager.getInstance().setUserInfo(info);
        }

        /** isLogin */
        public boolean y() {
            return DataManager.getInstance().isLogin();
        }

        /** isVip */
        public boolean i0() {
            return DataManager.getInstance().isVip();
        }

        /** isCailingOpen */
        public boolean e() {
            return DataManager.getInstance().isCailingOpen();
        }

        /** isCmccVip */
        public boolean g() {
            return DataManager.getInstance().isCmccVip();
        }
    }
}
