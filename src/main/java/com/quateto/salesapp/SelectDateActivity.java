/*
 * Hooks into the parent's date-range screen. After the parent lays it out, onCreate hides the
 * bottom navigation, and getResultActivity maps the "activityName" extra to a report screen.
 */
package com.quateto.salesapp;

import android.os.Bundle;
import android.view.View;

import com.quateto.salesapp.directsales.DsDatePaymentActivity;
import com.quateto.salesapp.transporter.TDSViewActivity;

/**
 * Date range for the retail and transporter reports: the same screen as DsDatePaymentActivity,
 * opening the report named by "activityName" with loginId, fromDate and toDate (dd/MM/yyyy).
 */
public class SelectDateActivity extends DsDatePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent must set the layout first, or findViewById cannot find bottom_nav.
        super.onCreate(savedInstanceState);
        // The bottom bar's items are direct-sales screens.
        findViewById(R.id.bottom_nav).setVisibility(View.GONE);
    }

    @Override
    protected Class<?> getResultActivity() {
        // Names are compared ignoring case, so "invoice" and "Tds" both match. Any other name
        // returns null.
        String activityName = getIntent().getStringExtra("activityName");
        if (activityName.equalsIgnoreCase("INVOICE")) {
            return InvoiceActivity.class;
        } else if (activityName.equalsIgnoreCase("TRANSACTIONS")) {
            return TransactionActivity.class;
        } else if (activityName.equalsIgnoreCase("RSPHistory")) {
            return RspHistoryActivity.class;
        } else if (activityName.equalsIgnoreCase("TDS")) {
            return TDSViewActivity.class;
        }
        return null;
    }
}
