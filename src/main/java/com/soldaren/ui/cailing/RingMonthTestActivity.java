package com.soldaren.ui.cailing;

import com.soldaren.util.cmcc.CmccRingMonthMgr;

/** The China Mobile ring month (monthly ring package) test screen (search command *#06#testcmring). */
public class RingMonthTestActivity extends CarrierTestActivity {

    @Override
    protected void addActions() {
        setTitle("铃音包月测试");
        final CmccRingMonthMgr manager = CmccRingMonthMgr.getInstance();
        addAction("本机包月状态", () -> log("phone: " + manager.getPhoneNumber() + ", month state: "
                + manager.getMonthState2()));
        addAction("是否移动号码", () -> log(getPhone() + " is cmcc: " + CmccRingMonthMgr.isCmccNumber(getPhone())));
    }
}
