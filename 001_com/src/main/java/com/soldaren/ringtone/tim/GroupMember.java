package com.soldaren.ringtone.tim;

import java.io.Serializable;

/** A member of a room's IM group: IM id, name and head picture; handed between screens. */
public class GroupMember implements Serializable {
    private String id;
    private String name;
    private String headUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
