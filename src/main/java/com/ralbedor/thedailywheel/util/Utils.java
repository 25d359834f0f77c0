package com.ralbedor.thedailywheel.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /** Every parameter of the link's query, with all its values in order. */
    public static Map<String, List<String>> getQueryParams(String url) {
        Map<String, List<String>> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameters(name));
        }
        return params;
    }
}
