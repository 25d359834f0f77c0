/*
 * Shows one quote and its author, both read from the launching intent's "quoteTitle" and
 * "quoteAuthor" extras, under the quote heading. The back icon only closes the screen, and each
 * resume records a screen view.
 */
package com.ralbedor.thedailywheel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

public class QuoteActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);

        // The intent must carry extras; a string extra that is missing reads as null.
        final Bundle extras = getIntent().getExtras();
        String quoteTitle = extras.getString("quoteTitle");
        String quoteAuthor = extras.getString("quoteAuthor");


        ImageView backButton = findViewById(R.id.iv_back);
        TextView tvSubHeading = findViewById(R.id.tv_subheading);
        ImageView logoImg = findViewById(R.id.iv_logo);
        TextView tvquoteTitle = findViewById(R.id.quote_title);
        TextView tvquoteauthor = findViewById(R.id.quote_author);

        backButton.setVisibility(View.VISIBLE);
        tvSubHeading.setVisibility(View.VISIBLE);

        logoImg.setVisibility(View.GONE);
        tvSubHeading.setText(getResources().getString(
                R.string.str_quote));
        tvquoteTitle.setText(quoteTitle);
        // The author gets a leading dash. A null author appears as "- null", because Java string
        // concatenation writes null that way.
        tvquoteauthor.setText("- " + quoteAuthor);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records the screen as "android_quotes" together with the class name.
        recordScreenView("android_quotes", this.getClass().getSimpleName());
    }
}
