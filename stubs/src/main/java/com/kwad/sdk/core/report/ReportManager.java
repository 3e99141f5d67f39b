// Stand-in for the Kuaishou content SDK (not served): its view reports.
package com.kwad.sdk.core.report;

/** The stand-in reports nothing. */
public final class ReportManager {

    private ReportManager() {
    }

    /** A feed's list started over. */
    public static void onListReset() {
    }
}
