/*
 * Lists the audio downloads the DAO reports as complete and lets the user play or delete them. On
 * each resume it queries the DAO on a background thread for the current locale, then on the UI
 * thread turns each DownloadRequest row into a HomeVO in liveList, which the adapter shows and
 * which goes whole to the player with the tapped index. A delete needs the user's confirmation,
 * then removes the database row, the file at the stored path, and the entry in liveList and the
 * adapter, in that order. Adapter positions index straight into liveList, since both share the one
 * list.
 */
package com.ralbedor.thedailywheel.offline;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.audioplayer.LiveAudioPlayerActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ScreenReceiver;
import com.ralbedor.thedailywheel.offline.db.DownloadRequest;
import com.ralbedor.thedailywheel.offline.db.DownloadsDao;
import com.ralbedor.thedailywheel.vo.HomeVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class DownloadsActivity extends BaseActionBarActivity
        implements DownloadsPlayerAdapter.ItemClickListener {
    private static final String TAG = "OfflineActivity";

    private RecyclerView recycleViewOfflineAudios;
    private DownloadsPlayerAdapter adapter;
    private TextView textNoData;
    private View rootView;
    private String firebaseEventName;

    /**
     * downloadsList holds the raw rows from the last fetch; liveList is the display list, passed
     * by reference to the adapter, so any change to it must be followed by an adapter
     * notification.
     */
    private List<DownloadRequest> downloadsList;
    private ArrayList<HomeVO> liveList;
    /**
     * Taken from the application's database in onCreate; every call to it in this class runs on a
     * worker thread.
     */
    private DownloadsDao downloadsDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        downloadsList = new ArrayList<>();
        liveList = new ArrayList<>();

        downloadsDao = ((MandalaApplication) getApplication()).getMandalaDatabase().downloadsDao();
        // Sets ScreenReceiver's static flag to true whenever this screen is created.
        ScreenReceiver.wasScreenOn = true;

        ImageView iv_logo = findViewById(R.id.iv_logo);
        ImageView iv_back = findViewById(R.id.iv_back);

        iv_logo.setVisibility(View.GONE);
        iv_back.setOnClickListener(v -> onBackPressed());

        rootView = findViewById(R.id.root_live);
        recycleViewOfflineAudios = findViewById(R.id.recycleViewOfflineAudios);
        textNoData = findViewById(R.id.text_no_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleViewOfflineAudios.setLayoutManager(layoutManager);
        RelativeLayout layoutBackground = findViewById(R.id.layout_offline_beads);
        TextView tvSubheading = findViewById(R.id.tv_subheading);
        tvSubheading.setVisibility(View.VISIBLE);

        // Set to a non-empty value here, so the guard in logFirebaseEvent passes for both the
        // entry and the exit event.
        firebaseEventName = "offline_audio_player";

        tvSubheading.setText(getResources().getText(R.string.pg_title_downloads));

        // Tapping the background layout opens MeditationActivity on top of this screen.
        layoutBackground.setOnClickListener(v ->
                startActivity(new Intent(DownloadsActivity.this, MeditationActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress stays visible until setOfflineAudiosList hides it when the query result reaches
        // the UI thread.
        showProgress(rootView);
        // The locale is read on the UI thread and captured as a final local so the worker lambda
        // can use it.
        final String localLang = getLocaleString();
        // A new single-thread executor per resume keeps the query off the UI thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            // The field is assigned on the worker, and the UI-thread callback that reads it is
            // posted only after the assignment.
            downloadsList = downloadsDao.fetchAllCompleted(localLang);
            runOnUiThread(() -> setOfflineAudiosList(downloadsList));
        });
        logFirebaseEvent("entry");
    }

    @Override
    public void onPause() {
        logFirebaseEvent("exit");
        super.onPause();
    }

    /**
     * Only finishes, without calling super, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemClick(int position) {
        // The whole liveList goes with the tapped index, so the player gets every listed download
        // and starts at the chosen one.
        Intent intent = new Intent(DownloadsActivity.this, LiveAudioPlayerActivity.class);
        intent.putExtra("title", "Downloads");
        intent.putExtra("selectedAudioIndex", position);
        intent.putParcelableArrayListExtra("audiosList", liveList);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final int position) {
        // Builds a DownloadRequest key from the displayed item (media id, path, language); which
        // fields delete() matches on is decided by the DAO.
        HomeVO homeVO = liveList.get(position);
        DownloadRequest request = new DownloadRequest();
        request.setMediaId(homeVO.getMedia_ref_no());
        request.setDownloadPath(homeVO.getAudio_host_sys_url_vimeo());
        request.setDownloadLanguage(homeVO.getLang_cd());

        // Message takes the form: delete prompt, a line break, the title in quotes, then the
        // question-mark string.
        String message = getResources().getString(R.string.do_you_want_delete) +
                " \n\"" + homeVO.getMedia_lang_title() + "\" " +
                getResources().getString(R.string.audio_question_mark);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.str_delete))
                .setMessage(message)
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton(getResources().getString(R.string.str_delete),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // The delete runs on its own worker thread, and every view change is
                            // posted back through runOnUiThread.
                            Executors.newSingleThreadExecutor().execute(() -> {
                                runOnUiThread(() -> showProgress(rootView));
                                // A non-zero count means a row was removed; only then are the
                                // file, toast and list touched, and a zero count just hides
                                // progress.
                                if (downloadsDao.delete(request) != 0) {
                                    // The result of deleting the file is only logged, so the row
                                    // stays gone even if the file remains.
                                    Log.d(TAG, "onDeleteClick: " + new File(request.getDownloadPath()).delete());
                                    runOnUiThread(() -> {
                                        Toast.makeText(DownloadsActivity.this,
                                                getResources().getString(R.string.audio_deleted), Toast.LENGTH_SHORT).show();
                                        // Uses the position captured when the dialog opened;
                                        // notifyItemRemoved lets the RecyclerView drop just that
                                        // row.
                                        liveList.remove(position);
                                        adapter.notifyItemRemoved(position);
                                        if (liveList.isEmpty()) {
                                            textNoData.setVisibility(View.VISIBLE);
                                            recycleViewOfflineAudios.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                // Runs whether or not a row was deleted, pairing with the
                                // showProgress above.
                                runOnUiThread(() -> hideProgress(rootView));
                            });
                        })
                .setNegativeButton(getResources().getString(R.string.str_cancel),
                        (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Hides progress, then either shows the empty-state text and returns, or rebuilds liveList
     * from the rows and attaches a fresh adapter.
     */
    private void setOfflineAudiosList(List<DownloadRequest> audiosList) {
        hideProgress(rootView);
        if (audiosList.isEmpty()) {
            textNoData.setVisibility(View.VISIBLE);
            recycleViewOfflineAudios.setVisibility(View.GONE);
            return;
        }

        textNoData.setVisibility(View.GONE);
        recycleViewOfflineAudios.setVisibility(View.VISIBLE);
        String lang = getLocaleString();
        // Cleared before refilling so repeated resumes don't append duplicates.
        liveList.clear();
        // On API 24 and up, every row is mapped without a language check; forEachOrdered adds
        // items one at a time in the list's order, so liveList keeps the DAO's order even though
        // mapping may run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "setOfflineAudiosList: Using streams");
            audiosList.parallelStream()
                    .map(downloadRequest -> {
                        HomeVO homeVO = new HomeVO();
                        homeVO.setMedia_ref_no(downloadRequest.getMediaId());
                        homeVO.setMedia_lang_title(downloadRequest.getDownloadName());
                        homeVO.setMedia_length(downloadRequest.getMediaLength());
                        homeVO.setAudio_host_sys_url_vimeo(downloadRequest.getDownloadPath());
                        homeVO.setLang_cd(downloadRequest.getDownloadLanguage());
                        return homeVO;
                    })
                    .forEachOrdered(homeVO -> liveList.add(homeVO));
        } else {
            // Below API 24 only rows whose download language equals the current locale are kept; a
            // row with a null language would throw here.
            for (DownloadRequest request : audiosList) {
                if (request.getDownloadLanguage().equals(lang)) {
                    HomeVO homeVO = new HomeVO();
                    homeVO.setMedia_ref_no(request.getMediaId());
                    homeVO.setMedia_lang_title(request.getDownloadName());
                    homeVO.setMedia_length(request.getMediaLength());
                    homeVO.setAudio_host_sys_url_vimeo(request.getDownloadPath());
                    homeVO.setLang_cd(request.getDownloadLanguage());
                    liveList.add(homeVO);
                }
            }
        }

        // A new adapter is built on each load, sharing liveList by reference.
        adapter = new DownloadsPlayerAdapter(
                DownloadsActivity.this,
                liveList,
                DownloadsActivity.this);
        recycleViewOfflineAudios.setAdapter(adapter);
    }

    /**
     * Only writes a debug log line with the event type; TextUtils.isEmpty already treats null as
     * empty, so the guard passes for any non-empty name.
     */
    private void logFirebaseEvent(String type) {
        if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName)) {
            Log.d(TAG, "logFirebaseEvent: " + type);
        }
    }
}
