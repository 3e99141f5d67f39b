package com.umeng.umzid.pro;

/**
 * The in-call UI's list of external calls (calls held on another device of the account) under its
 * short name; the in-call service hands it to the call manager, which keeps it.
 */
public class pg0 {
}
