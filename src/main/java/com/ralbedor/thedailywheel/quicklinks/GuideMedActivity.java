/*
 * Guided-meditation screen with three parts: a list of category rows built from string arrays, a
 * video card whose details come from an API request sent on every resume, and links to the
 * meditation and set-intention screens. The first tap on the video card stores a "liveVideo" flag.
 * videoPlayed reads that flag and switches to the "after played" section. The endpoint depends on
 * the "billing_subscribed" flag. The callback parses the reply into MediaVO, filling videoURL,
 * media_ref_no and the titles, and passIntent forwards these to the full-screen player. If the
 * video is tapped before a reply arrives, the intent carries 0 and a null URL.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.live.LiveAudiosExoActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoFullPlayer;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.MediaVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GuideMedActivity extends BaseActionBarActivity {


    LinearLayout lvLiveList, mivLivePlayVideo, beforePlayed;
    TextView title, mtvDigitalBead, mtvSetIntent, textSubHeading;
    LayoutInflater inflater;
    SharedPreferences prefs;
    String videoURL, videoTitle;
    /**
     * Both lists come from resource arrays in onCreate. setUIElements reads them at the same
     * index, so the description array needs at least as many entries as the category array.
     */
    List<String> liveCat = null, liveCatDesc = null;
    /**
     * Stays 0 until a successful API reply is parsed.
     */
    private int media_ref_no;
    ResponsiveScrollView scroll;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_fragment);
        prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        liveCat = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.str_live_category)));//getting categories names of the activity
        liveCatDesc = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.str_live_category_desc)));//getting description of the corr. category

        lvLiveList = findViewById(R.id.lv_home_live);
        mtvDigitalBead = findViewById(R.id.tv_live_digital_bead);
        mtvSetIntent = findViewById(R.id.tv_live_set_intention);
        mivLivePlayVideo = findViewById(R.id.rl_live_video);
        beforePlayed = findViewById(R.id.ll_beforeplayed);
        title = findViewById(R.id.title_video);
        RelativeLayout subHeading = findViewById(R.id.include_subheading);
        subHeading.setVisibility(View.VISIBLE);
        textSubHeading = findViewById(R.id.tv_subheading);
        textSubHeading.setVisibility(View.VISIBLE);
        textSubHeading.setText(getResources().getString(R.string.str_guided_meditation));
        ImageView imageViewLogo = findViewById(R.id.iv_logo);
        imageViewLogo.setVisibility(View.GONE);
        findViewById(R.id.root_live).setBackgroundResource(R.drawable.bg_flower_white_bg);
        mtvDigitalBead.setOnClickListener(view -> {
            Intent i = new Intent(GuideMedActivity.this, MeditationActivity.class);
            startActivity(i);
        });
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

