/*
 * Runs the account sign-up screen: it validates the form, posts the new account to the backend,
 * and, when opened from a purchase or a deferred sign-up, logs the user in automatically and
 * provisions a matching Firebase account. A register click goes through sendApiRequest and
 * validate, then an async task whose result comes back through asyncCallBackFunction, keyed by the
 * request URL. A successful registration in the normal case sends the user to the Login screen. In
 * the purchase or deferred case, performAutoLogin fires a login request; its success stores the
 * session in the "MANDALA KIT" preferences and hands off to AuthUtils, which creates, signs in and
 * caches the Firebase user before navigateToWelcome picks the next screen. The trimmed email and
 * password captured at submit time are shared state reused by every later step of that chain.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Context;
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

public class RegistrationActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final String TAG = "RegistrationActivity";
    private EditText mEditTextUsername;
    private EditText mEditTextPassword,mEditConfirmPassword;
    private EditText mEditTextEmail;
    private Button mButtonRegistration;
    private LinearLayout mLayoutSignIn;
    /**
     * Trimmed copies of the form's email and password, taken only when validation passes;
     * auto-login, the stored credentials and the Firebase sign-in all read these rather than the
     * text fields, which are cleared partway through.
     */
    private String userEmail, userPassword;
    private CheckBox mCheckBoxTerms;
    private TextView textTerms;
    /**
     * Shown while a backend or Firebase request is pending and hidden again by the matching
     * callback.
     */
    ProgressBarCircularIndeterminate loader;
    /**
     * Read from the launching intent; either flag switches the screen to its shortened layout and
     * makes a successful registration log in automatically instead of returning to Login.
     */
    private boolean fromPurchaseFlow, registeringLater;

    //this is the object reference used to register, login
    AuthUtils authUtils;

    //firebase auth object
    private FirebaseAuth mAuth;

    //firebase auth listener
    private FirebaseAuth.AuthStateListener mAuthListener;

    //current user firebase
    private FirebaseUser user;
    /**
     * Optional intent passed in by the caller, started after a deferred registration completes;
     * when absent the user goes to Home instead.
     */
    private Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Both flags default to false and nextIntent stays null when the extras are missing.
        Intent registrationIntent = getIntent();
        if (registrationIntent != null) {
            fromPurchaseFlow = registrationIntent.getBooleanExtra("fromPurchaseFlow", false);
            registeringLater = registrationIntent.getBooleanExtra("registeringLater", false);
            nextIntent = registrationIntent.getParcelableExtra("nextIntent");
        }

        initFirebase();
        loader = findViewById(R.id.loader);
        mLayoutSignIn = findViewById(R.id.layout_sign_in);
        mButtonRegistration = findViewById(R.id.btn_register);
        mEditTextUsername =findViewById(R.id.et_register_user);
        mEditTextEmail = findViewById(R.id.et_login_email);
        mEditTextPassword = findViewById(R.id.et_login_password);
        mEditConfirmPassword = findViewById(R.id.et_reg_confirmpwd);
        mCheckBoxTerms = findViewById(R.id.cb_termsconditions);
        textTerms=findViewById(R.id.text_terms_and_conditions);
        TextView headerTV = findViewById(R.id.text_header);
        TextView sub_headerTV = findViewById(R.id.text_sub_header);
        TextView emailMessageTV = findViewById(R.id.text_email_message);


        mLayoutSignIn.setOnClickListener(this);
        mButtonRegistration.setOnClickListener(this);
        textTerms.setOnClickListener(this);
        // In the purchase or deferred flow the header is restyled, the explanatory texts are
        // shown, and the sign-in link is hidden so the user cannot leave for the Login screen.
        if (fromPurchaseFlow || registeringLater) {
            headerTV.setText(getResources().getString(R.string.str_you_are_almost_there));
            headerTV.setTextSize(18f);
            headerTV.setTextColor(ContextCompat.getColor(this, R.color.white_color));

            sub_headerTV.setVisibility(View.VISIBLE);
            emailMessageTV.setVisibility(View.VISIBLE);
            mLayoutSignIn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so StaticConfig.UID is only updated while the
        // screen is visible.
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


    /**
     * The purchase and deferred flows simply close back to their caller; the normal flow returns
     * to the Login screen.
     */
    @Override
    public void onBackPressed() {
        if(fromPurchaseFlow || registeringLater)
            finish();
        else
            gotoClass(Login.class);
        super.onBackPressed();
    }

    /**
     * Views are matched by identity against the three views that have this activity as their click
     * listener.
     */
    @Override
    public void onClick(View view) {
        if(view == mLayoutSignIn) {
            logEvent("register_screen_signin_button_click", null);
            logAction(5, "");
            gotoClass(Login.class);
        } else if(view == mButtonRegistration) {
            sendApiRequest();
            logEvent("register_screen_register_button_click", null);
            logAction(4, "");
        } else if(view == textTerms){
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            // Same extra value that the settings screen's terms entry sends, plus a flag telling
            // AboutActivity it was opened from registration.
            aboutIntent.putExtra("Bundle", 2002);
            aboutIntent.putExtra("fromRegistration", true);
            gotoClass(aboutIntent);
            logEvent("register_screen_terms_and_policy_click", null);
        }
    }

    /**
     * Validates first and shows the error text instead of sending anything if validation fails.
     * Otherwise it builds the registration JSON from the form, language preference, device id and
     * any stored purchase, logs a sign_up event, and starts the request.
     */
    private void sendApiRequest(){
        JSONObject jsonObject = new JSONObject();
        String validationError = validate();
        if (validationError == null) {
            try{
                userEmail = mEditTextEmail.getText().toString().trim();
                userPassword = mEditTextPassword.getText().toString().trim();
                SharedPreferences sp = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
                // Falls back to "English" when no language has been chosen.
                String selectedLang = getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE).getString("selectedLang", "English");
                String device_id_secure=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String device_id_share=sp.getString("device_id", "");
                jsonObject.put("user_id", userEmail);
                jsonObject.put("user_name", mEditTextUsername.getText().toString().trim());
                jsonObject.put("password", userPassword);
                jsonObject.put("ui_lang_cd", selectedLang);
                jsonObject.put("device_type", "android");
                // the stored device id, when present, takes precedence over the secure android id
                if (!TextUtils.isEmpty(device_id_secure)) {
                    jsonObject.put("device_id", device_id_secure);
                }
                if (!TextUtils.isEmpty(device_id_share)) {
                    jsonObject.put("device_id", device_id_share);
                }

                //add transaction details
                String orderId = sp.getString("order_id", "");
                String purchaseToken = sp.getString("purchase_token", "");
                long subPurchaseTime = sp.getLong("subscription_purchase_time", 0);
                String subType = sp.getString("subscription_type", "");
                long subEndTime = sp.getLong("subscription_end_time", 0);

                // Purchase details are attached only when all five values are present: for
                // example, a stored order id and token with a purchase time of 0 sends none of
                // them.
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchaseToken)
                  && !TextUtils.isEmpty(subType) && subPurchaseTime != 0 && subEndTime != 0) {
                    jsonObject.put("order_id", orderId);
                    jsonObject.put("purchase_token", purchaseToken);
                    jsonObject.put("subscription_purchase_time", subPurchaseTime);
                    jsonObject.put("subscription_type", subType);
                    jsonObject.put("subscription_end_time", subEndTime);
                }

                Bundle params = new Bundle();
                params.putString("user_id", mEditTextEmail.getText().toString().trim());
                params.putString("user_name", mEditTextUsername.getText().toString().trim());
                logEvent("sign_up", params);

                //call api on background thread
                loader.setVisibility(View.VISIBLE);
                // The response arrives in asyncCallBackFunction, matched by
                // EndPoint.REGISTRATION_URL.
                new MandalaApiAsyncTasks(EndPoint.REGISTRATION_URL, jsonObject,this).execute();
                // Disabled so the form cannot be submitted twice while the request runs; the
                // registration branch of the callback re-enables it.
                mButtonRegistration.setEnabled(false);
            }
            catch (JSONException e) {
                e.printStackTrace();
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
       }
       else
            showErrorMessage(validationError);
    }

    /**
     * Returns the first failing check's message or null when everything passes, so the check order
     * decides which error the user sees. With no network only the no-network message is returned.
     * For example, a 5-character username with every field filled returns ERR_USERNAME_LESS before
     * the email format is checked. The length and space checks use the untrimmed text.
     */
    private String validate(){
        if(isOnline()) {
            String pass=mEditTextPassword.getText().toString(),cpass=mEditConfirmPassword.getText().toString();
            if(Utility.isNullOrEmpty(mEditTextUsername))
                return getResources().getString(R.string.ERR_MISSING_USERNAME_FIELDS);
            else if(Utility.isNullOrEmpty(mEditTextEmail))
                return getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
            else if(Utility.isNullOrEmpty(mEditTextPassword))
                return getResources().getString(R.string.ERR_MISSING_PASSWORD_FIELDS);
            else if(Utility.isNullOrEmpty(cpass))
                return getResources().getString(R.string.ERR_MISSING_CONFIRM_PASSWORD);
            else if(mEditTextUsername.getText().toString().length() < 6)
                return getResources().getString(R.string.ERR_USERNAME_LESS);
            else if (!Utility.isValidEmail(mEditTextEmail.getText().toString().trim()))
               return getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            else if (mEditTextPassword.getText().toString().length() < 6)
                return getResources().getString(R.string.ERR_PASSWORD_LESS);
            else if(mEditTextPassword.getText().toString().contains(" "))
                return getResources().getString(R.string.PASSWORD_FIELDS_SPACE);
            else if (!pass.equals(cpass))
                return getResources().getString(R.string.err_pwd_not_match);
            else if(!mCheckBoxTerms.isChecked())
                return getResources().getString(R.string.ERR_ACCEPT_TERMS);
        }
        else
            return getResources().getString(R.string.str_no_network);
        return null;
    }

    /**
     * Dispatches on which endpoint the URL contains. The registration branch handles the sign-up
     * result, and the login branch handles the auto-login that performAutoLogin started after a
     * successful registration.
     */
    @Override
    public void asyncCallBackFunction(Object httpMethodType, HttpResponseVO httpResponseVO, String url) {
        loader.setVisibility(View.GONE);
        // Any registration outcome clears the loader and, further down, unchecks the terms box and
        // re-enables the button.
        if (url.contains(EndPoint.REGISTRATION_URL)) {
            if (httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.INFO_REGISTRATION_SUCCESSFUL), Toast.LENGTH_LONG).show();
                // Only the purchase and deferred flows continue automatically; otherwise the user
                // is sent to Login to sign in manually.
                if (fromPurchaseFlow || registeringLater)
                    performAutoLogin();
                else {
                    startActivity(new Intent(this, Login.class));
                    finish();
                }
            }
            else if (httpResponseVO.getResponseCode() == 409) {
                // 409 is the backend's signal that the user id is already registered; any other
                // non-200 code gets the generic failure message.
                showErrorMessage(getResources().getString(R.string.ERR_USERID_EXISTS));
            }
            else
                showErrorMessage(getResources().getString(R.string.INFO_REGISTRATION_UNSUCCESSFUL));

            mCheckBoxTerms.setChecked(false);
            mButtonRegistration.setEnabled(true);
        }
        else if (url.contains(EndPoint.LOGIN_URL)) {
            // Only 200, 401, 0 and 500 are handled; any other code leaves the screen unchanged
            // with the loader hidden.
            if (httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Gson gson = new Gson();
                Type type = new TypeToken<LoginVo>() {}.getType();
                // The response body is parsed into a LoginVo and its user is read without a null
                // check, so a 200 body must contain a user object.
                LoginVo loginVo = gson.fromJson(httpResponseVO.getResponse(), type);
                User user = loginVo.getUser();
                String dp = user.getUser_name();
                int userRefNum = user.getUser_ref_no();
                int passwordChange = user.getIfPasswordChanged();
                SharedPreferences sp = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();


                // Stores the session the rest of the app reads, including the subscription state
                // and an authorization header built from the same trimmed email and password used
                // at registration.
                editor.putInt("user_ref_no", userRefNum);
                editor.putString("displayName", dp);
                editor.putString("profile_path", user.getProfile_image_url());
                editor.putInt("passwordChange", passwordChange);
                editor.putString("mandalaUsername", userEmail);
                editor.putString("mandalaPassword", userPassword);
                editor.putBoolean("mandalaCredsStored", true);
                editor.putString("mandalaAuthStr", Utility.getAuthorizationHeader(userEmail, userPassword));
                editor.putBoolean("isSubscribed", user.is_subscription_purchased());
                editor.putBoolean("isExpired", user.is_subscription_expired());
                editor.putString("subscriptionReferenceNumber", user.getTransaction_ref_no());
                editor.apply();

                // Subscribes the device to the logged-in messaging topic; the settings screen
                // unsubscribes from it after a successful logout.
                FirebaseMessaging.getInstance().subscribeToTopic("mandala_loggedIn");

                loader.setVisibility(View.VISIBLE);
                // The backend user reference number, as a string, becomes the key of the user's
                // node in the Firebase database. The email, password and name are read from the
                // fields here, before the lines below clear them.
                authUtils.createUser(String.valueOf(userRefNum), mEditTextEmail.getText().toString().trim(),
                  mEditTextPassword.getText().toString().trim(), mEditTextUsername.getText().toString().trim());

                mEditTextEmail.setText("");
                mEditTextUsername.setText("");
                mEditTextPassword.setText("");
                mEditConfirmPassword.setText("");
            } else if (httpResponseVO.getResponseCode() == 401) {
                showErrorMessage(getResources().getString(R.string.ERR_INVALID_CREDENTIALS));
            } else if (httpResponseVO.getResponseCode() == 0) {
                showErrorMessage(getResources().getString(R.string.str_no_network));
            } else if (httpResponseVO.getResponseCode() == 500) {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
        }

    }

    /**
     * Sends the credentials captured at submit time to the login endpoint so the callback's login
     * branch can finish the session. On a JSON error the stack trace is printed and no request is
     * sent.
     */
    private void performAutoLogin() {

        JSONObject jsonObject = new JSONObject();
        try {
            loader.setVisibility(View.VISIBLE);
            jsonObject.put("mandalaUsername", userEmail);
            jsonObject.put("mandalaPassword",userPassword);
            jsonObject.put("device_type", "android");
            // The device id sent here comes from getToken(), not from the ANDROID_ID or stored id
            // used for registration.
            jsonObject.put("device_id", getToken());
            new MandalaApiAsyncTasks(EndPoint.LOGIN_URL,jsonObject,this).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before onStart, which registers mAuthListener, and before any login callback, which
     * uses authUtils.
     */
    private void initFirebase() {
        //init firebase auth
        mAuth = FirebaseAuth.getInstance();

        authUtils = new AuthUtils();

        //listener for firebase auth events
        mAuthListener = firebaseAuth -> {
            // Fires on every Firebase sign-in or sign-out while the listener is registered,
            // keeping StaticConfig.UID in step with the signed-in Firebase user.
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

    /**
     * The purchase flow always lands on Home and clears the whole task. A deferred registration
     * resumes nextIntent when one was given, finishing only this screen; without it, it behaves
     * like the purchase flow. With neither flag set, nothing happens.
     */
    void navigateToWelcome() {
        if(fromPurchaseFlow){
            startActivity(new Intent(this, Home.class));
            finishAffinity();
        }
        else if(registeringLater){
            if(nextIntent == null) {
                startActivity(new Intent(this, Home.class));
                finishAffinity();
            }
            else {
                startActivity(nextIntent);
                finish();
            }
        }
    }

    /**
     * Inner helper that chains Firebase account creation, sign-in and profile caching, sharing the
     * activity's mAuth, loader and credential fields.
     */
    class AuthUtils {
        /**
         * On completion, success or not, writes the profile node for uid and then signs in. The
         * failure listener only hides the loader and prints the error.
         */
        void createUser(final String uid, String email, String password, final String name) {
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(RegistrationActivity.this, task -> {
                // The sign-in below uses the userEmail and userPassword fields because the text
                // fields have already been cleared by the time this runs.
                Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                initNewUserInfo(uid, name, email);

                //signin with this created user
                authUtils.signIn(uid, userEmail, userPassword);

            }).addOnFailureListener(e -> {
                loader.setVisibility(View.GONE);
                e.printStackTrace();
            });
        }

        /**
         * Loads the stored profile into local preferences when sign-in succeeds, then hides the
         * loader and navigates whether or not it succeeded.
         */
        void signIn(final String uid, String email, String password) {
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(RegistrationActivity.this, task -> {
                Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                //Get User Data into Shared Preferences
                if (task.isSuccessful()) {
                    saveUserInfo(uid);
                }
                loader.setVisibility(View.GONE);
                navigateToWelcome();
            }).addOnFailureListener(e -> {
                loader.setVisibility(View.GONE);
                e.printStackTrace();
            });
        }

        /**
         * One-time read of the users/uid node. When the node exists, its name, email and avatar
         * are copied into local preferences; when it does not, the local copy is left as it is.
         */
        void saveUserInfo(String uid) {
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: " + dataSnapshot.toString());
                    // getValue() yields a map for an object node and null when the node does not
                    // exist.
                    HashMap mapUserInfo = (HashMap) dataSnapshot.getValue();
                    if (mapUserInfo != null) {
                        MessagingUser user = new MessagingUser();
                        user.name = (String) mapUserInfo.get("name");
                        user.email = (String) mapUserInfo.get("email");
                        user.avatar = (String) mapUserInfo.get("avatar");
                        SharedPreferenceHelper.getInstance(RegistrationActivity.this).saveUserInfo(user);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });
        }

        /**
         * Builds the initial profile with the default avatar, online status and the current time,
         * writes it under users/uid, and caches the same object locally.
         */
        void initNewUserInfo(String uid, String name, String email) {
            MessagingUser newUser = new MessagingUser();
            newUser.email = email;
            newUser.name = name;
            newUser.avatar = StaticConfig.STR_DEFAULT_BASE64;
            newUser.status.isOnline = true;
            newUser.status.timestamp = System.currentTimeMillis();
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(newUser);
            SharedPreferenceHelper.getInstance(RegistrationActivity.this).saveUserInfo(newUser);
        }
    }

}
