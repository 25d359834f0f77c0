/*
 * Opens one of several quick-link destinations, chosen by the int extra "Ideas". Values 1, 3 and 5
 * load a fragment into fragment_container and set a matching subheading. Values 2 and 6 start
 * another activity and close this one. For 1 and 3, both back paths return RESULT_OK to the
 * caller. For other values, the header arrow opens Home, while the system back key only finishes
 * with RESULT_OK.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;
import com.ralbedor.thedailywheel.quicklinks.GuideMedUpdateActivity;
import com.ralbedor.thedailywheel.quicklinks.IdeasFragment;
import com.ralbedor.thedailywheel.quicklinks.IntentionsFragment;
import com.ralbedor.thedailywheel.quicklinks.LibraryFragment;

public class QuickLinkActivity extends BaseActionBarActivity {
	private static final String TAG = "QuickLinkActivity";
	/**
	 * Set from the intent extra in onCreate and read by both back handlers.
	 */
	private int getLinkNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quick_link_activity);

		TextView subheadingText = (TextView) findViewById(R.id.tv_subheading);
		subheadingText.setVisibility(View.VISIBLE);
		ImageView mandalaLogo = (ImageView) findViewById(R.id.iv_logo);
		mandalaLogo.setVisibility(View.GONE);

		ImageView imageViewBack = (ImageView) findViewById(R.id.iv_back);
		// The lambda reads getLinkNum when clicked, so it sees the value assigned below.
		imageViewBack.setOnClickListener(v -> {
            if (getLinkNum == 1 || getLinkNum == 3) {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                gotoClass(Home.class);
            }
        });

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras. A missing "Ideas" key reads as 0 and falls to
		// the default case.
		getLinkNum = extras.getInt("Ideas");

		// The switch runs only when the layout contains the fragment container.
		if (findViewById(R.id.fragment_container) != null) {
			switch(getLinkNum) {
				case 1:
					subheadingText
							.setText(getResources().getString(R.string.str_ideas_title));
					IdeasFragment idealFragment = new IdeasFragment();

					// The fragment receives the whole extras bundle of the launching intent.
					idealFragment.setArguments(getIntent().getExtras());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_container, idealFragment).commit();
					break;
				case 2:
					gotoClass(GuideMedUpdateActivity.class);
					finish();
					break;
				case 3:
					subheadingText
							.setText(getResources().getString(R.string.str_intention_title));
					IntentionsFragment intentionsFragment = new IntentionsFragment();

					intentionsFragment.setArguments(getIntent().getExtras());
					// Hands on the tracker its logAction calls record to; there are no tabs here.
					intentionsFragment.setScrollTabHolder(this, null);
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, intentionsFragment).commit();

					break;
				case 5:
					subheadingText
							.setText(getResources().getString(R.string.pg_title_library));
					LibraryFragment libraryFragment = new LibraryFragment();

					libraryFragment.setArguments(getIntent().getExtras());
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, libraryFragment).commit();
					break;
				case 6:
					gotoClass(CommunityActivity.class);
					finish();
					break;
				// Any unlisted value, including 0 and 4, leaves the container empty under a blank
				// subheading.
				default:break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (getLinkNum == 1 || getLinkNum == 3) {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			// The Home intent is only returned as result data; it does not start Home.
			Intent returnIntent = new Intent(this, Home.class);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

}
