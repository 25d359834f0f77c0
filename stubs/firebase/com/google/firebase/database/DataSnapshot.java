/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the key and value read from the
 * in-process FirebaseDatabase of this folder.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return FirebaseDatabase.toValue(FirebaseDatabase.toTree(value));
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
