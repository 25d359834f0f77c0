/*
 * Binds a list of HomeVO items to rows that show a title, a length and a read-PDF link, and drives
 * one audio player panel that lives in the hosting Activity rather than in the rows. Tapping a row
 * releases any current player, then initActivityUI builds a new MediaPlayer, prepares it
 * asynchronously from the item's URL and wires the Activity's play button. The first play starts a
 * background thread that polls the playback position once a second and updates the seek bar and
 * elapsed-time text. The player and the minute/second counters are static, so every adapter
 * instance and that thread share them. The play button, seek bar, spinner and duration text are
 * fields looked up from the Activity, so initActivityUI has to run before the play button or seek
 * bar listeners can use them.
 */
package com.ralbedor.thedailywheel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HomeVO;

import java.io.IOException;
import java.util.ArrayList;

public class HomeLiveListAdapter extends BaseAdapter {
    /**
     * Set on each row tap from the tapped item and handed to initActivityUI as the data source.
     */
    private String audioURL;
    private Activity mContext;
    private ArrayList<HomeVO> mHomeLiveList;
    String audioDuration;
    /**
     * Flipped only by play-button taps made while the player reports playing, and reset to false
     * whenever a tap goes through playAudio.
     */
    boolean isPaused = false;
    TextView mtvAudioTitle, mtvAudioDesc, mTextAudioDuration;
    public ImageView mivAudioPause;
    /**
     * Static, so it is shared by all adapter instances and by the timeline thread; it is null
     * whenever no track is loaded.
     */
    public static MediaPlayer audioMediaPlayer;
    /**
     * Written once a second by the timeline thread's UI runnable as whole minutes and leftover
     * seconds of the current position.
     */
    public static int audioMinutes, audioSeconds;
    SeekBar seekbar_audio;
    public LinearLayout ll_audio_player;
    public ImageView mivAudioPlay;
    /**
     * Created on the first playAudio call and never cleared, so each adapter starts at most one
     * polling thread.
     */
    AudioSeekbarTimeline audioSeekbarTimeline;
    ProgressBarCircularIndeterminate play_progress;

    /**
     * Only the four-argument constructor sets mtvAudioTitle, which the row click listener writes
     * to.
     */
    public HomeLiveListAdapter(Activity mContext, ArrayList<HomeVO> mHomeLiveList) {
        this.mContext = mContext;
        this.mHomeLiveList = mHomeLiveList;
    }

    public HomeLiveListAdapter(Activity mContext, ArrayList<HomeVO> mHomeLiveList, TextView mtvAudioTitle, TextView mtvAudioDesc) {
        this.mContext = mContext;
        this.mHomeLiveList = mHomeLiveList;
        this.mtvAudioTitle = mtvAudioTitle;
        this.mtvAudioDesc = mtvAudioDesc;
    }

    @Override
    public int getCount() {
        return mHomeLiveList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHomeLiveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        HomeLiveListHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row does not take layout params from the ListView.
            rowView = inflater.inflate(R.layout.live_list_row, null);
            // configure view holder
            viewHolder = new HomeLiveListHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (HomeLiveListHolder) rowView.getTag();
        }
        // The click listener is attached on every bind, so a recycled row plays its new item.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The item is read at tap time using the position captured at bind time, so if
                 // the list changes before the tap, the tap reads whatever item is then at that
                 // index.
                 audioURL = mHomeLiveList.get(position).getAudio_host_sys_url_vimeo();
                mtvAudioTitle.setText(mHomeLiveList.get(position).getMedia_lang_title());
                try {
                    // A player, playing, paused or still preparing, is released here before
                    // initActivityUI builds the next one.
                    if (audioMediaPlayer != null) {
                        if (audioMediaPlayer.isPlaying()) audioMediaPlayer.pause();
                        audioMediaPlayer.release();
                        audioMediaPlayer = null;
                        mivAudioPlay.setImageResource(R.drawable.listen_playicon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // audioDuration is passed through as the length that initActivityUI and playAudio
                // show in the duration text.
                initActivityUI(mContext, audioURL, audioDuration);
            }
        });
        // A null title or description leaves whatever text a recycled row last showed.
        if (mHomeLiveList.get(position).getMedia_lang_title() != null) {
            viewHolder.txt_title.setText(mHomeLiveList.get(position).getMedia_lang_title());
        }
        if (mHomeLiveList.get(position).getMedia_lang_desc() != null) {
            viewHolder.txt_detail.setText(mHomeLiveList.get(position).getMedia_lang_desc());
            // The description is set but then hidden, so it never shows in the row.
            viewHolder.txt_detail.setVisibility(View.GONE);
        }
        viewHolder.txt_duration.setText(mHomeLiveList.get(position).getMedia_length());
        viewHolder.txt_read_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (audioMediaPlayer != null && audioMediaPlayer.isPlaying()) {
                        audioMediaPlayer.pause();
                        mivAudioPlay.setImageResource(R.drawable.listen_playicon);
                    }
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // The URL is EndPoint.PDF_URL followed directly by the item's storage
                    // reference, and the PDF MIME type limits the chooser to apps that declare PDF
                    // viewing.
                    target.setDataAndType(Uri.parse(EndPoint.PDF_URL + mHomeLiveList.get(position).getText_file_storage_ref_no()), "application/pdf");
                    try {
                        mContext.startActivity(target);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the PDF intent; the user gets a
                        // modal error dialog instead of a crash.
                        showErrorMessage(mContext.getResources().getString(R.string.str_no_pdf_reader));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rowView;
    }

