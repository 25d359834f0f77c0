/*
 * Sends a new community post in one or two server calls. sendPost builds the text request from the
 * stored user reference number and the escaped text, and asyncCallBackFunction handles each reply.
 * After a successful text post it either uploads the picked picture, keyed by the
 * local_community_ref_no from that reply, or finishes with RESULT_OK. The picture field links the
 * gallery result to that callback, so a picture only goes with the post if it was picked before
 * the text post's reply arrives.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.AddPostVo;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Writes a post to the community: its text, then its picture, if one was chosen, as an upload
 * keyed by the new post's local_community_ref_no.
 */
public class WhatsOnMindActivity extends BaseActionBarActivity {
    private EditText editPost;
    private ImageView imagePost;
    private ProgressBarCircularIndeterminate progressBar;
    /**
     * Set by the gallery callback. It stays null when nothing was picked, and that null makes the
     * callback finish after the text post alone.
     */
    private File picture;
    /**
     * Read once in onCreate; it is 0 when the preferences hold no user_ref_no.
     */
    private int userRefNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_on_mind);
        userRefNo = getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getInt("user_ref_no", 0);
        editPost = findViewById(R.id.edit_post);
        imagePost = findViewById(R.id.image_post);
        progressBar = findViewById(R.id.custom_progress);
        TextView title = findViewById(R.id.text_title);
        title.setText(getString(R.string.str_whats_on_mind));
        findViewById(R.id.image_back_header).setOnClickListener(v -> finish());
        // The picker's result comes back through onActivityResult below.
        findViewById(R.id.image_add_attachment).setOnClickListener(v -> EasyImage.openGallery(this, 0));
        findViewById(R.id.text_post).setOnClickListener(v -> sendPost());
    }

    private void sendPost() {
        // When Utility.isNullOrEmpty reports the field empty, a message is shown and no request is
        // sent.
        if (Utility.isNullOrEmpty(editPost)) {
            showErrorMessage(getString(R.string.str_write_something));
            return;
        }
        try {
            JSONObject post = new JSONObject();
            post.put("user_ref_no", userRefNo);
            // The text is trimmed and then escaped with StringEscapeUtils.escapeJava, so quotes,
            // backslashes and line breaks go out as escape sequences. community_location is always
            // sent empty.
            post.put("message_text", StringEscapeUtils.escapeJava(editPost.getText().toString().trim()));
            post.put("community_location", "");
            // The progress bar is shown before the request. asyncCallBackFunction hides it again
            // on failure or on the final success.
            progressBar.setVisibility(View.VISIBLE);
            // The reply is handled in asyncCallBackFunction, which tells this request from the
            // upload by apiUrl.
            new MandalaApiAsyncTasks(EndPoint.ADD_COMMUNITY_POST_URL, post, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage reads the picker's result and passes the chosen files to onImagesPicked.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is kept. It is previewed here and uploaded after the
                // text post succeeds.
                picture = imageFiles.get(0);
                imagePost.setImageBitmap(android.graphics.BitmapFactory.decodeFile(picture.getAbsolutePath()));
                imagePost.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void asyncCallBackFunction(Object status, HttpResponseVO httpResponseVO, String apiUrl) {
        // status is cast to Boolean, so the task must pass one. On failure, a response code of 0
        // shows the no-network message and any other code a general error. The activity stays
        // open.
        if (!(Boolean) status) {
            progressBar.setVisibility(View.GONE);
            showErrorMessage(httpResponseVO.getResponseCode() == 0 ? getString(R.string.str_no_network)
                    : getString(R.string.ERR_SOMETHING_WRONG));
        } else if (apiUrl.equals(EndPoint.ADD_COMMUNITY_POST_URL) && picture != null) {
            // Gson parses the text post's reply into AddPostVo to get the new post's local
            // reference number.
            AddPostVo addedPost = new Gson().fromJson(httpResponseVO.getResponse(), AddPostVo.class);
            try {
                JSONObject upload = new JSONObject();
                upload.put("user_ref_no", userRefNo);
                // The picture is sent as its absolute local path.
                upload.put("path", picture.getAbsolutePath());
                upload.put("local_community_ref_no", addedPost.getLocal_community_ref_no());
                new MandalaApiAsyncTasks(EndPoint.ADD_COMMUNITY_POST_IMAGE_URL, upload, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This runs after a text-only post or after the upload. RESULT_OK tells the caller
            // that a post was added.
            progressBar.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }
    }
}
