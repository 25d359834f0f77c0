package com.ralbedor.thedailywheel.messaging.model;

/**
 * The chat profile of a user, as stored under users/<user_ref_no>.
 */
public class MessagingUser {
    public String name;
    public String email;
    public String avatar;
    public Status status = new Status();

    public static class Status {
        public boolean isOnline;
        public long timestamp;
    }
}
