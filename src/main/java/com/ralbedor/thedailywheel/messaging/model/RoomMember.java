package com.ralbedor.thedailywheel.messaging.model;

import java.io.Serializable;

/**
 * A member of a room. Two members are the same when their ids are.
 */
public class RoomMember implements Serializable {
    public String id;
    public String name;

    public RoomMember(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoomMember && id != null && id.equals(((RoomMember) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "RoomMember{id='" + id + "', name='" + name + "'}";
    }
}
