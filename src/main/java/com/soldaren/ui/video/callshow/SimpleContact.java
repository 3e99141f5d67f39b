/*
 * Contact record with name, phone, contact id, sort key and first word, made Parcelable so a list
 * of them can travel in an Intent; LocalCSPreviewActivity reads such a list from the picker's
 * result and uses the name for its label, the phone and id for per-contact settings.
 */
package com.soldaren.ui.video.callshow;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleContact implements Parcelable {
    private String sortKey;
    private String firstWord;
    private String name;
    private String phone;
    private String contactId;

    /**
     * Leaves every field null until the setters fill them.
     */
    public SimpleContact() {
    }

    public String getContactId() {
        return contactId;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public String toString() {
        return "SimpleContact{" +
                "sortKey='" + sortKey + '\'' +
                ", firstWord='" + firstWord + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", contactId='" + contactId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, phone, contactId, sortKey, firstWord; the Parcel constructor must
        // read in this same order, or values land in the wrong fields.
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.contactId);
        dest.writeString(this.sortKey);
        dest.writeString(this.firstWord);
    }

    protected SimpleContact(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.contactId = in.readString();
        this.sortKey = in.readString();
        this.firstWord = in.readString();
    }

    /**
     * Used by the platform to rebuild contacts when a list is read back from a Parcel or Intent.
     */
    public static final Parcelable.Creator<SimpleContact> CREATOR = new Parcelable.Creator<SimpleContact>() {
        @Override
        public SimpleContact createFromParcel(Parcel source) {
            return new SimpleContact(source);
        }

        @Override
        public SimpleContact[] newArray(int size) {
            return new SimpleContact[size];
        }
    };
}
