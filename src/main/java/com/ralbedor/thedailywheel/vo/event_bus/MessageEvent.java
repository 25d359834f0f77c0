/*
 * Pairs a key with a string payload as one immutable event, and the constants supply shared key
 * strings.
 */
package com.ralbedor.thedailywheel.vo.event_bus;

public class MessageEvent {

    public static final String ALLOW_ACCESS = "Allow access";
    public static final String DATA = "Data";
    public static final String CAMERA_PERMISSION_GRANTED = "camera_permission_granted";
    public static final String GALLERY_PERMISSION_GRANTED = "gallery_permission_granted";

    public final String KEY;
    public final String data;

    /**
     * Neither argument is checked, so both may be null.
     */
    public MessageEvent(String key, String data) {
        this.KEY = key;
        this.data = data;

    }
}
