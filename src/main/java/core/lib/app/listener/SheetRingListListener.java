package core.lib.app.listener;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.umeng.umzid.pro.BaseObserver;

import java.util.List;

/**
 * Observer of OBSERVER_SHEET_RING_LIST: rings were added to a sheet (or the add failed), or
 * rings were removed from it.
 */
public interface SheetRingListListener extends BaseObserver {

    default void onRingsAddResult(boolean success, List<RingData> rings, RingSheetInfo sheet) {
    }

    default void onRingsRemoved(List<RingData> rings, RingSheetInfo sheet) {
    }
}
