/*
 * Signs a user in against the app's login endpoint and then mirrors that account into Firebase for
 * chat. A sign-in tap, or stored credentials at startup, posts a JSON body through
 * MandalaApiAsyncTasks. The reply reaches asyncCallBackFunction, which stores the profile and
 * credentials in the "MANDALA KIT" preferences and calls AuthUtils.signIn. AuthUtils signs in to
 * Firebase Auth with the same email and password, creating the account when Firebase reports an
 * invalid user. It then reads or writes the chat profile under users/<user_ref_no> and navigates
 * by the password-change flag. The auth listener, attached in onStart and removed in onStop,
 * copies the Firebase uid into StaticConfig.UID.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.MessagingUser;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.LoginVo;
import com.ralbedor.thedailywheel.vo.User;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncCallBackInterface so that MandalaApiAsyncTasks can hand the login reply back to
 * asyncCallBackFunction.
 */
public class Login extends BaseActionBarActivity implements AsyncCallBackInterface {
    private static final String TAG = "Login";
    private EditText email,password;
    private ProgressBarCircularIndeterminate loader;
    /**
     * Request body, rebuilt from scratch for every login request, whether from a button tap or
     * from stored credentials.
     */
    private JSONObject usrCredJson;
    /**
     * Set once a tap has sent a request and cleared when a login reply arrives. While it is true,
     * further taps send nothing.
     */
    private boolean isClicked;
    /**
     * Optional intent passed in by the caller. After a successful login with password-change flag
     * 0, it is started and this screen is finished instead of going to Home.
     */
    private Intent nextIntent;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser user;
    private AuthUtils authUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Intent intent = getIntent();
        if (null != intent) {
            nextIntent = intent.getParcelableExtra("nextIntent");
        }
        setUpFCM();
        // Must run before onStart, which attaches mAuthListener, and before any login reply, whose
        // handler uses authUtils.
        initFirebase();

        createUIElements();
        // Logs in automatically when earlier credentials were stored, without waiting for a tap.
        sendApiRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_login",this.getClass().getSimpleName());
        logEvent("signin_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("signin_exit", null);
    }

