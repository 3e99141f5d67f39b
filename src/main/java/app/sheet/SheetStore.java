/*
 * Declares a module contract for the signed-in user's own ring sheets and favorited sheets. It
 * covers membership checks, single and bulk add, update and remove, list getters and a reload, and
 * inherits the BaseModule contract, whose init and release the implementation overrides.
 */
package app.sheet;

import android.support.annotation.NonNull;

import app.core.base.module.BaseModule;

import com.soldaren.base.bean.RingSheetInfo;

import java.util.List;

public interface SheetStore extends BaseModule {

    void reload();

    boolean isFavorited(@NonNull RingSheetInfo sheet);

    void removeMine(@NonNull RingSheetInfo mine);

    void removeFavorite(@NonNull RingSheetInfo favorite);

    void addMine(@NonNull RingSheetInfo mine);

    void updateMine(@NonNull RingSheetInfo mine);

    void addFavorite(@NonNull RingSheetInfo favorite);

    void removeFavorites(@NonNull List<RingSheetInfo> favorites);

    void updateFavorite(@NonNull RingSheetInfo favorite);

    List<RingSheetInfo> getFavorites();

    void removeMines(@NonNull List<RingSheetInfo> mines);

    boolean isMine(@NonNull RingSheetInfo sheet);

    List<RingSheetInfo> getMine();

}
