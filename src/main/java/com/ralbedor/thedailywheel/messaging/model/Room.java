package com.ralbedor.thedailywheel.messaging.model;

import java.util.HashMap;

/**
 * A room as it is written to the chat database: its groupInfo and its members.
 */
public class Room {
    public HashMap<String, String> groupInfo = new HashMap<>();
    public HashMap<String, String> member = new HashMap<>();
}