    @Override
    protected void onStop() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        super.onStop();
    }

    class AuthUtils {

        /**
         * Creates the Firebase account and, on success, builds its chat profile through
         * initNewUserInfo. A task that completes without success hides the loader and shows an
         * error. The failure listener hides the loader and reports the exception to Crashlytics.
         */
        void createUser(final String uid, String mail, String password, final String name, final String avatar, final int pwdChange) {
            loader.setVisibility(View.VISIBLE);
            mAuth.createUserWithEmailAndPassword(mail,password).addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        loader.setVisibility(View.GONE);
                        showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                    } else {
                        initNewUserInfo(uid, name, avatar, pwdChange);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    loader.setVisibility(View.GONE);
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }
            });
        }

        /**
         * Firebase half of login. It is called with the server's user_ref_no as uid. On success it
         * loads the stored chat profile. An invalid-user failure means no Firebase account exists
         * yet, so it falls through to createUser with the same arguments. Other failures show a
         * generic error.
         */
        void signIn(final String uid, String mail, String password, final String name, final String avatar,final int pwdChange) {
            mAuth.signInWithEmailAndPassword(mail,password)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            saveUserInfo(uid, pwdChange);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            if (e instanceof FirebaseAuthInvalidUserException) {
                                authUtils.createUser(uid, mail, password, name, avatar, pwdChange);
                            } else {
                                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                            }
                            Crashlytics.logException(e);
                            Crashlytics.log(1,"Chat sign in failure",e.getMessage());
                        }
                    });
        }

        /**
         * Writes a new chat profile both remotely and locally, then routes like saveUserInfo does.
         * pwdChange 0 goes to nextIntent or Home, 1 goes to ChangePwd, and any other value stays
         * here with the loader hidden.
         */
        void initNewUserInfo(String uid, String name, String avatar, int pwdChange) {
            MessagingUser newUser = new MessagingUser();
            // The email is taken from the Firebase user, because a successful
            // createUserWithEmailAndPassword leaves that new user signed in.
            newUser.email = mAuth.getCurrentUser().getEmail();
            newUser.name = name;
            // A null or empty avatar is replaced by the default StaticConfig.STR_DEFAULT_BASE64
            // string.
            newUser.avatar = avatar == null || TextUtils.isEmpty(avatar)? StaticConfig.STR_DEFAULT_BASE64:avatar;
            newUser.status.isOnline = true;
            newUser.status.timestamp = System.currentTimeMillis();
            // The database key is the server reference number rather than the Firebase uid. For
            // example, user_ref_no 42 is written to users/42.
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(newUser);
            HashMap<String, Object> mp = new HashMap<>();
            mp.put(uid, newUser.avatar);
            // updateChildren merges the single uid-to-avatar entry and leaves the other avatars in
            // place.
            FirebaseDatabase.getInstance().getReference().child("avatars").updateChildren(mp);
            SharedPreferenceHelper.getInstance(Login.this).saveUserInfo(newUser);
            loader.setVisibility(View.GONE);
            if(pwdChange==0){
                if(nextIntent != null){
                    startActivity(nextIntent);
                    finish();
                } else {
                    gotoClass(Home.class);
                }
            } else if(pwdChange==1){
                gotoClass(ChangePwd.class);
            }
        }

        /**
         * Reads users/<uid> once and caches name, email and avatar locally before routing by
         * pwdChange. If no profile exists at that path, the loader is hidden and the screen does
         * not change.
         */
        void saveUserInfo(String uid, final int pwdChange) {
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: "+dataSnapshot.toString());
                    HashMap userHs = (HashMap) dataSnapshot.getValue();
                    loader.setVisibility(View.GONE);
                    if (userHs != null) {
                        MessagingUser userInfo = new MessagingUser();
                        userInfo.name = (String) userHs.get("name");
                        userInfo.email = (String) userHs.get("email");
                        userInfo.avatar = (String) userHs.get("avatar");
                        SharedPreferenceHelper.getInstance(Login.this).saveUserInfo(userInfo);
                        if(pwdChange==0){
                            if(nextIntent != null){
                                startActivity(nextIntent);
                                finish();
                            } else {
                                gotoClass(Home.class);
                            }
                        } else if(pwdChange==1){
                            gotoClass(ChangePwd.class);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    loader.setVisibility(View.GONE);
                    databaseError.toException().printStackTrace();
                    Crashlytics.logException(databaseError.toException());
                }
            });
        }
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();

        authUtils = new AuthUtils();

        //get Firebase callback
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // Fires when the listener is added and on every later sign-in or sign-out, so
                // StaticConfig.UID follows the current Firebase user.
                user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    StaticConfig.UID = user.getUid();
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    private void createUIElements() {

        loader = findViewById(R.id.loader);
        email = (EditText) findViewById(R.id.et_login_email);
        password = (EditText) findViewById(R.id.et_login_password);

        TextView txt_forgot_pwd= (TextView) findViewById(R.id.txt_forgot_pwd);

        loader.bringToFront();

        findViewById(R.id.btn_signin).setOnClickListener(view -> {
            logAction(2, "");
            // While a request is pending, a tap sends nothing, but the action and click events are
            // still logged.
            if(!isClicked) {
                // validate returns null when the input is acceptable, or else the message for the
                // first failed check.
                String retVal = validate();
                if (retVal != null) {
                    showErrorMessage(retVal);
                } else {
                    usrCredJson = new JSONObject();
                    try {
                        loader.setVisibility(View.VISIBLE);
                        SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                        SharedPreferences langSharedPrefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
                        String selLang = langSharedPrefs.getString("selectedLang", "English");
                        // The system ANDROID_ID goes out as device_id. The value stored under the
                        // "device_id" preference key is sent as fcm_token.
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        String fcmToken = prefs.getString("device_id", "");

                        usrCredJson.put("mandalaUsername", email.getText().toString().trim());
                        usrCredJson.put("mandalaPassword", password.getText().toString().trim());
                        usrCredJson.put("ui_lang_cd", selLang);
                        usrCredJson.put("device_type", "android");
                        if (!TextUtils.isEmpty(deviceId))
                            usrCredJson.put("device_id", deviceId);
                        if (!TextUtils.isEmpty(fcmToken))
                            usrCredJson.put("fcm_token", fcmToken);

                        String orderId = prefs.getString("order_id", "");
                        String purchaseToken = prefs.getString("purchase_token", "");
                        String subscriptionType = prefs.getString("subscription_type", "");
                        long subscriptionStartTime = prefs.getLong("subscription_purchase_time", 0);
                        long subscriptionEndTime = prefs.getLong("subscription_end_time", 0);

                        // The subscription details are sent all-or-nothing. For example, an order
                        // id and token with subscription_end_time 0 send none of the five fields.
                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchaseToken) &&
                                !TextUtils.isEmpty(subscriptionType) &&
                                subscriptionStartTime != 0 && subscriptionEndTime != 0) {

                            usrCredJson.put("order_id", orderId);
                            usrCredJson.put("purchase_token", purchaseToken);
                            usrCredJson.put("subscription_purchase_time", subscriptionStartTime);
                            usrCredJson.put("subscription_type", subscriptionType);
                            usrCredJson.put("subscription_end_time", subscriptionEndTime);
                        }
                        // The reply arrives asynchronously in asyncCallBackFunction, which reads
                        // the credentials back from the text fields.
                        new MandalaApiAsyncTasks(EndPoint.LOGIN_URL, usrCredJson, Login.this).execute();
                        // Block further clicks until the login response arrives
                        isClicked = true;

                    } catch (JSONException e) {
                        // If building the JSON fails, isClicked is never set, so the user can tap
                        // again.
                        e.printStackTrace();
                        loader.setVisibility(View.GONE);
                        Toast.makeText(Login.this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            logEvent("signin_screen_signin_button_click", null);
        });

        RelativeLayout layoutRegister = (RelativeLayout) findViewById(R.id.layout_register);

        // Opens registration outside the purchase flow and finishes this screen, so Back will not
        // return here.
        layoutRegister.setOnClickListener(view -> {
            logAction(3, "");
            logEvent("signin_register_button_click", null);
            Intent intentRegister = new Intent(Login.this, RegistrationActivity.class);
            intentRegister.putExtra("fromPurchaseFlow",false);
            startActivity(intentRegister);
            finish();
        });

        txt_forgot_pwd.setOnClickListener(v -> {
            logEvent("signin_forgot_password_button_click", null);
            gotoClass(ForgotPwd.class);
        });
    }

    /**
     * Auto-login path. It sends only the username, password, device type and token, and leaves
     * isClicked unset.
     */
    private void sendApiRequest() {
        SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        boolean mandalaCredsStored = prefs.getBoolean("mandalaCredsStored",false);
        if (mandalaCredsStored) {
            usrCredJson = new JSONObject();
            try {
                loader.setVisibility(View.VISIBLE);
                // The reply's handler reads the credentials from the fields.
                email.setText(prefs.getString("mandalaUsername", ""));
                password.setText(prefs.getString("mandalaPassword", ""));
                usrCredJson.put("mandalaUsername", prefs.getString("mandalaUsername", ""));
                usrCredJson.put("mandalaPassword", prefs.getString("mandalaPassword", ""));
                usrCredJson.put("device_type", "android");
                // Here device_id carries getToken(), whereas the button path sends ANDROID_ID
                // under this key.
                usrCredJson.put("device_id",getToken());
                new MandalaApiAsyncTasks(EndPoint.LOGIN_URL, usrCredJson, Login.this).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The order of checks decides which message is shown. Being offline wins first, then a missing
     * email, a missing password, a bad email pattern, and finally any space in the password.
     */
    private String validate() {

        if(isOnline()) {
            if (Utility.isNullOrEmpty(email)) {
                return getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
            }

            if (Utility.isNullOrEmpty(password)) {
                return getResources().getString(R.string.ERR_MISSING_PASSWORD_FIELDS);
            }

            if (!Utility.isValidEmail(email.getText().toString().trim())) {
                return getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            }


            // A space anywhere in the password is rejected, even though the email is trimmed
            // before its pattern check.
            if (password.getText().toString().contains(" ")) {
                return getResources().getString(R.string.PASSWORD_FIELDS_SPACE);
            }
        } else {
            return getResources().getString(R.string.str_no_network);
        }
        return null;
    }

    @Override
    public void asyncCallBackFunction(Object req, HttpResponseVO httpResponseVO, String url) {
        if (url.contains(EndPoint.LOGIN_URL)) {
            isClicked = false;
            if(httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Gson gson = new Gson();
                Type responseType = new TypeToken<LoginVo>() {
                }.getType();
                // Parses the body into LoginVo and expects a non-null user inside it.
                LoginVo response = gson.fromJson(httpResponseVO.getResponse(), responseType);
                User user = response.getUser();
                String displayName = user.getUser_name();
                int signedInUserRefNo = user.getUser_ref_no();
                int pwd_change = user.getIfPasswordChanged();
                SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("user_ref_no", signedInUserRefNo);
                editor.putString("displayName", displayName);
                editor.putString("profile_path", user.getProfile_image_url());
                editor.putInt("passwordChange", pwd_change);
                // The credentials are read from the fields here and in the signIn call below,
                // before the fields are cleared.
                editor.putString("mandalaUsername", email.getText().toString().trim());
                editor.putString("mandalaPassword", password.getText().toString());
                editor.putBoolean("mandalaCredsStored", true);
                editor.putString("mandalaAuthStr", Utility.getAuthorizationHeader(email.getText().toString().trim(),
                        password.getText().toString().trim()));
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic("mandala_loggedIn");
                // The server reference number becomes the chat uid string. For example, 42 becomes
                // "42".
                authUtils.signIn(String.valueOf(signedInUserRefNo), email.getText().toString().trim(),
                        password.getText().toString(), displayName, user.getProfile_image_url(), pwd_change);
                // The fields are cleared only after signIn has received their values.
                email.setText("");
                password.setText("");

            } else if (httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 reply means the server rejected the email and password.
                showErrorMessage(getResources().getString(R.string.ERR_INVALID_CREDENTIALS));
                loader.setVisibility(View.GONE);
            } else if (httpResponseVO.getResponseCode() == 0) {
                // Response code 0 is treated as no network reply.
                showErrorMessage(getResources().getString(R.string.str_no_network));
                loader.setVisibility(View.GONE);
            } else if (httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // A 500 reply shows the generic error.
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                loader.setVisibility(View.GONE);
            }
        }
    }

}
