// Stand-in for the Kuaishou content SDK (not served): a trend (hot topic).
package com.kwad.sdk.core.response.model;

public class TrendInfo {
}
