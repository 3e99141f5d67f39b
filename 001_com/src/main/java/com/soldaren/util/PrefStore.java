package com.soldaren.util;

/** Another name of the preference store; the work is PrefsUtils'. */
public class PrefStore extends PrefsUtils {
}
