/*
 * Shows the community feeds as swipeable tabs under a styled sliding tab strip. The header's back
 * icon closes the screen, and the write icon opens the post editor only for a logged-in user.
 * Activity results are passed to every attached fragment. An attachment request from a feed is
 * answered at once on the event bus with gallery access allowed.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.adapters.MyCommunityTabAdapter;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.PagerSlidingTabStripView;
import com.ralbedor.thedailywheel.messaging.views.SelectAttachmentListener;
import com.ralbedor.thedailywheel.vo.event_bus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MyCommunityActivity extends BaseActionBarActivity implements View.OnClickListener, SelectAttachmentListener {

    private ImageView mImageBack, mImageWritePost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);

        PagerSlidingTabStripView tabStripMyCommunity = (PagerSlidingTabStripView) findViewById(R.id.tab_srtip_my_community);
        ViewPager viewPagerMyCommunity = (ViewPager) findViewById(R.id.viewpager_my_community);
        mImageBack = (ImageView) findViewById(R.id.image_back_header);
        TextView mTextTitle = (TextView) findViewById(R.id.text_title);
        TextView mTextPost = (TextView) findViewById(R.id.text_post);
        ImageView mImageRightEnd = (ImageView) findViewById(R.id.image_right_end);
        mImageWritePost = (ImageView) findViewById(R.id.image_write_post);

        mTextTitle.setGravity(Gravity.START);

        // ViewPager raises any limit below 1 to 1, so the pages next to the current one stay
        // loaded.
        viewPagerMyCommunity.setOffscreenPageLimit(0);

        tabStripMyCommunity.setSmoothScrollingEnabled(true);
        tabStripMyCommunity.setTabPaddingLeftRight(40);
        tabStripMyCommunity.setShouldExpand(true);
        tabStripMyCommunity.setDividerColor(ContextCompat.getColor(this, R.color.primary_color));
        tabStripMyCommunity.setIndicatorColor(ContextCompat.getColor(this, R.color.primary_color));
        tabStripMyCommunity.setUnderlineColor(ContextCompat.getColor(this, R.color.color_grey));
        tabStripMyCommunity.setTextColor(ContextCompat.getColor(this, R.color.color_grey));
        tabStripMyCommunity.setselectedColor(ContextCompat.getColor(this, R.color.primary_color));

        // This overrides the divider colour set above with fully transparent, so no dividers are
        // visible.
        tabStripMyCommunity.setDividerColor(0x00000000);
        tabStripMyCommunity.setUnderlineHeight(1);
        tabStripMyCommunity.setIndicatorHeight(4);

        viewPagerMyCommunity.setAdapter(new MyCommunityTabAdapter(this, getSupportFragmentManager()));
        // The strip is bound only after the pager has its adapter.
        tabStripMyCommunity.setViewPager(viewPagerMyCommunity);

        mTextPost.setVisibility(View.GONE);
        mImageRightEnd.setVisibility(View.GONE);
        mImageBack.setOnClickListener(this);
        mImageWritePost.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_my_community", this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == mImageBack){
            finish();
        } else if (view == mImageWritePost) {
            logEvent("my_community_screen_write_post_click",null);
            logAction(23,"");
            Intent intent = new Intent(this, WhatsOnMindActivity.class);
            // The editor starts only when verifyAndPromptLogin returns true.
            if (verifyAndPromptLogin(this, intent)) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment receives every result, so each fragment must ignore request codes it did
        // not issue.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The feed's attachment is picked from the gallery, which needs no permission. */
    @Override
    public void onSelectAttachmentClick() {
        // The event pairs the gallery-permission type with ALLOW_ACCESS, for whatever is
        // subscribed on the default bus.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.GALLERY_PERMISSION_GRANTED, MessageEvent.ALLOW_ACCESS));
    }

    /**
     * A sent message needs no action from this screen.
     */
    @Override
    public void onMessageSent() {
    }
}
