package com.ralbedor.thedailywheel.messaging.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user of the chat with the ids they block and the ids blocking them.
 */
public class Friend {
    public String id;
    public String name;
    public String avatar;
    public ArrayList<String> blocked;
    public HashMap<String, String> blockers;
}
