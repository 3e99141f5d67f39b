package com.umeng.umzid.pro;

/**
 * What is known of a calling number: the number, the contact's name and id when it is a contact,
 * and its place and marks when a number service gave them (empty otherwise).
 */
public class CallerInfo {
    public String number;
    public String name;
    public String contactId;
    public String location;
    public String mark;
    public String tradMark;

    public CallerInfo(String number) {
        this.number = number;
    }

    /** The contact's id. */
    public String getContactId() {
        return contactId;
    }

    /** The number's mark. */
    public String getMark() {
        return mark;
    }

    /** Where the number is from. */
    public String getLocation() {
        return location;
    }

    /** The number. */
    public String getNumber() {
        return number;
    }

    /** The number's trade mark (a business name). */
    public String getTradMark() {
        return tradMark;
    }

    /** The contact's name. */
    public String getName() {
        return name;
    }

    /** Forgets the looked-up details. */
    public void clearDetails() {
        name = null;
        contactId = null;
        location = null;
        mark = null;
        tradMark = null;
    }
}
