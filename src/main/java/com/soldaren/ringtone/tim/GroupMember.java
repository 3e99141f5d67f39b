package com.soldaren.ringtone.tim;

import java.io.Serializable;

/** A member of a room's IM group: IM id, name, head picture and role (300 admin, 400 owner); handed between screens. */
public class GroupMember implements Serializable {
    private String id;
    private String name;
    private String headUrl;
    private int role;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
