/*
 * Shows a preview of the image at the path given in the imagePath extra and lets the user type a
 * caption. Send returns RESULT_OK with the trimmed caption under the "message" extra; the close
 * icon and Back return RESULT_CANCELED. The result carries only the caption, not the image or its
 * path.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;

public class UploadImageActivity extends BaseActionBarActivity {
    private static final String TAG = "UploadImageActivity";
    private ProgressBarCircularIndeterminate progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        // Keeps the keyboard closed when the screen opens, so the preview is seen first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String imagePath = getIntent().getStringExtra("imagePath");
        ImageView imageSelected = (ImageView)findViewById(R.id.image_selected_image);
        ImageView clearImageSelection = (ImageView)findViewById(R.id.image_close);
        ImageButton sendButton = (ImageButton)findViewById(R.id.btnSend);
        EditText editMessage = (EditText)findViewById(R.id.editWriteMessage);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.custom_progress);
        // When the file can't be decoded, decodeFile gives null and the view shows nothing.
        imageSelected.setImageBitmap(getBitmap(imagePath));
        sendButton.setOnClickListener(view -> {
            hideKeyboard();
            Intent returnIntent = new Intent();
            // The caption is trimmed, so text of only spaces comes back as an empty string.
            returnIntent.putExtra("message",editMessage.getText().toString().trim());
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        });
        // The close icon takes the Back path, so it also returns RESULT_CANCELED.
        clearImageSelection.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // The result is set before finish so that the caller receives the cancel.
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard for, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private Bitmap getBitmap(String imagePath){
        progressBar.setVisibility(View.VISIBLE);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inScaled false decodes at the file's own pixel size, with no density scaling; ARGB_8888
        // uses 4 bytes a pixel, so a 4000×3000 photo takes about 48 MB.
        bitmapOptions.inScaled = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imagePath, bitmapOptions);

    }

}
