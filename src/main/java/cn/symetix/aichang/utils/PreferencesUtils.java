package cn.symetix.aichang.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.soldaren.util.PrefsUtils;

/**
 * Another name of PrefsUtils (the app's preference store); the work is PrefsUtils'. Adds the
 * yes/no values the room screen reads.
 */
public class PreferencesUtils extends PrefsUtils {

    /** The yes/no value under {@code key}; {@code defValue} when none was saved. */
    public static boolean loadPrefBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
