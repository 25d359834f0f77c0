package com.ralbedor.thedailywheel.messaging.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A message field in which users are mentioned.
 */
public class MentionableEditText extends AppCompatEditText {

    /** Told which user a mention in the text points at when it is tapped. */
    public interface OnMentionClickListener {
        void onMentionClick(String userId);
    }

    public MentionableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
