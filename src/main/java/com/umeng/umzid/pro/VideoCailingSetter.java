package com.umeng.umzid.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.ctcc.CtccVideoDiyProcessor;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.util.widget.ToastUtils;

/**
 * The app's video colour-ring setter: setVideoCailing orders a video as the colour ring of the
 * user's bound phone, through the carrier of that number.
 */
public class VideoCailingSetter {
    private final Activity activity;

    public VideoCailingSetter(Activity activity) {
        this.activity = activity;
    }

    /** Orders {@code video} as the colour ring of the bound phone; the outcome is shown. */
    public void setVideoCailing(RingData video) {
        if (video == null || activity == null || activity.isFinishing()) {
            return;
        }
        String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请先绑定手机号");
            return;
        }
        switch (CommonUtils.getCarrierTypeByPhone(phone)) {
            case cm:
                CmccCailingManager.getInstance().orderByPhone(activity, phone, video, "video");
                break;
            case cu:
                CuccCailingManager.getInstance().orderRing(video.cucid, "&rid=" + video.rid + "&from=video",
                        new ApiCallback() {
                            @Override
                            public void onSuccess(CailingApiResult.BaseResult result) {
                                ToastUtils.show("视频彩铃设置成功");
                            }

                            @Override
                            public void onFailure(CailingApiResult.BaseResult result) {
                                ToastUtils.show("视频彩铃设置失败" + (result == null ? "" : "：" + result.getMessage()));
                            }
                        });
                break;
            case ct:
                new CtccVideoDiyProcessor(activity).startVideoDiy(video);
                break;
            default:
                ToastUtils.show("您的号码暂不支持视频彩铃");
                break;
        }
    }
}
