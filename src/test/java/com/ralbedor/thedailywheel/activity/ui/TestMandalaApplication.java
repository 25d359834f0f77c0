package com.ralbedor.thedailywheel.activity.ui;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import mandalaserver.MandalaServer;

/**
 * The app under Robolectric, with the host's part done first: the backend's replacement runs on
 * this machine and the app is pointed at it, and the manifest's content providers are created
 * before the application's onCreate, as Android does and Robolectric does not.
 */
public class TestMandalaApplication extends MandalaApplication {
    /** The backend replacement of this Robolectric sandbox (each sandbox has its own classes). */
    public static MandalaServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) server = MandalaServer.start(0, new File("stubs/server/seed.json"));
            System.setProperty("mandala.base_url", server.baseUrl());
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (!provider.name.equals("androidx.core.content.FileProvider")) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                }
            }
        } catch (IOException | PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
