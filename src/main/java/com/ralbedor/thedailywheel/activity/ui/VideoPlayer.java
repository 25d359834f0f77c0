/*
 * Plays a video full screen in landscape with MediaPlayer on a SurfaceView. Each onResume rebuilds
 * the layout and a new MediaPlayer from the intent extras: the media URL and a start position.
 * Preparation begins when the surface is created, and onPrepared starts playback, seeks to the
 * saved position and attaches a VideoControllerView, which drives the player through the
 * MediaPlayerControl methods below. onPause releases the player, completion finishes the activity,
 * and a phone-state listener registered in onCreate and removed in onDestroy stops playback when a
 * call rings.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.VideoControllerView;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.io.IOException;

public class VideoPlayer extends BaseActionBarActivity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    MediaPlayer player;
    ProgressBar progress_bar;
    /**
     * Static, so it is shared by all instances and holds whatever URL createUIElements read last.
     */
    static String url;
    VideoControllerView controller;
    Intent intent;
    SurfaceView videoSurface;
    ImageView mImageCollapse;
    PhoneListener phoneStateListener;
    TelephonyManager telephonyManager;
    /**
     * Start position in milliseconds from the "videoPosition" extra, 0 when absent. It is applied
     * with seekTo once playback starts.
     */
    int mCurrentDuration = 0;
    int media_ref_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("CLASS_NAME", VideoPlayer.class.getSimpleName());


        phoneStateListener = new PhoneListener(getApplicationContext());
        telephonyManager =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Call-state callbacks keep arriving until onDestroy unregisters the listener with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Reacts only to CALL_STATE_RINGING: it shows a toast and stops the player. Exceptions from
     * stop, such as on a player that is null or already released, are caught and printed.
     */
    public class PhoneListener extends PhoneStateListener {

        private Context context;

        public PhoneListener(Context context) {
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            TextUtils.isEmpty(incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.d("CallRecorder", "CALL_STATE_RINGING");

                Toast.makeText(context, "Ringing", Toast.LENGTH_LONG).show();

                try {
                    player.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        try {
            if (player.isPlaying()) {
                player.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The released player cannot be reused; onResume builds a fresh one through createUIElements.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_video_player", getClass().getSimpleName());

        // The layout, views and player are all recreated on every resume, not only on the first.
        createUIElements();
    }

    private void createUIElements() {
        // Forces landscape and keeps the screen on while this activity's window is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progress_bar = (ProgressBar) findViewById(R.id.progress);
        progress_bar.setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras. The URL key below includes a trailing
        // space, so callers must use that exact string.
        media_ref_no = extras.getInt("media_ref_no");
        url = extras.getString("pref_vid_size ");
        mCurrentDuration = extras.getInt("videoPosition", 0);

        System.out.println("URL-----" + url);

        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        mImageCollapse = (ImageView) findViewById(R.id.image_collapse);

        videoSurface.getHolder().addCallback(this);

        player = new MediaPlayer();
        controller = new VideoControllerView(this);
        try {
            // When the URL is empty, no data source or listeners are set. The prepareAsync call in
            // surfaceCreated then throws, the exception is caught, and the progress bar stays
            // visible.
            if (!Utility.isNullOrEmpty(url)) {
                player.setDataSource(this, Uri.parse(url));
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnBufferingUpdateListener(this);

                // Each seek shows the progress bar again, and onBufferingUpdate hides it once the
                // player reports it is playing.
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch shows the controls. Returning false leaves the event unconsumed.
        controller.show();

        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            player.setDisplay(holder);
            // The display must be set before preparing. Preparation is asynchronous and ends in
            // onPrepared.
            player.prepareAsync();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {

        try {
            progress_bar.setVisibility(View.GONE);
            controller.setMediaPlayer(this);
            controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
            // Starts first and then seeks, so playback resumes at mCurrentDuration; for example,
            // 15000 resumes 15 seconds in. If the player is already playing, nothing changes.
            if (!player.isPlaying()) {
                player.start();
                progress_bar.setVisibility(View.GONE);
                player.seekTo(mCurrentDuration);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (mp.isPlaying()) {
            progress_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        finish();
    }

    @Override
    public boolean canPause() {

        return true;

    }

    @Override
    public boolean canSeekBackward() {

        return true;
    }

    @Override
    public boolean canSeekForward() {

        return true;
    }

    @Override
    public int getBufferPercentage() {

        // Always reports 0, whatever has been buffered.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These getters return 0 or false when the player throws, for instance after onPause has
        // released it.
        int i = 0;
        try {
            i = player.getCurrentPosition();
        } catch (Exception e) {
        }
        return i;
    }

    @Override
    public int getDuration() {
        int i = 0;
        try {
            i = player.getDuration();
        } catch (Exception e) {
        }
        return i;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        boolean b = false;
        try {
            b = player.isPlaying();
        } catch (Exception e1) {
        }
        return b;
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void toggleFullScreen() {
    }

    public void asyncCallBackFunction(Object caller, String requestUrl, HttpResponseVO response) {

    }

}
