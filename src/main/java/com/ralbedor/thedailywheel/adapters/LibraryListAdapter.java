/*
 * Shows a mixed list of video, quote, publication and event objects as one RecyclerView.
 * getItemViewType picks a row type from each item's runtime class, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder passes the holder to the configure method for
 * that type. Each configure method casts the item at that position, fills the holder's views and
 * sets a row click that starts an activity with extras taken from that item. The adapter keeps the
 * caller's list itself, so items must stay in step with that list's contents.
 */
package com.ralbedor.thedailywheel.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.ExpSubCatDetailActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.QuoteActivity;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.vo.EventVO;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.PublicationVO;
import com.ralbedor.thedailywheel.vo.QuoteVO;

import java.util.ArrayList;

public class LibraryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Object> items;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct from each other.
     */
    private final int VIDEO = 0,
        QUOTE=3, PUBLICATION=4,COURSE=5,EVENT=6;

    // Initialize the items and mcontext
    public LibraryListAdapter(Context context, ArrayList<Object> items) {
        this.items=items;
        mContext=context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen from the item's runtime class, so the list can hold any mix of the
        // four value classes in any order.
        if(items.get(position) instanceof HomeVO){
            return VIDEO;
        }else if(items.get(position) instanceof QuoteVO){
            return QUOTE;
        }else if(items.get(position) instanceof PublicationVO){
            return PUBLICATION;
        }else if(items.get(position) instanceof EventVO){
            return EVENT;
        }
        else {
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Inflating from the parent's context gives the rows the parent's theme; attachToRoot is
        // false because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIDEO:
                view = inflater.inflate(R.layout.library_video_row, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
            case QUOTE:
                view = inflater.inflate(R.layout.quote_row, parent, false);
                viewHolder = new QuoteViewHolder(view);
                break;
            case PUBLICATION:
                // Publications and events share this layout; their holders hide or fill different
                // parts of it.
                view = inflater.inflate(R.layout.explore_subcat_item, parent, false);
                viewHolder = new PublicationViewHolder(view);
                break;
            case EVENT:
                view = inflater.inflate(R.layout.explore_subcat_item, parent, false);
                viewHolder = new EventViewHolder(view);
                break;
                }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's own view type is the one it was created with in onCreateViewHolder, so each
        // cast below matches the holder's class.
        switch (holder.getItemViewType()) {
            case VIDEO:
                configureVideoViewHolder((VideoViewHolder) holder, position);
                break;
            case QUOTE:
                configureQuoteViewHolder((QuoteViewHolder) holder, position);
                break;
            case PUBLICATION:
                configurePublicationViewHolder((PublicationViewHolder) holder, position);
                break;
            case EVENT:
                configureEventViewHolder((EventViewHolder) holder, position);
                break;
        }
    }

    private void configureEventViewHolder(EventViewHolder holder, int position)
    {
        // The event date is shown as the ready-made text from getEvent_date_text, with no
        // formatting here.
        EventVO vo= (EventVO) items.get(position);
        String date = vo.getEvent_date_text();
        holder.txt_date.setText(date);
        holder.txt_title.setText(vo.getEvent_name());
        holder.txt_subtitle.setText(vo.getEvent_location());

        // The listener is set again on every bind, so a recycled row always opens the item it now
        // shows and not the one it showed before.
        holder.itemView.setOnClickListener(view -> {
            String data = vo.convertToString();
            Intent intent = new Intent(mContext, ExpSubCatDetailActivity.class);
            // The detail screen gets EVENTS_REF_NO under BunExploreSubCat and the event as the
            // string from convertToString under BunInfo.
            intent.putExtra("BunExploreSubCat", Constants.EVENTS_REF_NO);
            intent.putExtra("BunInfo", data);
            mContext.startActivity(intent);
        });

    }

    private void configurePublicationViewHolder(PublicationViewHolder holder, int position) {
        PublicationVO vo= (PublicationVO) items.get(position);
        holder.txt_author_value.setText(vo.getPublication_author());
        holder.txt_title.setText(vo.getPublication_name());
        // The subtitle holds the fixed str_author label, while the author's name goes into
        // txt_author_value.
        holder.txt_subtitle.setText(mContext.getResources().getString(R.string.str_author));

        holder.itemView.setOnClickListener(view -> {
            String data = vo.convertToString();
            Intent intent = new Intent(mContext, ExpSubCatDetailActivity.class);
            // Same detail activity and extras keys as events, but with PUBLICATION_REF_NO.
            intent.putExtra("BunExploreSubCat", Constants.PUBLICATION_REF_NO);
            intent.putExtra("BunInfo", data);
            mContext.startActivity(intent);
        });
    }


    private void configureVideoViewHolder(VideoViewHolder holder, int position) {
        //Initialize the Home VO
        HomeVO vo = (HomeVO) items.get(position);
        if (vo != null) {
            //Set up the Media Details
            if (vo.getMedia_by().equals("Author")) {
                String duration =vo.getMedia_length();
                holder.txt_duration.setText(duration);
                Integer no_of_comments= vo.getNo_of_comments();
                holder.txt_comments.setText(no_of_comments+" "+mContext.getResources().getString(R.string.str_comments));

                //Try to capture all the short languages
                String shortDesc = vo.getMedia_lang_desc();
                String desc = "";
                // Example: "a.b.c" splits into three parts, the loop runs for i = 0 and 1, and
                // desc ends as "<i>b</i> and <i>c</i>"; text without a dot is wrapped whole in
                // italics.
                if(shortDesc.contains(".")){
                    String[] shortBunch = shortDesc.split("\\.");
                    // Only the last pair of languages ends up in the text
                    for(int i=0; i<shortBunch.length-1; i++){
                        desc = "<i>"+shortBunch[i]+"</i> and <i>"+ shortBunch[i+1]+"</i>";
                    }
                }else{
                    desc = "<i>"+shortDesc+"</i>";
                }
                String details = "<b>"+vo.getMedia_by() + ": "+ "</b> " + desc;
                holder.txt_title.setText(vo.getMedia_lang_title());
                // Html.fromHtml turns the bold and italic tags into styled text, so the label
                // shows bold and the languages italic.
                holder.txt_detail1.setText(Html.fromHtml(details));
                // It is set visible again because the other branch sets it GONE, and a recycled
                // holder may come from a row that took that branch.
                holder.txt_detail1.setVisibility(View.VISIBLE);



            } else {
                holder.txt_detail1.setVisibility(View.GONE);
                vo.getIs_favourite();

                String duration =vo.getMedia_length();
                holder.txt_duration.setText(duration);
                Integer no_of_comments= vo.getNo_of_comments();
                holder.txt_comments.setText(no_of_comments+" "+mContext.getResources().getString(R.string.str_comments));


                holder.mVideo.setVisibility(View.VISIBLE);
                holder.txt_title.setText(vo.getMedia_lang_title());

            }

            //OnClick To Exo
            holder.itemView.setOnClickListener(view -> {
                Integer media_ref_no = vo.getMedia_ref_no();
                Intent i = new Intent(mContext, ExoDoublePlayerActivity.class);
                // The player gets the media reference, TALKS_REF_NO as the calling context, the
                // Vimeo sample link and the title.
                i.putExtra("media_ref_no", media_ref_no);

                i.putExtra("intentRefNo", Constants.TALKS_REF_NO);
                String sampleVideoLink = vo.getSample_video_host_sys_url_vimeo();
                i.putExtra("sampleVideoLink", sampleVideoLink);
                i.putExtra("Title",vo.getMedia_lang_title());

                //For Bodhi tree split
                i.putExtra("fromBodhiTree", false);
                // Index 0 selects the only entry of the audiosList built below, which holds just
                // this item.
                i.putExtra("selectedAudioIndex", 0);

                //Pass Lang List here
                ArrayList audio=new ArrayList<>();
                audio.add(vo);
                i.putParcelableArrayListExtra("audiosList", audio);
                mContext.startActivity(i);

            });


        }

    }


    private void configureQuoteViewHolder(QuoteViewHolder holder, int position) {
        QuoteVO vo = (QuoteVO) items.get(position);

        holder.txt_title.setText(vo.getQuote_text());

        holder.txt_auth.setText(vo.getQuote_by());

        //Click To Quote
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, QuoteActivity.class);
           intent.putExtra("quoteAuthor", vo.getQuote_by());
           intent.putExtra("quoteTitle", vo.getQuote_text());
           mContext.startActivity(intent);
       });
    }


    /**
     * Finds each view once when the holder is created so binding only sets values; the favourite
     * toggle is always hidden in this list.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_detail1 , txt_duration , txt_comments;
        ToggleButton tg_fav;
        FrameLayout mVideo;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.lv_title);
            txt_detail1 = itemView.findViewById(R.id.lv_details_txt);
            txt_detail1.setVisibility(View.VISIBLE);
            txt_duration = itemView.findViewById(R.id.lv_video_length);
            txt_comments = itemView.findViewById(R.id.lv_video_comments);

            tg_fav = itemView.findViewById(R.id.tg_lv_fav);
            mVideo = itemView.findViewById(R.id.lv_imageview_video);
            tg_fav.setVisibility(View.GONE);

            // This empty listener is replaced by the one set in configureVideoViewHolder, since a
            // view keeps only one click listener.
            itemView.setOnClickListener(v -> {

            });
        }

    }

    /**
     * Quote rows show the quote text and its author; the favourite toggle is always hidden.
     */
    static class QuoteViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_auth;
        ToggleButton tg_fav;

        QuoteViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.quote_title);
            txt_auth = itemView.findViewById(R.id.quote_author);
            tg_fav = itemView.findViewById(R.id.tg_lv_fav);
            tg_fav.setVisibility(View.GONE);
        }
    }


    /**
     * Every publication row uses the same icon, so it is set once here and not on each bind.
     */
    static class PublicationViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_title,txt_subtitle,txt_author_value;
        ToggleButton tg_fav;
        PublicationViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_subcat_title);
            txt_subtitle = itemView.findViewById(R.id.txt_subcat_subtitle);
            txt_author_value=itemView.findViewById(R.id.txt_subtitle_info);

            tg_fav = itemView.findViewById(R.id.tg_subcat_fav);
            tg_fav.setVisibility(View.GONE);

            ImageView img = itemView.findViewById(R.id.img_subcat);
            img.setImageResource(R.drawable.explore_publicationicon);
        }
    }

    /**
     * Event rows reuse the publication layout, hide the txt_subtitle_info line that publications
     * use for the author, and show a calendar icon.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_title,txt_subtitle,txt_date;
        EventViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_subcat_title);
            txt_subtitle = itemView.findViewById(R.id.txt_subcat_subtitle);
            txt_date=itemView.findViewById(R.id.txt_subcat_date);
            TextView txt_subtitle_info=itemView.findViewById(R.id.txt_subtitle_info);
            txt_subtitle_info.setVisibility(View.GONE);

            ToggleButton tg_fav = itemView.findViewById(R.id.tg_subcat_fav);
            tg_fav.setVisibility(View.GONE);

            ImageView img = itemView.findViewById(R.id.img_subcat);
            img.setImageResource(R.drawable.ic_calendar);
        }
    }


}
