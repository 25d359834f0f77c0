package com.ralbedor.thedailywheel.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A chat room as the app keeps it: its id, its groupInfo (name, adminId or admin) and its members
 * by user id with their names.
 */
public class Group implements Parcelable {
    public String id;
    public HashMap<String, String> groupInfo = new HashMap<>();
    public HashMap<String, String> membersMap = new HashMap<>();

    public Group() {
    }

    @SuppressWarnings("unchecked")
    protected Group(Parcel in) {
        id = in.readString();
        groupInfo = (HashMap<String, String>) in.readSerializable();
        membersMap = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(groupInfo);
        dest.writeSerializable(membersMap);
    }
}
