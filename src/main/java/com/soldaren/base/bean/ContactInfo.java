package com.soldaren.base.bean;

/** A contact with the name of its ringtone; bDefaultRing when it uses the phone's ringtone. */
public class ContactInfo {
    public String id;
    public String name;
    public String ring;
    public boolean bDefaultRing;
}
