package com.umeng.umzid.pro;


/** Another name of BaseObserver; the work is BaseObserver's. */
public interface ii0 extends BaseObserver {
}
