// Stand-in for the Kuaishou content SDK (not served): a request to its content server.
package com.kwad.sdk.core.network;

public class BaseRequest {
}
