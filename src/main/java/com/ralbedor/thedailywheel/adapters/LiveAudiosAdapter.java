/*
 * Shows a list of HomeVO audio items, each row styled by the subscription flag given at
 * construction and by the item's download state string. Binding only reads the items; row taps,
 * favourite taps and download-area taps are passed as adapter positions to the ItemClickListener
 * the host supplies. The adapter never changes the items itself, so a new favourite or download
 * state shows only after the host changes the HomeVO and the row is bound again.
 */
package com.ralbedor.thedailywheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.S3Utils;
import com.ralbedor.thedailywheel.vo.HomeVO;

import java.util.List;

public class LiveAudiosAdapter extends RecyclerView.Adapter<LiveAudiosAdapter.AudiosViewHolder> {

    private static final String TAG = "LiveAudiosAdapter";
    private List<HomeVO> dataList;
    /**
     * Set only in the constructor, so a change in subscription needs a new adapter.
     */
    private boolean isSubscribed;
    private Context context;
    private ItemClickListener clickListener;

    public LiveAudiosAdapter(Context context, List<HomeVO> data, boolean isSubscribed, ItemClickListener itemClickListener) {
        this.context = context;
        this.dataList = data;
        this.isSubscribed = isSubscribed;
        this.clickListener = itemClickListener;
    }

