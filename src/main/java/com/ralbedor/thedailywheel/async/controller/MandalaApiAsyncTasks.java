/*
 * Runs one HTTP call to the app's API on a background thread and hands the outcome back on the UI
 * thread. A constructor fixes the URL, an optional JSON body, the calling activity and an optional
 * fragment. doInBackground picks the verb, headers and target by matching the URL against
 * endpoints and fills one HttpResponseVO. onPostExecute turns the response code into a success
 * flag and passes the flag, response and URL to the fragment if one was given, otherwise to the
 * activity. Failures become error text in the response, not thrown exceptions.
 */
package com.ralbedor.thedailywheel.async.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.AsyncUtils;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.HttpUtilNew;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MandalaApiAsyncTasks  extends AsyncTask<Void, Void, HttpResponseVO> {
    private String apiUrl = "";
    /**
     * Constructors without a body leave this null. Only the GET and DELETE branches work then; the
     * others hit a NullPointerException, which the outer catch turns into error text.
     */
    private JSONObject requestJson;
    private BaseActionBarActivity context;
    private static final String TAG = "MandalaApiAsyncTasks";
    /**
     * Null unless a constructor taking it was used; when set, it receives the callback instead of
     * the activity.
     */
    private ScrollTabHolderFragment fragment;

    public MandalaApiAsyncTasks(String apiUrl, BaseActionBarActivity context, ScrollTabHolderFragment fragment) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.fragment = fragment;
    }

    public MandalaApiAsyncTasks(String apiUrl, BaseActionBarActivity context) {
        this.context = context;
        this.apiUrl = apiUrl;
    }

    /**
     * The cast throws ClassCastException unless the activity is a BaseActionBarActivity, which the
     * login branch and the callback need.
     */
    public MandalaApiAsyncTasks(String apiUrl, Activity context) {
        this.context = (BaseActionBarActivity) context;
        this.apiUrl = apiUrl;
    }

    public MandalaApiAsyncTasks(String apiUrl, JSONObject requestJson, BaseActionBarActivity context, ScrollTabHolderFragment fragment) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.requestJson = requestJson;
        this.fragment = fragment;
        Log.d(TAG, "MandalaApiAsyncTasks: " + apiUrl);
    }

    /** Created to Hit the JSON request */
    public MandalaApiAsyncTasks(String apiUrl, JSONObject requestJson, BaseActionBarActivity context) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.requestJson = requestJson;
        Log.d(TAG, "MandalaApiAsyncTasks: " + apiUrl);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected HttpResponseVO doInBackground(Void... params) {
        HttpResponseVO httpResponseVO = new HttpResponseVO();
        Map<String, String> requestHeaders = AsyncUtils.getHeaders(this.context);
        // When offline, the task returns early with only the no-network message set and no request
        // made.
        if (!AsyncUtils.isOnline(this.context)) {
            httpResponseVO.setError(context.getResources().getString(R.string.str_no_network));
            return httpResponseVO;
        }
        try {
            // Branches are tested in order and mostly by substring, so the first endpoint whose
            // text appears anywhere in the URL decides the verb. A URL with a query suffix still
            // matches, and if one endpoint string contains another, the earlier branch wins. A URL
            // matching nothing returns the empty response.
            if(apiUrl.contains(EndPoint.LOGIN_URL)) {
                String username = requestJson.getString("mandalaUsername");
                String password = requestJson.getString("mandalaPassword");
                // Credentials are trimmed, then removed from the body so they travel only in the
                // PUT's Authorization header. This changes the caller's JSONObject, so reusing it
                // for a second login fails with JSONException on the missing keys.
                username = username.trim();
                password = password.trim();
                requestJson.remove("mandalaUsername");
                requestJson.remove("mandalaPassword");
                Map<String, String> headerMap = context.getCommonAuthHeaders();
                headerMap.put("Authorization", Utility.getAuthorizationHeader(username, password));
                HttpUtilNew.put(apiUrl , requestJson.toString().getBytes(), headerMap, httpResponseVO);
            }else if (apiUrl.contains(EndPoint.INTRODUCTION_VIDEO_URL)){
                Map<String, String> headerMap = context.getCommonAuthHeaders();
                headerMap.put("Authorization", Utility.getAuthorizationHeader("", ""));
                HttpUtilNew.get(apiUrl,  requestHeaders, httpResponseVO);
            }else if(apiUrl.contains(EndPoint.LEARN_URL) || apiUrl.contains(EndPoint.LIVE_VIDEO_URL)
                    || apiUrl.contains(EndPoint.LIVE_VIDEO_URL_V2)
                    || apiUrl.contains(EndPoint.MEDIA_DETAILS_URL)
                    || apiUrl.contains(EndPoint.GET_OPEN_FORUM_COMMENTS)
                    || apiUrl.contains(EndPoint.EXPLORE_URL)
                    || apiUrl.contains(EndPoint.GET_TRAVEL_DETAILS_URL)
                    || apiUrl.contains(EndPoint.GET_MY_POST_URL)
                    || apiUrl.contains(EndPoint.GET_ALL_COMMUNITY_POST_URL)
                    || apiUrl.contains(EndPoint.HOME_URL)
                    || apiUrl.contains(EndPoint.GUIDED_MEDITATION_URL)
                    || apiUrl.contains(EndPoint.IDEAS_URL)
                    || apiUrl.contains(EndPoint.FAVORITES_URL)
                    || apiUrl.contains(EndPoint.GET_ALL_INTENTIONS_URL)
                    || apiUrl.contains(EndPoint.GET_INTENTION_DETAIL)
                    || apiUrl.contains(EndPoint.GET_INTENTION_DETAIL_V2)
                    || apiUrl.contains(EndPoint.COURSES_LIST_URL)
                    || apiUrl.contains(EndPoint.EVENT_LIST_URL)
                    || apiUrl.contains(EndPoint.PUBLICATIONS_LIST_URL)
                    || apiUrl.contains(EndPoint.BOOK_DETAIL_URL)
                    || apiUrl.contains(EndPoint.GET_CHANT_COUNT_URL)
                    || apiUrl.contains(EndPoint.GET_ALL_COMMUNITY_POST_URL_NEW)
                    || apiUrl.contains(EndPoint.UPDATE_MESSAGES_COUNTER)
                    || apiUrl.contains(EndPoint.GET_MEDIA_DETAILS)
                    || apiUrl.contains(EndPoint.VERSION_CHECK)
                    || apiUrl.contains(EndPoint.GET_AWS_TOKEN)) {
                HttpUtilNew.get(apiUrl, requestHeaders, httpResponseVO);
            }else if(apiUrl.contains(EndPoint.CHANGE_PWD) || apiUrl.contains(EndPoint.UPDATE_USER_PROFILE)
                    || apiUrl.contains(EndPoint.ADD_GROUP_DETAILS)
                    || apiUrl.contains(EndPoint.FORGOT_PWD)) {
                // Profile, group and password changes send the serialized body as a PUT with the
                // stored-credential headers.
                HttpUtilNew.put(apiUrl, requestJson.toString().getBytes(), requestHeaders, httpResponseVO);
            }else if(apiUrl.contains(EndPoint.ADD_COMMUNITY_POST_URL) || apiUrl.contains(EndPoint.DAILY_REVIEW_INTENTION)
                    || apiUrl.contains(EndPoint.MEDIA_LIST_URL_V3)
                    || apiUrl.contains(EndPoint.SEND_MENTIONED_NOTIFICATIONS)
                    || apiUrl.contains(EndPoint.UPDATE_FCM_TOKEN)
                    || apiUrl.contains(EndPoint.ADD_PAYMENT_DATA)) {
                HttpUtilNew.post(apiUrl,  requestJson.toString().getBytes(), requestHeaders, httpResponseVO);
            } else if(apiUrl.equals(EndPoint.REGISTRATION_URL)) {
                // Only registration matches by exact URL. It sends a new map holding just the
                // fixed default header, so stored credentials are not included; any extra text on
                // the URL skips this branch.
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Authorization", "Basic API_KEY_PLACEHOLDER");
                HttpUtilNew.post(apiUrl,  requestJson.toString().getBytes(), headerMap ,httpResponseVO);
            } else if(apiUrl.contains(EndPoint.ADD_OPEN_FORUM_COMMENT)
                        || apiUrl.contains(EndPoint.ADD_FAV_URL)
                        || apiUrl.contains(EndPoint.ADD_NEW_INTENTION_URL)
                        || apiUrl.equals(EndPoint.POST_CHANT_URL)) {
                HttpUtilNew.post(apiUrl, requestJson.toString().getBytes(), requestHeaders, httpResponseVO);
            }else if(apiUrl.contains(EndPoint.ADD_COMMUNITY_POST_IMAGE_URL)) {
                // The upload URL is built from body fields, not from apiUrl. For path
                // "/sdcard/Pictures/a.jpg", user_ref_no 42 and local_community_ref_no 7, the name
                // is "a.jpg" and the URL is the endpoint plus "42/7/a.jpg". A path with no slash
                // gives lastIndexOf -1, so the whole path becomes the name.
                JSONObject jsonObject = new JSONObject(requestJson.toString());
                String uploadAbsoluteImagePath = "";
                String uploadImageName = "";
                String urlString = "";
                int userRefNo;
                try {
                    userRefNo = jsonObject.getInt("user_ref_no");
                    uploadAbsoluteImagePath = jsonObject.getString("path");
                    int local_community_ref_no = jsonObject.getInt("local_community_ref_no");
                    uploadImageName = uploadAbsoluteImagePath.substring(uploadAbsoluteImagePath.lastIndexOf('/') + 1);
                    urlString = EndPoint.ADD_COMMUNITY_POST_IMAGE_URL + userRefNo + "/" + local_community_ref_no + "/" + uploadImageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpUtilNew.uploadFile(urlString, uploadAbsoluteImagePath, httpResponseVO);
            }else if(apiUrl.contains(EndPoint.UPLOAD_CHAT_IMAGE)) {
                JSONObject jsonObject = new JSONObject(requestJson.toString());
                // Unlike the other uploads, a missing field here goes straight to the outer catch,
                // so its message becomes the response error and nothing is uploaded.
                int userRefNo = jsonObject.getInt("user_ref_no");
                String roomId = jsonObject.getString("roomId");
                String imageFileName = jsonObject.getString("imageFileName");
                String imagePath = jsonObject.getString("imagePath");
                // For user 42, room "r1" and file "p.png", the URL ends in "42/r1/p.png"; the
                // bytes come from imagePath.
                String urlString = EndPoint.UPLOAD_CHAT_IMAGE + userRefNo + "/" + roomId + "/" + imageFileName;
                HttpUtilNew.uploadFile(urlString, imagePath, httpResponseVO);
            } else if(apiUrl.contains(EndPoint.UPLOAD_USER_PROFILE_PICTURE)) {
                try {
                    JSONObject jsonObject = new JSONObject(requestJson.toString());
                    int userRefNo = jsonObject.getInt("user_ref_no");
                    String uploadAbsoluteImagePath = jsonObject.getString("file_path");
                    String uploadImageName = uploadAbsoluteImagePath.substring(uploadAbsoluteImagePath.lastIndexOf('/') + 1);

                    uploadAbsoluteImagePath = uploadAbsoluteImagePath.trim();
                    String urlString = EndPoint.UPLOAD_USER_PROFILE_PICTURE + userRefNo + "/" + uploadImageName;
                    HttpUtilNew.uploadFile(urlString, uploadAbsoluteImagePath, httpResponseVO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(this.apiUrl.contains(EndPoint.INTENTION_DELETE_URL) || this.apiUrl.contains(EndPoint.LOGOUT_USER)) {
                // Deleting an intention and logging out both send a DELETE with no body.
                HttpUtilNew.delete(apiUrl,requestHeaders,httpResponseVO);
            }
        } catch (Exception e) {
            // Any exception from parsing or from HttpUtilNew is kept as the error message instead
            // of failing the task; that message may be null.
            httpResponseVO.setError(e.getMessage());
        }
        return httpResponseVO;
    }

    @Override
    protected void onPostExecute(HttpResponseVO result) {
        super.onPostExecute(result);
        Log.d(TAG, "onPostExecute: " + apiUrl);
        Log.d(TAG, "onPostExecute: " + result.toString());
        boolean status = false;
        // Code 0 is read as no server reply, and the no-network text overwrites any exception
        // message stored earlier.
        if (result.getResponseCode() == 0) {
            result.setError(context.getString(R.string.str_no_network));
        } else {
            // Only an exact 200 counts as success; codes such as 201 or 404 give status false and
            // keep whatever error was set.
            if (result.getResponseCode() == 200) {
                status = true;
            }
        }
        // Exactly one receiver gets the callback, and the URL lets it tell several requests apart.
        if(fragment == null) {
            context.asyncCallBackFunction(status, result, apiUrl);
        }else {
            fragment.asyncCallBackFunction(status, result, apiUrl);
        }
    }
}
