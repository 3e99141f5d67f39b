// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): the plugins' online update.
package com.telnenor.mobile.plugin.framework;

import java.io.File;

/** There is no update server: the plugins stay as they are. */
public class UpdateService {
    public UpdateService(String key) {
    }

    public void update(File rootDir) {
    }
}
