package com.ralbedor.thedailywheel.activity.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

/**
 * Greets a buyer who is not signed in and leads to creating a profile, or to signing in, so that
 * the subscription belongs to an account.
 */
public class WelcomeActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        TextView subHeading = findViewById(R.id.tv_subheading);
        subHeading.setVisibility(View.VISIBLE);
        subHeading.setText(getString(R.string.str_welcome));
        findViewById(R.id.btn_register).setOnClickListener(v -> {
            Intent intent = new Intent(this, RegistrationActivity.class);
            intent.putExtra("fromPurchaseFlow", true);
            gotoClass(intent);
            finish();
        });
        findViewById(R.id.btn_signin).setOnClickListener(v -> gotoClass(Login.class));
    }
}
