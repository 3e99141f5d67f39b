package com.soldaren.ringtone.util;

import com.soldaren.util.PrefsUtils;

/** Another name of the preference store; the work is PrefsUtils'. */
public class PreferenceUtils extends PrefsUtils {
}
