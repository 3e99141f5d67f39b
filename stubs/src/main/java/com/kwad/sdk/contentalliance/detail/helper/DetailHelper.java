// Stand-in for the Kuaishou content SDK (not served): opens a video's detail page.
package com.kwad.sdk.contentalliance.detail.helper;

public class DetailHelper {
}
