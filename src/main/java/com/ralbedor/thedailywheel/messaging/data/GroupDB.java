package com.ralbedor.thedailywheel.messaging.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;

import java.util.ArrayList;

/**
 * Local copy of the groups the user has opened, one JSON record per group id.
 */
public class GroupDB {
    private static final String PREFS = "group_db";
    private static GroupDB instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private GroupDB(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized GroupDB getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDB(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored group, or a Group whose id is null when none is stored under that id. */
    public Group getGroup(String id) {
        String json = id == null ? null : preferences.getString(id, null);
        return json == null ? new Group() : gson.fromJson(json, Group.class);
    }

    /** Stores the group, replacing any stored under its id. */
    public void addGroup(Group group) {
        preferences.edit().putString(group.id, gson.toJson(group)).apply();
    }

    public void deleteGroup(String id) {
        preferences.edit().remove(id).apply();
    }

    public void addMembersToGroup(Group group, ArrayList<RoomMember> members) {
        for (RoomMember member : members) {
            group.membersMap.put(member.id, member.name);
        }
        addGroup(group);
    }

    public void removeMember(String groupId, String memberId) {
        Group group = getGroup(groupId);
        if (group.id != null) {
            group.membersMap.remove(memberId);
            addGroup(group);
        }
    }
}
