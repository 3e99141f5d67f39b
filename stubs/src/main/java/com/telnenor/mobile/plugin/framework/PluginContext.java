// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): one loaded plugin.
package com.telnenor.mobile.plugin.framework;

public class PluginContext {
    private String name;
    private String version;
    private ClassLoader classLoader;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
