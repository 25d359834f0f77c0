package com.ralbedor.thedailywheel.messaging.model;

import java.util.List;

/**
 * One chat message. messageKey is the database key, known only once stored; it is null when the
 * message is written, so it is not stored with it.
 */
public class Message {
    public String messageKey;
    public String senderId;
    public String senderName;
    public String text;
    public long timestamp;
    public String attachment;
    public String replyToMessageId;
    public String replyToMessage;
    public List<String> mentionId;
    public List<String> mentionName;

    @Override
    public String toString() {
        return "Message{key='" + messageKey + "', senderId='" + senderId + "', text='" + text + "', timestamp=" + timestamp + "}";
    }
}
