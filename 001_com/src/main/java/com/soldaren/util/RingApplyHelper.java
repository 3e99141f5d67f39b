package com.soldaren.util;

/** Another name of CallShowSetter; the work is CallShowSetter's. */
public class RingApplyHelper extends CallShowSetter {
}
