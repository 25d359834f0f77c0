/*
 * Opens one quick-link section chosen by the int extra "Ideas". Values 1, 3 and 5 add the ideas,
 * intentions or library fragment to the container, each with its own sub-heading. Values 2 and 6
 * start another activity and close this one. Each fragment gets the launching extras as its
 * arguments. Leaving ideas or intentions returns RESULT_OK to the caller; the other sections send
 * the user home.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;
import com.ralbedor.thedailywheel.quicklinks.GuideMedUpdateActivity;
import com.ralbedor.thedailywheel.quicklinks.IdeasFragment;
import com.ralbedor.thedailywheel.quicklinks.IntentionsFragment;
import com.ralbedor.thedailywheel.quicklinks.LibraryFragment;

public class QuickLinkActivity extends BaseActionBarActivity {
    private static final String TAG = "QuickLinkActivity";

    /**
     * This is 0 when the extra is missing; then no case matches and the container stays empty.
     */
    private int getLinkNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_link_activity);

        TextView tvSubHeading = (TextView) findViewById(R.id.tv_subheading);
        tvSubHeading.setVisibility(View.VISIBLE);

        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setVisibility(View.GONE);

        ImageView backbtn = (ImageView) findViewById(R.id.iv_back);
        // For ideas and intentions the back icon finishes with RESULT_OK. Any other section starts
        // Home through gotoClass, and this handler does not call finish.
        backbtn.setOnClickListener(v -> {
            // Ideas (1) and intentions (3) return to the caller
            if (getLinkNum == 1
                    || getLinkNum == 3) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                gotoClass(Home.class);
            }
        });
        // The launching intent must carry extras, because getExtras returns null without them.
        Bundle extras = getIntent().getExtras();
        getLinkNum = extras.getInt("Ideas");

        // Ensure the fragment container has been inflated
        if (findViewById(R.id.fragment_container) != null) {

            switch (getLinkNum) {
                case 1:
                    tvSubHeading.setText(getResources().getString(R.string.str_ideas_title));
                    IdeasFragment ideasFragment = new IdeasFragment();
                    // The fragment gets the same bundle, so it can read "Ideas" and any other
                    // extra.
                    ideasFragment.setArguments(getIntent().getExtras());

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, ideasFragment)
                            .commit();

                    break;
                case 2:
                    // Finishing right after the redirect takes this activity off the back stack,
                    // so back from the target does not return to an empty page.
                    gotoClass(GuideMedUpdateActivity.class);
                    finish();
                    break;
                case 3:
                    tvSubHeading.setText(getResources().getString(R.string.str_intention_title));
                    IntentionsFragment intentionsFragment = new IntentionsFragment();
                    intentionsFragment.setArguments(getIntent().getExtras());

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, intentionsFragment)
                            .commit();

                    break;
                case 5:
                    tvSubHeading.setText(getResources().getString(R.string.pg_title_library));
                    LibraryFragment libraryFragment = new LibraryFragment();
                    libraryFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, libraryFragment)
                            .commit();

                    break;
                case 6:
                    gotoClass(CommunityActivity.class);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (getLinkNum == 1
                || getLinkNum == 3) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // Sections other than ideas and intentions return RESULT_OK with an intent naming
            // Home.
            setResult(RESULT_OK, new Intent(this, Home.class));
            finish();
        }
        // The base back handling still runs after finish.
        super.onBackPressed();
    }
}
