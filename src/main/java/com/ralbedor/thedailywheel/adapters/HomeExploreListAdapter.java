/*
 * Fills a ListView of explore items, each row showing a title, a description and a thumbnail
 * loaded with Picasso. getView reuses recycled row views and keeps their child views in a holder
 * stored as the view's tag, so lookups happen only when a row is first inflated.
 */
package com.ralbedor.thedailywheel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeExploreListAdapter extends BaseAdapter {

	/**
	 * Adapter keeps this reference; getCount and getView read it directly.
	 */
	private ArrayList<HomeVO> mHomeExploreList;
	private Activity mContext;

	public HomeExploreListAdapter(Activity context, ArrayList<HomeVO> mHomeArrayList) {
		mContext = context;
		this.mHomeExploreList = mHomeArrayList;
	}
	@Override
	public int getCount() {
		return mHomeExploreList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHomeExploreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final HomeExploreListHolder viewHolder;
		// Only a fresh row is inflated and given a holder; a recycled row gets its holder back
		// from the tag.
		if (v == null) {
			v = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_home_explore, null);
			viewHolder = new HomeExploreListHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (HomeExploreListHolder) v.getTag();
		}
		// Title and description are set only when non-null, so otherwise a reused row keeps the
		// previous item's text.
		if (mHomeExploreList.get(position).getMedia_lang_title() != null) {
			viewHolder.mTextTitle.setText(mHomeExploreList.get(position).getMedia_lang_title());
		}
		if(mHomeExploreList.get(position).getMedia_lang_desc() != null){
			viewHolder.mTextDescription.setText(mHomeExploreList.get(position).getMedia_lang_desc());
		}

		String imageTumbnailURL = mHomeExploreList.get(position).getAudio_thumbnail_storage_url();

			if (!Utility.isNullOrEmpty(imageTumbnailURL)) {
				// Spaces in the URL are encoded before loading, e.g. "my image.png" becomes
				// "my%20image.png"; the view is made visible only after a successful load.
				Picasso.with(mContext).load(imageTumbnailURL.replace(" ", "%20")).into(viewHolder.mImageTumbnail, new Callback() {
					@Override
					public void onSuccess() {
						viewHolder.mImageTumbnail.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {

					}
				});
			} else {
				// A reused row drops the thumbnail of the item it showed before.
				Picasso.with(mContext).cancelRequest(viewHolder.mImageTumbnail);
				viewHolder.mImageTumbnail.setImageDrawable(null);
			}

		return v;
	}


	class HomeExploreListHolder {
		TextView mTextTitle;
		TextView mTextDescription;
		ImageView mImageTumbnail;

		public HomeExploreListHolder(View view) {
			mTextTitle = (TextView) view.findViewById(R.id.text_title);
			mTextDescription = (TextView) view.findViewById(R.id.text_detail);
			mImageTumbnail = (ImageView) view.findViewById(R.id.image_explore);
		}
	}
}
