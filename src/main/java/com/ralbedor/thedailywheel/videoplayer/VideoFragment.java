/*
 * Plays a video from a URL passed in the fragment arguments, using its own play and pause buttons,
 * time labels, full-screen toggle and subscription banner, and reports user actions to analytics.
 * The playback position is stored as "videoPosition" in the "MANDALA KIT" preferences whenever the
 * player is torn down by pause, full-screen, subscribe or back. Each new player reads that value
 * back and seeks to it, so playback resumes across activity switches. Players are created and
 * released in lifecycle callbacks that differ by API level, and a Handler loop refreshes the time
 * labels once per second while a player exists. A nested player listener drives the spinner and
 * thumbnail, and a phone-state listener pauses playback during calls.
 */
package com.ralbedor.thedailywheel.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoFullPlayer;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

/**
 * Handles clicks on the full-screen button, acts as the PlaybackPreparer the PlayerView calls to
 * rebuild playback, and implements IOnBackPressed so back presses can save state and close the
 * activity.
 */
public class VideoFragment extends Fragment implements View.OnClickListener, PlaybackPreparer, IOnBackPressed {

    View view;
    /**
     * Bundle keys used by onSaveInstanceState and by the restore branch in onCreateView; a value
     * must be read back under the same key it was written with.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    Boolean isScreenLandscape = false;
    String videourl = "";
    String thumbnailurl = "";
    private String videoUrl;
    private String videoName;
    private String videoId;
    String videoScreenName;
    String videoTitle;
    /**
     * Sent as a string to logAction with action codes 12, 16 and 17 on the "video_details" screen.
     */
    int mediaRefNo = 1;
    Boolean isSubscribed = false;
    SharedPreferences prefs;
    private long videoDurationInSeconds;
    private TextView tvPlayerCurrentTime;
    private TextView tvPlayerEndTime;
    private ImageView exoPlay, exoPause;
    private ImageView imgFullScreenEnterExit;
    private Handler handler;
    private DefaultTimeBar exoTimebar;

