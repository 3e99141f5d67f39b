package com.soldaren.ui.utils;

/**
 * Helper of the letter-session screen (SessionActivity). The screen only keeps a field of this
 * type; the session list's work (load, block, delete) is done by DDListFragment and
 * LetterSessionList.
 */
public class SessionHelper {
}
