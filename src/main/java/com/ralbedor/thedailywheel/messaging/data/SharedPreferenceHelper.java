package com.ralbedor.thedailywheel.messaging.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbedor.thedailywheel.messaging.model.MessagingUser;

/**
 * The signed-in user's chat profile, kept in preferences. The user's chat id is the backend's
 * user_ref_no, the key of users/ in the chat database.
 */
public class SharedPreferenceHelper {
    private static final String PREFS = "messaging_user";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String AVATAR = "avatar";
    private static SharedPreferenceHelper instance;

    private final SharedPreferences preferences;
    private final SharedPreferences mandalaKit;

    private SharedPreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mandalaKit = context.getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void saveUserInfo(MessagingUser user) {
        preferences.edit()
                .putString(NAME, user.name)
                .putString(EMAIL, user.email)
                .putString(AVATAR, user.avatar)
                .apply();
    }

    /** Never null; an empty name and the default avatar until a profile is saved. */
    public MessagingUser getUserInfo() {
        MessagingUser user = new MessagingUser();
        user.name = preferences.getString(NAME, "");
        user.email = preferences.getString(EMAIL, "");
        user.avatar = preferences.getString(AVATAR, StaticConfig.STR_DEFAULT_BASE64);
        if (user.avatar == null || user.avatar.isEmpty()) {
            user.avatar = StaticConfig.STR_DEFAULT_BASE64;
        }
        return user;
    }

    public String getUID() {
        return String.valueOf(mandalaKit.getInt("user_ref_no", 0));
    }
}
