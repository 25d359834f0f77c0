/*
 * Plays one media item's video and shows its title, transcript, comment count, PDF link and, for
 * one sub-category, a row of related books. The media and sub-category reference numbers come from
 * intent extras or from a Firebase dynamic link. sendAPIRequest builds a details URL from them
 * plus a one-letter locale code. The async task's reply reaches asyncCallBackFunction, which
 * parses it with Gson and passes it to setValuesUI; that method fills the views and swaps a
 * VideoFragment into the video container. The billing_subscribed preference chooses between the
 * full and the sample video URL and gates the audio player, forum and PDF, and onResume re-reads
 * it. A screen on/off receiver and a call-state listener are registered in onCreate and released
 * in onDestroy.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.ExpSubCatDetailActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.async.controller.MandalaExoPlayerApiAsyncTasks;
import com.ralbedor.thedailywheel.audioplayer.LearnAudioPlayerActivity;
import com.ralbedor.thedailywheel.common.BaseActivity;
import com.ralbedor.thedailywheel.customviews.ScreenReceiver;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.views.OpenForumActivity;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.ShortcutHelper;
import com.ralbedor.thedailywheel.util.Utils;
import com.ralbedor.thedailywheel.videoplayer.IOnBackPressed;
import com.ralbedor.thedailywheel.videoplayer.VideoFragment;
import com.ralbedor.thedailywheel.vo.BookVO;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.MediaVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single media item; it is also the click listener for its own action views.
 */
public class ExoDoublePlayerActivity extends BaseActivity implements OnClickListener {

  private static final String TAG = "ExoDoublePlayerActivity";
  /**
   * Identify the media item and its sub-category. sendAPIRequest starts the request only when both
   * are non-zero.
   */
  private int media_ref_no,subCat_ref_no;
  private AudioManager am;
  /**
   * Playlist handed to the audio player. It comes from the caller's extras, or for library
   * launches it is built as a one-element list in setValuesUI.
   */
  private ArrayList<HomeVO> audiosList;
  private TextView media_title,media_desc, mtvOpenForum, mtvShowAudioCtrl, mtvComments;
  private LinearLayout backgroundLayout;
  private ImageView mivBack;
  private int minutes,seconds;
  private BroadcastReceiver mReceiver;
  private MandalaExoPlayerApiAsyncTasks eBookMediaAsyncTasks;
  private RelativeLayout rlSubHeading;
  private HorizontalScrollView llBookLayout;
  private LinearLayout llSelectedBook, layoutBelowVideo;
  /**
   * Books from the latest details reply. It starts as an empty list so it is not null before any
   * reply.
   */
  private ArrayList<BookVO> tempBookList;
  String download_ref;
  private TelephonyManager telephonyManager;
  private PhoneListener phoneStateListener;
  /**
   * Index in audiosList where the audio player starts; library launches force it to 0.
   */
  private int selectedAudioIndex;
  private SharedPreferences prefs;
  private String strTitle, pdfUrl;
  /**
   * Cached billing_subscribed preference. onResume refreshes it, so a purchase made in
   * SubscriptionActivity takes effect when this screen returns.
   */
  private boolean isSubscribed;
  RelativeLayout layoutPurchaseMain;
  private boolean fromBodhiTree;
  private boolean fromLibrary;
  private boolean isPaused = false;
  private boolean isFinished = false;
  /**
   * Preview video URL, used instead of the full URL when the user is not subscribed. It is empty
   * when a dynamic link carries no sample parameter.
   */
  private String sampleVideoLink;
  private String video_url;
  private String videoTitle, media_lang_title;
  private static final int AUDIO_PERMISSION_REQUEST_CODE = 102;
  private static final int REQUEST_SUBSCRIPTION = 4878;

  public ExoDoublePlayerActivity() {
    download_ref = "";
    isPaused = false;
    isFinished = false;
    tempBookList = new ArrayList<BookVO>();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.ralbedor.thedailywheel.R.layout.exo_video_player);
    // Starts in the screen-on state so the first onResume takes the reload branch rather than the
    // screen-turned-on branch.
    ScreenReceiver.wasScreenOn = true;

