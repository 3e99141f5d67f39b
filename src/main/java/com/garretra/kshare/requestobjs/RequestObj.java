package com.garretra.kshare.requestobjs;

import java.io.Serializable;

/**
 * The base of what the singing-rooms backend sends (songs, rooms, song lists): objects that are
 * kept and handed between screens, hence Serializable.
 */
public class RequestObj implements Serializable {
    private static final long serialVersionUID = 1L;
}
