package app.core.base.module;

/** One of the app's data modules: started once after the app starts, released when it ends. */
public interface BaseModule {

    void init();

    void release();
}
