/*
 * Holds the title, message and image resource id of one onboarding page; its fields are final and
 * set once in the constructor.
 */
package com.ralbedor.thedailywheel.onboarding;

/**
 * One onboarding page: its title, message and picture.
 */
public class OnBoardItems {
    private final String title;
    private final String message;
    private final int imageResourceId;

    public OnBoardItems(String title, String message, int imageResourceId) {
        this.title = title;
        this.message = message;
        this.imageResourceId = imageResourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }
}
