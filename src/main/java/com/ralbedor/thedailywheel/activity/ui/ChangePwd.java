/*
 * Lets the user change their password. Three input fields are checked locally, then the old and
 * new passwords are posted to the CHANGE_PWD endpoint through MandalaApiAsyncTasks, and the result
 * comes back through asyncCallBackFunction, since the activity is its own AsyncCallBackInterface.
 * On a 200 success the new password is saved in the "MANDALA KIT" preferences. The current
 * FirebaseAuth user is then reauthenticated with the stored email and the old password, and its
 * password is updated, before the app moves to Home. The callback reads the field contents before
 * clearing them, so that order must be kept.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd extends BaseActionBarActivity implements AsyncCallBackInterface {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    /**
     * Set in updateFirebaseAuth and read again inside the reauthentication listener, so the lambda
     * can call updatePassword on the same user.
     */
    private FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);

        Log.e("CLASS_NAME", ChangePwd.class.getSimpleName());

        oldPassword = (EditText) findViewById(R.id.et_oldpwd);
        newPassword = (EditText) findViewById(R.id.et_newpwd);
        confirmPassword = (EditText) findViewById(R.id.et_confirmpwd);

        ImageView mImageBack=(ImageView) findViewById(R.id.image_back);
        // The back icon and the system back button both return to SettingsActivity.
        mImageBack.setOnClickListener(view -> gotoClass(SettingsActivity.class));


        View btnReset=findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(v->{
            logEvent("change_password_submit_button_click", null);
            // The request is only sent after every local check passes. Each failed check shows its
            // own message instead.
            if (isValid()) {
                sendAPIRequest();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_change_password",getClass().getSimpleName());
        logEvent("change_password_screen_entry", null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        logEvent("change_password_screen_exit", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoClass(SettingsActivity.class);

    }


    private void sendAPIRequest() {
        // The body carries only the old and new passwords; the confirmation field is checked
        // locally and never sent.
        JSONObject params = new JSONObject();
        try {
            params.put("oldPassword", oldPassword.getText().toString());
            params.put("newPassword",newPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing this as the callback routes the response into asyncCallBackFunction, where the
        // endpoint string identifies which request finished.
        MandalaApiAsyncTasks serviceRequestAsync = new MandalaApiAsyncTasks(EndPoint.CHANGE_PWD, params, this);
        serviceRequestAsync.execute();
    }


    private boolean isValid() {

        String old_password_str = oldPassword.getText().toString();
        String new_password_str = newPassword.getText().toString();
        String confirmation_str = confirmPassword.getText().toString();
        // The whitespace search runs up front on the new password, but its result is only reported
        // after every other check has passed.
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(new_password_str);
        boolean found = matcher.find();

        // The checks run in order and only the first failure is shown. For example, old "abc123",
        // new "abc123" and confirm "abc123" passes the empty and match checks but stops at the
        // old-equals-new rule.
        if(Utility.isNullOrEmpty(old_password_str)){
            showErrorMessage(getResources().getString(R.string.err_old_pwd));
        }
        else if(Utility.isNullOrEmpty(new_password_str)){
            showErrorMessage(getResources().getString(R.string.err_new_pwd));
        }
        else if(Utility.isNullOrEmpty(confirmation_str)){
            showErrorMessage(getResources().getString(R.string.err_confirm));
        }
        else if(!new_password_str.equals(confirmation_str)){
            showErrorMessage(getResources().getString(R.string.err_pwd_not_match));
        }
        else if(new_password_str.equals(old_password_str)){
            showErrorMessage(getResources().getString(R.string.err_old_new_match));
        }
        else if (new_password_str.length() < 6) {

            showErrorMessage(getResources().getString(R.string.ERR_PASSWORD_LESS));
        }else if (confirmation_str.length() < 6) {

            showErrorMessage(getResources().getString(R.string.ERR_PASSWORD_LESS));
        } else if (found) {

            showErrorMessage(getResources().getString(R.string.PASSWORD_FIELDS_SPACE));
        }
        else{

            return  true;
        }
        return false;

    }

    @Override
    public void asyncCallBackFunction(Object object, HttpResponseVO httpResponse, String s) {

        // The endpoint is matched by containment, so any response tagged with a string that
        // includes CHANGE_PWD is handled here.
        if (s.contains(EndPoint.CHANGE_PWD)) {
            // A true result with any code other than 200 does nothing, so no message is shown.
            if (object.equals(true)) {
                if (httpResponse.getResponseCode() == 200) {
                    Toast.makeText(ChangePwd.this, this.getString(R.string.INFO_PASSWORD_CHANGED), Toast.LENGTH_SHORT).show();
                    // The new password is saved under "mandalaPassword" before the fields are
                    // cleared below, because it is read from the input field.
                    getSharedPreferences("MANDALA KIT", MODE_PRIVATE).edit().putString("mandalaPassword", newPassword.getText().toString()).apply();
                    // The Firebase update needs the old and new passwords from the fields, so it
                    // must stay above the lines that clear them.
                    updateFirebaseAuth(SharedPreferenceHelper.getInstance(this).getUserInfo().email, oldPassword.getText().toString(), newPassword.getText().toString());
                    oldPassword.setText("");
                    newPassword.setText("");
                    confirmPassword.setText("");
                }
            } else {
                // A 500 response's JSON "message" is shown as is. If the body is not JSON with
                // that key, the error is only logged and the user sees nothing.
                if (httpResponse.getResponseCode() == 500) {
                    try {
                        showErrorMessage(new JSONObject(httpResponse.getResponse()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                }
            }
        }
    }

    /**
     * Firebase requires recent sign-in before a password change, so the user is first
     * reauthenticated with the email and old password. If there is no current Firebase user,
     * nothing happens and the screen stays open.
     */
    private void updateFirebaseAuth(String email, String oldPassword, final String newPassword) {
        if ((user = FirebaseAuth.getInstance().getCurrentUser()) != null) {
            AuthCredential credential = EmailAuthProvider.getCredential(email, oldPassword);
            user.reauthenticate(credential)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            user.updatePassword(newPassword).addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    // Home opens only when the password update succeeds; a failed
                                    // update leaves the user on this screen.
                                    gotoClass(Home.class);
                                }
                            });
                        }
                        else {
                            // A failed reauthentication still goes to Home, and the Firebase
                            // password is left unchanged.
                            gotoClass(Home.class);
                        }

                    });
        }
    }
}
