/*
 * Shows an alert screen filled only from intent extras and closes through
 * ApprovalCloseClickListener.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.selrezo.partner.R;

import app.listeners.ApprovalCloseClickListener;
import app.listeners.BaseActivity;

/**
 * Full-screen auction alert. Shows the title, amount, city and (for movers-only offers) vehicle
 * extras that the notification code puts on the intent; the close button finishes it.
 */
public class ApprovalNotificationActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

    @Override
    public String getScreenName() {
        return ApprovalNotificationActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the views are looked up; a missing extra gives null, which TextView
        // shows as empty text.
        setContentView(R.layout.activity_approval_notification);

        ((TextView) findViewById(R.id.tvTitle2)).setText(getIntent().getStringExtra("tvTitle2"));
        ((TextView) findViewById(R.id.tvAmount)).setText(getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.tvCity)).setText(getIntent().getStringExtra("city"));
        ((TextView) findViewById(R.id.tvVehicle)).setText(getIntent().getStringExtra("vehicle"));
        findViewById(R.id.btnClose).setOnClickListener(new ApprovalCloseClickListener(this));
    }
}
