package com.soldaren.ui.cailing;

import com.soldaren.util.ctcc.CtccCailingManager;

/** The China Telecom cailing test screen (search command *#06#testctcc). */
public class TestCtcc extends CarrierTestActivity {

    @Override
    protected void addActions() {
        setTitle("电信彩铃测试");
        final CtccCailingManager manager = CtccCailingManager.getInstance();
        addAction("查询彩铃和会员", () -> manager.checkCailingAndVip(getPhone(), logResult("checkCailingAndVip")));
        addAction("查询基础功能", () -> manager.checkBasicService(getPhone(), logResult("checkBasicService")));
        addAction("开通彩铃", () -> manager.openCailing(getPhone(), logResult("openCailing")));
        addAction("本机状态", () -> {
            CtccCailingManager.AccountStatus status = manager.getAccountStatus(getPhone());
            log("open state: " + manager.getOpenState(getPhone()) + ", cailing: "
                    + manager.getCailingStatus(getPhone()) + ", checked: " + status.checked
                    + ", opened: " + status.opened);
        });
    }
}
