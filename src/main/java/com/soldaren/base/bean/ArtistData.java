package com.soldaren.base.bean;

/** A singer in the artist list: id, name, picture, best-known work and sales. Keys as the server's. */
public class ArtistData {
    public String id = "";
    public String name = "";
    public String pic = "";
    public String work = "";
    public int sale;
}
