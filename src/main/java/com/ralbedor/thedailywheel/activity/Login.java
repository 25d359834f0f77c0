/*
 * Signs a user in to the app's backend with email and password, then in to Firebase Authentication
 * with the same credentials so the messaging features have an account. A sign-in tap, or stored
 * credentials found in onCreate, sends a JSON body to the login endpoint through
 * MandalaApiAsyncTasks, and the result comes back in asyncCallBackFunction. A 200 response stores
 * the returned user details and the credentials in the "MANDALA KIT" preferences. AuthUtils then
 * signs in to Firebase, creating the Firebase account when sign-in reports an invalid user, and
 * saves the chat profile. The server's passwordChanged flag then picks ChangePwd, the caller's
 * nextIntent or Home.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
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
import com.ralbedor.thedailywheel.activity.ui.Home;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActionBarActivity implements AsyncCallBackInterface {
    private static final String TAG = "Login";
    /**
     * Progress indicator shown while a request or the Firebase steps are running; the error
     * branches hide it.
     */
    private ProgressBarCircularIndeterminate loader;
    private EditText email, password;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser user;
    private JSONObject usrCredJson;
    /**
     * isClicked blocks repeated sign-in taps from the moment a request is sent until
     * asyncCallBackFunction handles its login response.
     */
    private boolean isClicked, fromLogout;
    private AuthUtils authUtils;
    /**
     * Optional screen to open after a successful login, passed in the "nextIntent" extra. When it
     * is null, Home is opened instead.
     */
    private Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Intent intent = getIntent();
        if (intent != null) {
            nextIntent = intent.getParcelableExtra("nextIntent");
            fromLogout = intent.getBooleanExtra("fromLogout", false);
        }

        // initFirebase must run before onStart, which registers mAuthListener on mAuth.
        // createUIElements must run before sendApiRequest, which fills and shows the views it
        // looks up.
        setUpFCM();
        initFirebase();
        createUIElements();
        sendApiRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The auth listener is attached only while the activity is started and is removed again in
        // onStop.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_login", getClass().getSimpleName());
        logEvent("signin_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("signin_exit", null);
    }

    @Override
    protected void onStop() {
        if (mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);

        super.onStop();
    }

    // Initialize FireBase
    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        authUtils = new AuthUtils();
        // Whenever Firebase reports a signed-in user, its uid is copied into the static
        // StaticConfig.UID. A sign-out is only logged.
        mAuthListener = firebaseAuth -> {
            user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                StaticConfig.UID = user.getUid();
                Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
            } else {
                // User is signed out
                Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        };
    }

    private void createUIElements() {
        loader = findViewById(R.id.loader);
        email = findViewById(R.id.et_login_email);
        password = findViewById(R.id.et_login_password);
        TextView forgotPwdText = findViewById(R.id.txt_forgot_pwd);
        loader.bringToFront();

        // Every tap is logged, but a request is sent only when none is pending and validate
        // returns null.
        findViewById(R.id.btn_signin).setOnClickListener(view -> {
            logAction(2, "");
            if (!isClicked) {
                String error = validate();
                if (error != null) {
                    showErrorMessage(error);
                } else {
                    usrCredJson = new JSONObject();
                    try {
                        loader.setVisibility(View.VISIBLE);
                        SharedPreferences mPrefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                        SharedPreferences mLangPreference = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
                        // Uses the label saved by the language screen, or "English" if none was
                        // chosen.
                        String appLang = mLangPreference.getString("selectedLang", "English");
                        // The ANDROID_ID is sent as device_id, and the value stored under the
                        // "device_id" preference is sent as fcm_token. Each key is added only when
                        // its value is non-empty.
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        String fcmToken = mPrefs.getString("device_id", "");
                        usrCredJson.put("mandalaUsername", email.getText().toString().trim());
                        usrCredJson.put("mandalaPassword", password.getText().toString().trim());
                        usrCredJson.put("ui_lang_cd", appLang);
                        usrCredJson.put("device_type", "android");
                        if (!TextUtils.isEmpty(deviceId)) {
                            usrCredJson.put("device_id", deviceId);
                        }
                        if (!TextUtils.isEmpty(fcmToken)) {
                            usrCredJson.put("fcm_token", fcmToken);
                        }

                        String orderId = mPrefs.getString("order_id", "");
                        String purchaseToken = mPrefs.getString("purchase_token", "");
                        String subscriptionType = mPrefs.getString("subscription_type", "");
                        long purchaseTime = mPrefs.getLong("subscription_purchase_time", 0);
                        long expiryTime = mPrefs.getLong("subscription_end_time", 0);
                        // Purchase details are sent only as a complete set: if any string is empty
                        // or either time is 0, none of the five keys is added. Example: a stored
                        // order and token with a purchase time of 0 send no subscription fields.
                        if (!TextUtils.isEmpty(orderId)
                                && !TextUtils.isEmpty(purchaseToken)
                                && !TextUtils.isEmpty(subscriptionType)
                                && purchaseTime != 0
                                && expiryTime != 0) {

                            usrCredJson.put("order_id", orderId);
                            usrCredJson.put("purchase_token", purchaseToken);
                            usrCredJson.put("subscription_purchase_time", purchaseTime);
                            usrCredJson.put("subscription_type", subscriptionType);
                            usrCredJson.put("subscription_end_time", expiryTime);
                        }

                        MandalaApiAsyncTasks task = new MandalaApiAsyncTasks(EndPoint.LOGIN_URL, usrCredJson, this);
                        task.execute();
                        // Blocks further clicks until the login response arrives
                        isClicked = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // isClicked is still false on a JSON error, so the user can tap again
                        // after the toast.
                        loader.setVisibility(View.GONE);
                        Toast.makeText(this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            logEvent("signin_screen_signin_button_click", null);
        });

        // LISTENER FOR REGISTRATION SCREEN
        findViewById(R.id.layout_register).setOnClickListener(view -> {
            logAction(3, "");
            logEvent("signin_register_button_click", null);
            // Registration opens outside the purchase flow and this screen is finished.
            Intent i = new Intent(this, RegistrationActivity.class);
            i.putExtra("fromPurchaseFlow", false);
            startActivity(i);
            finish();
        });

        // LISTENER FOR FORGOT PASSWORD SCREEN
        forgotPwdText.setOnClickListener(view -> {
            logEvent("signin_forgot_password_button_click", null);
            gotoClass(ForgotPwd.class);
        });
    }

    /**
     * Auto-login, which runs only after an earlier successful login has set mandalaCredsStored.
     * The stored credentials are also written into the text fields, because asyncCallBackFunction
     * reads the email and password from those fields when it saves them and signs in to Firebase.
     * Unlike a tap, this body carries getToken() as device_id, has no language or purchase fields,
     * and does not set isClicked.
     */
    private void sendApiRequest() {
        SharedPreferences mPrefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        if (mPrefs.getBoolean("mandalaCredsStored", false)) {
            usrCredJson = new JSONObject();
            try {
                loader.setVisibility(View.VISIBLE);
                email.setText(mPrefs.getString("mandalaUsername", ""));
                password.setText(mPrefs.getString("mandalaPassword", ""));
                usrCredJson.put("mandalaUsername", mPrefs.getString("mandalaUsername", ""));
                usrCredJson.put("mandalaPassword", mPrefs.getString("mandalaPassword", ""));
                usrCredJson.put("device_type", "android");
                usrCredJson.put("device_id", getToken());

                MandalaApiAsyncTasks task = new MandalaApiAsyncTasks(EndPoint.LOGIN_URL, usrCredJson, this);
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // RETURNS NULL IF VALIDATED OTHERWISE THE ERROR MESSAGE
    private String validate() {
        // CHECK IF INTERNET IS AVAILABLE
        if (isOnline()) {
            // LOGIC FOR EMAIL
            if (Utility.isNullOrEmpty(email)) {
                // Checks run in a fixed order and the first failure is returned: network, empty
                // email, empty password, email pattern, then spaces in the password.
                return getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
            }

            // LOGIC FOR PASSWORD
            if (Utility.isNullOrEmpty(password)) {
                return getResources().getString(R.string.ERR_MISSING_PASSWORD_FIELDS);
            }

            // LOGIC FOR EMAIL PATTERN
            if (!Utility.isValidEmail(email.getText().toString().trim())) {
                return getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            }

            // LOGIC FOR PASSWORD PATTERN
            if (password.getText().toString().contains(" ")) {
                // This check runs on the untrimmed password, so "secret " with a trailing space is
                // rejected here even though the request would trim it.
                return getResources().getString(R.string.PASSWORD_FIELDS_SPACE);
            }
        } else {
            // Without a connection no field is checked and the network message is returned.
            return getResources().getString(R.string.str_no_network);
        }

        // null means every check passed; the click handler shows any non-null value as the error.
        return null;
    }

    @Override
    public void asyncCallBackFunction(Object tag, HttpResponseVO responseVO, String urlSuffix) {
        // Only responses for the login endpoint are handled. isClicked is cleared for every status
        // code so the button works again.
        if (urlSuffix.contains(EndPoint.LOGIN_URL)) {
            isClicked = false;
            if (responseVO.getResponseCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<LoginVo>() {
                }.getType();
                // The body is parsed into LoginVo, whose user supplies the name, backend reference
                // number, image URL and password-change flag.
                LoginVo loginVo = gson.fromJson(responseVO.getResponse(), type);
                User usr = loginVo.getUser();
                String displayName = usr.getUser_name();
                int user_ref_no = usr.getUser_ref_no();
                int passwordChanged = usr.getIfPasswordChanged();

                SharedPreferences mPrefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                // user_ref_no, turned into a string, later becomes the key under users/ and
                // avatars/ in the Realtime Database.
                editor.putInt("user_ref_no", user_ref_no);
                editor.putString("displayName", displayName);
                editor.putString("profile_path", usr.getProfile_image_url());
                editor.putInt("passwordChange", passwordChanged);
                editor.putString("mandalaUsername", email.getText().toString().trim());
                // The email is stored trimmed but the password as typed. validate already rejects
                // spaces in a typed password, so for such input both forms are equal.
                editor.putString("mandalaPassword", password.getText().toString());
                // mandalaCredsStored turns on the auto-login in sendApiRequest the next time this
                // screen is created.
                editor.putBoolean("mandalaCredsStored", true);
                editor.putString("mandalaAuthStr", Utility.getAuthorizationHeader(email.getText().toString().trim(), password.getText().toString().trim()));
                editor.apply();

                // For messaging
                FirebaseMessaging.getInstance().subscribeToTopic("mandala_loggedIn");
                // The loader stays visible here, and the Firebase callbacks hide it when they end.
                // The fields are cleared only after signIn has received their values.
                authUtils.signIn(String.valueOf(user_ref_no), email.getText().toString().trim(), password.getText().toString(), displayName, usr.getProfile_image_url(), passwordChanged);
                email.setText(""); password.setText("");
            } else if (responseVO.getResponseCode() == 401) {
                showErrorMessage(getResources().getString(R.string.ERR_INVALID_CREDENTIALS));
                loader.setVisibility(View.GONE);
            } else if (responseVO.getResponseCode() == 0) {
                // A status of 0 is reported as a missing network.
                showErrorMessage(getResources().getString(R.string.str_no_network));
                loader.setVisibility(View.GONE);
            } else if (responseVO.getResponseCode() == 500) {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Firebase side of login, sharing the activity's mAuth, loader and nextIntent. signIn tries
     * the existing Firebase account and, on success, continues in saveUserInfo. If Firebase
     * reports an invalid user, it falls back to createUser, whose success leads to
     * initNewUserInfo. Both paths end by opening the screen chosen by passwordChanged.
     */
    class AuthUtils {
        void createUser(String uid, String userEmail, String pass, String displayName, String imgPath, int passwordChanged) {
            loader.setVisibility(View.VISIBLE);
            // Creates the Firebase account with the same email and password as the backend login.
            // On failure both the completion and the failure listener run, so the error message
            // and the crash log come from separate callbacks.
            mAuth.createUserWithEmailAndPassword(userEmail, pass)
                    .addOnCompleteListener(Login.this, task -> {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            loader.setVisibility(View.GONE);
                            showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                        } else {
                            initNewUserInfo(uid, displayName, imgPath, passwordChanged);
                        }
                    }).addOnFailureListener(e -> {
                loader.setVisibility(View.GONE);
                e.printStackTrace();
                Crashlytics.logException(e);
            });
        }

        void signIn(String uid, String userEmail, String pass, String displayName, String imgPath, int passwordChanged) {
            mAuth.signInWithEmailAndPassword(userEmail, pass).addOnSuccessListener(authResult -> saveUserInfo(uid, passwordChanged)).addOnFailureListener(e -> {
                e.printStackTrace();
                Crashlytics.logException(e);
                Crashlytics.log(1, "Chat sign in failure", e.getMessage());
                // Only FirebaseAuthInvalidUserException, which Firebase raises for an account it
                // cannot use, such as one that does not exist, leads to account creation. Any
                // other failure shows a generic error.
                if (e instanceof FirebaseAuthInvalidUserException) {
                    authUtils.createUser(uid, userEmail, pass, displayName, imgPath, passwordChanged);
                } else {
                    showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                }
            });
        }

        void initNewUserInfo(String uid, String displayName, String imgPath, int passwordChanged) {
            MessagingUser user = new MessagingUser();
            // After a successful creation the new account is the current user, so it supplies the
            // email.
            user.email = mAuth.getCurrentUser().getEmail();
            user.name = displayName;
            // A null or empty image path is replaced by the default base64 avatar string.
            user.avatar = imgPath == null || TextUtils.isEmpty(imgPath) ? StaticConfig.STR_DEFAULT_BASE64 : imgPath;
            user.status.isOnline = true;
            user.status.timestamp = System.currentTimeMillis();
            // users/<uid> is overwritten with the full profile. updateChildren merges only this
            // uid's entry into avatars and leaves other users' entries in place.
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(user);
            HashMap<String, Object> map = new HashMap<>();
            map.put(uid, user.avatar);
            FirebaseDatabase.getInstance().getReference().child("avatars").updateChildren(map);
            SharedPreferenceHelper.getInstance(Login.this).saveUserInfo(user);
            loader.setVisibility(View.GONE);
            // A value of 0 opens nextIntent and finishes this screen, or opens Home when no
            // nextIntent was given. A value of 1 opens ChangePwd, and any other value opens
            // nothing.
            if (passwordChanged == 0) {
                if (nextIntent != null) {
                    startActivity(nextIntent);
                    finish();
                } else
                    gotoClass(Home.class);
            } else if (passwordChanged == 1) {
                gotoClass(ChangePwd.class);
            }
        }

        void saveUserInfo(String uid, int passwordChanged) {
            // Reads users/<uid> once, caches name, email and avatar locally, then routes the same
            // way as initNewUserInfo. When the node is empty, only the loader is hidden and the
            // user stays on this screen.
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.d(TAG, "onDataChange: " + dataSnapshot.toString());
                            HashMap mapUserInfo = (HashMap) dataSnapshot.getValue();
                            loader.setVisibility(View.GONE);
                            if (mapUserInfo != null) {
                                MessagingUser user = new MessagingUser();
                                user.name = (String) mapUserInfo.get("name");
                                user.email = (String) mapUserInfo.get("email");
                                user.avatar = (String) mapUserInfo.get("avatar");
                                SharedPreferenceHelper.getInstance(Login.this).saveUserInfo(user);

                                if (passwordChanged == 0) {
                                    if (nextIntent != null) {
                                        startActivity(nextIntent);
                                        finish();
                                    } else
                                        gotoClass(Home.class);
                                } else if (passwordChanged == 1) {
                                    gotoClass(ChangePwd.class);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read hides the loader and reports the error without
                            // opening any screen.
                            loader.setVisibility(View.GONE);
                            databaseError.toException().printStackTrace();
                            Crashlytics.logException(databaseError.toException());
                        }
                    }
            );
        }
    }
}
