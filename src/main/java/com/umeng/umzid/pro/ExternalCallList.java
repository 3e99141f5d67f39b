package com.umeng.umzid.pro;

/**
 * The in-call UI's list of external calls (calls held on another device of the account); the
 * in-call service hands it to the call manager, which keeps it.
 */
public class ExternalCallList {
}