    /**
     * Besides caching the row's own views, each new holder reassigns ll_audio_player and
     * mivAudioPlay from the Activity, so the row click can use them once any row has been
     * inflated.
     */
    class HomeLiveListHolder {
        ImageView img_audio;
        TextView txt_title;
        TextView txt_detail;
        TextView txt_duration;
        TextView txt_read_pdf;

        public HomeLiveListHolder(View v) {
            ll_audio_player = (LinearLayout) mContext.findViewById(R.id.vh_ll_audio_player);
            mivAudioPlay = (ImageView) mContext.findViewById(R.id.iv_audio_play);

            img_audio = (ImageView) v.findViewById(R.id.lv_imageview);
            txt_title = (TextView) v.findViewById(R.id.tv_live_title);
            txt_detail = (TextView) v.findViewById(R.id.tv_live_details);
            txt_duration = (TextView) v.findViewById(R.id.tv_live_video_length);
            txt_read_pdf = (TextView) v.findViewById(R.id.tv_live_read_pdf);
        }
    }


    /**
     * Views are looked up before audioPlayer runs because audioPlayer immediately toggles
     * play_progress and mivAudioPlay and registers listeners that use seekbar_audio.
     */
    private void initActivityUI(final Activity context, final String url, final String length) {
        audioMediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off; the
        // platform requires the WAKE_LOCK permission for this.
        audioMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        ll_audio_player.setVisibility(View.VISIBLE);
        mivAudioPlay = (ImageView) context.findViewById(R.id.iv_audio_play);
        seekbar_audio = (SeekBar) context.findViewById(R.id.seekbar_audio);
        play_progress = (ProgressBarCircularIndeterminate) context.findViewById(R.id.play_progress);
        play_progress.setVisibility(View.GONE);
        Drawable drawable = seekbar_audio.getThumb();
        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        mTextAudioDuration = (TextView) context.findViewById(R.id.text_duaration);
        mTextAudioDuration.setText(length);
        audioPlayer(url);
        // Replaces any earlier listener on the shared button, so taps always act on the player
        // just built.
        mivAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused player reports isPlaying() as false, so the tap after a pause takes the
                // else branch and goes through playAudio. Only the first pass through playAudio
                // starts the timeline thread.
                if(audioMediaPlayer.isPlaying()){
                    if (!isPaused) {
                        isPaused = true;
                        audioMediaPlayer.pause();
                        mivAudioPlay.setImageResource(R.drawable.listen_playicon);
                    } else if (isPaused) {
                        isPaused = false;
                        audioMediaPlayer.start();
                        mivAudioPlay.setImageResource(R.drawable.listen_pauseicon);
                    }
                }else{
                    isPaused = false;
                    playAudio(length);
                }
            }
        });
    }

   /**
    * Data-source failures are only logged, and the method goes on to register listeners and call
    * prepareAsync regardless.
    */
   public void audioPlayer(String url) {
        try {
            audioMediaPlayer.setDataSource(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The spinner replaces the play button until onPrepared, so the user cannot reach
            // playAudio before the player is ready.
            play_progress.setVisibility(View.VISIBLE);
            mivAudioPlay.setVisibility(View.GONE);
            audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mivAudioPlay.setImageResource(R.drawable.listen_playicon);
                    seekbar_audio.setProgress(0);
                }
            });
            audioMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_progress.setVisibility(View.GONE);
                    mivAudioPlay.setVisibility(View.VISIBLE);
                    // The seek bar's range is the track length in milliseconds, matching the raw
                    // millisecond positions the timeline thread writes into it.
                    seekbar_audio.setMax(mp.getDuration());
                }
            });
            // This listener holds only until the user first drags the seek bar, when playAudio
            // replaces it with one that shows the spinner.
            audioMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mivAudioPlay.setImageResource(R.drawable.listen_playicon);
                    seekbar_audio.setProgress(0);
                }
            });
            // Returns at once; onPrepared arrives later on the thread whose Looper created the
            // player, which is the UI thread here because a row click creates it.
            audioMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so only its OK button dismisses
     * it.
     */
    private void showErrorMessage(String message){
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(mContext.getResources().getString(R.string.str_error));
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Called only from the play button, which stays hidden until onPrepared, so start() runs on a
     * prepared player.
     */
    private void playAudio(String length) {
        audioMediaPlayer.start();
        mivAudioPlay.setImageResource(R.drawable.listen_pauseicon);
        int minutes = audioMediaPlayer.getDuration() / 1000 / 60;
        int seconds = audioMediaPlayer.getDuration() / 1000 % 60;
        mTextAudioDuration.setText(length);
        // A later track reuses the running thread, which reads the static player on each tick.
        if (audioSeekbarTimeline == null) {
            audioSeekbarTimeline = new AudioSeekbarTimeline();
            new Thread(audioSeekbarTimeline).start();
        }
        OnSeekBarChangeListener o = new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only drags by the user act here; the timeline thread's setProgress calls arrive with
            // fromUser false, so polling does not trigger seeks.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioMediaPlayer != null) {
                    int seekPosition = ((audioMediaPlayer.getDuration() * progress) / 100);
                    // After a user seek the spinner shows until a buffering update arrives while
                    // the player is playing.
                    audioMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            play_progress.setVisibility(View.VISIBLE);
                        }
                    });
                    audioMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            if(mp.isPlaying()){
                                play_progress.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The raw progress value is used as the target, which is a millisecond
                    // position because the bar's max is the duration in milliseconds.
                    audioMediaPlayer.seekTo(progress);
                    // Seek bar callbacks already run on the UI thread, where runOnUiThread
                    // executes the runnable immediately.
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                long minutes = audioMediaPlayer.getCurrentPosition() / 1000 / 60;
                                int seconds = audioMediaPlayer.getCurrentPosition() / 1000 % 60;
                                // Pads single-digit seconds, so a position of 65000 ms gives 1
                                // minute and 5 seconds and shows "1:05", while 754000 ms shows
                                // "12:34".
                                if (seconds > 9) {
                                    mTextAudioDuration.setText(minutes + ":" + seconds);
                                } else {
                                    mTextAudioDuration.setText(minutes + ":0" + seconds);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        seekbar_audio.setOnSeekBarChangeListener(o);
    }

    /**
     * Loops forever with a one-second sleep and has no exit condition, so the thread outlives any
     * single track.
     */
    private class AudioSeekbarTimeline implements Runnable {
        public void run() {
            while (true) {
                try {
                    if (audioMediaPlayer != null) {
                        // Returning true marks each error as handled, which under MediaPlayer's
                        // contract stops the completion listener from being called after an error.
                        audioMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int i, int i1) {
                                return true;
                            }
                        });
                        int fileDuration = audioMediaPlayer.getDuration();
                        int currentPosition = audioMediaPlayer.getCurrentPosition();
                        // A duration of 0 makes this integer division throw, and the empty outer
                        // catch then skips the rest of that tick.
                        int progressPercentage = currentPosition * 100 / fileDuration;
                        // The position goes in as milliseconds, so 30000 ms on a 120000 ms track
                        // puts the thumb a quarter of the way along.
                        seekbar_audio.setProgress(currentPosition);
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    audioMinutes = audioMediaPlayer.getCurrentPosition() / 1000 / 60;
                                    audioSeconds = audioMediaPlayer.getCurrentPosition() / 1000 % 60;
                                    if (audioSeconds > 9) {
                                        mTextAudioDuration.setText(audioMinutes + ":" + audioSeconds);
                                    } else {
                                        mTextAudioDuration.setText(audioMinutes + ":0" + audioSeconds);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // With no player loaded, each tick pins the seek bar to its start.
                        seekbar_audio.setProgress(0);
                    }
                } catch (Exception e) {
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