//     *When user clicks on "Set Intention" it navigates to QuickLinkActivity with Ideas=3*
        mtvSetIntent.setOnClickListener(view -> {
            Intent i = new Intent(GuideMedActivity.this, QuickLinkActivity.class);
            i.putExtra("Ideas", 3);//3 means set intention
            startActivity(i);
        });
        mivLivePlayVideo.setOnClickListener(view ->
                {
                    // The flag is set before launching the player, so when the user returns,
                    // onResume calls videoPlayed and shows the after-played layout.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("liveVideo", true);
                    edit.apply();
                    passIntent();
                }
        );

        scroll = findViewById(R.id.scroll_livelist);
        videoPlayed();
        // The rows are built only here, not in onResume, so returning to the screen does not add
        // duplicate rows.
        setUIElements();

    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayed();
        if (isOnline()) {
            // The request is repeated on every resume, so video data is refreshed each time the
            // user comes back from another screen.
            sendApiRequest();
        } else {
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }
    }

    private void videoPlayed() {
        // Nothing here clears the flag, so once set the screen never returns to the before-played
        // layout.
        Boolean yes = prefs.getBoolean("liveVideo", false);
        if (yes) {
            LinearLayout ll_after_played = findViewById(R.id.ll_after_played);
            ll_after_played.setVisibility(View.VISIBLE);
            beforePlayed.setVisibility(View.GONE);
            ImageView iv_live_play_after = findViewById(R.id.iv_live_play_after);
            // This icon launches the player without touching the flag, which is already true on
            // this path.
            iv_live_play_after.setOnClickListener(view -> passIntent());

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     *Sending API Request
     */
    private void sendApiRequest() {
        // The locale string is appended directly to the endpoint, so it becomes part of the URL
        // the callback later matches against.
        String localLang = getLocaleString(); //getting current locale string
        /*
         * Sending API request according to subscription of the user
         * Subscribed user - LIVE_VIDEO_URL
         * Non subscribed user - LIVE_VIDEO_URL_V2 */
        if (prefs.getBoolean("billing_subscribed", false))
            new MandalaApiAsyncTasks(EndPoint.LIVE_VIDEO_URL + localLang, this).execute();
        else
            new MandalaApiAsyncTasks(EndPoint.LIVE_VIDEO_URL_V2 + localLang, this).execute();
    }

    /*
     *Setting video data to UI elements
     */
    private void setLiveVideoUIelements(HttpResponseVO response) {

        try {
            // Expects a top-level object with a "response" object. Any parse or lookup failure is
            // caught and printed, leaving earlier values unchanged.
            JSONObject jsonObject = new JSONObject(response.getResponse()).getJSONObject("response");
            Gson gson = new Gson();
            // For a non-generic class like MediaVO, this TypeToken gives the same type as
            // MediaVO.class.
            Type type = new TypeToken<MediaVO>() {
            }.getType();
            MediaVO quoteVo = gson.fromJson(jsonObject.toString(), type);
            videoURL = quoteVo.getVideo_host_sys_url();
            media_ref_no = quoteVo.getMedia_ref_no();
            videoTitle = quoteVo.getMedia_lang_title(); //Set the Title
            title.setText(videoTitle);
            TextView text_after_player_title = findViewById(R.id.text_after_player_video_title);
            // The after-played section gets the same title, so both layouts stay in step.
            text_after_player_title.setText(videoTitle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *Setting up UI elements
     */
    private void setUIElements() {
        // One row per category. Only rows 0 and 1 get an image, and only those two positions
        // launch anything when tapped.
        for (int i = 0; i < liveCat.size(); i++) {
            View row;
            inflater = getLayoutInflater();
            // With a null parent, the layout_ attributes on the row's root are not applied when it
            // is added to lvLiveList.
            row = inflater.inflate(R.layout.list_home_explore, null);
            TextView title = row.findViewById(R.id.text_title);
            TextView description = row.findViewById(R.id.text_detail);
            ImageView imageView = row.findViewById(R.id.image_explore);
            if (i == 0) {
                imageView.setImageResource(R.drawable.basic_meditation);
            } else if (i == 1) {
                imageView.setImageResource(R.drawable.target_meditation);
            }
            title.setText(liveCat.get(i));
            description.setText(liveCatDesc.get(i));
            // The loop index is not effectively final, so the lambda cannot capture it; the index
            // is stored as a tag and read back on click.
            row.setTag(i);
            lvLiveList.addView(row);
            row.setOnClickListener(view -> {
                        // Example: tapping the second row reads tag 1 and opens the audio list
                        // with TARGETED_MEDITATION_REF_NO.
                        int pos = (int) view.getTag();
                        Intent intent = new Intent(GuideMedActivity.this, LiveAudiosExoActivity.class);
                        intent.putExtra("intentFrom", "OtherToAudios");
                        switch (pos) {
                            case 0:
                                intent.putExtra("intentRefNo", Constants.BASIC_MEDITATION_REF_NO);
                                startActivity(intent);
                                break;
                            case 1:
                                intent.putExtra("intentRefNo", Constants.TARGETED_MEDITATION_REF_NO);
                                startActivity(intent);
                                break;
                        }
                    }
            );
        }
    }

    /*
     *Setting up the CallBack
     */
    @Override
    public void asyncCallBackFunction(Object response, HttpResponseVO httpResponseVO, String url) {
        // Only replies for either live-video endpoint are handled. contains() is used because the
        // requested URL has the locale appended.
        if (url.contains(EndPoint.LIVE_VIDEO_URL) || url.contains(EndPoint.LIVE_VIDEO_URL_V2))
            if (response.equals(true)) {
                setLiveVideoUIelements(httpResponseVO);
            } else {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
    }

    private void passIntent() {
        Intent intent = new Intent(GuideMedActivity.this, ExoFullPlayer.class);
        intent.putExtra("media_ref_no", media_ref_no);
        // The extra key ends with a space, so the receiving screen must use exactly this string to
        // read the URL.
        intent.putExtra("pref_vid_size ", videoURL);
        startActivity(intent);
    }

}
