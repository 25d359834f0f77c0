/*
 * Password-reset screen. The user enters an email, validate checks connectivity, emptiness and
 * email format, and then a MandalaApiAsyncTasks call to FORGOT_PWD sends {"user_id": email}. The
 * reply arrives in asyncCallBackFunction. A 200 clears the stored credentials in the "MANDALA KIT"
 * preferences and shows a dialog that can only lead back to Login. The submit button is disabled
 * on click and re-enabled on every validation or server failure.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwd extends BaseActionBarActivity {
    EditText userid;
    Button getpwd;
    SharedPreferences prefs = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpwd);
        createUIElements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logEvent("forgot_password_entry",null);
    }

    @Override
   protected void onPause() {
        super.onPause();
        logEvent("forgot_password_exit",null);
    }

    private void createUIElements(){
        userid = (EditText)findViewById(R.id.et_frgt_email);
        getpwd = (Button) findViewById(R.id.btn_getpwd);
        getpwd.setOnClickListener(view->{
            logEvent("forgot_password_submit_button_click",null);
            // Disabled before validating; each error branch in validate re-enables it, so the
            // button stays off only while a request is pending or after success.
            getpwd.setEnabled(false);
            String error = validate();
            // On a validation error no request is sent; only the message is shown.
            if(error != null) showErrorMessage(error);
            else{
                JSONObject params = new JSONObject();
                try {
                    params.put("user_id",userid.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passing this makes the task deliver its result to asyncCallBackFunction below.
                new MandalaApiAsyncTasks(EndPoint.FORGOT_PWD, params,this).execute();
            }
        });
    }

    @Override
    public void asyncCallBackFunction(Object successFlag, HttpResponseVO response, String apiCall) {
        // Success is decided only by HTTP 200; the successFlag argument is not consulted here.
        if (response.getResponseCode() == 200) {
            prefs = getSharedPreferences("MANDALA KIT",
                    MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("mandalaUsername", ""); // reset the credentials
            edit.putString("mandalaPassword", ""); // reset the credentials
            edit.putString("mandalaAuthStr", ""); // reset the credentials
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so Login sees the blanked values immediately.
            edit.apply();
            AlertDialog alertDialog = new AlertDialog.Builder(
                    ForgotPwd.this).create();
            alertDialog.setTitle(getResources().getString(R.string.str_success));
            alertDialog.setMessage(getResources().getString(R.string.PASSWORD_RESET_SUCCESSFUL));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.str_ok),
                    (dialog, which) -> {
                        alertDialog.dismiss();
                        Intent i = new Intent(ForgotPwd.this, Login.class);
                        // With CLEAR_TOP, an existing Login in the back stack is brought forward
                        // and the activities above it are removed; finish then removes this screen
                        // too.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    });
            // Neither back nor an outside touch can dismiss the dialog, so the OK button, and with
            // it the move to Login, is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // 400 maps to the invalid-email message; any other non-200 code gets the generic
            // error.
            if (response.getResponseCode() == 400)
                showErrorMessage(getResources().getString(R.string.ERR_INVALID_EMAIL_FORGOTPWD));
            else
                showErrorMessage(getString(R.string.err_somewrong));
            getpwd.setEnabled(true);
        }
        // The email field is cleared after every response, successful or not.
        userid.setText("");
    }

    /**
     * Returns the first error message or null, checking network, then emptiness, then pattern; for
     * example, an empty field while offline reports the no-network message.
     */
    private String validate(){
        if (!isOnline()) {
            getpwd.setEnabled(true);
            return getResources().getString(R.string.str_no_network);
        }
        if (Utility.isNullOrEmpty(userid)){
            getpwd.setEnabled(true);
            return getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
        }
        else {
            if (!Utility.isValidEmail(userid.getText().toString())) {
                getpwd.setEnabled(true);
                return getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back always navigates to Login through gotoClass instead of the default back behaviour.
        gotoClass(Login.class);
    }
}
