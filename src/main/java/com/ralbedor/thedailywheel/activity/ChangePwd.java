/*
 * Lets a signed-in user change their password on the app's server and in Firebase Authentication.
 * The submit button runs isValid. Only when every check passes does sendAPIRequest post the old
 * and new passwords to EndPoint.CHANGE_PWD through MandalaApiAsyncTasks, which reports back
 * through asyncCallBackFunction. On a confirmed 200 the callback saves the new password in the
 * "MANDALA KIT" preferences, then re-authenticates the Firebase user with the old password and
 * updates it. The callback reads the input fields before clearing them, so they must keep their
 * text between submit and response.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd extends BaseActionBarActivity implements AsyncCallBackInterface {
    /**
     * The callback reads these fields again, which is why they are fields rather than locals.
     */
    private EditText oldPassword, newPassword, confirmPassword;
    /**
     * Kept as a field so the nested reauthentication listener can call updatePassword on the same
     * user.
     */
    private FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);
        Log.e("CLASS_NAME", ChangePwd.class.getSimpleName());
        oldPassword = findViewById(R.id.et_oldpwd);
        newPassword = findViewById(R.id.et_newpwd);
        confirmPassword = findViewById(R.id.et_confirmpwd);
        ImageView back = findViewById(R.id.image_back);
        back.setOnClickListener(v -> gotoClass(SettingsActivity.class));

        findViewById(R.id.btn_reset).setOnClickListener(view -> {
            logEvent("change_password_submit_button_click", null);
            if (isValid()) {
                sendAPIRequest();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_change_password", getClass().getSimpleName());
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

    /**
     * Only the old and new passwords are sent; the confirmation stays on the device. If a put
     * throws, the request still goes out with whatever keys were added.
     */
    private void sendAPIRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPassword", oldPassword.getText().toString());
            jsonObject.put("newPassword", newPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MandalaApiAsyncTasks(EndPoint.CHANGE_PWD, jsonObject, this).execute();
    }

    /**
     * Checks run in order and only the first failure's message is shown; the method returns true
     * only when every check passes. Example: old "abc123", new and confirm "abc 12" pass the
     * empty, match, differ and length (6) checks, then fail the whitespace check with
     * PASSWORD_FIELDS_SPACE.
     */
    private boolean isValid() {
        String oldPwd = oldPassword.getText().toString();
        String newPwd = newPassword.getText().toString();
        String confirmPwd = confirmPassword.getText().toString();
        // \s matches any whitespace character. Only the new password is tested; the confirmation
        // equals it by the time this result is used.
        Pattern pattern = Pattern.compile("\\s");
        boolean result = pattern.matcher(newPwd).find();
        boolean flag = false;

        if (Utility.isNullOrEmpty(oldPwd)) {
            showErrorMessage(getResources().getString(R.string.err_old_pwd));
        } else if (Utility.isNullOrEmpty(newPwd)) {
            showErrorMessage(getResources().getString(R.string.err_new_pwd));
        } else if (Utility.isNullOrEmpty(confirmPwd)) {
            showErrorMessage(getResources().getString(R.string.err_confirm));
        } else if (!newPwd.equals(confirmPwd)) {
            showErrorMessage(getResources().getString(R.string.err_pwd_not_match));
        } else if (newPwd.equals(oldPwd)) {
            showErrorMessage(getResources().getString(R.string.err_old_new_match));
        } else if (newPwd.length() < 6) {
            showErrorMessage(getResources().getString(R.string.ERR_PASSWORD_LESS));
        } else if (confirmPwd.length() < 6) {
            showErrorMessage(getResources().getString(R.string.ERR_PASSWORD_LESS));
        } else if (result) {
            showErrorMessage(getResources().getString(R.string.PASSWORD_FIELDS_SPACE));
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO response, String endPoint) {
        JSONObject jsonObject;
        if (endPoint.contains(EndPoint.CHANGE_PWD)) {
            int responseCode = response.getResponseCode();
            // The result is compared with Boolean true. A true result with a code other than 200
            // shows nothing, while a non-true result is checked for 500 or else reported as a
            // generic error.
            boolean res = result.equals(true);
            if (res) {
                if (responseCode == 200) {
                    Toast.makeText(this, getString(R.string.INFO_PASSWORD_CHANGED), Toast.LENGTH_SHORT).show();
                    SharedPreferences fcmpref = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                    SharedPreferences.Editor editor = fcmpref.edit();
                    // The new password is stored as typed, under the same key the forgot-password
                    // screen blanks.
                    editor.putString("mandalaPassword", newPassword.getText().toString()).apply();
                    String email = SharedPreferenceHelper.getInstance(ChangePwd.this).getUserInfo().email;
                    // The old password is passed along because Firebase needs the current
                    // credential before it accepts a password change.
                    String pwd = oldPassword.getText().toString();
                    String newPwd = newPassword.getText().toString();
                    updateFirebaseAuth(email, pwd, newPwd);
                    oldPassword.setText("");
                    newPassword.setText("");
                    confirmPassword.setText("");
                }
            } else if (responseCode == 500) {
                try {
                    // For 500 the error text is taken from the body's "message" field. A body that
                    // fails to parse is only logged and nothing is shown.
                    jsonObject = new JSONObject(response.getResponse());
                    showErrorMessage(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
        }
    }

    /**
     * With no signed-in Firebase user nothing happens and the screen stays open. A failed
     * reauthentication goes to Home without updating Firebase. A successful reauthentication
     * followed by a successful update also goes to Home. A failed update leaves the user on this
     * screen.
     */
    private void updateFirebaseAuth(String email, String oldPwd, String newPwd) {
        // Build credentials from the old password for re-authentication
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            AuthCredential credential = EmailAuthProvider
                    .getCredential(email, oldPwd);


            // Re-authenticate before updating the Firebase password
            user.reauthenticate(credential)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            user.updatePassword(newPwd).addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    gotoClass(Home.class);
                                }
                            });

                        } else {
                            gotoClass(Home.class);
                        }
                    });
        }
    }
}
