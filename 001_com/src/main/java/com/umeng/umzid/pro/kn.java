package com.umeng.umzid.pro;

/** Another name of of0; the work is of0's. */
public class kn extends of0 {
}
