package com.soldaren.util;

import com.soldaren.ringtone.R;

/** The icon of a user's level. */
public class LevelUtils {

    /** The level's icon, or 0 when the level has none (below 1). */
    public static int getLevelIconRes(int level) {
        return level > 0 ? R.drawable.ic_user_level : 0;
    }
}
