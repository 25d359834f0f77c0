/*
 * Runs the sign-up screen: it checks the form, posts the new account to the registration endpoint
 * and, on success, either sends the user to the login screen or, when opened from a purchase flow
 * or a "register later" path, logs them in automatically. In that automatic path the login
 * response is saved to the "MANDALA KIT" preferences. A Firebase account is then created for chat,
 * a users/<user_ref_no> database node is written and Firebase sign-in follows. The chain ends in
 * navigateToWelcome. userEmail and userPassword, captured at submit time, carry the credentials
 * through every step of the chain.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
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

/**
 * One onClick serves the sign-in link, the register button and the terms text, and
 * asyncCallBackFunction receives the replies to both the registration and the auto-login requests,
 * told apart by URL.
 */
public class RegistrationActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final String TAG = "RegistrationActivity";

    ProgressBarCircularIndeterminate loader;
    AuthUtils authUtils;
    private LinearLayout mLayoutSignIn;
    private Button mButtonRegistration;
    private EditText mEditTextUsername;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private EditText mEditConfirmPassword;
    private CheckBox mCheckBoxTerms;
    private TextView textTerms;
    /**
     * Set only when a validated form is submitted. They are read later by performAutoLogin, by the
     * saved login preferences and by the Firebase sign-in after account creation.
     */
    private String userEmail,userPassword;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser user;
    /**
     * Read from the launching intent and false when absent. If either is true, the screen runs in
     * "in-flow" mode: a different header, no sign-in link, auto-login after registration, and back
     * simply finishes.
     */
    private boolean fromPurchaseFlow, registeringLater;
    /**
     * Optional intent to launch after the auto-login chain in the registeringLater case; when it
     * is null, Home is started instead.
     */
    private Intent nextIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Intent mainIntent = getIntent();
        if (mainIntent != null) {
            fromPurchaseFlow = mainIntent.getBooleanExtra("fromPurchaseFlow", false);
            registeringLater = mainIntent.getBooleanExtra("registeringLater", false);
            nextIntent = mainIntent.getParcelableExtra("nextIntent");
        }

        // Creates mAuth and mAuthListener, which onStart attaches, so it has to run in onCreate
        // before the activity starts.
        initFirebase();

        loader = findViewById(R.id.loader);
        mLayoutSignIn = findViewById(R.id.layout_sign_in);
        mButtonRegistration = findViewById(R.id.btn_register);
        mEditTextUsername = findViewById(R.id.et_register_user);
        mEditTextEmail = findViewById(R.id.et_login_email);
        mEditTextPassword = findViewById(R.id.et_login_password);
        mEditConfirmPassword = findViewById(R.id.et_reg_confirmpwd);
        mCheckBoxTerms = findViewById(R.id.cb_termsconditions);
        textTerms = findViewById(R.id.text_terms_and_conditions);

        TextView textHeader = findViewById(R.id.text_header);
        TextView textSubHeader = findViewById(R.id.text_sub_header);
        TextView emailMsg = findViewById(R.id.text_email_message);

        mLayoutSignIn.setOnClickListener(this);
        mButtonRegistration.setOnClickListener(this);
        textTerms.setOnClickListener(this);

        // In-flow mode swaps the header text, shows the sub-header and email note, and hides the
        // sign-in link, because the user is meant to finish here rather than switch to login.
        if (fromPurchaseFlow || registeringLater) {
            textHeader.setText(getResources().getString(R.string.str_you_are_almost_there));
            textHeader.setTextSize(18);
            textHeader.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            textSubHeader.setVisibility(View.VISIBLE);
            emailMsg.setVisibility(View.VISIBLE);
            mLayoutSignIn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is attached only between onStart and onStop, so StaticConfig.UID is
        // refreshed from Firebase only while the screen is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logEvent("register_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("register_screen_exit", null);
    }

    @Override
    protected void onStop() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // In normal mode back goes to Login; in-flow mode it just finishes. In both cases
        // super.onBackPressed then runs as well.
        if (!fromPurchaseFlow && !registeringLater) {
            gotoClass(Login.class);
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutSignIn) {
            logEvent("register_screen_signin_button_click", null);
            logAction(5, "");
            gotoClass(Login.class);
        } else if (v == mButtonRegistration) {
            // sendApiRequest only shows an error when validation fails, yet the click event and
            // action are logged either way.
            sendApiRequest();
            logEvent("register_screen_register_button_click", null);
            logAction(4, "");
        } else if (v == textTerms) {
            Intent termsIntent = new Intent(this, AboutActivity.class);
            termsIntent.putExtra("Bundle", 2002);
            termsIntent.putExtra("fromRegistration", true);
            gotoClass(termsIntent);
            logEvent("register_screen_terms_and_policy_click", null);
        }
    }

    private void sendApiRequest() {
        JSONObject postObject = new JSONObject();
        // validate returns null only when every check passes; otherwise it returns the first
        // failing message.
        String errMsg = validate();

        if (errMsg == null) {
            try {
                userEmail = mEditTextEmail.getText().toString().trim();
                userPassword = mEditTextPassword.getText().toString().trim();
                SharedPreferences pref = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                SharedPreferences prefLang = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
                String selectedLang = prefLang.getString("selectedLang", "English");
                // ANDROID_ID is put under "device_id" first, and a non-empty stored "device_id"
                // preference then overwrites it under the same key. So the stored value wins
                // whenever one exists.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String token = pref.getString("device_id", "");
                postObject.put("user_id", userEmail);
                postObject.put("user_name", mEditTextUsername.getText().toString().trim());
                postObject.put("password", userPassword);
                postObject.put("ui_lang_cd", selectedLang);
                postObject.put("device_type", "android");
                if (!TextUtils.isEmpty(deviceId)) {
                    postObject.put("device_id", deviceId);
                }
                if (!TextUtils.isEmpty(token)) {
                    postObject.put("device_id", token);
                }
                String orderId = pref.getString("order_id", "");
                String purchaseToken = pref.getString("purchase_token", "");
                long purchaseTime = pref.getLong("subscription_purchase_time", 0);
                String subscriptionType = pref.getString("subscription_type", "");
                long endTime = pref.getLong("subscription_end_time", 0);
                // Purchase details are sent only when all five stored values are set. For example,
                // an empty purchase_token or a zero end time leaves all five out of the request.
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(subscriptionType) && purchaseTime != 0 && endTime != 0) {
                    postObject.put("order_id", orderId);
                    postObject.put("purchase_token", purchaseToken);
                    postObject.put("subscription_purchase_time", purchaseTime);
                    postObject.put("subscription_type", subscriptionType);
                    postObject.put("subscription_end_time", endTime);
                }

                Bundle bundle = new Bundle();
                bundle.putString("user_id", mEditTextEmail.getText().toString().trim());
                bundle.putString("user_name", mEditTextUsername.getText().toString().trim());
                logEvent("sign_up", bundle);

                // The loader is shown and the button disabled until asyncCallBackFunction hides
                // the loader and re-enables the button, which blocks a second submission while the
                // request is pending.
                loader.setVisibility(View.VISIBLE);

                new MandalaApiAsyncTasks(EndPoint.REGISTRATION_URL, postObject, this).execute();

                mButtonRegistration.setEnabled(false);

            } catch (JSONException e) {
                e.printStackTrace();
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        } else {
            showErrorMessage(errMsg);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. The network check comes first, then
     * the empty fields, then length, email format, spaces, matching passwords and the terms box.
     */
    private String validate() {
        String errorMsg = null;
        if (isOnline()) {
            String password = mEditTextPassword.getText().toString();
            String confirmpassword = mEditConfirmPassword.getText().toString();
            if (Utility.isNullOrEmpty(mEditTextUsername)) {
                errorMsg = getResources().getString(R.string.ERR_MISSING_USERNAME_FIELDS);
            } else if (Utility.isNullOrEmpty(mEditTextEmail)) {
                errorMsg = getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
            } else if (Utility.isNullOrEmpty(mEditTextPassword)) {
                errorMsg = getResources().getString(R.string.ERR_MISSING_PASSWORD_FIELDS);
            } else if (Utility.isNullOrEmpty(confirmpassword)) {
                errorMsg = getResources().getString(R.string.ERR_MISSING_CONFIRM_PASSWORD);
            } else if (mEditTextUsername.getText().toString().length() < 6) {
                errorMsg = getResources().getString(R.string.ERR_USERNAME_LESS);
            } else if (!Utility.isValidEmail(mEditTextEmail.getText().toString().trim())) {
                errorMsg = getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            } else if (mEditTextPassword.getText().toString().length() < 6) {
                errorMsg = getResources().getString(R.string.ERR_PASSWORD_LESS);
            } else if (mEditTextPassword.getText().toString().contains(" ")) {
                errorMsg = getResources().getString(R.string.PASSWORD_FIELDS_SPACE);
            } else if (!password.equals(confirmpassword)) {
                errorMsg = getResources().getString(R.string.err_pwd_not_match);
            } else if (!mCheckBoxTerms.isChecked()) {
                errorMsg = getResources().getString(R.string.ERR_ACCEPT_TERMS);
            }
        } else {
            errorMsg = getResources().getString(R.string.str_no_network);
        }
        return errorMsg;
    }

    @Override
    public void asyncCallBackFunction(Object requestObj, HttpResponseVO showResonse, String url) {
        // The loader is hidden for every reply, including the auto-login reply, which may show it
        // again for the Firebase step.
        loader.setVisibility(View.GONE);
        if (url.contains(EndPoint.REGISTRATION_URL)) {
            if (showResonse.getResponseCode() == 200) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.INFO_REGISTRATION_SUCCESSFUL), Toast.LENGTH_LONG).show();
                // Normal mode sends the user to log in by hand. In-flow mode starts
                // performAutoLogin, whose reply returns to the LOGIN_URL branch below.
                if (!fromPurchaseFlow && !registeringLater) {
                    Intent goIntent = new Intent(RegistrationActivity.this, Login.class);
                    startActivity(goIntent);
                    finish();
                } else
                    performAutoLogin();
            } else if (showResonse.getResponseCode() == 409) {
                showErrorMessage(getResources().getString(R.string.ERR_USERID_EXISTS));
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_REGISTRATION_UNSUCCESSFUL));
            }
            // Runs after every registration reply, success or not, so a retry needs the terms box
            // ticked again.
            mCheckBoxTerms.setChecked(false);
            mButtonRegistration.setEnabled(true);
        } else if (url.contains(EndPoint.LOGIN_URL)) {
            if (showResonse.getResponseCode() == 200) {
                Gson loginRes = new Gson();
                Type listType = new TypeToken<LoginVo>() {
                }.getType();
                // The body is parsed as LoginVo and its user supplies the display name, reference
                // number, subscription flags and profile path saved below.
                LoginVo logVo = loginRes.fromJson(showResonse.getResponse(), listType);
                User users = logVo.getUser();

                String displayName = users.getUser_name();
                int userRefNo = users.getUser_ref_no();
                int isPwdChange = users.getIfPasswordChanged();

                SharedPreferences pref = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("user_ref_no", userRefNo);
                editor.putString("displayName", displayName);
                editor.putString("profile_path", users.getProfile_image_url());
                editor.putInt("passwordChange", isPwdChange);
                // The plain email and password, the flag that they are stored, and the
                // authorization header built from them are all saved. Other screens can then act
                // as logged in without asking again.
                editor.putString("mandalaUsername", userEmail);
                editor.putString("mandalaPassword", userPassword);
                editor.putBoolean("mandalaCredsStored", true);
                editor.putString("mandalaAuthStr", Utility.getAuthorizationHeader(userEmail, userPassword));
                editor.putBoolean("isSubscribed", users.is_subscription_purchased());
                editor.putBoolean("isExpired", users.is_subscription_expired());
                editor.putString("subscriptionReferenceNumber", users.getTransaction_ref_no());
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic("mandala_loggedIn");

                loader.setVisibility(View.VISIBLE);

                // The Firebase account is created from the current field values, which must be
                // read here because the lines below clear the fields. The Firebase user id is the
                // server's user_ref_no as text.
                authUtils.createUser(String.valueOf(userRefNo), mEditTextEmail.getText().toString().trim(), mEditTextPassword.getText().toString().trim(), mEditTextUsername.getText().toString().trim());

                mEditTextEmail.setText("");
                mEditTextUsername.setText("");
                mEditTextPassword.setText("");
                mEditConfirmPassword.setText("");
            } else if (showResonse.getResponseCode() == 401) {
                showErrorMessage(getResources().getString(R.string.ERR_INVALID_CREDENTIALS));
            } else if (showResonse.getResponseCode() == 0) {
                showErrorMessage(getResources().getString(R.string.str_no_network));
            } else if (showResonse.getResponseCode() == 500) {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
        }
    }

    /**
     * Sends the credentials captured at submit with the device token to the login endpoint. The
     * reply is handled in asyncCallBackFunction's LOGIN_URL branch. A JSON error is only printed,
     * so the loader stays visible.
     */
    private void performAutoLogin() {
        JSONObject postObject = new JSONObject();
        try {
            loader.setVisibility(View.VISIBLE);
            postObject.put("mandalaUsername", userEmail);
            postObject.put("mandalaPassword", userPassword);
            postObject.put("device_type", "android");
            postObject.put("device_id", getToken());
            new MandalaApiAsyncTasks(EndPoint.LOGIN_URL, postObject, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Firebase Init
    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        authUtils = new AuthUtils();
        // Records the Firebase uid in StaticConfig.UID whenever a user is signed in; sign-out is
        // only logged.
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

    //Navigate to next screen after login
    void navigateToWelcome() {
        if (fromPurchaseFlow) {
            startActivity(new Intent(this, Home.class));
            finishAffinity();
        } else if (registeringLater){
            if (nextIntent == null) {
                startActivity(new Intent(RegistrationActivity.this, Home.class));
                finishAffinity();
            } else {
                startActivity(nextIntent);
                finish();
            }
        }
    }

    /**
     * Inner helper for the Firebase chain: createUser leads to initNewUserInfo and signIn, and
     * signIn leads to saveUserInfo and navigateToWelcome.
     */
    class AuthUtils {
        //Create user with email and password
        void createUser(String userRefNo, String email, String password, String name) {
            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(RegistrationActivity.this, task -> {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                        initNewUserInfo(userRefNo, name);
                        // Sign-in uses the userEmail and userPassword fields rather than this
                        // method's email and password parameters.
                        authUtils.signIn(userRefNo, userEmail, userPassword);
                    }).addOnFailureListener(e -> {
                loader.setVisibility(View.GONE);
                e.printStackTrace();
            });
        }

        //Firebase Sign In
        void signIn(String userRefNo, String email, String password) {
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(RegistrationActivity.this, task -> {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        // The profile is cached only after a successful sign-in, but the loader is
                        // hidden and navigation happens whatever the outcome.
                        if (task.isSuccessful()) {
                            saveUserInfo(userRefNo);
                        }
                        loader.setVisibility(View.GONE);
                        navigateToWelcome();
                    }).addOnFailureListener(e -> {
                loader.setVisibility(View.GONE);
                e.printStackTrace();
            });
        }


        void saveUserInfo(String userRefNo) {
            // Reads users/<userRefNo> once and caches its name, email and avatar locally. If the
            // node does not exist, getValue returns null and nothing is saved.
            FirebaseDatabase.getInstance().getReference().child("users").child(userRefNo).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: " + dataSnapshot.toString());
                    HashMap hashUser = (HashMap) dataSnapshot.getValue();
                    if (hashUser != null) {
                        MessagingUser userInfo = new MessagingUser();

                        userInfo.name = (String) hashUser.get("name");
                        userInfo.email = (String) hashUser.get("email");
                        userInfo.avatar = (String) hashUser.get("avatar");
                        SharedPreferenceHelper.getInstance(RegistrationActivity.this).saveUserInfo(userInfo);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });
        }

        /**
         * Writes a fresh profile marked online, with the current time and the default avatar, to
         * users/<userRefNo>. The same object is cached locally right away, so saveUserInfo can
         * later replace it with what the database holds.
         */
        void initNewUserInfo(String userRefNo, String name) {
            MessagingUser newUser = new MessagingUser();
            newUser.email = userEmail;
            newUser.name = name;
            newUser.avatar = StaticConfig.STR_DEFAULT_BASE64;
            newUser.status.isOnline = true;
            newUser.status.timestamp = System.currentTimeMillis();
            FirebaseDatabase.getInstance().getReference().child("users").child(userRefNo).setValue(newUser);
            SharedPreferenceHelper.getInstance(RegistrationActivity.this).saveUserInfo(newUser);
        }
    }

}
