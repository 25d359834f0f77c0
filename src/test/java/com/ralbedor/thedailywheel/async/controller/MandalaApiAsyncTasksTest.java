/*
 * Runs MandalaApiAsyncTasks from a bare activity and checks the last request line that the backend
 * replacement records, in the form method, path, authorization, body. Registration carries a fixed
 * authorization whatever is stored. Login builds Basic authorization from the trimmed credentials
 * in its body and sends only the rest. Other calls take the stored username and password. Uploads
 * send the file to a path built from the user number and file name, and with no network or with an
 * address the dispatcher does not handle, no request is made.
 */
package com.ralbedor.thedailywheel.async.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** How the dispatcher sends each kind of URL, through the app's own HTTP layer to the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MandalaApiAsyncTasksTest {

    /**
     * The callback only keeps the last status and response for the assertions; the url argument is
     * ignored.
     */
    public static class Caller extends BaseActionBarActivity {
        Object status;
        HttpResponseVO response;

        @Override
        public void asyncCallBackFunction(Object status, HttpResponseVO response, String url) {
            this.status = status;
            this.response = response;
        }
    }

    private Caller caller;
    private List<String> requests;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        // The server's request list grows across tests in the sandbox, so call compares its size
        // rather than expecting it empty.
        requests = TestMandalaApplication.server.requests;
    }

    private String call(String url, JSONObject body) {
        int before = requests.size();
        // Clearing the status keeps a value from an earlier call from passing an assertion.
        caller.status = null;
        new MandalaApiAsyncTasks(url, body, caller).execute();
        Host.settle();
        // Returns the newest request only if this call added one, else null; offline, for example,
        // the size is unchanged and null comes back.
        return requests.size() > before ? requests.get(requests.size() - 1) : null;
    }

    private static String basic(String user, String password) {
        // NO_WRAP keeps the Base64 text free of the line break that DEFAULT would append, so it
        // compares equal to the header.
        return "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    private void signedIn(String email, String password) {
        caller.getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE).edit()
                .putString("mandalaUsername", email).putString("mandalaPassword", password).apply();
    }

    @Test
    public void accountCallsCarryTheirOwnAuthorization() throws Exception {
        // Storing other credentials first shows that registration ignores them.
        signedIn("someone@else.org", "whatever");
        String sent = call(EndPoint.REGISTRATION_URL, new JSONObject().put("user_id", "ann@example.org")
                .put("user_name", "Ann Lee").put("password", "secret1"));
        assertTrue(sent, sent.startsWith("POST /Mandala/mandala/user/add/v2 Basic API_KEY_PLACEHOLDER {"));
        assertEquals(true, caller.status);

        sent = call(EndPoint.LOGIN_URL, new JSONObject().put("mandalaUsername", " ann@example.org ")
                .put("mandalaPassword", "secret1 ").put("device_type", "android"));
        // The spaces around the email and after the password are trimmed before encoding, and both
        // keys are dropped from the body, leaving only device_type.
        assertTrue(sent, sent.startsWith("PUT /Mandala/mandala/user/login/v2 " + basic("ann@example.org", "secret1") + " {\"device_type\":\"android\"}"));
        assertEquals(true, caller.status);
        assertEquals("Ann Lee", new JSONObject(caller.response.getResponse()).getJSONObject("user").getString("user_name"));

        call(EndPoint.LOGIN_URL, new JSONObject().put("mandalaUsername", "ann@example.org").put("mandalaPassword", "wrong"));
        assertEquals(false, caller.status);
        // A wrong password ends with status false and the server's 401 passed through.
        assertEquals(401, caller.response.getResponseCode());
    }

    @Test
    public void otherCallsUseTheStoredCredentialsAndTheirMethod() throws Exception {
        // Registering first gives the server an account that the stored credentials can authorize.
        call(EndPoint.REGISTRATION_URL, new JSONObject().put("user_id", "ben@example.org").put("user_name", "Ben Cho").put("password", "secret2"));
        signedIn("ben@example.org", "secret2");
        String auth = basic("ben@example.org", "secret2");

        // A GET with no body ends in the separator space and nothing after it.
        assertEquals("GET /Mandala/mandala/appdetails " + auth + " ", call(EndPoint.VERSION_CHECK, null));
        assertTrue(call(EndPoint.ADD_FAV_URL, new JSONObject().put("fav_obj_type_cd", "1").put("fav_obj_ref_no", 101).put("fav_active", "1"))
                .startsWith("POST /Mandala/mandala/mylibrary/favourite/addfavourite " + auth + " {"));
        assertEquals("1\n", caller.response.getResponse());
        assertTrue(call(EndPoint.CHANGE_PWD, new JSONObject().put("oldPassword", "secret2").put("newPassword", "secret3"))
                .startsWith("PUT /Mandala/mandala/user/password/change " + auth + " {"));
        assertEquals(true, caller.status);
        // Calls take the stored pair, so it is updated to the new password before logging out.
        signedIn("ben@example.org", "secret3");
        assertEquals("DELETE /Mandala/mandala/user/logout " + basic("ben@example.org", "secret3") + " ", call(EndPoint.LOGOUT_USER, null));
        assertEquals(true, caller.status);
    }

    @Test
    public void uploadsPostTheFileAndAnswerItsAddress() throws Exception {
        File picture = new File(caller.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        String sent = call(EndPoint.UPLOAD_USER_PROFILE_PICTURE, new JSONObject().put("user_ref_no", 1001).put("file_path", picture.getPath()));
        // The path takes user_ref_no 1001 and the file's name; the authorization slot reads null.
        assertTrue(sent, sent.startsWith("POST /Mandala/upload/profilephoto/1001/me.jpg null "));
        assertEquals(TestMandalaApplication.server.baseUrl() + "/uploads/profilephoto/1001/me.jpg",
                new JSONObject(caller.response.getResponse()).getString("filename"));
    }

    @Test
    public void nothingIsSentOfflineOrForAnUnknownAddress() {
        ConnectivityManager connectivity = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored for the second half.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(null, call(EndPoint.VERSION_CHECK, null));
        assertFalse((Boolean) caller.status);
        assertEquals(caller.getString(R.string.str_no_network), caller.response.getError());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(null, call(EndPoint.PDF_URL + "101", null));
        // PDF_URL with an id is not sent at all, and the response code stays 0.
        assertEquals(0, caller.response.getResponseCode());
    }
}
