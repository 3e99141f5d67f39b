package com.umeng.umzid.pro;

/**
 * What is known of a calling number: the number, the contact's name and id when it is a contact,
 * and its place and marks when a number service gave them (empty otherwise).
 */
public class dg0 {
    public String number;
    public String name;
    public String contactId;
    public String location;
    public String mark;
    public String tradMark;

    public dg0(String number) {
        this.number = number;
    }

    /** The contact's id. */
    public String b() {
        return contactId;
    }

    /** The number's mark. */
    public String c() {
        return mark;
    }

    /** Where the number is from. */
    public String d() {
        return location;
    }

    /** The number. */
    public String e() {
        return number;
    }

    /** The number's trade mark (a business name). */
    public String f() {
        return tradMark;
    }

    /** The contact's name. */
    public String h() {
        return name;
    }

    /** Forgets the looked-up details. */
    public void i() {
        name = null;
        contactId = null;
        location = null;
        mark = null;
        tradMark = null;
    }
}
