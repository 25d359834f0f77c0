/*
 * Shows the detail screen for one explore item (a course, event, publication or book) and can copy
 * the shown item into the device calendar. Data arrives by one of two paths. In the first, the
 * launching intent's extras carry a category code and the item's JSON, which updateUI handles at
 * once. In the second, a Firebase dynamic link's query parameters start an API fetch, and
 * asyncCallBackFunction parses the reply with Gson. Both paths fill the same views and set
 * startDate, endDate, refNo and firebaseEventName, which the lifecycle analytics and
 * addEventToCalendar read later.
 */
package com.ralbedor.thedailywheel.activity.explore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utils;
import com.ralbedor.thedailywheel.vo.BookVO;
import com.ralbedor.thedailywheel.vo.CoursesVO;
import com.ralbedor.thedailywheel.vo.EventVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.PublicationVO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("all")
public class ExpSubCatDetailActivity extends BaseActionBarActivity implements AsyncCallBackInterface {

  private static final String TAG = "ExpSubCatDetailActivity";
  private TextView tvSubCatDate, tvSubCatLink, tvSubCatLocation, tvSubCatSummary;
  private TextView tvDetailTitle;
  private TextView tvEventTitle;
  private LinearLayout llCourseEvent, llPublication;
  /**
   * Raw timestamps in "yyyy-MM-dd HH:mm:ss" form, copied from the VO and kept for the calendar
   * insert; only the course and event paths assign them.
   */
  private String startDate, endDate;
  private ProgressBarCircularIndeterminate progressBar;
  /**
   * firebaseEventName is the analytics prefix for the shown item and stays null until an item is
   * displayed; every logging site checks it first. refNo is the item's reference number as text,
   * sent with logAction.
   */
  private String firebaseEventName, refNo;
  /**
   * Set from the dynamic link before the fetch starts; asyncCallBackFunction reads it to pick the
   * VO type to parse the response into.
   */
  private int firebaseDynamicLinkType;
  private RelativeLayout rootView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_expsubcat_detail);

    rootView = findViewById(R.id.ll_root);
    tvSubCatDate = findViewById(R.id.txt_subcat_detail_date);
    tvSubCatLink = findViewById(R.id.txt_subcat_detail_link);
    tvSubCatLocation = findViewById(R.id.txt_subcat_detail_loc_info);
    tvSubCatSummary = findViewById(R.id.txt_subcat_detail_summary_info);
    tvDetailTitle = findViewById(R.id.tv_subheading);
    llCourseEvent = findViewById(R.id.ll_course_event_detail);
    llPublication = findViewById(R.id.ll_publication);
    tvEventTitle = findViewById(R.id.txt_event_title);
    progressBar = findViewById(R.id.custom_progress);
    ImageView backArrow = findViewById(R.id.iv_back);
    ImageView ivAddCalendar = (ImageView) findViewById(R.id.iv_addcal);

    tvDetailTitle.setVisibility(View.VISIBLE);
    progressBar.bringToFront();

    // The dynamic-link lookup completes asynchronously after onCreate returns, so it can overwrite
    // views already filled from the extras. Passing the activity scopes the success listener to
    // this activity's lifecycle.
    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(
            /* activity= */ this,
            data -> {
              // data is null when the intent did not come from a dynamic link, and nothing is
              // fetched then.
              if (data != null) {
                Uri deepLink = data.getLink();
                Log.d(TAG, "onSuccess: " + deepLink);
                Map<String, List<String>> queryParams = Utils.getQueryParams(deepLink.toString());
                Log.d(TAG, "handleDeepLinks: " + queryParams.toString());
                // Both "type" and "media" must be present and numeric; for example
                // ?type=2&media=57 requests item 57 as an event, and the fetch result is handled
                // in asyncCallBackFunction.
                firebaseDynamicLinkType = Integer.parseInt(queryParams.get("type").get(0));
                int firebaseDynamicLinkMedia = Integer.parseInt(queryParams.get("media").get(0));
                getMediaDetails(firebaseDynamicLinkType, firebaseDynamicLinkMedia);
              }
            })
        .addOnFailureListener(
            e -> {
              e.printStackTrace();
              Log.d(TAG, "onFailure: Oh Snap!!");
            });

    findViewById(R.id.iv_logo).setVisibility(View.GONE);
    findViewById(R.id.iv_back).setVisibility(View.GONE);
    backArrow.setVisibility(View.VISIBLE);

    backArrow.setOnClickListener(v -> finish());

    ivAddCalendar.setOnClickListener(v -> requestUserPermissions());

    // BunExploreSubCat holds the category code and BunInfo the item JSON. A code of 0, which is
    // also what getInt returns when the key is missing, skips the UI setup.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      int catNo = bundle.getInt("BunExploreSubCat");
      String catJSON = bundle.getString("BunInfo");
      if (catNo != 0) {
        updateUI(catNo, catJSON);
      }
    }
  }

  /**
   * Each case shows the progress overlay, builds the VO from the JSON string, and fills the views;
   * the set*UIElements methods hide the overlay again. Each case then records refNo and the
   * analytics prefix. Courses and events keep the course/event layout, while publications and
   * books switch to the publication layout. An unknown code leaves firebaseEventName null, so
   * nothing is logged.
   */
  private void updateUI(int catNo, String catJSON) {

    // 1001 = courses, 1002 = events, 1003 = publications, 1004 = books
    switch (catNo) {
      case 1001:
        showProgress(rootView);
        CoursesVO coursesVO = new CoursesVO(catJSON);
        setCoursesUIElements(coursesVO);
        refNo = String.valueOf(coursesVO.getCourse_ref_no());
        firebaseEventName = "course_detail_";
        break;
      case 1002:
        showProgress(rootView);
        EventVO eventVO = new EventVO(catJSON);
        setEventUIElements(eventVO);
        refNo = String.valueOf(eventVO.getEvent_ref_no());
        firebaseEventName = "event_detail_";
        break;
      case 1003:
        showProgress(rootView);
        llCourseEvent.setVisibility(View.GONE);
        llPublication.setVisibility(View.VISIBLE);
        PublicationVO pubVO = new PublicationVO(catJSON);
        setPublicationUIElements(pubVO);
        refNo = String.valueOf(pubVO.getPublication_ref_no());
        firebaseEventName = "publication_detail_";
        break;
      case 1004:
        showProgress(rootView);
        llCourseEvent.setVisibility(View.GONE);
        llPublication.setVisibility(View.VISIBLE);
        BookVO bookVO = new BookVO(catJSON);
        setBookUIElements(bookVO);
        refNo = String.valueOf(bookVO.getBook_ref_no());
        firebaseEventName = "book_detail_";
        break;
    }

    // logAction is sent with code 20 for publications and 21 for events; courses and books log
    // only the screen_entry event.
    if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName)) {
      logEvent(firebaseEventName + "screen_entry", null);
      if (firebaseEventName.equals("publication_detail_"))
        logAction(20, refNo);
      else if (firebaseEventName.equals("event_detail_"))
        logAction(21, refNo);
    }
  }
  @Override
  protected void onResume() {
    super.onResume();

    // Logs an entry each time the screen returns to the foreground; while a dynamic-link fetch is
    // still pending the prefix is null and nothing is logged.
    if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName)) {
      logEvent(firebaseEventName + "screen_entry", null);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with onResume so each foreground stretch gets an exit event once an item has been
    // shown.
    if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName)) {
      logEvent(firebaseEventName + "screen_exit", null);
    }
  }

  /**
   * Shares its views with setBookUIElements. The languages are joined with ", ", then any
   * brackets, parentheses and braces are stripped, so elements printing as "[English]" and
   * "(Hindi)" become "English, Hindi".
   */
  private void setPublicationUIElements(PublicationVO pubvo) {

    tvDetailTitle.setText(pubvo.getPublication_name());
    ((TextView) findViewById(R.id.txt_pub_title))
        .setText(
            Html.fromHtml("<b>" + getResources().getString(R.string.title) + ": " + pubvo.getPublication_name() + "</b>"));
    ((TextView) findViewById(R.id.txt_pub_info)).setText(pubvo.getPublication_author());
    ((TextView) findViewById(R.id.txt_subcat_detail_publication_info))
        .setText(pubvo.getPublication_summary());
    ((TextView) findViewById(R.id.txt_publication_lang))
        .setText(TextUtils.join(", ", pubvo.getLanguages()).replaceAll("[\\[\\](){}]", ""));

    hideProgress(rootView);
  }

  /**
   * Same layout and formatting as setPublicationUIElements, filled from BookVO fields.
   */
  private void setBookUIElements(BookVO bookVO) {

    tvDetailTitle.setText(bookVO.getBook_name());
    ((TextView) findViewById(R.id.txt_pub_title))
        .setText(Html.fromHtml("<b>" + getResources().getString(R.string.title) + ": " + bookVO.getBook_name() + "</b>"));
    ((TextView) findViewById(R.id.txt_pub_info)).setText(bookVO.getBook_author());
    ((TextView) findViewById(R.id.txt_subcat_detail_publication_info))
        .setText(bookVO.getBook_summary());
    ((TextView) findViewById(R.id.txt_publication_lang))
        .setText(TextUtils.join(", ", bookVO.getLanguages()).replaceAll("[\\[\\](){}]", ""));

    hideProgress(rootView);
  }

  /**
   * On API 23 and above, a request is made only when READ_CALENDAR and WRITE_CALENDAR are both
   * missing; if either one is granted, the code goes straight to addEventToCalendar. Below API 23
   * the insert runs directly.
   */
  void requestUserPermissions() {
    if (android.os.Build.VERSION.SDK_INT >= 23) {
      if (Build.VERSION.SDK_INT >= 23
          && checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
          && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        // When the user has already refused READ_CALENDAR, the dialog points to the system
        // settings instead of asking again, and its OK button also closes this activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR)) {

          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
          alertBuilder.setTitle("Request Permission Denied");
          alertBuilder.setMessage("Go To Settings > App Settings > Select The Mandala App > Permission > Enable Calendar Permission");
          alertBuilder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            this.finish();
          }).setIcon(android.R.drawable.ic_dialog_alert);
          AlertDialog alertDialog = alertBuilder.create();
          alertDialog.show();
        } else {
          ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
              READ_CALENDAR_PERMISSION);
        }
      } else {
        addEventToCalendar();
      }
    } else {
      addEventToCalendar();
    }
  }

  /**
   * Request code that onRequestPermissionsResult matches against.
   */
  private final int READ_CALENDAR_PERMISSION = 0;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case READ_CALENDAR_PERMISSION:
        // Only the first result, READ_CALENDAR, decides whether the insert proceeds.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          addEventToCalendar();
        } else {
          Toast.makeText(this, getText(R.string.str_read_calendar), Toast.LENGTH_SHORT).show();
        }
    }
  }

  /**
   * Title, description and location come from the text currently shown in the views, not from the
   * VO. The event starts at startDate and ends one day after endDate. The analytics are logged
   * before the permission check, so they are sent even when the insert is then skipped.
   */
  public void addEventToCalendar() {

    if (firebaseEventName != null && !TextUtils.isEmpty(firebaseEventName)) {
      // The prefix already ends in an underscore, so an event yields
      // "event_detail__event_add_to_cal".
      logEvent(firebaseEventName + "_event_add_to_cal", null);
      logAction(22, refNo);
    }
    ContentValues eventValues = new ContentValues();

    eventValues.put(CalendarContract.Events.CALENDAR_ID, getCalendarId());
    eventValues.put(CalendarContract.Events.TITLE, tvDetailTitle.getText().toString());
    eventValues.put(CalendarContract.Events.DESCRIPTION, tvSubCatSummary.getText().toString());
    eventValues.put(CalendarContract.Events.EVENT_LOCATION, tvSubCatLocation.getText().toString());

    eventValues.put(CalendarContract.Events.DTSTART, dateFormatter(startDate));

    eventValues.put(CalendarContract.Events.DTEND, extraDateFormatter(endDate));
    eventValues.put(CalendarContract.Events.ALL_DAY, 0);
    eventValues.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
    eventValues.put(CalendarContract.Events.HAS_ALARM, 1);
    // Start and end were parsed in the device's default time zone, and the event is tagged with
    // that same zone.
    eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

    Log.v("+++++ start date", startDate);
    Log.v("+++++ end date", endDate);

    // Without WRITE_CALENDAR the method returns silently: no insert and no message.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);
    showMessage(getResources().getString(R.string.str_event_added));

  }

  /**
   * Walks every calendar row and returns the first one whose fifth projected column, IS_PRIMARY,
   * reads "1"; the local variable called owner holds that column. If no row matches, the last
   * row's id is returned; if there are no rows, READ_CALENDAR is missing, or any exception occurs,
   * 1 is returned. The long id is narrowed to int.
   */
  @SuppressLint("NewApi")
  private int getCalendarId() {
    try {
      ContentResolver contentResolver = getContentResolver();

      long calId = 1;
      String dispName;
      String owner;

      if (ActivityCompat.checkSelfPermission(this,
          Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        return (int) calId;
      }

      Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
          (new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
              CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
              CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.IS_PRIMARY }),
          null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
        do {
          // Column indexes follow the projection order: 0 is _ID, 2 is CALENDAR_DISPLAY_NAME and 4
          // is IS_PRIMARY.
          dispName = cursor.getString(2);
          calId = cursor.getLong(0);
          owner = cursor.getString(4);
          if (owner.equals("1")) {
            return (int) calId;
          }
          //to list all calendars available in lcoal device database

          Log.e("Calendar Id : ", calId + " : " + dispName + " : " + owner);
        }
        while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      return (int) calId;
    } catch (Exception be) {
      be.printStackTrace();
      return 1;
    }
  }

  /**
   * Parses the full "yyyy-MM-dd HH:mm:ss" timestamp into epoch milliseconds. On a ParseException
   * the result stays 0, the epoch.
   */
  private long dateFormatter(String sdate) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    long dateTime = 0;
    try {
      dateTime = format.parse(sdate).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return dateTime;
  }

  /**
   * Uses the same pattern as dateFormatter, with an English locale, and adds 24 × 60 × 60 × 1000 =
   * 86400000 ms to the result. On a ParseException the result is therefore 86400000 rather than 0.
   */
  private long extraDateFormatter(String date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    long dateInMilli = 0;

    try {
      dateInMilli = format.parse(date).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // one day later than the given date
    return dateInMilli + 86400000L;
  }

  /**
   * Converts a date of the form yyyy-MM-dd into dd MMM yyyy with English month abbreviations, so
   * month 03 prints as "Mar".
   */
  private String changeDateFormat(String fromDate) {
    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    Date date = null;
    try {
      date = inputFormat.parse(fromDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return outputFormat.format(date);
  }

  /**
   * The first 10 characters of each timestamp are the yyyy-MM-dd part. A single date is shown only
   * when the full start and end strings are identical, so the same day with different times still
   * shows a range.
   */
  private void setCoursesUIElements(CoursesVO coursesVO) {

    tvSubCatLink.setText(coursesVO.getCourse_link());
    tvSubCatSummary.setText(coursesVO.getCourse_summary());
    tvSubCatLocation.setText(coursesVO.getCourse_address());
    tvDetailTitle.setText(coursesVO.getCourse_name());
    startDate = coursesVO.getCourse_from_date();
    endDate = coursesVO.getCourse_to_date();
    String date = startDate.substring(0, 10);
    String to_date = endDate.substring(0, 10);
    date = changeDateFormat(date);
    to_date = changeDateFormat(to_date);
    if (endDate.equals(startDate)) {
      String str = getResources().getString(R.string.date);
      str = str + ": " + date;
      tvSubCatDate.setText(str);
    } else {
      String str = getResources().getString(R.string.date);
      str = str + ": " + date + " - " + to_date;
      tvSubCatDate.setText(str);
    }

    hideProgress(rootView);
  }

  /**
   * Works like setCoursesUIElements and also fills the bold "Title: name" line that only the event
   * path uses.
   */
  private void setEventUIElements(EventVO eventVO) {

    String str = "<b>" + getResources().getString(R.string.title);
    str = str + ": " + eventVO.getEvent_name() + "</b>";
    tvEventTitle.setText(Html.fromHtml(str));
    tvSubCatLink.setText(eventVO.getEvent_link());
    tvSubCatSummary.setText(eventVO.getEvent_summary());
    tvSubCatLocation.setText(eventVO.getEvent_address());
    tvDetailTitle.setText(eventVO.getEvent_name());
    startDate = eventVO.getEvent_from_date();
    endDate = eventVO.getEvent_to_date();
    String date = eventVO.getEvent_from_date().substring(0, 10);
    String to_date = eventVO.getEvent_to_date().substring(0, 10);
    date = changeDateFormat(date);
    to_date = changeDateFormat(to_date);
    if (endDate.equals(startDate)) {
      String strs = getResources().getString(R.string.date) + ": " + date;
      tvSubCatDate.setText(strs);
    } else {
      String strs = getResources().getString(R.string.date) + ": " + date + " - " + to_date;
      tvSubCatDate.setText(strs);
    }

    hideProgress(rootView);
  }

  /**
   * The reply comes back to asyncCallBackFunction because this activity is passed as the callback.
   * For type 1 and ref 57 the query part is "?type=1&ref_no=57".
   */
  private void getMediaDetails(int type, int ref) {
    progressBar.setVisibility(View.VISIBLE);
    new MandalaApiAsyncTasks(EndPoint.GET_MEDIA_DETAILS + "?type=" + type + "&ref_no=" + ref,
        this).execute();
  }

  /**
   * Acts only on a successful media-details reply. Gson maps the response JSON onto PublicationVO
   * or EventVO, which then goes through the same UI and bookkeeping steps as updateUI's cases 1003
   * and 1002, without the analytics calls. Any other link type leaves the screen as it was.
   */
  @Override
  public void asyncCallBackFunction(Object result, HttpResponseVO returnedHttpResponse, String url) {
    progressBar.setVisibility(View.GONE);
    if (result.equals(true)) {
      if (url.contains(EndPoint.GET_MEDIA_DETAILS)) {
        Log.d(TAG, "asyncCallBackFunction: " + returnedHttpResponse.getResponse());
        Gson gson = new Gson();
        // dynamic link type: 1 = publication, 2 = event
        switch (firebaseDynamicLinkType) {
          case 1:
            showProgress(rootView);
            llCourseEvent.setVisibility(View.GONE);
            llPublication.setVisibility(View.VISIBLE);
            PublicationVO publicationVO =
                gson.fromJson(returnedHttpResponse.getResponse(), PublicationVO.class);
            setPublicationUIElements(publicationVO);
            refNo = String.valueOf(publicationVO.getPublication_ref_no());
            firebaseEventName = "publication_detail_";
            break;

          case 2:
            showProgress(rootView);
            EventVO eventVO =
                gson.fromJson(returnedHttpResponse.getResponse(), EventVO.class);
            setEventUIElements(eventVO);
            refNo = String.valueOf(eventVO.getEvent_ref_no());
            firebaseEventName = "event_detail_";
            break;
        }
      }
    }
    // Called for every response, successful or not, once this class's handling has run.
    super.asyncCallBackFunction(result, returnedHttpResponse, url);
  }
}