    @Override
    public AudiosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.live_list_row, parent, false);
        return new AudiosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudiosViewHolder viewHolder,int position) {
        // Reads the item at the holder's current adapter position rather than the position
        // argument.
        int viewHolderPos = viewHolder.getAdapterPosition();
        HomeVO homeVo = dataList.get(viewHolderPos);

        //Disable the fav button if user is not subscribed
        if(!isSubscribed){
            viewHolder.toggleFavourite.setEnabled(false);
            viewHolder.toggleFavourite.setClickable(false);
            // An item with a sample audio URL hides the overlay; without one the overlay is shown
            // and brought to the front so it draws over the rest of the row.
            if(homeVo.getSample_audio_host_sys_url_vimeo() != null && !TextUtils.isEmpty(homeVo.getSample_audio_host_sys_url_vimeo())) {
                viewHolder.overlay.setVisibility(View.GONE);
            }else{
                viewHolder.overlay.setVisibility(View.VISIBLE);
                viewHolder.overlay.bringToFront();
            }
        }else{
            viewHolder.toggleFavourite.setEnabled(true);
            viewHolder.toggleFavourite.setClickable(true);
        }

        viewHolder.textTitle.setText(homeVo.getMedia_lang_title());
        viewHolder.textDetail.setVisibility(View.GONE);

        String length =homeVo.getMedia_length();
        if(homeVo.isNewMedia()){
            // Example: for a duration of 5 characters and a label of 3, new_string is 5 + 5 + 3 +
            // 3 = 16 characters long and textLength is 3 + 6 = 9.
            String new_string = length + "     "+ context.getResources().getString(R.string.str_new) +"   ";
            int textLength = context.getResources().getString(R.string.str_new).length()+6;

            SpannableString spannableString = new SpannableString(new_string);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color));
            // The spans run from 16 - 9 = 7 to 16 in that example, so they cover the last three
            // padding spaces, the label and the three trailing spaces, which puts the padding
            // inside the coloured background.
            spannableString.setSpan(colorSpan, new_string.length()-textLength, new_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldStyleSpan, new_string.length()-textLength, new_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ContextCompat.getColor(context, R.color.primary_color));
            spannableString.setSpan(backgroundColorSpan, new_string.length()-textLength, new_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The white foreground span is added after the primary one over the same range, so the
            // label is drawn in white on the primary_color background.
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_color));
            spannableString.setSpan(colorSpan1, new_string.length()-textLength, new_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.textDuration.setText(spannableString);

        }else{
            viewHolder.textDuration.setText(length);
        }

        String isFavorite = homeVo.getIs_favourite();
        if(isSubscribed) {
            // "1" marks a favourite; any other value leaves the toggle unchecked.
            if(isFavorite.equals("1")) viewHolder.toggleFavourite.setChecked(true);
            else viewHolder.toggleFavourite.setChecked(false);
        }else Log.d(TAG, "onBindViewHolder: Not subscribed you dumb");

        String downloadProgress = homeVo.getDownloadState();
        // TextUtils.isEmpty is true for null as well as "", so an item with no download state at
        // all shows the download prompt.
        if(TextUtils.isEmpty(downloadProgress)){
            viewHolder.imageDownload.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.textDownload.setText(context.getResources().getString(R.string.str_download_audio));
        }else{
            switch (downloadProgress){
                case "COMPLETED": // Completed
                    viewHolder.imageDownload.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.textDownload.setText(context.getResources().getString(R.string.str_audio_downloaded));
                    break;
                case "IN_PROGRESS":
                    viewHolder.imageDownload.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.textDownload.setText(context.getResources().getString(R.string.str_downloading));
                    break;
                case "PAUSED": // Paused
                    viewHolder.imageDownload.setImageResource(R.drawable.ic_resume);
                    viewHolder.imageDownload.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.textDownload.setText(context.getResources().getString(R.string.resume));
                    break;
                // Both waiting states show the spinner with the queued text.
                case "WAITING_FOR_NETWORK":
                case "WAITING":
                    viewHolder.imageDownload.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.textDownload.setText(context.getResources().getString(R.string.queued));
                    break;
                default:
                    // The image is set back to the download icon because a recycled holder may
                    // still show ic_resume from a paused row.
                    viewHolder.imageDownload.setImageResource(R.drawable.ic_audio_download);
                    viewHolder.imageDownload.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.textDownload.setText(context.getResources().getString(R.string.str_download_audio));

            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Inner rather than static so its listeners can reach clickListener, isSubscribed and dataList
     * of the adapter.
     */
    class AudiosViewHolder extends RecyclerView.ViewHolder{
        TextView textTitle, textDetail, textDuration, textDownload;
        ToggleButton toggleFavourite;
        ImageView imageAudio, imageDownload;
        LinearLayout layoutDownload, overlay;
        ProgressBarCircularIndeterminate progressBar;

        AudiosViewHolder(@NonNull View itemView) {
            super(itemView);

            textTitle = itemView.findViewById(R.id.tv_live_title);
            textDetail = itemView.findViewById(R.id.tv_live_details);
            textDuration = itemView.findViewById(R.id.tv_live_video_length);
            textDownload =  itemView.findViewById(R.id.tv_download_audio);

            toggleFavourite = itemView.findViewById(R.id.tg_lv_fav);
            imageAudio = itemView.findViewById(R.id.lv_imageview);
            imageDownload = itemView.findViewById(R.id.image_download);
            layoutDownload = itemView.findViewById(R.id.layout_download);
            overlay = itemView.findViewById(R.id.overlay);

            progressBar = itemView.findViewById(R.id.download_progress);

            //Para Item on click listener
            itemView.setOnClickListener(view -> {
                // The position is NO_POSITION while a row is being removed or the data is
                // changing, so such taps are dropped instead of reaching the listener.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) clickListener.onItemClick(getAdapterPosition());
            });

            //Favourite Item Click listener
            toggleFavourite.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // A ToggleButton flips its checked state before this listener runs, so for
                // non-subscribers setChecked(false) undoes the flip.
                if(isSubscribed)clickListener.toggleFavourite(getAdapterPosition());
                else toggleFavourite.setChecked(false);
            });

            //Download audio Click Listener
            layoutDownload.setOnClickListener(view -> {
                // COMPLETED calls onDownloadClick with completed=true, and PAUSED calls
                // onResumeClick. Any other non-empty state except CANCELED or ERROR does nothing.
                // Empty, CANCELED and ERROR start a fresh download. A row on its way out does nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The state is read at click time, not bind time, so the choice follows the item's
                // current download state.
                HomeVO homeVO = dataList.get(getAdapterPosition());
                String downloadProgress = homeVO.getDownloadState();
               if(!TextUtils.isEmpty(homeVO.getDownloadState()) && downloadProgress.equals(S3Utils.Constants.COMPLETED)){
                   clickListener.onDownloadClick(getAdapterPosition(), true);
               }else if(!TextUtils.isEmpty(homeVO.getDownloadState())
                       && !homeVO.getDownloadState().equals(S3Utils.Constants.CANCELED)
                       && !homeVO.getDownloadState().equals(S3Utils.Constants.ERROR)) {
                   if(homeVO.getDownloadState().equals(S3Utils.Constants.PAUSED)) {
                       clickListener.onResumeClick(getAdapterPosition());
                   }
               }
               else {
                   // Download audio
                   clickListener.onDownloadClick(getAdapterPosition(), false);
               }
            });


        }

    }

    /**
     * Implemented by the host; every position is an adapter position, and completed is true only
     * when the item's state is COMPLETED.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
        void toggleFavourite(int position);
        void onDownloadClick(int position, boolean completed);
        void onResumeClick(int pos);
    }
}
