package com.soldaren.util;

/** Another name of StatisticsHelper; the work is StatisticsHelper's. */
public class ActionReporter extends StatisticsHelper {
}
