// Stand-in for the Douyin content (DP) SDK (not served): the SDK's entry point.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bytedance.sdk.dp.act.DPGlobalReceiver;
import com.bytedance.sdk.dp.proguard.draw.DrawWidget;
import com.bytedance.sdk.dp.proguard.global.DPContextHolder;

/**
 * The stand-in SDK has no content to serve: {@link #init} reports that the start failed, and
 * its widgets show an empty page.
 */
public final class DPSdk {

    private static final IDPWidgetFactory FACTORY = new IDPWidgetFactory() {
        @Override
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return new DrawWidget();
        }

        @Override
        public IDPWidget createGrid(DPWidgetGridParams params) {
            return new EmptyWidget();
        }
    };

    private DPSdk() {
    }

    /**
     * Keeps the context its pages start from and listens to the network, as the SDK's start does,
     * then reports the failed start on the main thread, as the SDK reports its start.
     */
    public static void init(Context context, String configName, final DPSdkConfig config) {
        DPContextHolder.setContext(context);
        DPGlobalReceiver.register();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.initListener != null) {
                    config.initListener.onInitComplete(false);
                }
            }
        });
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    /** A grid without content: an empty page, and nothing to refresh. */
    private static final class EmptyWidget implements IDPWidget {
        private final Fragment fragment = new Fragment();

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public void refresh() {
        }
    }
}
