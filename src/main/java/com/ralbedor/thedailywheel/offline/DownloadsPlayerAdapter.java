/*
 * Shows each HomeVO in the given list as an item_offline_audio row with its title and length, and
 * passes row taps and delete taps to an ItemClickListener as adapter positions. The list is held
 * by reference, not copied, so the owner changes it and then notifies this adapter. Delete taps
 * are passed on only for items whose download state is empty.
 */
package com.ralbedor.thedailywheel.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.vo.HomeVO;

import java.util.List;

public class DownloadsPlayerAdapter extends RecyclerView.Adapter<DownloadsPlayerAdapter.AudiosViewHolder> {
    private static final String TAG = "LiveAudiosAdapter";
    private Context context;
    /**
     * The same list object the caller passed in; removals made by the caller show up here once the
     * caller notifies the adapter.
     */
    private List<HomeVO> dataList;
    private ItemClickListener clickListener;

    DownloadsPlayerAdapter(Context context, List<HomeVO> list, ItemClickListener itemClickListener) {
        this.context = context;
        this.dataList = list;
        this.clickListener = itemClickListener;
    }

    @Override
    public AudiosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_offline_audio, parent, false);
        return new AudiosViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AudiosViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the bound position argument.
        int pos = holder.getAdapterPosition();
        HomeVO model = dataList.get(pos);
        holder.textTitle.setText(model.getMedia_lang_title());
        holder.textDuration.setText(model.getMedia_length());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Click listeners are set once when the holder is created, so they look up the position at
     * click time, because a recycled holder may show a different item by then.
     */
    class AudiosViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textDuration;
        LinearLayout layoutDelete;
        ProgressBarCircularIndeterminate progressBar;

        AudiosViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.tv_live_title);
            textDuration = itemView.findViewById(R.id.tv_live_video_length);
            layoutDelete = itemView.findViewById(R.id.layout_delete);
            progressBar = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(view -> {
                // A tap on a row with no adapter position is dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) clickListener.onItemClick(getAdapterPosition());
            });
            layoutDelete.setOnClickListener(v -> {
                // A row on its way out does nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                String downloadState = dataList.get(getAdapterPosition()).getDownloadState();
                // Only items that are not being downloaded can be deleted
                if (TextUtils.isEmpty(downloadState)) {
                    clickListener.onDeleteClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Both callbacks receive adapter positions into the same list the adapter was built with.
     */
    public interface ItemClickListener {
        void onItemClick(int index);

        void onDeleteClick(int index);
    }
}
