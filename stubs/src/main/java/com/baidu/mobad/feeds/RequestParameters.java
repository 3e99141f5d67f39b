// Stand-in for the Baidu mobads SDK (not on Maven Central): the options of a native ad request.
package com.baidu.mobad.feeds;

/**
 * Options of one {@link BaiduNative#makeRequest(RequestParameters)}, made with {@link Builder}.
 * The stand-in serves no ads, so no option changes what a request answers.
 */
public class RequestParameters {

    private RequestParameters() {
    }

    /** Builds {@link RequestParameters}. */
    public static class Builder {

        /** When to ask the user before an ad downloads an app (1: on a mobile network only). */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