    private FrameLayout frameLayoutMain;
    private FirebaseAnalytics firebaseAnalytics;
    private ImageView thumbnailImage;
    private LinearLayout layoutSubscribe;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Analytics event names taken from the arguments, logged here and forwarded unchanged to
     * ExoFullPlayer.
     */
    String logEventPlay;
    String logEventPause;
    String logEventExpanded;
    String logEventCollapsed;
    LinearLayout llParentContainer;
    TelephonyManager telephonyManager;
    PhoneListener phoneStateListener;
    /**
     * Millisecond position that initializePlayer seeks to before preparing; loaded from
     * "videoPosition" with a default of 1000, and set to C.TIME_UNSET after a behind-live-window
     * error.
     */
    Long startPos;
    private Runnable runnableCode;
    /**
     * Selects the analytics event name in onBackPressed; it defaults to 1 when the argument is
     * absent.
     */
    int subCatRefNo;
    private Tracker tracker;

    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.video_fragment, container, false);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle; a missing videoscreen_name yields null, which the equals calls in createView
        // depend on being set.
        videoUrl = getArguments().getString("video_url");
        thumbnailurl = getArguments().getString("thumbnail_url");
        videoScreenName = getArguments().getString("videoscreen_name");
        subCatRefNo = getArguments().getInt("subCatRefno", 1);
        videoTitle = getArguments().getString("videoTitle");
        // Read without a default, so an absent argument gives 0 and replaces the field initializer
        // of 1.
        mediaRefNo = getArguments().getInt("mediaReferenceNo");
        logEventPlay = getArguments().getString("video_play");
        logEventPause = getArguments().getString("video_pause");
        logEventExpanded = getArguments().getString("video_expanded");
        logEventCollapsed = getArguments().getString("video_collapsed");
        firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        SharedPreferences tracerPref = getActivity().getSharedPreferences("MANDALA TRACKER KIT", Context.MODE_PRIVATE);
        // The tracker receives the device's ANDROID_ID and both preference files; logAction
        // forwards to this instance.
        tracker = Tracker.getInstance(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID), sharedPreferences, tracerPref);
        prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        // 1000 ms is the fallback when no position has been saved yet.
        startPos = prefs.getLong("videoPosition", 1000L);
        videoId = videoUrl;
        videoName = "demo";

        // The listener keeps the application context from FacebookSdk for its toast; it is
        // registered for call-state changes here and unregistered in onDestroy.
        phoneStateListener = new
                PhoneListener(FacebookSdk.getApplicationContext());
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        // Built before any player exists because buildMediaSource passes this factory to every
        // media source type.
        dataSourceFactory = buildDataSourceFactory();

        // Installs the shared CookieManager as the JVM-wide default only when a different handler
        // is in place, so every instance shares one cookie store for java.net HTTP connections.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }


        // On recreation, such as after rotation, the track-selection parameters and resume fields
        // written in onSaveInstanceState are restored; on a fresh start the parameters take
        // default values and the resume fields are reset.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            clearStartPosition();
        }

        // createView must run first because prepareView uses playerView and frameLayoutMain, which
        // are bound there.
        createView(view);
        prepareView(view);
        return view;
    }




    /**
     * Binds the views, wires the play, pause and subscribe clicks, decides whether the banner is
     * visible and loads the thumbnail. The play and pause handlers only change playWhenReady on
     * the current player, so they rely on initializePlayer having run.
     */
    protected void createView(View view) {

        handler = new Handler();
        exoPlay = view.findViewById(R.id.exo_play);
        exoPause = view.findViewById(R.id.exo_pause);
        tvPlayerCurrentTime = view.findViewById(R.id.tv_player_current_time);
        exoTimebar = view.findViewById(R.id.exo_progress);
        exoProgressbar = view.findViewById(R.id.loading_exoplayer);
        tvPlayerEndTime = view.findViewById(R.id.tv_player_end_time);
        playerView = view.findViewById(R.id.player_view);
        playerView.setControllerHideOnTouch(false);
        playerView.requestFocus();
        llParentContainer = view.findViewById(R.id.ll_parent_container);
        frameLayoutMain = view.findViewById(R.id.frame_layout_main);
        thumbnailImage = view.findViewById(R.id.thumbnailImage);
        layoutSubscribe = view.findViewById(R.id.layout_subscribe);
        exoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(true);
                logEvent(logEventPlay, null);
                Log.d("VideoFragment", "screenname--> " + videoScreenName + " Event-->" + logEventPlay);
                // Action code 12 records a play press only on the "video_details" screen.
                if (videoScreenName.equals("video_details")) {
                    logAction(12, String.valueOf(mediaRefNo));
                }
            }
        });

        exoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(false);
                logEvent(logEventPause, null);
                Log.d("VideoFragment", "screenname--> " + videoScreenName + " Event-->" + logEventPause);

            }
        });

        imgFullScreenEnterExit = view.findViewById(R.id.img_full_screen_enter_exit);
        imgFullScreenEnterExit.setOnClickListener(this);
        // Subscription state comes only from the "billing_subscribed" flag; once it is true,
        // isSubscribed stays true for this instance.
        SharedPreferences[] sharedPreferences = new SharedPreferences[]{getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE)};
        boolean b = sharedPreferences[0].getBoolean("billing_subscribed", false);
        if (b) {
            isSubscribed = true;
        }
        // The banner rules apply in order, and later ones win: shown to non-subscribers, hidden
        // for subscribers, hidden on "introduction_video", and hidden in portrait. For example, a
        // non-subscriber in landscape on another screen sees it, while the same user in portrait
        // does not.
        if (!isSubscribed) {
            layoutSubscribe.setVisibility(View.VISIBLE);
        }else {
            layoutSubscribe.setVisibility(View.GONE);
        }

        if (videoScreenName.equals("introduction_video")){
            layoutSubscribe.setVisibility(View.GONE);
        }

        // The icon shows what the button will do: expand in portrait and minimize in landscape,
        // matching the two branches in onClick.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgFullScreenEnterExit.setImageResource(R.drawable.play_iconexpand);
            layoutSubscribe.setVisibility(View.GONE);
        } else {
            imgFullScreenEnterExit.setImageResource(R.drawable.minimize_icon);
        }

        layoutSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is saved before release, so the player built on return from the
                // subscription screen resumes from here.
                long l = player.getCurrentPosition();
                prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
                prefs.edit().putLong("videoPosition", l).apply();
                handler.removeCallbacks(runnableCode);
                releasePlayer();
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            }
        });


        // The player is normally still null here, so the refresh runnable runs once and stops;
        // onStart and onResume call setProgress again after building the player.
        setProgress();
        Picasso.with(FacebookSdk.getApplicationContext())
                .load(thumbnailurl)
                .placeholder(R.color.black_color)
                .into(thumbnailImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The thumbnail appears only when Picasso loads it and is hidden on error;
                        // PlayerEventListener hides it again once playback reaches STATE_READY.
                        thumbnailImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        thumbnailImage.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Makes the player view fill its FrameLayout and makes the main frame full width, with its
     * height wrapping its content.
     */
    public void prepareView(View view) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        frameLayoutMain.setLayoutParams(layoutParams1);

        }

    // Activity lifecycle

    @Override
    public void onStart() {
        super.onStart();

        // From API 24 a fragment can be visible without being resumed in multi-window mode, so
        // there the player lives from onStart to onStop; on older versions the pair is onResume
        // and onPause.
        if (Util.SDK_INT > 23) {
            prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
            // The position is read again on each start, so a value saved by the full-screen,
            // subscribe or back handlers is picked up.
            Long mediaposition = prefs.getLong("videoPosition", 1000);
            startPos = mediaposition;
            initializePlayer();
            setProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also builds a player on API 24 and above whenever onStart has not left one in place.
        if (Util.SDK_INT <= 23 || player == null) {
            prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
            startPos = prefs.getLong("videoPosition", 1000);
            firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
            initializePlayer();
            setProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved on every pause at any API level, before the player may be released
        // below.
        if (player != null) {
            long l = player.getCurrentPosition();
            prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
            prefs.edit().putLong("videoPosition", l).apply();
        }
        if (Util.SDK_INT <= 23) {
            handler.removeCallbacks(runnableCode);
            releasePlayer();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnableCode);

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnableCode);
        // releasePlayer returns immediately for a null player, so calling it again after onStop
        // has no effect.
        releasePlayer();
        if (null != telephonyManager) {
            // LISTEN_NONE unregisters the call-state listener so it stops receiving events once
            // the fragment is destroyed.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fresh values are pulled from a live player, if one exists, before they are written, so
        // the bundle holds the current track choices and position rather than those captured at
        // the last release.
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }

    @Override
    public void onClick(View v) {
        // In portrait the button opens ExoFullPlayer after saving the position and releasing the
        // player. In landscape it acts as a collapse: it logs the event, releases the player and
        // finishes the hosting activity.
        if (v.getId() == R.id.img_full_screen_enter_exit) {
            long l = player.getCurrentPosition();
            prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
            prefs.edit().putLong("videoPosition", l).apply();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (videoScreenName.equals("video_details")) {
                    logAction(16, String.valueOf(mediaRefNo));
                }
                Intent full_screen = new Intent(getActivity(), ExoFullPlayer.class);
                // The video URL travels under the exact key "pref_vid_size ", including its
                // trailing space, and the receiving activity must read that same key.
                full_screen.putExtra("pref_vid_size ", videoUrl);
                full_screen.putExtra("videoscreen_name", videoScreenName);
                full_screen.putExtra("video_pause", logEventPause);
                full_screen.putExtra("video_play", logEventPlay);
                full_screen.putExtra("video_expanded", logEventExpanded);
                full_screen.putExtra("video_collapsed", logEventCollapsed);
                logEvent(logEventExpanded, null);
                Log.d("VideoFragment", "screenname--> " + videoScreenName + " Event-->" + logEventExpanded);
                // The player is released before the new activity starts; the position saved above
                // is what the next player in this fragment seeks to.
                handler.removeCallbacks(runnableCode);
                releasePlayer();
                startActivity(full_screen);

            } else {
                if (videoScreenName.equals("video_details")) {
                    logAction(17, String.valueOf(mediaRefNo));
                }
                logEvent(logEventCollapsed, null);
                Log.d("VideoFragment", "screenname--> " + videoScreenName + " Event-->" + logEventCollapsed);
                handler.removeCallbacks(runnableCode);
                releasePlayer();
                Objects.requireNonNull(getActivity()).finish();
            }

        }


    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {
        // Called by PlayerView through setPlaybackPreparer; builds a new player that seeks to
        // startPos.
        initializePlayer();
    }
    // Internal methods

    private ProgressBarCircularIndeterminate exoProgressbar;

    @Nullable
    private PlayerView playerView;
    /**
     * Non-null only between initializePlayer and releasePlayer; the setProgress loop and
     * PhoneListener check for null before using it.
     */
    @Nullable
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Resume fields written to the instance-state bundle, filled from the player by
     * updateStartPosition and reset by clearStartPosition.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;

    private AdsLoader adsLoader;

    /**
     * Only source-type errors are inspected, and their cause chain is walked to any depth, so a
     * BehindLiveWindowException wrapped in other exceptions still counts.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Builds the track selector with the restored parameters, a custom load control and the
     * player. It then attaches the listeners and the view, seeks to startPos and prepares the
     * source built from videoUrl.
     */
    private void initializePlayer() {

        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;
        RenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity(), null,
                extensionRendererMode);
        trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        DefaultAllocator defaultAllocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffers between 15 s and 50 s of media and starts playback after 2.5 s, or after 5 s
        // following a rebuffer; it sets no byte target, and the time thresholds take priority over
        // size.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl(defaultAllocator,
                15000, 50000, 2500, 5000, C.LENGTH_UNSET, true);

        player = ExoPlayerFactory.newSimpleInstance(getActivity(), renderersFactory, trackSelector, defaultLoadControl);
        player.addListener(new PlayerEventListener());
        // Autoplay only in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, playback waits for the play button whether or not the saved position
            // exceeds 1000 ms; in landscape it starts as soon as the player is ready.
            if (startPos > 1000) {
                player.setPlayWhenReady(false);

            } else {
                player.setPlayWhenReady(false);
            }
        } else {
            player.setPlayWhenReady(true);
        }
        player.addAnalyticsListener(new EventLogger(trackSelector));
        playerView.setPlayer(player);
        playerView.setControllerHideOnTouch(false);
        playerView.setPlaybackPreparer(this);
        // Seeking before prepare works together with resetPosition=false below; for example, a
        // saved 42000 starts playback at 0:42.
        player.seekTo(startPos);
        Uri uri = Uri.parse(videoUrl);
        mediaSource = buildMediaSource(uri);

        if (player != null) {

            // resetState=true discards any earlier timeline and manifest, while
            // resetPosition=false keeps the seek just made.
            player.prepare(mediaSource, false, true);
        }
        updateButtonVisibilities();
    }


    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    /**
     * Picks a source by URI extension via Util.inferContentType: ".m3u8" gives HLS, ".mpd" gives
     * DASH, ".ism" gives Smooth Streaming, and anything else gives a progressive extractor source.
     * All four use the application's dataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        @C.ContentType
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                // Reached only when inferContentType returns a type other than the four handled
                // above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    private DataSource.Factory buildDataSourceFactory() {
        // The hosting activity's application must be MandalaApplication, or the cast throws
        // ClassCastException.
        return ((MandalaApplication) Objects.requireNonNull(getActivity()).getApplication())
                .buildDataSourceFactory();
    }
    // User controls

    private void updateButtonVisibilities() {

        // Returns early when there is no player or the tracks are not mapped yet; otherwise it
        // visits each renderer that has at least one track group.
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                player.getRendererType(i);
            }
        }
    }

    /**
     * Replaces the handler and posts a runnable that sets both time labels and reposts itself
     * every 1000 ms. The loop ends by itself the first time it runs with player null, which
     * happens after releasePlayer.
     */
    private void setProgress() {
        this.handler = new Handler();
        // Refresh the current and total time labels every second
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (player != null) {
                    tvPlayerCurrentTime.setText(stringForTime((int) player.getCurrentPosition()));
                    tvPlayerEndTime.setText(stringForTime((int) player.getDuration()));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Splits milliseconds by integer division and drops the hour field when it is zero. For
     * example, 3725000 becomes 3725 s and "1:02:05", while 65000 becomes 65 s and "01:05". Digits
     * follow the default locale.
     */
    private String stringForTime(int timeMs) {

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }


    /**
     * Captures the track parameters and resume fields before release, then nulls the player,
     * source and selector so later null checks see no player; calling it again does nothing to a
     * player already gone.
     */
    private void releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
    }


    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Math.max clamps a negative content position to 0.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Resets to having no saved position: autoplay on, window C.INDEX_UNSET and position
     * C.TIME_UNSET. It runs on a fresh creation and after a behind-live-window error.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    private DataSource.Factory dataSourceFactory;

    /**
     * Registered on each new player in initializePlayer; maps state changes to the spinner and
     * thumbnail visibility, and rewinds the player when playback ends.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady,
                                         @Player.State int playbackState) {
            switch (playbackState) {

                case Player.STATE_BUFFERING:
                    exoProgressbar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:

                    // Reaching the ready state removes the thumbnail that was shown in place of
                    // the video.
                    thumbnailImage.setVisibility(View.GONE);
                    exoProgressbar.setVisibility(View.GONE);

                    break;

                case Player.STATE_ENDED:
                    // At the end the player rewinds to 0 and pauses, so pressing play starts over
                    // instead of staying in the ended state.
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    exoProgressbar.setVisibility(View.GONE);

                    break;
            }
            updateButtonVisibilities();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

            if (player.getPlaybackError() != null) {
                // The user has performed a seek whilst in the error state. Update the resume position so
                // that if the user then retries, playback resumes from the position to which they seeked.
                updateStartPosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // The live stream has moved past the playback point; the old player is released, the
            // saved position is dropped and the player is rebuilt to join at the live edge (the
            // default position, which initializePlayer seeks to with startPos unset).
            if (isBehindLiveWindow(e)) {
                releasePlayer();
                clearStartPosition();
                startPos = C.TIME_UNSET;
                initializePlayer();
            } else {
                // Any other error records the failing position in the resume fields and keeps the
                // current player.
                updateStartPosition();
                updateButtonVisibilities();
            }
        }

    }

    /**
     * In portrait on "video_details" it logs a watch event with whether more than 1000 ms was
     * reached, the title and the stored language ("English" if none is stored). In every case it
     * then saves the position, releases the player, finishes the activity and returns false.
     */
    @Override
    public boolean onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && videoScreenName.equals("video_details")) {
            Bundle bundle = new Bundle();
            if (player.getCurrentPosition() > 1000) {
                bundle.putBoolean("Video_played", true);
            } else {
                bundle.putBoolean("Video_played", false);
            }
            try {
                bundle.putString("Video_played_duration", "12");
                bundle.putString("Video_title", videoTitle);
                SharedPreferences prefs = getActivity().getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
                String defaultValue = "English";
                String lang = prefs.getString("selectedLang", defaultValue);
                bundle.putString("Video_Language", lang);

                // The event name depends on subCatRefNo: 1 gives the talks-by-host event, 2 gives
                // the ideas-and-insights event, and any other value, such as 0 or 3, gives the
                // third event.
                if (subCatRefNo == 1) {
                    logEvent("Android_Video_TalksByHost", bundle);
                } else if (subCatRefNo == 2) {
                    logEvent("Android_Video_IdeasAndInsights", bundle);
                } else {
                    logEvent("Android_Video_UnderTheBodhiTree", bundle);
                }
            } catch (Exception e) {
                // Exceptions while building or logging the event are printed, and back handling
                // continues.
                e.printStackTrace();
            }

            getActivity().finish();

        }
        long l = player.getCurrentPosition();
        prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        prefs.edit().putLong("videoPosition", l).apply();
        handler.removeCallbacks(runnableCode);
        releasePlayer();
        getActivity().finish();
        return false;
    }

    /**
     * Re-enables analytics collection before each event; any exception from analytics is printed
     * and swallowed so click and back handlers keep running. A null bundle logs the event with no
     * parameters.
     */
    public void logEvent(String event, Bundle bundle) {
        try {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance is shared by all fragments; ACCEPT_ORIGINAL_SERVER accepts only cookies whose
     * domain matches the server that sent them.
     */
    protected static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Pauses playback when a call rings or goes off-hook, but only if a player exists and is
     * playing. CALL_STATE_IDLE is not handled, so playback does not resume when the call ends.
     */
    public class PhoneListener extends PhoneStateListener {
        private Context context;

        PhoneListener(Context context) {
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d("CallRecorder", "CALL_STATE_RINGING");
                    // The toast uses the context passed to the constructor, so it needs no view or
                    // activity.
                    Toast.makeText(context, "Ringing",   Toast.LENGTH_SHORT).show();
                    try {

                        if (player != null) {

                            if (player.isPlaying()) {

                                player.setPlayWhenReady(false);
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (player != null) {

                            if (player.isPlaying()) {

                                player.setPlayWhenReady(false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Forwards an action code and reference to the shared tracker; this class uses 12 for play, 16
     * for expand and 17 for collapse on "video_details".
     */
    protected void logAction(int actionType, String refNumber) {

        tracker.logAction(actionType, refNumber);
    }


}
