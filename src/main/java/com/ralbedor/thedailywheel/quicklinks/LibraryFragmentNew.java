/*
 * Fetches the user's favourites one page at a time and lists them in a RecyclerView, requesting
 * the next page when the list is scrolled to its end. onCreateView resets the page counter and
 * list, sends the first request and installs a scroll listener that asks for further pages. Each
 * response returns through asyncCallBackFunction, which parses the page into typed value objects,
 * appends them to the list and binds it. The fields count, isValueSet and libArr are shared by the
 * request, scroll and callback paths, and isValueSet keeps at most one load-more request pending
 * at a time.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.adapters.LibraryListAdapter;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.RecyclerViewScrollListener;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.CoursesVO;
import com.ralbedor.thedailywheel.vo.EventVO;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.PublicationVO;
import com.ralbedor.thedailywheel.vo.QuoteVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's favourites in My Library, loading further pages on scroll.
 */
public class LibraryFragmentNew extends ScrollTabHolderFragment implements AsyncCallBackInterface {
    private static String TAG = "LibraryFragmentNew";

    RecyclerView rv_library;
    ProgressBarCircularIndeterminate progress;
    /**
     * Zero-based page index appended to the request URL, raised on each load-more and lowered
     * again when a page fails.
     */
    int count = 0;
    View rootView = null;
    SharedPreferences prefs = null;
    /**
     * Starts false, so scrolling requests nothing until the first page has been bound and opens
     * this gate.
     */
    Boolean isValueSet = false;

    public static Fragment newInstance() {
        return new LibraryFragmentNew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("CLASS_NAME", LibraryFragmentNew.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater2, ViewGroup container, Bundle savedInstanceState) {

        // Each new view rebuilds the adapter from an emptied list, so earlier pages are not
        // carried over.
        rootView = inflater2.inflate(R.layout.activity_mylibrary_new, null);
        prefs = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);

        rv_library = (RecyclerView) rootView.findViewById(R.id.recycler_view_library);
        progress = rootView.findViewById(R.id.custom_progress);

        // A new view starts the list again from the first page.
        count = 0;
        libArr.clear();
        sendApiRequest();
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());
        rv_library.setLayoutManager(layoutManager);
        rv_library.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Only request the next page once the previous one has been shown
                if (isValueSet) {
                    // Example: page 0 is shown and the gate is open; scrolling to the end makes
                    // count 1, closes the gate, shows the spinner and requests the URL ending in
                    // "/1".
                    count++;
                    isValueSet = false;
                    progress.setVisibility(View.VISIBLE);
                    // firstCall is already false here, because sendApiRequest ran in onCreateView
                    // before this listener was added.
                    if (!firstCall) {
                        Log.d(TAG, "onLoadMore: Calling from load more");
                        sendApiRequest();
                    }
                }

            }
        };
        rv_library.addOnScrollListener(recyclerViewScrollListener);
        return rootView;
    }
    /**
     * Cleared by the first call to sendApiRequest.
     */
    private boolean firstCall = true;
    /**
     * Holds value objects of mixed classes from every page loaded so far, in arrival order; the
     * adapter reads this same list.
     */
    ArrayList<Object> libArr = new ArrayList<>();

    /**
     * The URL is the favourites base, then the locale, then "/" and the current count. The
     * activity is handed to the task, and this fragment gets the result through
     * asyncCallBackFunction.
     */
    private void sendApiRequest() {
        firstCall = false;
        String localeString = BaseActionBarActivity.getLocaleString();
        new MandalaApiAsyncTasks(EndPoint.FAVORITES_URL
                + localeString + "/" + count, (BaseActionBarActivity) getActivity(), this).execute();
    }

    @Override
    public void asyncCallBackFunction(Object isSuccess, HttpResponseVO httpResponse, String endPointURL) {
        // Only favourites responses whose flag equals Boolean true reach the list. Other endpoints
        // sharing this callback are ignored. A failed page hides the spinner and is asked for
        // again by the next load-more.
        if (endPointURL.contains(EndPoint.FAVORITES_URL) && isSuccess.equals(true)) {
            setLibraryUIelements(httpResponse);
        } else if (endPointURL.contains(EndPoint.FAVORITES_URL)) {
            // Example: page 1 fails, so count returns to 0 and the next load-more asks for page 1
            // again. If the first page fails, count drops to -1 and the next load-more requests
            // page 0.
            count--;
            isValueSet = true;
            progress.setVisibility(View.GONE);
        }

    }

    private void setLibraryUIelements(HttpResponseVO httpResponse) {
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.getResponse());
            JSONArray jsonArray = jsonObject.getJSONArray("favouriteObjArr");

            // Size before this page is added; it is the start of the inserted range.
            int lastSize = libArr.size();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // obj_type picks the class each entry is mapped to. Types 1, 3, 4 and 6 are added
                // to the list. Type 5 and any unlisted value, such as 2, add nothing.
                int obj_type = Integer.valueOf(c.getInt("obj_type"));
                switch (obj_type) {
                    case 1:
                        Gson gsontoken = new Gson();
                        java.lang.reflect.Type type = new TypeToken<HomeVO>() {
                        }.getType();
                        // The entry is turned back into a JSON string and mapped onto the value
                        // class by Gson field names.
                        HomeVO homeVO = gsontoken.fromJson(c.toString(), type);
                        libArr.add(homeVO);
                        break;
                    case 3:
                        Gson gson = new Gson();
                        java.lang.reflect.Type quoteType = new TypeToken<QuoteVO>() {
                        }.getType();
                        QuoteVO quoteVO = gson.fromJson(c.toString(), quoteType);
                        libArr.add(quoteVO);
                        break;
                    case 4:
                        Gson tokennew = new Gson();
                        java.lang.reflect.Type jsontype = new TypeToken<PublicationVO>() {
                        }.getType();
                        PublicationVO publicationVO = tokennew.fromJson(c.toString(), jsontype);
                        libArr.add(publicationVO);
                        break;
                    case 5:
                        // Courses are not parsed or shown in the library list
                        Gson gsonforType = new Gson();
                        java.lang.reflect.Type typeobj = new TypeToken<CoursesVO>() {
                        }.getType();
                        break;
                    case 6:
                        Gson token = new Gson();
                        java.lang.reflect.Type jsonTokenType = new TypeToken<EventVO>() {
                        }.getType();
                        EventVO eventVO = token.fromJson(c.toString(), jsonTokenType);

                        libArr.add(eventVO);
                        break;
                }
            }
            // A new adapter is built over the shared list on every page.
            LibraryListAdapter libraryListAdapter = new LibraryListAdapter(getActivity(), libArr);
            if (libArr != null) {
                // The first page only attaches the adapter. Later pages attach it and scroll to
                // the last item. Example: with 10 items already shown and 10 more received,
                // lastSize is 10 and the list scrolls to position 19.
                if (count == 0) {
                    rv_library.setAdapter(libraryListAdapter);
                } else {
                    if (count > 0) {
                        libraryListAdapter.notifyItemRangeInserted(lastSize, libArr.size());
                        rv_library.setAdapter(libraryListAdapter);
                        rv_library.smoothScrollToPosition(libArr.size() - 1);
                    }
                }
            }

            progress.setVisibility(View.GONE);
            // Reopening the gate only after binding lets the scroll listener request the next
            // page.
            isValueSet = true;


        } catch (JSONException e) {
            // A parse failure leaves isValueSet false and the spinner visible, so no further pages
            // are requested.
            e.printStackTrace();
        }
    }
}
