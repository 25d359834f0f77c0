/*
 * Fetches media details on a background thread for a BaseActivity and reports back to it on the UI
 * thread. It uses the same online check and stored-credential headers as the general task, but
 * only a URL containing MEDIA_DETAILS_URL triggers a GET; any other URL returns an empty response.
 * On failure, the server's JSON message becomes the error text before the activity's callback
 * runs.
 */
package com.ralbedor.thedailywheel.async.controller;

import android.os.AsyncTask;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.AsyncUtils;
import com.ralbedor.thedailywheel.common.BaseActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.HttpUtilNew;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.Map;

import org.json.JSONObject;

public class MandalaExoPlayerApiAsyncTasks extends AsyncTask<Void, Void, HttpResponseVO> {
    private String apiUrl = "";
    private BaseActivity context;

    public MandalaExoPlayerApiAsyncTasks(String apiUrl, BaseActivity context) {
        this.context = context;
        this.apiUrl = apiUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected HttpResponseVO doInBackground(Void... params) {
        HttpResponseVO httpResponseVO = new HttpResponseVO();
        Map<String, String> requestHeaders = AsyncUtils.getHeaders(this.context);
        if (!AsyncUtils.isOnline(this.context)) {
            httpResponseVO.setError(context.getResources().getString(R.string.str_no_network));
            return httpResponseVO;
        }
        try {
            if(apiUrl.contains(EndPoint.MEDIA_DETAILS_URL)) {
                HttpUtilNew.get(apiUrl, requestHeaders, httpResponseVO);
            }
        } catch (Exception e) {
            httpResponseVO.setError(e.getMessage());
        }
        return httpResponseVO;
    }

    @Override
    protected void onPostExecute(HttpResponseVO result) {
        super.onPostExecute(result);
        Boolean status = false;
        // Code 0 replaces any error with the no-network message; only 200 sets status true.
        if (result.getResponseCode() == 0) {
            result.setError(context.getString(R.string.str_no_network));
        } else {
            if (result.getResponseCode() == 200) {
                    status = true;
            } else {
                if (result != null) {
                    try {
                        // For other codes, the body is parsed as JSON and its message field, with
                        // quotes stripped, becomes the error: {"message":"Invalid token"} gives
                        // Invalid token. A blank or literal null message gets the generic text,
                        // while a non-JSON body or a missing message is printed and leaves the
                        // earlier error as it was.
                        JSONObject json = new JSONObject(result.getResponse());
                        String errorMsg = json.getString("message");
                        errorMsg = errorMsg.replaceAll("\"", "");
                        if (errorMsg == null || errorMsg.trim().isEmpty() || errorMsg.equalsIgnoreCase("null")) {
                            errorMsg = "Oops, something went wrong! Please try again later.";
                        }
                        result.setError(errorMsg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        context.asyncCallBackFunction(status, result, apiUrl);
    }
}
