package com.ralbedor.thedailywheel.messaging.model;

/**
 * A user as listed when choosing the members of a group.
 */
public class FriendModel {
    public String id;
    public String name;
    public String avatar;
    public boolean isMember;
    public boolean isSelected;
}
