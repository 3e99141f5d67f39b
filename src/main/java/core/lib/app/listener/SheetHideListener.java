package core.lib.app.listener;

import com.soldaren.base.bean.RingSheetInfo;
import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_ADMIN_HIDE_SHEET: an admin hid a sheet from the square, or showed it again. */
public interface SheetHideListener extends BaseObserver {

    void onSheetHideChanged(boolean hidden, RingSheetInfo sheet);
}
