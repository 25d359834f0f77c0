/*
 * Full-screen landscape video activity that hosts a VideoFragment in R.id.frameLayout and hands it
 * the video URL and analytics event names taken from the launching intent's extras. onCreate
 * registers a call-state listener with TelephonyManager and hides the system bars. onDestroy
 * unregisters the same listener, so the two calls are paired over the activity's life. onResume
 * reapplies immersive mode and rebuilds the whole UI each time, which sets the content view and
 * replaces the fragment. Back presses go to the fragment first when it implements IOnBackPressed.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.util.Util;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActivity;
import com.ralbedor.thedailywheel.videoplayer.IOnBackPressed;
import com.ralbedor.thedailywheel.videoplayer.VideoFragment;

public class ExoFullPlayer extends BaseActivity
        implements View.OnClickListener
         {
    private static final String TAG = "ExoFullPlayer";
    private boolean isSubscribed;
    private static final int REQUEST_SUBSCRIPTION = 4878;
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int MAIN_BUFFER_SEGMENTS = 254;
    static String url;
    String videoScreenName;
    String logEventPlay,logEventExpanded,logEventPause,logEventCollapsed;
    public static final int TYPE_VIDEO = 0;
    private String userAgent;
    TelephonyManager telephonyManager;
    PhoneListener phoneStateListener;
    int media_ref_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,ExoFullPlayer.class.getSimpleName());
        // The listener gets the application context, which it uses only to show its toast.
        phoneStateListener = new ExoFullPlayer.PhoneListener(getApplicationContext());
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // LISTEN_CALL_STATE makes the telephony service call onCallStateChanged on every
        // call-state change until onDestroy passes LISTEN_NONE for the same listener object.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        hideSystemUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks for this listener; without it the telephony service would keep invoking
        // a listener whose activity is gone.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public class PhoneListener extends PhoneStateListener {
        private Context context;
        PhoneListener(Context context) {
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // 1 is TelephonyManager.CALL_STATE_RINGING, as the log tag below says; idle and
            // off-hook states do nothing.
            if(state==1){
                String msg = "Ringing";
                Log.d("CallRecorder", "CALL_STATE_RINGING");
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }

    }
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Short-circuit order matters: the fragment's onBackPressed is called only if it
        // implements IOnBackPressed. It returns true to consume the press; false, or no such
        // fragment, falls through to the default behaviour.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        recordScreenView("android_video_player");
        // Runs on every resume, so coming back from the background re-inflates the layout and
        // swaps in a fresh VideoFragment built from the same extras.
        createUIElements();

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false reports touches that reach the activity as unhandled; touches consumed
        // by child views never get here.
        return false;
    }



    /**
     * The fields copied into the arguments must be set by createUIElements before this runs,
     * otherwise nulls are passed under those keys.
     */
    private void loadFragment(Fragment fragment,String url,String thumbnail) {
        Bundle args = new Bundle();
        args.putString("video_url",url);
        args.putString("thumbnail_url",thumbnail);
        args.putString("videoscreen_name",videoScreenName);
        args.putString("video_pause", logEventPause);
        args.putString("video_play", logEventPlay);
        args.putString("video_expanded",logEventExpanded);
        args.putString("video_collapsed",logEventCollapsed);
        fragment.setArguments(args);
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container already holds, so repeated resumes still
        // leave exactly one fragment in it.
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void createUIElements() {
        // Locks the screen to landscape whatever the device orientation; the SuppressLint above
        // silences the lint warning about locking orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.exo_full_view);
        // Keeps the display awake while this window is visible, for the length of playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Requires the launching intent to carry extras, since getString is called on the bundle
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        url= bundle.getString("pref_vid_size ");
        videoScreenName = bundle.getString("videoscreen_name");
        logEventPlay = bundle.getString("video_play");
        logEventPause = bundle.getString("video_pause");
        logEventExpanded = bundle.getString("video_expanded");
        logEventCollapsed = bundle.getString("video_collapsed");
        userAgent = Util.getUserAgent(this, "MainActivity");
        loadFragment(new VideoFragment(),url,"google.com");

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * SYSTEM_UI_FLAG_IMMERSIVE (not the sticky form) lets a user swipe the bars back. They then
     * stay visible until these flags are set again, which onResume does.
     */
    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Shows the system bars by removing all the flags
    // except for the ones that make the content appear under the system bars.
    private void showSystemUI() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


}
