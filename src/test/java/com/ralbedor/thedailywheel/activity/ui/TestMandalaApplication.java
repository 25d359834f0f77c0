package com.ralbedor.thedailywheel.activity.ui;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import mandalaserver.MandalaServer;

/**
 * The app under Robolectric, with the host's part done first: the backend's replacement runs on
 * this machine, the app is pointed at it, and its password resets reach the chat accounts; the
 * manifest's content providers are created before the application's onCreate, as Android does
 * and Robolectric does not. Each test starts as a new process would: the singletons left by an
 * earlier test (preferences of its application, its chat database and sign-ins, its event bus
 * with the screens still registered) are dropped.
 */
public class TestMandalaApplication extends MandalaApplication {
    /** The backend replacement of this Robolectric sandbox (each sandbox has its own classes). */
    public static MandalaServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = MandalaServer.start(0, new File("stubs/server/seed.json"));
                server.chatAccounts = (email, password) -> com.google.firebase.auth.FirebaseAuth.getInstance().setPassword(email, password);
            }
            System.setProperty("mandala.base_url", server.baseUrl());
            for (String singleton : new String[]{"com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper.instance",
                    "com.ralbedor.thedailywheel.messaging.data.GroupDB.instance", "com.ralbedor.thedailywheel.util.Tracker.instance",
                    "com.google.firebase.database.FirebaseDatabase.instance", "com.google.firebase.auth.FirebaseAuth.instance",
                    "org.greenrobot.eventbus.EventBus.defaultInstance"}) {
                Field instance = Class.forName(singleton.substring(0, singleton.lastIndexOf('.')))
                        .getDeclaredField(singleton.substring(singleton.lastIndexOf('.') + 1));
                instance.setAccessible(true);
                instance.set(null, null);
            }
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (!provider.name.equals("androidx.core.content.FileProvider")) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                }
            }
        } catch (IOException | PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
