package com.ralbedor.thedailywheel.messaging.model;

/**
 * EventBus event of a message that arrived in the open room.
 */
public class ChatEvent {
    private final String messageKey;
    private final Message message;

    public ChatEvent(String messageKey, Message message) {
        this.messageKey = messageKey;
        this.message = message;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Message getMessage() {
        return message;
    }
}
