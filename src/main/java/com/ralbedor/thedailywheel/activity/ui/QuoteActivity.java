/*
 * Shows one quote taken from the launching intent's "quoteTitle" and "quoteAuthor" extras. It sits
 * under a header whose back arrow closes the screen, and each resume records a screen view.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

public class QuoteActivity extends BaseActionBarActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_quote);

    // The launching intent must carry extras; a missing key makes getString return null.
    Bundle extras = getIntent().getExtras();
    String quoteTitle = extras.getString("quoteTitle");
    String quoteAuthor = extras.getString("quoteAuthor");

    ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
    TextView headerTextView = (TextView) findViewById(R.id.tv_subheading);
    ImageView headerImageView = (ImageView) findViewById(R.id.iv_logo);

    TextView quoteTitleTv = (TextView) findViewById(R.id.quote_title);
    TextView quoteAuthorTv = (TextView) findViewById(R.id.quote_author);

    backImageView.setVisibility(View.VISIBLE);
    headerTextView.setVisibility(View.VISIBLE);
    headerImageView.setVisibility(View.GONE);
    headerTextView.setText(getResources().getString(R.string.str_quote));
    quoteTitleTv.setText(quoteTitle);
    // The author is prefixed with a dash; a null author would show as "- null".
    quoteAuthorTv.setText("- " + quoteAuthor);

    backImageView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning to this screen records another view.
    recordScreenView("android_quotes", getClass().getSimpleName());
  }
}
