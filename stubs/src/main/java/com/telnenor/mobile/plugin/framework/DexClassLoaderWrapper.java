// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): a plugin's class loader.
package com.telnenor.mobile.plugin.framework;

/**
 * Keeps the plugin's paths and asks its parent for every class: the stand-in runs no plugin code
 * (a JVM host cannot read dex).
 */
public class DexClassLoaderWrapper extends ClassLoader {
    final String dexPath;
    final String nativeLibraryPath;

    public DexClassLoaderWrapper(String dexPath, String optimizedDirectory, String librarySearchPath,
                                 ClassLoader parent, String nativeLibraryPath) {
        super(parent);
        this.dexPath = dexPath;
        this.nativeLibraryPath = nativeLibraryPath;
    }
}
