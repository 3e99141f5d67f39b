package com.melnodex.duonewslib;

import com.melnodex.duonewslib.ad.AdTracker;
import com.soldaren.util.AdConfig;

/**
 * The news library's settings from its host app: how result lists are laid out, who hears
 * article clicks, whether feeds carry ads (the host's feed ad switch) and the tabs' colours. The
 * host sets none here, so lists use the grid and clicks go untracked.
 */
public class AppConfig {

    /** Results in two columns. */
    public static final int LAYOUT_GRID = 0;
    /** Results in one column. */
    public static final int LAYOUT_LIST = 1;

    private static final AppConfig INSTANCE = new AppConfig();

    private int layoutType = LAYOUT_GRID;
    private AdTracker adTracker;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /** Null when the host tracks no clicks. */
    public AdTracker getAdTracker() {
        return adTracker;
    }

    public boolean isAdEnabled() {
        return AdConfig.isFeedAdEnabled();
    }

    public int getStatusBarColor() {
        return R.color.primary_dark;
    }

    public int getTabTextNormalColor() {
        return R.color.text_gray;
    }

    public int getTabTextSelectedColor() {
        return R.color.text_green;
    }
}
