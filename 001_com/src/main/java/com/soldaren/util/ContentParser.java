package com.soldaren.util;

/** Another name of UserDataParser; the work is UserDataParser's. */
public class ContentParser extends UserDataParser {
}
