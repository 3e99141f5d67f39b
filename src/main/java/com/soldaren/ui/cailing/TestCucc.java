package com.soldaren.ui.cailing;

import com.soldaren.util.cucc.CuccCailingManager;

/** The China Unicom cailing test screen (search command *#06#testcucc). */
public class TestCucc extends CarrierTestActivity {

    @Override
    protected void addActions() {
        setTitle("联通彩铃测试");
        final CuccCailingManager manager = CuccCailingManager.getInstance();
        addAction("服务是否可用", () -> log("service enabled: " + manager.isServiceEnabled()));
        addAction("查询号码归属地", () -> manager.queryUserLocation(getPhone(), logResult("queryUserLocation")));
        addAction("查询会员信息", () -> manager.queryMemberInfo(logResult("queryMemberInfo")));
        addAction("查询铃音设置", () -> manager.queryRingSettings(logResult("queryRingSettings")));
    }
}
