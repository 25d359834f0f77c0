/*
 * Shows a paged list of audio items for one meditation category and routes each tap to playback,
 * favouriting, downloading or the subscription screen. onCreate reads the category from the intent
 * and requests page 0, and the scroll listener requests later pages. Every network reply comes
 * back through asyncCallBackFunction, which branches on the request URL to fill the list, apply a
 * favourite change or start a download. Download states come from three places and are written
 * onto the same liveList items: the downloads database (read on resume), download events posted on
 * the event bus while the screen is started, and this screen's own queued requests.
 */
package com.ralbedor.thedailywheel.activity.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.adapters.LiveAudiosAdapter;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.audioplayer.LiveAudioPlayerActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.RecyclerViewScrollListener;
import com.ralbedor.thedailywheel.customviews.ScreenReceiver;
import com.ralbedor.thedailywheel.messaging.model.DownloadEvent;
import com.ralbedor.thedailywheel.offline.DownloadsActivity;
import com.ralbedor.thedailywheel.offline.FileDownloadService;
import com.ralbedor.thedailywheel.offline.db.DownloadRequest;
import com.ralbedor.thedailywheel.offline.db.DownloadsDao;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.S3Utils;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.tonyodev.fetch2.Fetch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveAudiosExoActivity extends BaseActionBarActivity implements LiveAudiosAdapter.ItemClickListener {
    private static final String TAG = "LiveAudiosExoActivity";
    /**
     * Request code for opening SubscriptionActivity with startActivityForResult from the two
     * header links.
     */
    private static final int REQUEST_SUBSCRIPTION = 4878;
    private RecyclerView recycleViewAudios;
    private ArrayList<HomeVO> liveList;
    private LiveAudiosAdapter adapter;
    private int count = 0; //used for pagination
    private int favTogglePos; //position of the item whose favourite is being toggled
    /**
     * Prefix for analytics event names; it stays null when the category is neither basic nor
     * targeted, and logging is then skipped.
     */
    private String firebaseEventName;
    /**
     * Read once in onCreate, so a subscription bought later is not seen here until the activity is
     * created again; onItemClick reads the preference afresh instead.
     */
    private boolean isSubscribed;
    private ProgressBarCircularIndeterminate progressBar;


    /**
     * Category reference number from the "intentRefNo" extra; it picks the title, the tag sent to
     * the media list API and the favourite object type.
     */
    private int subCatRefNo;

    private Fetch fetch;
    private DownloadsDao downloadsDao;
    /**
     * Set in onDownloadClick and read later by the dialog button and startDownload, because the
     * token request is asynchronous and the tapped item must be remembered until its reply
     * arrives.
     */
    private int downloadAudioPosition;
    private HomeVO downloadAudioVO;
    /**
     * Download records for the current language; fetchDownloads replaces the list and
     * startDownload appends to it, and both feed the state matching in updateDownloadedListUI.
     */
    private List<DownloadRequest> downloadsList;

    /**
     * Builds the screen, wires the header links and paging, then requests the first page; the
     * spinner shown here is hidden by the first API callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_audio_new);
        // Pagination starts at page 0, and the scroll listener raises it by one before each later
        // request.
        count = 0;
        liveList = new ArrayList<>();
        downloadsList = new ArrayList<>();
        downloadsDao = ((MandalaApplication) getApplication()).getMandalaDatabase().downloadsDao();
        fetch = S3Utils.getFetchObject(this);
        ScreenReceiver.wasScreenOn = true;
        // A missing extra falls back to the basic meditation category.
        subCatRefNo = getIntent().getIntExtra("intentRefNo", Constants.BASIC_MEDITATION_REF_NO);
        SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);

        ImageView ivHeader = findViewById(R.id.iv_logo);
        ivHeader.setVisibility(View.GONE);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener((view) -> onBackPressed());

        recycleViewAudios = findViewById(R.id.recycleViewAudios);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycleViewAudios.setLayoutManager(mLayoutManager);

        TextView tvDigitalBead = findViewById(R.id.tv_live_digital_bead);
        TextView tvSetIntention = findViewById(R.id.tv_live_set_intention);
        progressBar = findViewById(R.id.loader);

        if (prefs.getBoolean("billing_subscribed", false)) isSubscribed = true;

        TextView tvSubHeading = findViewById(R.id.tv_subheading);
        tvSubHeading.setVisibility(View.VISIBLE);
        // Any other reference number leaves firebaseEventName null and the subheading text unset.
        if (subCatRefNo == Constants.BASIC_MEDITATION_REF_NO) {
            firebaseEventName = "basic_meditation_";
            tvSubHeading.setText(getResources().getText(R.string.pg_title_live_basic));
        } else if (subCatRefNo == Constants.TARGETED_MEDITATION_REF_NO) {
            firebaseEventName = "targeted_meditation_";
            tvSubHeading.setText(getResources().getText(R.string.pg_title_live_targeted));
        }

        recycleViewAudios.addOnScrollListener(new RecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number is raised before the request, so the first scroll-triggered load
                // asks for page 1 after the initial page 0.
                count = count + 1;
                sendApiRequest();
            }
        });
        progressBar.setVisibility(View.VISIBLE);

        // Subscribers go on to the meditation screen only if verifyAndPromptLogin returns true;
        // other users are sent to the subscription screen.
        tvDigitalBead.setOnClickListener(v -> {
            logFirebaseEvent("digital_beads_click");
            if (isSubscribed) {
                Intent intent = new Intent(this, MeditationActivity.class);
                if (verifyAndPromptLogin(this, intent)) startActivity(intent);
            } else {
                startActivityForResult(new Intent(this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
            }
        });

        tvSetIntention.setOnClickListener(v -> {
            logFirebaseEvent("set_intention_click");
            if (isSubscribed) {
                Intent intent = new Intent(this, QuickLinkActivity.class);
                intent.putExtra("Ideas", 3);
                if (verifyAndPromptLogin(this, intent)) startActivity(intent);
            } else {
                startActivityForResult(new Intent(this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
            }
        });
        logFirebaseEvent("entry");
        sendApiRequest();
    }

    /**
     * Registering here and unregistering in onStop means DownloadEvent messages reach this screen
     * only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads download records on every resume so that states changed on other screens show when
     * the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchDownloads();
        recordScreenView("android_live_audio", getClass().getSimpleName());
        logFirebaseEvent("entry");
    }

    @Override
    public void onPause() {
        logFirebaseEvent("exit");
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The exception is caught and printed so that an unregister call that throws does not stop
        // super.onStop from running.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Subscribers get the full list starting at the tapped item. Others get only the items that
     * have a sample audio URL, and tapping an item without one does nothing.
     */
    @Override
    public void onItemClick(int itemPos) {
        HomeVO selectedVO = liveList.get(itemPos);
        SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        // The subscription flag is read from preferences again rather than from isSubscribed.
        if (prefs.getBoolean("billing_subscribed", false)) {
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, LiveAudioPlayerActivity.class);
            if (subCatRefNo == Constants.BASIC_MEDITATION_REF_NO)
                intent.putExtra("title", getResources().getText(R.string.pg_title_live_basic));
            else if (subCatRefNo == Constants.TARGETED_MEDITATION_REF_NO)
                intent.putExtra("title",
                        getResources().getText(R.string.pg_title_live_targeted));
            intent.putExtra("selectedAudioIndex", itemPos);
            intent.putParcelableArrayListExtra("audiosList", liveList);
            progressBar.setVisibility(View.GONE);
            startActivity(intent);
        } else {
            // Collects items whose sample URL is neither null nor empty, in list order, so the
            // player is given only playable samples.
            ArrayList<HomeVO> sampleAudiosList = new ArrayList<>();

            for (int i = 0; i < liveList.size(); i++) {
                if (liveList.get(i).getSample_audio_host_sys_url_vimeo() != null &&
                        !TextUtils.isEmpty(liveList.get(i).getSample_audio_host_sys_url_vimeo()))
                    sampleAudiosList.add(liveList.get(i));
            }

            if (!(selectedVO.getSample_audio_host_sys_url_vimeo() != null &&
                    !TextUtils.isEmpty(selectedVO.getSample_audio_host_sys_url_vimeo())))
                return;

            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, LiveAudioPlayerActivity.class);
            if (subCatRefNo == Constants.BASIC_MEDITATION_REF_NO)
                intent.putExtra("title", getResources().getText(R.string.pg_title_live_basic));
            else if (subCatRefNo == Constants.TARGETED_MEDITATION_REF_NO)
                intent.putExtra("title", getResources().getText(R.string.pg_title_live_targeted));
            // The index is remapped into the filtered list: with five items where only items 1 and
            // 3 have samples, tapping item 3 gives sampleAudiosList [1, 3] and index 1.
            intent.putExtra("selectedAudioIndex", sampleAudiosList.indexOf(selectedVO));
            intent.putParcelableArrayListExtra("audiosList", sampleAudiosList);
            progressBar.setVisibility(View.GONE);
            startActivity(intent);
        }
    }

    /**
     * Stores the position for the API callback, then either sends the flipped favourite flag or,
     * for users who are not subscribed or not logged in, resets the item's flag to "0".
     */
    @Override
    public void toggleFavourite(int itemPos) {
        favTogglePos = itemPos;
        HomeVO homeVO = liveList.get(itemPos);
        if (isSubscribed) {
            if (verifyAndPromptLogin(this, null)) {
                // Flips the stored flag: "0" becomes "1" (add) and any other value becomes "0"
                // (remove).
                String favActive = homeVO.getIs_favourite().equals("0") ? "1" : "0";
                int mediaRefNo = homeVO.getMedia_ref_no();
                // The favourite object type is "7" for basic and "8" for targeted; for any other
                // category no request is sent.
                if (subCatRefNo == Constants.BASIC_MEDITATION_REF_NO) addFavorites(favActive, mediaRefNo, "7");
                else if (subCatRefNo == Constants.TARGETED_MEDITATION_REF_NO) addFavorites(favActive, mediaRefNo, "8");
            } else {
                revertFavourite();
            }
        } else {
            revertFavourite();
        }
    }

    /**
     * For a logged-in subscriber with a non-empty list, it either opens the downloads screen or
     * checks free space and shows a confirm dialog; users who are not subscribed are sent to the
     * subscription screen.
     */
    @Override
    public void onDownloadClick(int itemPos, boolean requestFetchDownload) {
        if (isSubscribed) {
            if (verifyAndPromptLogin(this, getIntent()) && !liveList.isEmpty()) {
                // When the adapter passes true, the tap opens the downloads screen instead of
                // starting a new download.
                if (requestFetchDownload) {
                    startActivity(new Intent(this, DownloadsActivity.class));
                    return;
                }
                downloadAudioPosition = itemPos;
                downloadAudioVO = liveList.get(downloadAudioPosition);
                String title = "Download \"" + downloadAudioVO.getMedia_lang_title() + "\"";
                // An empty size string falls back to "10", which is treated as megabytes.
                String s3MediaSize = TextUtils.isEmpty(downloadAudioVO.getS3_media_size()) ? "10" : downloadAudioVO.getS3_media_size();
                // Converts megabytes to bytes: "10" gives 10 × 1024 × 1024 = 10485760, and "2.5"
                // gives 2621440. A size string that is not numeric makes parseDouble throw.
                long audioSize = Math.round(Double.parseDouble(s3MediaSize) * 1024 * 1024);
                long available = getAvailableSpace();
                String audioSizeStr = S3Utils.humanReadableByteCount(audioSize, false);
                String availableSpaceStr = S3Utils.humanReadableByteCount(available, false);
                // A file exactly as large as the free space also counts as not enough.
                if (audioSize >= available) {
                    String msg = getResources().getString(R.string.not_enough_space_message) + "\n" +
                            getResources().getString(R.string.audio_file_size_is) + " " + audioSizeStr +
                            getResources().getString(R.string.available_storage_space_is) + " " + availableSpaceStr;
                    showNotEnoughStorageSpace(msg);
                } else {
                    String msg = getResources().getString(R.string.audio_download_consumes) + " " + audioSizeStr + " " + getResources().getString(R.string.of_storage_space) + getResources().getString(R.string.available_storage_space_is_in_device) +
                            "\n " + availableSpaceStr;
                    showDownloadDialog(title, msg);
                }
            }
        } else {
            startActivity(new Intent(this, SubscriptionActivity.class));
        }
    }

    private void showNotEnoughStorageSpace(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.not_enough_space))
                .setMessage(msg)
                .setIcon(R.drawable.ic_audio_download)
                .setPositiveButton(getResources().getString(R.string.str_ok), (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirming asks the server for a signed download URL; the reply arrives in
     * asyncCallBackFunction under the GET_AWS_TOKEN branch, which then calls startDownload.
     */
    private void showDownloadDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_audio_download)
                .setPositiveButton(getResources().getString(R.string.str_download_audio), (dialog, id) -> {
                    dialog.dismiss();
                    String languageCode = getLocaleString();
                    // Spaces in the title are percent-encoded for the URL path, so "Morning Calm"
                    // becomes "Morning%20Calm".
                    String selectedAudioTitle = downloadAudioVO.getMedia_lang_title().replaceAll(" ", "%20");
                    // The key is language code, underscore, encoded title and ".mp4"; for example,
                    // the code "en" gives GET_AWS_TOKEN + "en_Morning%20Calm.mp4".
                    String awsMediaUrl = EndPoint.GET_AWS_TOKEN + languageCode + "_" + selectedAudioTitle + ".mp4";
                    progressBar.setVisibility(View.VISIBLE);
                    new MandalaApiAsyncTasks(awsMediaUrl, this).execute();
                })
                .setNegativeButton(getResources().getString(R.string.str_cancel), (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A download id of 0 means no download has been recorded for the item, so nothing is resumed;
     * otherwise the item is marked in progress at once, without waiting for an event.
     */
    @Override
    public void onResumeClick(int itemPos) {
        HomeVO audioVO = liveList.get(itemPos);
        if (audioVO.getDownloadId() != 0) {
            fetch.resume(audioVO.getDownloadId());
            audioVO.setDownloadState(S3Utils.Constants.IN_PROGRESS);
            liveList.set(itemPos, audioVO);
            adapter.notifyItemChanged(itemPos);
        }
    }

    /**
     * Single callback for all three requests, picked by a substring match on restUrl. The spinner
     * is hidden first whatever the outcome.
     */
    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO output, String restUrl) {
        progressBar.setVisibility(View.GONE);
        if (restUrl.contains(EndPoint.MEDIA_LIST_URL_V3)) {
            // Here result is a Boolean success flag compared with equals, so a null result would
            // throw.
            if (result.equals(true)) {
                setLiveUIElements(output);
            } else {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
        } else if (restUrl.contains(EndPoint.ADD_FAV_URL)) {
            if (result.equals(true)) {
                HomeVO audioVO = liveList.get(favTogglePos);
                // The server reply "0\n" means the favourite was removed; any other successful
                // reply is treated as added.
                if (output.getResponse().equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                    audioVO.setIs_favourite("0");
                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
                    audioVO.setIs_favourite("1");
                }
                liveList.set(favTogglePos, audioVO);
                adapter.notifyDataSetChanged();
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        } else if (restUrl.contains(EndPoint.GET_AWS_TOKEN)) {
            // A successful token reply must be JSON with a "pre_signed_url" field; that URL is
            // passed on to startDownload.
            if (result.equals(true)) {
                try {
                    JSONObject jsonObject = new JSONObject(output.getResponse());
                    String url = jsonObject.getString("pre_signed_url");
                    startDownload(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Crashlytics.logException(e.getCause());
                }
            } else {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                progressBar.setVisibility(View.GONE);
                logApiException(restUrl, output.toString());
            }
        }
        // After the branch handling, any reply whose result is false is also sent to
        // logApiException, whatever its URL.
        try {
            if (result.equals(false)) {
                logApiException(restUrl, output.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one page, appends its items to liveList, marks items that have a download record for
     * the current language, and creates or refreshes the adapter. Any parse error is printed and
     * leaves the list as it was.
     */
    private void setLiveUIElements(HttpResponseVO output) {
        try {
            JSONObject jsonObject = new JSONObject(output.getResponse());
            JSONArray audiosArray = jsonObject.getJSONArray("response");
            // The "count" field, not the array length, decides whether the page is used; a count
            // of 0 ends the work with nothing appended.
            int length = jsonObject.getInt("count");
            ArrayList<HomeVO> liveAudios;

            Gson gson = new Gson();
            Type listType = new TypeToken<List<HomeVO>>() {
            }.getType();
            liveAudios = gson.fromJson(audiosArray.toString(), listType);

            if (length > 0) {
                liveList.addAll(liveAudios);
                String languageCode = getLocaleString();
                // Matches need both the media id and the download language to agree, and only the
                // first matching list item is updated for each record.
                for (DownloadRequest dbReq : downloadsList) {
                    for (int x = 0; x < liveList.size(); x++) {
                        HomeVO vo = liveList.get(x);
                        if (vo.getMedia_ref_no() == dbReq.getMediaId() && languageCode.equals(dbReq.getDownloadLanguage())) {
                            vo.setDownloadState(dbReq.getDownloadState());
                            liveList.set(x, vo);
                            break;
                        }
                    }
                }
                // The adapter is made with the first page; later pages are added to its list.
                if (adapter == null) {
                    adapter = new LiveAudiosAdapter(this, liveList, isSubscribed, this);
                    recycleViewAudios.setAdapter(adapter);
                } else adapter.notifyDataSetChanged();
                updateDownloadedListUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the item at favTogglePos to "0" and redraws the whole list.
     */
    private void revertFavourite() {
        HomeVO homeVO = liveList.get(favTogglePos);
        homeVO.setIs_favourite("0");
        liveList.set(favTogglePos, homeVO);
        adapter.notifyDataSetChanged();
    }

    /**
     * Free bytes on the volume that holds the app's private files directory, which is where
     * downloads are written.
     */
    private long getAvailableSpace() {
        return getFilesDir().getUsableSpace();
    }

    /**
     * Builds a download record from the remembered item and the signed URL, hands it to
     * FileDownloadService, and marks the item as waiting until the service posts progress events.
     */
    private void startDownload(String url) {
        progressBar.setVisibility(View.VISIBLE);
        String languageCode = getLocaleString();
        DownloadRequest request = new DownloadRequest();
        request.setMediaId(downloadAudioVO.getMedia_ref_no());
        request.setDownloadName(downloadAudioVO.getMedia_lang_title());
        request.setMediaLength(downloadAudioVO.getMedia_length());
        request.setDownloadLanguage(languageCode);
        request.setDownloadUrl(url);
        // The file goes under files/downloads and is named after the media title, so two items
        // with the same title map to the same path.
        request.setDownloadPath(getFilesDir() + "/downloads/" + request.getDownloadName() + ".mp4");
        try {
            Crashlytics.log("startDownload " + request.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e.getCause());
        }
        // Added to the in-memory list at once, so a later page or resume pass can match the item
        // before the database is read again.
        downloadsList.add(request);
        Intent fileDownloadService = new Intent(this, FileDownloadService.class);
        fileDownloadService.putExtra("downloadRequest", request);
        startService(fileDownloadService);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.download_queued), Toast.LENGTH_SHORT).show();
        downloadAudioVO.setDownloadState(S3Utils.Constants.WAITING);
        liveList.set(downloadAudioPosition, downloadAudioVO);
        adapter.notifyItemChanged(downloadAudioPosition);
    }

    /**
     * Sends the media list request for the current page; its reply is handled in
     * asyncCallBackFunction through setLiveUIElements.
     */
    private void sendApiRequest() {
        SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        String languageCode = getLocaleString();
        int userRefNo = prefs.getInt("user_ref_no", 0);
        String deviceId = prefs.getString("device_id", "");

        JSONObject json = new JSONObject();
        try {
            json.put("ui_lang_cd", languageCode);
            // page_no carries the pagination counter: 0 at first, then raised by one for each
            // scroll-triggered load.
            json.put("page_no", count);
            json.put("user_ref_no", userRefNo);
            json.put("fcm_token", deviceId);

            // The tag is sent only for the two known categories; for any other category the field
            // is left out.
            if (subCatRefNo == Constants.BASIC_MEDITATION_REF_NO)
                json.put("tag_ref_no", Constants.BASIC_MEDITATION_REF_NO);
            else if (subCatRefNo == Constants.TARGETED_MEDITATION_REF_NO)
                json.put("tag_ref_no", Constants.TARGETED_MEDITATION_REF_NO);
            // The subscription state is sent as the string "1" or "0".
            if(isSubscribed)
                json.put("is_user_subscribed", "1");
            else
                json.put("is_user_subscribed", "0");
            new MandalaApiAsyncTasks(EndPoint.MEDIA_LIST_URL_V3, json, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs two analytics events and posts the favourite change; the reply is handled in the
     * ADD_FAV_URL branch of asyncCallBackFunction.
     */
    private void addFavorites(String isAdd, int favObjId, String favObjType) {
        if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName))
            logEvent(firebaseEventName + "audio_fav_ref_" + favObjId, null);
        JSONObject json = new JSONObject();
        try {
            json.put("fav_obj_type_cd", favObjType);
            json.put("fav_obj_ref_no", favObjId);
            json.put("fav_active", isAdd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Bundle bndObj = new Bundle();
            bndObj.putString("Audio_Ref_No", String.valueOf(favObjId));
            bndObj.putBoolean("Audio_Favourite", isAdd.equals("1"));
            logEvent("Android_Favourite_Audio", bndObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new MandalaApiAsyncTasks(EndPoint.ADD_FAV_URL, json, this).execute();
    }

    /**
     * The database read runs on a new single-thread executor, so updateDownloadedListUI may run
     * off the main thread.
     */
    private void fetchDownloads() {
        String languageCode = getLocaleString();
        Executors.newSingleThreadExecutor().execute(() -> {
            downloadsList = downloadsDao.fetchAll(languageCode);
            updateDownloadedListUI();
        });
    }

    /**
     * Copies each record's state onto every list item with the same media id and refreshes those
     * rows; the refresh is posted with runOnUiThread because this can run on the executor thread.
     */
    private void updateDownloadedListUI() {
        for (DownloadRequest dbReq : downloadsList) {
            for (int i = 0; i < liveList.size(); i++) {
                HomeVO vo = liveList.get(i);
                if (vo.getMedia_ref_no() == dbReq.getMediaId()) {
                    vo.setDownloadState(dbReq.getDownloadState());
                    liveList.set(i, vo);
                    int finalI = i;
                    // A match needs items in liveList, and items are only added in
                    // setLiveUIElements, which creates the adapter first, so the adapter is set
                    // when this runs.
                    runOnUiThread(() -> adapter.notifyItemChanged(finalI));
                }
            }
        }
    }

    /**
     * Skips logging when the category set no event prefix.
     */
    private void logFirebaseEvent(String eventName) {
        if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName))
            logEvent(firebaseEventName + eventName, null);
    }

    /**
     * Delivered on the main thread, so the list and adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePostEvent(DownloadEvent event) {
        final int downloadId = event.getDownloadId();
        final int mediaId = event.getMediaId();
        final String status = event.getStatus();

        // Updates only the first item with the event's media id, storing both the state and the
        // download id that onResumeClick later uses.
        for (int i = 0; i < liveList.size(); i++) {
            HomeVO vo = liveList.get(i);
            if (vo.getMedia_ref_no() == mediaId) {
                vo.setDownloadState(status);
                vo.setDownloadId(downloadId);
                liveList.set(i, vo);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

}
