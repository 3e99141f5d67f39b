package framework.lib.observer.callback;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_CHARGE_RINGTONE_ENABLE: the charge ringtone was switched on or off. */
public interface ChargeSwitchObserver extends BaseObserver {

    void onChargeSwitchChanged(boolean enable);
}
