/*
 * Asks the app's server to reset the password for an entered email. The submit button disables
 * itself, then calls validate, which returns an error message or null. Only on null is the email
 * sent as "user_id" to EndPoint.FORGOT_PWD through MandalaApiAsyncTasks. The response arrives in
 * asyncCallBackFunction. A 200 blanks the stored login values and shows a dialog that returns to
 * Login; other codes show an error and re-enable the button.
 */
package com.ralbedor.thedailywheel.activity;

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
        logEvent("forgot_password_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("forgot_password_exit", null);
    }

    private void createUIElements() {

        userid = (EditText) findViewById(R.id.et_frgt_email);
        getpwd = findViewById(R.id.btn_getpwd);
        // The button is disabled before any checks so repeated taps cannot send duplicate
        // requests. Every failure path re-enables it; success leaves the screen instead.
        getpwd.setOnClickListener(view -> {
            logEvent("forgot_password_submit_button_click", null);
            getpwd.setEnabled(false);
            String validate = validate();
            if (validate != null) {
                showErrorMessage(validate);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", userid.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new MandalaApiAsyncTasks(EndPoint.FORGOT_PWD, jsonObject, this).execute();
            }
        });

    }

    /**
     * Only the HTTP response code is used; the result object and the URL are ignored.
     */
    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO responseVO, String correctURL) {
        int responseCode = responseVO.getResponseCode();
        if (responseCode == 200) {
            prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The stored username, password and auth string are overwritten with empty strings
            // rather than removed.
            editor.putString("mandalaUsername", "");
            editor.putString("mandalaPassword", "");
            editor.putString("mandalaAuthStr", "");
            editor.apply();

            AlertDialog alertDialog = new AlertDialog.Builder(ForgotPwd.this).create();
            alertDialog.setTitle(getResources().getString(R.string.str_success));
            alertDialog.setMessage(getResources().getString(R.string.PASSWORD_RESET_SUCCESSFUL));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.str_ok),
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(ForgotPwd.this, Login.class);
                        // With CLEAR_TOP, if Login is already in the task, the activities above
                        // it, this one included, are removed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ForgotPwd.this.finish();

                    });
            // The dialog can only be closed with its button, so the Login navigation always runs
            // after a successful reset.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (responseCode == 400) {
            showErrorMessage(getResources().getString(R.string.ERR_INVALID_EMAIL_FORGOTPWD));
            getpwd.setEnabled(true);
        } else {
            showErrorMessage(getString(R.string.err_somewrong));
            getpwd.setEnabled(true);
        }
        // Runs for every response code, including success behind the dialog.
        userid.setText("");
    }

    /**
     * Connectivity is checked first, so an offline user gets the no-network message without any
     * email check. The method returns null only when the device is online and the email is
     * non-empty and matches the pattern.
     */
    private String validate() {
        String msg = null;
        if (isOnline()) {
            if (Utility.isNullOrEmpty(userid)) {
                getpwd.setEnabled(true);
                msg = getResources().getString(R.string.ERR_MISSING_EMAIL_FIELDS);
            } else if (!Utility.isValidEmail(userid.getText().toString())) {
                getpwd.setEnabled(true);
                msg = getResources().getString(R.string.ERR_INVALID_EMAIL_PATTERN);
            }
        } else {
            getpwd.setEnabled(true);
            msg = getResources().getString(R.string.str_no_network);
        }
        return msg;
    }

    /**
     * Back always goes to Login, and super is not called.
     */
    @Override
    public void onBackPressed() {
        gotoClass(Login.class);
    }
}
