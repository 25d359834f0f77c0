/*
 * Supplies the helpers the request tasks run before any network call: a connectivity check and the
 * Authorization header map. Both header builders read the same two saved credential keys. Each
 * builds a new map with exactly one Authorization entry, using Basic credentials made from the
 * saved values when both are non-empty and a fixed default otherwise.
 */
package com.ralbedor.thedailywheel.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ralbedor.thedailywheel.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class AsyncUtils {
	
	/**
	 * True only when an active network exists and reports connected or connecting; with no active
	 * network, the null check short-circuits before the second call.
	 */
	public static boolean isOnline(Context con) {
		ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
	}
	
	public static Map<String, String> getHeaders(Context context) {
		SharedPreferences pre = context.getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        final String mandalaUsername = pre.getString("mandalaUsername", "");
        final String mandalaPassword = pre.getString("mandalaPassword", "");
		Map<String, String> requestHeaders = new HashMap<String, String>();
		if(!Utility.isNullOrEmpty(mandalaUsername) && !Utility.isNullOrEmpty(mandalaPassword)) {
			 requestHeaders.put("Authorization", Utility.getAuthorizationHeader(mandalaUsername, mandalaPassword));
		}else{
            // No stored credentials: fall back to the app-wide default authorization
            requestHeaders.put("Authorization", "Basic API_KEY_PLACEHOLDER");
        }
		 return requestHeaders;
	}

    /**
     * Gives the same result as the Context overload, but reads whichever preferences the caller
     * passes instead of opening the private store itself.
     */
    public static Map<String, String> getHeaders(SharedPreferences pre) {
        final String mandalaUsername = pre.getString("mandalaUsername", "");
        final String mandalaPassword = pre.getString("mandalaPassword", "");
        Map<String, String> requestHeaders = new HashMap<>();
        if(!Utility.isNullOrEmpty(mandalaUsername) && !Utility.isNullOrEmpty(mandalaPassword)) {
            requestHeaders.put("Authorization", Utility.getAuthorizationHeader(mandalaUsername, mandalaPassword));
        }else{
            // No stored credentials: fall back to the app-wide default authorization
            requestHeaders.put("Authorization", "Basic API_KEY_PLACEHOLDER");
        }
        return requestHeaders;
    }
}
