package core.lib.app.listener;

import com.soldaren.base.bean.RingSheetInfo;
import com.umeng.umzid.pro.BaseObserver;

import java.util.List;

/**
 * Observer of OBSERVER_MY_RING_SHEET_LIST: the user's sheets of a kind ("mine", "favorite")
 * were added, removed, refreshed, or one of them was edited. A null list on added or removed
 * means the request failed.
 */
public interface SheetListListener extends BaseObserver {

    default void onSheetsAdded(String sheetType, List<RingSheetInfo> sheets) {
    }

    default void onSheetsRemoved(String sheetType, List<RingSheetInfo> sheets) {
    }

    default void onSheetsRefreshed(String sheetType, List<RingSheetInfo> sheets) {
    }

    default void onSheetInfoChanged(String sheetType, RingSheetInfo sheet) {
    }
}
