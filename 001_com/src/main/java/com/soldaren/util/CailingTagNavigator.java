package com.soldaren.util;

/** Another name of ListNavigator; the work is ListNavigator's. */
public class CailingTagNavigator extends ListNavigator {
}
