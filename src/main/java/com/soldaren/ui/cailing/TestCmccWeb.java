package com.soldaren.ui.cailing;

import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.cmcc.CmccSdkManager;

/** The China Mobile cailing test screen (search command *#06#testcmcc). */
public class TestCmccWeb extends CarrierTestActivity {

    @Override
    protected void addActions() {
        setTitle("移动彩铃测试");
        final CmccCailingManager manager = CmccCailingManager.getInstance();
        final CmccSdkManager sdk = CmccSdkManager.getInstance();
        addAction("本机状态", () -> log("sdk: " + sdk.getInitStatus() + ", inited: " + manager.isInited()
                + ", logged in: " + manager.isLoggedIn() + ", cailing opened: " + manager.isCailingOpened()));
        addAction("初始化SDK", () -> sdk.initSdk(logResponse("initSdk")));
        addAction("查询会员", () -> sdk.queryVipState(logResponse("queryVipState")));
        addAction("查询默认彩铃", () -> sdk.queryDefaultRing(getPhone(), logResponse("queryDefaultRing")));
        addAction("查询用户状态", () -> manager.checkUserStatus(logResult("checkUserStatus"), getPhone(), true));
    }
}
