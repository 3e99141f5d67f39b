package com.soldaren.ui.sheet;

import android.content.Context;

/** Another name of FavoriteSheetDialog; the work is FavoriteSheetDialog's. */
public class AddToSheetDialog extends FavoriteSheetDialog {

    public AddToSheetDialog(Context context, boolean showFavorite, String from) {
        super(context, showFavorite, from);
    }

    public AddToSheetDialog(Context context, boolean showFavorite) {
        super(context, showFavorite, "");
    }
}
