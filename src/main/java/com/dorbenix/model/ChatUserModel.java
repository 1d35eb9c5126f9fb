/*
 * Holder for a roster entry: a display name, and the bare address that keys App's count and
 * message maps. The adapter shows counts from App's map, not from this chatCount.
 */
package com.dorbenix.model;

public class ChatUserModel {

    private String name;
    private String user;
    private int chatCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }
}
