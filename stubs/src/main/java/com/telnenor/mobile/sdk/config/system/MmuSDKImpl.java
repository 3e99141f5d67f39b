// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): the SDK itself.
package com.telnenor.mobile.sdk.config.system;

import android.content.Context;

import com.telnenor.mobile.plugin.framework.FrameworkLoader;
import com.telnenor.mobile.sdk.MmuSDK;
import com.telnenor.mobile.sdk.config.ContainerProperties;

/**
 * The start loads the SDK's plugins, the {@code <name>-<version>.apk} files of the app's assets
 * folder {@link #PLUGIN_ASSET_DIR}, through the app's own {@link FrameworkLoader}; the app ships
 * none. No item list is served: attach leaves the container empty, so no detail page is opened.
 */
public class MmuSDKImpl implements MmuSDK {
    public static final String PLUGIN_ASSET_DIR = "mmplugins";

    private final ApfSystem apfSystem = new ApfSystem();

    @Override
    public void init(Context context) {
        try {
            FrameworkLoader.init(context.getApplicationInfo(), context.getAssets(),
                    context.getFilesDir().getAbsolutePath(), context.getResources(), PLUGIN_ASSET_DIR,
                    context.getClassLoader());
        } catch (Exception e) {
            MMLog.e(e, "plugin load failed");
        }
    }

    @Override
    public void accountServiceInit(Context context) {
    }

    @Override
    public void attach(ContainerProperties properties) {
    }

    public ApfSystem getApfSystem() {
        return apfSystem;
    }
}
