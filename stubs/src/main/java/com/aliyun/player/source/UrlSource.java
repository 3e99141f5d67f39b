// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): a media source given by its uri.
package com.aliyun.player.source;

/** What the player plays: a url or a local path. */
public class UrlSource {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
