package com.soldaren.core.data;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.VipListener;

/**
 * The VIP module: the user's VIP type is the stored one (set by sign-in and the carriers' VIP
 * checks); init() tells the OBSERVER_VIP observers what it is when the main screen starts.
 */
public class VipModule {

    private static final VipModule INSTANCE = new VipModule();

    public static VipModule getInstance() {
        return INSTANCE;
    }

    public void init() {
        final int vipType = DataManager.getInstance().isLogin() ? DataManager.getInstance().getVipType() : 0;
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                new ObserverCenter.ObserverCallback<VipListener>() {
                    @Override
                    public void call() {
                        observer.onVipStateChanged(vipType);
                    }
                });
    }
}
