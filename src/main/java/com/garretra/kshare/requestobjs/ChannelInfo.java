package com.garretra.kshare.requestobjs;

import java.io.Serializable;

/**
 * The extra description a song list may carry, with its kind; Channel keeps and parcels both.
 * No list of the rooms tab has one yet, so no kind is named.
 */
public class ChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The kinds of list descriptions. */
    public enum InfoType {
    }
}
