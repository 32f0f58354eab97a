/*
 * Builds a status screen whose one text view is updated by RevenueCat customer-info callbacks.
 * onStart asks for the current customer info each time the screen becomes visible, and the restore
 * button asks the SDK to restore purchases; both requests get a fresh callback from
 * statusCallback. The view shows a checking message first, then an active, inactive or error
 * message.
 */
package com.apps.ips.classplanner2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

/**
 * Shows whether the "Premium" entitlement is active, what it unlocks, and a button to restore
 * earlier purchases. It only reads the status; ClassCalendar applies it when it starts.
 */
public class SettingsSubscription extends AppCompatActivity {

    public float scale;
    public int fontSize;
    public int padding;
    public String deviceType;
    /**
     * Shared by onCreate, the restore button and every callback; the activity lifecycle runs
     * onCreate before onStart, so it is always set before the first lookup.
     */
    public TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        fontSize = bundle.getInt("fontSize");
        deviceType = bundle.getString("deviceType");
        // Base spacing is 5 units times scale, e.g. scale 2.0 gives 10 pixels, so the content gets
        // 40 px at the sides.
        padding = (int) (5 * scale);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_subscription_title));
        ll.addView(toolbar);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(4 * padding, 2 * padding, 4 * padding, 4 * padding);

        statusView = new TextView(this);
        statusView.setText(getString(R.string.settings_subscription_checking));
        statusView.setTextSize(20);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        statusView.setPadding(0, padding, 0, 3 * padding);
        content.addView(statusView);

        TextView featuresView = new TextView(this);
        featuresView.setText(getString(R.string.settings_subscription_features));
        featuresView.setTextSize(16);
        featuresView.setPadding(0, padding, 0, 3 * padding);
        content.addView(featuresView);

        MaterialButton restoreButton = new MaterialButton(this);
        restoreButton.setText(getString(R.string.settings_subscription_restore));
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes back to the checking message before the request, so an earlier
                // result is not shown while the restore is running.
                statusView.setText(getString(R.string.settings_subscription_checking));
                Purchases.getSharedInstance().restorePurchases(statusCallback());
            }
        });
        content.addView(restoreButton);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        ll.addView(scrollView);

        setContentView(ll);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen or app, so the status is
        // looked up again each time the screen becomes visible.
        Purchases.getSharedInstance().getCustomerInfo(statusCallback());
    }

    /**
     * Each request gets a new callback object, and both outcomes only change statusView's text.
     */
    public ReceiveCustomerInfoCallback statusCallback() {
        return new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                // A missing "Premium" entitlement and an inactive one both give the inactive text;
                // the null check comes first so isActive is never called on a missing entry.
                if (customerInfo.getEntitlements().get("Premium") != null
                        && customerInfo.getEntitlements().get("Premium").isActive()) {
                    statusView.setText(getString(R.string.settings_subscription_active));
                } else {
                    statusView.setText(getString(R.string.settings_subscription_inactive));
                }
            }

            @Override
            public void onError(PurchasesError error) {
                // Every SDK error shows the same message; the error details are not displayed.
                statusView.setText(getString(R.string.settings_subscription_error));
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