    // Screen on off receiver
    prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
    // Must be read before createUIElements, which uses it to show or hide the purchase banner.
    isSubscribed = prefs.getBoolean("billing_subscribed", false);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);

    // Stores 0 as videoPosition each time the screen is created; the back button stores 0 again
    // before finishing.
    getSharedPreferences("MANDALA KIT", MODE_PRIVATE)
        .edit()
        .putLong("videoPosition", 0)
        .apply();

    // The receiver gets both screen-on and screen-off broadcasts and keeps the static wasScreenOn
    // flag that onResume checks. onDestroy unregisters it.
    mReceiver = new ScreenReceiver();
    registerReceiver(mReceiver, filter);

    // Incoming call Handler
    phoneStateListener = new PhoneListener(getApplicationContext());
    // The listener only logs and shows a toast on ringing. onDestroy detaches it with LISTEN_NONE.
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null)
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    // Views must be looked up here, before the extras handling and the API reply write to them.
    createUIElements();

      // The dynamic link resolves asynchronously, after onCreate has already started the request
      // built from extras. When a link is present, the listener replaces the reference numbers
      // with the link's media and type query values and starts a new request.
      FirebaseDynamicLinks.getInstance()
              .getDynamicLink(getIntent())
              .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                  @Override
                  public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                      if (pendingDynamicLinkData != null) {
                          // Cancels the extras-based request so its reply does not compete with
                          // the request started below for the same views.
                          eBookMediaAsyncTasks.cancel(true);
                          Uri deepLink = pendingDynamicLinkData.getLink();
                          Log.d(TAG, "onSuccess: " + deepLink);
                          Map<String, List<String>> dyqueryParams = Utils.getQueryParams(deepLink.toString());
                          Log.d(TAG, "handleDeepLinks: " + dyqueryParams.toString());
                          media_ref_no = Integer.parseInt(dyqueryParams.get("media").get(0));
                          subCat_ref_no = Integer.parseInt(dyqueryParams.get("type").get(0));
                          // The sample parameter is optional, so an empty string stands in when it
                          // is absent.
                          sampleVideoLink = (dyqueryParams.get("sample") != null) ? dyqueryParams.get("sample").get(0) : "";
                          fromBodhiTree = false;
                          sendAPIRequest();
                      }
                  }
              })
              .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(@NonNull Exception e) {
                      e.printStackTrace();
                      Log.d(TAG, "onFailure: Oh Snap!!");
                  }
              });


    // Extras path, which runs synchronously. Library launches skip the playlist extras because
    // setValuesUI builds the playlist from the reply.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      media_ref_no = extras.getInt("media_ref_no");
      sampleVideoLink = extras.getString("sampleVideoLink");
      subCat_ref_no = extras.getInt("intentRefNo");
      fromBodhiTree = extras.getBoolean("fromBodhiTree", false);
      fromLibrary = extras.getBoolean("fromLibrary", false);
      if (!fromLibrary) {
        selectedAudioIndex = extras.getInt("selectedAudioIndex");
        audiosList = extras.getParcelableArrayList("audiosList");
      }
        String shortTitle = extras.getString("Title");
        // Dynamic shortcuts need API 25. With a Title extra a video shortcut is added; without one
        // the launch is reported as use of the shortcut whose id is the media number.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            ShortcutHelper shortcutHelper = new ShortcutHelper(this);
            if (shortTitle != null)
                shortcutHelper.addVideoShortCut(media_ref_no, subCat_ref_no, sampleVideoLink, shortTitle, fromBodhiTree);
            else
                shortcutHelper.reportShortcutUsed(String.valueOf(media_ref_no));
        }
    }
    // Uses whatever the extras supplied. Without extras both numbers stay 0, so no request is sent
    // and only a dynamic link can load content.
    sendAPIRequest();
  }

  /**
   * Looks up the views, wires clicks to onClick and sets the purchase banner from the subscription
   * flag.
   */
  private void createUIElements() {
    backgroundLayout = findViewById(com.ralbedor.thedailywheel.R.id.background_layout);

    mtvShowAudioCtrl = findViewById(com.ralbedor.thedailywheel.R.id.vh_tv_show_player);
    mtvComments = findViewById(com.ralbedor.thedailywheel.R.id.vh_tv_comments);
    media_title = findViewById(com.ralbedor.thedailywheel.R.id.audio_title);
    media_desc = findViewById(R.id.audio_details);
    mtvOpenForum = findViewById(com.ralbedor.thedailywheel.R.id.vh_tv_openforum);
    llSelectedBook = findViewById(com.ralbedor.thedailywheel.R.id.ll_selected_book);
    rlSubHeading = findViewById(com.ralbedor.thedailywheel.R.id.include1);
    layoutBelowVideo = findViewById(com.ralbedor.thedailywheel.R.id.rl1);
    llBookLayout = findViewById(com.ralbedor.thedailywheel.R.id.hs_selected_books);
    layoutPurchaseMain = findViewById(com.ralbedor.thedailywheel.R.id.layout_purchase_main);
      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      int screenWidth = displayMetrics.widthPixels;
    mivBack = (ImageView) findViewById(R.id.iv_back);

    mtvOpenForum.setOnClickListener(this);
    mtvShowAudioCtrl.setOnClickListener(this);
    mivBack.setOnClickListener(this);
    findViewById(com.ralbedor.thedailywheel.R.id.vh_tv_read_pdf).setOnClickListener(this);

    am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    if (isSubscribed)
      layoutPurchaseMain.setVisibility(View.GONE);
    else
      layoutPurchaseMain.setVisibility(View.VISIBLE);
    // The banner opens SubscriptionActivity. The new subscription state is picked up by onResume
    // when this screen comes back.
    layoutPurchaseMain.setOnClickListener(view -> {
        startActivityForResult(new Intent(ExoDoublePlayerActivity.this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
      });

  }

  /*
   * Functionality: Send API request to get the details of the selected media.
   */
  private void sendAPIRequest() {

    // Example: with English selected, media 12 and sub-category 3, the URL ends with "e/12/3"
    // after MEDIA_DETAILS_URL.
    String localStr = getLocaleString();
    // The task object is replaced even when it is not executed, so the dynamic-link listener
    // always has a task to cancel.
    eBookMediaAsyncTasks =
        new MandalaExoPlayerApiAsyncTasks(
            EndPoint.MEDIA_DETAILS_URL + localStr + "/" + media_ref_no + "/" + subCat_ref_no, this);
    if (media_ref_no != 0 && subCat_ref_no != 0) eBookMediaAsyncTasks.execute();
  }

  /**
   * Receives the result of MandalaExoPlayerApiAsyncTasks. Only successful replies are handled, and
   * failed ones produce no message. A successful reply for any other URL shows a generic error
   * toast. Parse exceptions are printed and leave the views unchanged.
   */
  @Override
  public void asyncCallBackFunction(Object apiSuccess, HttpResponseVO httpResObject, String apiUrl) {

    if (apiSuccess.equals(true)) {

      if (apiUrl.contains(EndPoint.MEDIA_DETAILS_URL)) {
        try {
          ArrayList<BookVO> tempBooks = new ArrayList<BookVO>();
          JSONObject jsonObject = new JSONObject(httpResObject.getResponse());
          JSONObject cards = jsonObject.getJSONObject("selectedCardDetail");
          Gson gson = new Gson();
          // Books are parsed only for the ideas sub-category. Otherwise tempBooks stays the empty
          // list created above.
          if (Constants.IDEAS_REF_NO.equals(subCat_ref_no)) {
            JSONArray jsonArray = jsonObject.getJSONArray("books");
            Gson gson2 = new Gson();
            Type classType2 = new TypeToken<List<BookVO>>() {}.getType();
            tempBooks.clear();
            tempBooks = gson2.fromJson(jsonArray.toString(), classType2);
          }
          Type classType = new TypeToken<MediaVO>() {}.getType();
          // The selectedCardDetail object holds every field setValuesUI shows.
          MediaVO mediaVO = gson.fromJson(cards.toString(), classType);
          setValuesUI(mediaVO, tempBooks);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(
                this, getResources().getString(com.ralbedor.thedailywheel.R.string.ERR_SOMETHING_WRONG), Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  /**
   * Puts the video URL, thumbnail, reference numbers and analytics event names into the fragment's
   * arguments. It then replaces whatever is in videoLayout, so each reply swaps in a fresh player
   * instead of stacking players.
   */
  private void loadFragment(Fragment fragment, String videoUrl, String thumbnailLink, int tempCatSubCat, String videoTitle, int media_ref_no) {

    Bundle bundle = new Bundle();
    bundle.putString("video_url", videoUrl);
    bundle.putString("thumbnail_url", thumbnailLink);
    bundle.putString("videoscreen_name", "video_details");
    bundle.putInt("subCatRefno", tempCatSubCat);
    bundle.putString("videoTitle", videoTitle);
    bundle.putInt("mediaReferenceNo", media_ref_no);
    bundle.putString("video_pause", "video_details_video_pause_click");
    bundle.putString("video_play", "video_details_video_play_click");
    bundle.putString("video_expanded", "video_details_video_expanded");
    bundle.putString("video_collapsed", "video_details_video_collapsed");
    fragment.setArguments(bundle);
    FragmentManager sfm = getSupportFragmentManager();
    FragmentTransaction transaction = sfm.beginTransaction();
    transaction.replace(R.id.videoLayout, fragment);
    transaction.commit();
  }

  /**
   * Copies the parsed media into the views, rebuilds the related-book row and finishes by loading
   * the video fragment.
   */
  private void setValuesUI(MediaVO mediaVO, ArrayList<BookVO> tempBooks) {
    mtvComments.setText(mediaVO.getNo_of_comments() + " " + getResources().getString(R.string.str_comments));

    // Subscribers get the full Vimeo URL; everyone else gets the sample link from extras or the
    // dynamic link.
    if(isSubscribed)
      video_url = mediaVO.getVideo_host_sys_url_vimeo();
    else
      video_url = sampleVideoLink;

    media_lang_title = mediaVO.getMedia_lang_title();
    media_title.setText(media_lang_title);
    videoTitle = mediaVO.getMedia_lang_title();
    media_desc.setText(mediaVO.getMedia_lang_transcript().trim());
    mtvComments.setText(mediaVO.getNo_of_comments() + " " + getResources().getString(R.string.str_comments));
    mtvComments.setVisibility(View.VISIBLE);
    pdfUrl = mediaVO.getPdf_url();
    // An empty PDF URL hides the read-PDF button. A non-empty one leaves the button's visibility
    // as it is.
    if (pdfUrl.isEmpty()) findViewById(com.ralbedor.thedailywheel.R.id.vh_tv_read_pdf).setVisibility(View.GONE);
    strTitle = mediaVO.getMedia_lang_title();
    download_ref = mediaVO.getVideo_detail_thumbnail_storage_ref_no();
    if (Constants.IDEAS_REF_NO.equals(subCat_ref_no)) {
      tempBookList = tempBooks;
      // Cleared first because onResume can trigger another reply, which would otherwise append
      // duplicate book entries.
      llSelectedBook.removeAllViews();
      for (int i = 0; i < tempBooks.size(); i++) {
        // The scroll container becomes visible only when at least one book exists.
        llBookLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflator = getLayoutInflater();
        View view = inflator.inflate(R.layout.related_book_item, null);
        TextView tv = (TextView) view.findViewById(R.id.related_book_text);
        tv.setText(tempBooks.get(i).getBook_name());
        llSelectedBook.addView(view);
        // Effectively-final copy of the index so the click listener can capture it.
        int j = i;
        view.setOnClickListener(
            new OnClickListener() {

              @Override
              public void onClick(View v) {
                try {
                    // Analytics failures are caught so that opening the book still happens.
                    logEvent("video_details_book_click_ref_"+tempBooks.get(j).getBook_ref_no(),null);
                    logAction(18, String.valueOf(tempBooks.get(j).getBook_ref_no()));
                } catch (Exception e) {
                  e.printStackTrace();
                }
                // The book is passed as a string, with BOOK_REF_NO as the explore sub-category.
                String bun = tempBooks.get(j).convertToString();
                Intent intent = new Intent(ExoDoublePlayerActivity.this, ExpSubCatDetailActivity.class);
                intent.putExtra("BunExploreSubCat", Constants.BOOK_REF_NO);
                intent.putExtra("BunInfo", bun);
                startActivity(intent);
              }
            });
      }
    }

    String mediaFileURL = mediaVO.getVideo_host_sys_url_vimeo();
    System.out.println("URL in video home--" + mediaFileURL);

      // Library launches carry no playlist, so the current media is wrapped as a single HomeVO at
      // index 0 for the audio player.
      if (fromLibrary) {
          selectedAudioIndex = 0;
          HomeVO homeVO = new HomeVO();
          homeVO.setMedia_ref_no(mediaVO.getMedia_ref_no());
          homeVO.setLang_cd(mediaVO.getLang_cd());
          homeVO.setMedia_length(mediaVO.getMedia_length());
          homeVO.setMedia_lang_title(mediaVO.getMedia_lang_title());
          homeVO.setAudio_host_sys_url_vimeo(mediaVO.getAudio_host_sys_url_vimeo());
          audiosList = new ArrayList<>();
          audiosList.add(homeVO);
      }

      String videoUrl = video_url;
      videoTitle = mediaVO.getMedia_lang_title();
      String thumbnailLink = mediaVO.getVideo_detail_thumbnail_storage_ref_no();
      // Receives the subscription-dependent URL chosen above, not mediaFileURL.
      loadFragment(new VideoFragment(), videoUrl, thumbnailLink, subCat_ref_no, videoTitle, media_ref_no);

  }

  /**
   * Dispatches by the clicked view. Each gated action logs first. Subscribers go to the feature;
   * non-subscribers are sent to SubscriptionActivity.
   */
  @Override
  public void onClick(View v) {
    if (v == mtvShowAudioCtrl) {
      logEvent("video_details_listen_audio_click",null);
        if (isSubscribed) {
            // Runtime permission checks apply from API 23. If the permission is missing,
            // startAudioPlayer runs later from onRequestPermissionsResult once it is granted.
            if (Build.VERSION.SDK_INT >= 23){
                int permissionCheck = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
                else
                    startAudioPlayer();
            } else {
                startAudioPlayer();
            }
        } else
            startActivityForResult(new Intent(ExoDoublePlayerActivity.this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
    }
    if (v == mtvOpenForum) {
      logEvent("video_details_open_forum_click",null);
      logAction(15, "");
      if (isSubscribed) {
        Intent intent = new Intent(ExoDoublePlayerActivity.this, OpenForumActivity.class);
        intent.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, String.valueOf(media_ref_no));
          intent.putExtra("video_title", strTitle);
          intent.putExtra(StaticConfig.INTENT_KEY_MEDIA_TYPE, subCat_ref_no);
          intent.putExtra("sampleVideoLink", sampleVideoLink);
          intent.putExtra("title", media_lang_title);
        // startActivity runs only when the login check returns true.
        if (verifyAndPromptLogin(this, intent))
          startActivity(intent);
      } else
          startActivityForResult(new Intent(ExoDoublePlayerActivity.this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
    }
    if (v.getId() == com.ralbedor.thedailywheel.R.id.vh_tv_read_pdf) {
        logEvent("video_details_read_pdf_click",null);
        logAction(14, String.valueOf(media_ref_no));
      if (isSubscribed) {
        // The PDF opens in an external viewer. If no app handles application/pdf, a toast is shown
        // instead of crashing.
        if (isOnline()) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(com.ralbedor.thedailywheel.R.string.str_no_pdf_reader), Toast.LENGTH_SHORT).show();
          }
        } else
          showErrorMessage(getResources().getString(R.string.str_no_network));
      } else
          startActivityForResult(new Intent(ExoDoublePlayerActivity.this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
    }
    if (v == mivBack) {
      // The preference write runs on a background thread, and finish does not wait for it.
      Executors.newSingleThreadExecutor().submit(() -> {
          getSharedPreferences("MANDALA KIT", MODE_PRIVATE).edit().putLong("videoPosition", 0).apply();
      });
      this.finish();
    }
  }

    /**
     * The title resource depends on subCat_ref_no: 1 and 2 each have their own string, and any
     * other value falls back to the bodhitree title.
     */
    private void startAudioPlayer() {
      Intent intent = new Intent(ExoDoublePlayerActivity.this, LearnAudioPlayerActivity.class);
      if (subCat_ref_no == 1) {
          intent.putExtra("title", getResources().getText(R.string.pg_title_talks));
      } else if (subCat_ref_no == 2) {
          intent.putExtra("title", getResources().getText(R.string.str_ideas_title));
      } else {
          intent.putExtra("title", getResources().getText(R.string.pg_title_bodhitree));
      }
      intent.putExtra("selectedAudioIndex", selectedAudioIndex);
      intent.putParcelableArrayListExtra("audiosList", audiosList);
      startActivity(intent);
  }

  /**
   * The video fragment gets the first chance at the back press. The activity handles it only when
   * the fragment returns false or does not implement IOnBackPressed.
   */
  @Override
  public void onBackPressed() {

    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.videoLayout);

    if (fragment instanceof IOnBackPressed) {
      if (!((IOnBackPressed) fragment).onBackPressed()) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {

    // Re-read on every resume so the banner and the video URL match a purchase made meanwhile.
    isSubscribed = prefs.getBoolean("billing_subscribed", false);
    if (isSubscribed)
      layoutPurchaseMain.setVisibility(View.GONE);
    else
      layoutPurchaseMain.setVisibility(View.VISIBLE);

    recordScreenView("android_video_player");

    logEvent("video_details_entry",null);

    Boolean screenBoolean = ScreenReceiver.wasScreenOn;
    // Three cases. If isFinished is set, it is cleared without reloading. If the screen had been
    // off, the flag is reset without reloading. Otherwise the details are requested again, which
    // includes the first resume right after onCreate.
    if (isFinished) isFinished = false;
    else if (!screenBoolean) {
      ScreenReceiver.wasScreenOn = true;
      System.out.println("SCREEN TURNED ON");
    } else {
      sendAPIRequest();
    }

    super.onResume();
  }

  /**
   * Undoes what onCreate registered and resets the shared screen flag for the next screen.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    logEvent("video_details_exit",null);
    if (telephonyManager != null)
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    ScreenReceiver.wasScreenOn = true;
    unregisterReceiver(mReceiver);
  }

  /**
   * Call-state listener. It reacts only to ringing and logs every other state.
   */
  public class PhoneListener extends PhoneStateListener {

    private Context context;

    PhoneListener(Context context) {

      super();
      Log.i("CallRecorder", "PhoneListener constructor");
      this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

      switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
          Log.d("CallRecorder", "CALL_STATE_RINGING");
          Toast.makeText(context, "Ringing", Toast.LENGTH_SHORT).show();
          break;
        default:
          Log.d(TAG, "onCallStateChanged: " + state);
          break;
      }
    }
  }

  /**
   * To get locale string to pass for media details api
   */
  public String getLocaleString() {

    SharedPreferences prefs2 = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
    String languageToLoad2 = prefs2.getString("selectedLang", "English");
    String localeAppString = "";
    switch (languageToLoad2) {
      case "English":
        localeAppString = "e";
        break;
      case "fran\u00e7ais":
        localeAppString = "f";
        break;
      case "French":
        localeAppString = "f";
        break;
      case "Spanish":
        localeAppString = "s";
        break;
      case "Espa\u00f1ol":
        localeAppString = "s";
        break;
      case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
        localeAppString = "r";
        break;
      case "Russian":
        localeAppString = "r";
        break;
      case "\u4e2d\u6587":
        localeAppString = "c";
        break;
      case "Chinese":
        localeAppString = "c";
        break;
      case "Tibetian":
        localeAppString = "t";
        break;
      default:
        localeAppString = "e";
        break;
    }
    return localeAppString;
  }

    /**
     * Only one permission is requested, so only the first result is checked. A denial shows a
     * toast and does not open the player.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == AUDIO_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startAudioPlayer();
            else
                Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show();
        }
    }
}
