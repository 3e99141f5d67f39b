package app.core.base.message;

import com.umeng.umzid.pro.BaseObserver;

/** Another name of BaseObserver; the work is BaseObserver's. */
public interface ObserverListener extends BaseObserver {
}
