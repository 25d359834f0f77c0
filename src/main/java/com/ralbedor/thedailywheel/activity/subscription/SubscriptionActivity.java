/*
 * Shows the subscription info screen with the app version and an underlined terms-and-privacy
 * link, and hands the purchase off to InAppBillingActivity. The link opens AboutActivity with
 * extras. The purchase button forwards this screen's result request to InAppBillingActivity and
 * finishes, so the result that activity sets reaches this screen's caller.
 */
package com.ralbedor.thedailywheel.activity.subscription;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.AboutActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

public class SubscriptionActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        TextView tvSubHeading = findViewById(R.id.tv_subheading);
        TextView tvTerms = findViewById(R.id.text_terms);
        TextView tvVersion = findViewById(R.id.text_version);
        Button btnPurchase = findViewById(R.id.btn_purchase);
        tvSubHeading.setVisibility(View.VISIBLE);
        tvSubHeading.setText(getResources().getString(R.string.str_purchase_subscription));

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }

        tvVersion.setText(getResources().getString(R.string.str_version) + " " + versionName);
        SpannableString spanString = new SpannableString(getResources().getString(R.string.str_terms_privacy));
        // The underline covers the whole string, from index 0 to its length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tvTerms.setText(spanString);
        tvTerms.setOnClickListener(v -> {
            Intent intent = new Intent(SubscriptionActivity.this, AboutActivity.class);
            intent.putExtra("Bundle", 2002);
            intent.putExtra("fromInApp", true);
            gotoClass(intent);
        });
        btnPurchase.setOnClickListener(v -> {
            Intent intent = new Intent(SubscriptionActivity.this, InAppBillingActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result request on to
            // InAppBillingActivity, so its setResult reaches that caller. Finishing here removes
            // this screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        });
    }
}
