/*
 * Sets up process-wide services when the app starts: analytics and crash-reporting SDKs, a Room
 * database, a static self-reference and a user agent string. It also builds ExoPlayer data sources
 * that read media from a download cache kept in app storage. buildDataSourceFactory wraps an
 * HTTP-backed upstream in a read-only cache source. The cache, its database provider and its
 * directory are each created lazily on first use and then reused. A static flag records whether
 * the app-update dialog has been shown during this process.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.kochava.base.Tracker;
import com.ralbedor.thedailywheel.offline.db.MandalaDatabase;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class MandalaApplication extends MultiDexApplication {
	/**
	 * Subfolder of getDownloadDirectory() that holds the cache files.
	 */
	private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
	private DatabaseProvider databaseProvider;
	private MandalaDatabase mandalaDatabase;
	/**
	 * Assigned in onCreate and static, so it refers to the running Application for the life of the
	 * process.
	 */
	private static MandalaApplication mInstance;
	/**
	 * Static and never persisted, so it starts as false again each time the process starts.
	 */
	private static boolean appUpdateDialogShown;
	/**
	 * Built in onCreate, so buildHttpDataSourceFactory must not be called before the Application
	 * has been created.
	 */
	protected String userAgent;
	private File downloadDirectory;
	private Cache downloadCache;

	@Override
	public void onCreate() {
		super.onCreate();

		MultiDex.install(this);
		Tracker.Configuration trackerConfig = new Tracker.Configuration(this.getApplicationContext())
				.setAppGuid("YOUR_KOCHAVA_APP_GUID")
				.setLogLevel(0);
		// Configure the Tracker with the required configuration values.
		Tracker.configure(trackerConfig);

		Fabric.with(this, new Crashlytics());
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		// Room opens the database file on first use, not here; this single instance is shared
		// through getMandalaDatabase.
		mandalaDatabase = Room.databaseBuilder(getApplicationContext(), MandalaDatabase.class, "mandala.db").build();
		mInstance = this;
		// Util.getUserAgent joins the given name with the app's version name, the Android release
		// and the ExoPlayer library version.
		userAgent = Util.getUserAgent(this, "MandalaApplication");
	}

	public static boolean isAppUpdateDialogShown() {
		return appUpdateDialogShown;
	}

	public static void setAppUpdateDialogShown(boolean appUpdateDialogShown) {
		MandalaApplication.appUpdateDialogShown = appUpdateDialogShown;
	}

	// Returns the database instance - used for accessing local database
	public MandalaDatabase getMandalaDatabase() {
		return mandalaDatabase;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Reads try the download cache first and fall back to the upstream factory.
	 * DefaultDataSourceFactory serves local file, asset and content URIs itself and sends http(s)
	 * to buildHttpDataSourceFactory. Each call returns a new factory, but all of them share one
	 * cache.
	 */
	public DataSource.Factory buildDataSourceFactory() {
		DefaultDataSourceFactory upstreamFactory =
				new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
		return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
	}

	public HttpDataSource.Factory buildHttpDataSourceFactory() {
		return new DefaultHttpDataSourceFactory(userAgent);
	}

	/**
	 * Synchronized so that two threads cannot each build a SimpleCache. ExoPlayer refuses to open
	 * a second SimpleCache on a folder that is already in use.
	 */
	protected synchronized Cache getDownloadCache() {
		if (downloadCache == null) {
			File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
			// NoOpCacheEvictor never evicts, so cached content stays until it is removed
			// explicitly. The database provider stores the cache index.
			downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
		}
		return downloadCache;
	}

	private DatabaseProvider getDatabaseProvider() {
		if (databaseProvider == null) {
			databaseProvider = new ExoDatabaseProvider(this);
		}
		return databaseProvider;
	}

	/**
	 * Prefers app-specific external storage. getExternalFilesDir returns null when shared storage
	 * is unavailable, and internal files are used instead. The choice is fixed after the first
	 * call.
	 */
	private File getDownloadDirectory() {
		if (downloadDirectory == null) {
			downloadDirectory = getExternalFilesDir(null);
			if (downloadDirectory == null) {
				downloadDirectory = getFilesDir();
			}
		}
		return downloadDirectory;
	}

	/**
	 * A null cache write sink means data fetched from upstream is never written into the cache.
	 * FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error bypass the cache and read from upstream
	 * instead.
	 */
	private static CacheDataSourceFactory buildReadOnlyCacheDataSource(
			DefaultDataSourceFactory upstreamFactory, Cache cache) {
		return new CacheDataSourceFactory(
				cache,
				upstreamFactory,
				new FileDataSourceFactory(),
				/* cacheWriteDataSinkFactory= */ null,
				CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
				/* eventListener= */ null);
	}
}
