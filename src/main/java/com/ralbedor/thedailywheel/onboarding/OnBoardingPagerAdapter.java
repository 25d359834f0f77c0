/*
 * Feeds a ViewPager one inflated page per item. Each page shows an image and a single text block
 * that joins title and message, with the title enlarged. Position decides the layout: the first
 * page hides the begin button and also enlarges the message, the last page shows the button, and
 * both get 100 px image padding. Middle pages have no padding and no button. Both the begin button
 * and the skip text forward to the listener with the page position, differing only in the skip
 * flag.
 */
package com.ralbedor.thedailywheel.onboarding;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralbedor.thedailywheel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnBoardingPagerAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<OnBoardItems> dataList;
    private OnBeginClickListener listener;

    /**
     * The list is kept by reference, so getCount always reports its current size.
     */
    OnBoardingPagerAdapter(Context context, ArrayList<OnBoardItems> onBoardItems, OnBeginClickListener listener) {
        this.context = context;
        this.listener = listener;
        dataList = onBoardItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.item_on_boarding, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textViewSkip = view.findViewById(R.id.text_skip);
        TextView textViewMessage = view.findViewById(R.id.text_message);
        Button buttonBegin = view.findViewById(R.id.button_begin);
        String title = dataList.get(position).getTitle();
        String message = dataList.get(position).getMessage();
        // Example: for a title of "" the text is "\n" plus the message. The title span then covers
        // 0..0, so nothing is enlarged by it.
        SpannableString spannableString = new SpannableString(title + "\n" + message);
        spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, title.length(), 0);
        // Padding is in pixels and applied equally on all four sides.
        int imageRes = 100;
        if (position == 0) {
            buttonBegin.setVisibility(View.GONE);
            imageView.setPadding(imageRes, imageRes, imageRes, imageRes);
            // On the first page the message is enlarged too, from just past the newline to the
            // end.
            spannableString.setSpan(new RelativeSizeSpan(1.3f), title.length() + 1, spannableString.length(), 0);
        } else if (position == dataList.size() - 1) {
            buttonBegin.setVisibility(View.VISIBLE);
            imageView.setPadding(imageRes, imageRes, imageRes, imageRes);
        } else {
            buttonBegin.setVisibility(View.GONE);
            imageView.setPadding(0, 0, 0, 0);
        }
        textViewMessage.setText(spannableString);
        Picasso.with(context).load(dataList.get(position).getImageResourceId()).into(imageView);
        buttonBegin.setOnClickListener(view1 -> listener.onBeginClick(false, position));
        // Skip reports true and begin reports false; both pass the same captured position.
        textViewSkip.setOnClickListener(view1 -> listener.onBeginClick(true, position));
        // The page must be added to the container before returning. isViewFromObject matches pages
        // by identity against this returned view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of item_on_boarding to be a RelativeLayout; any other root
        // type throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface OnBeginClickListener {
        void onBeginClick(boolean isSkipped, int skipPage);
    }
}
