/*
 * Lists an indent status's pending indents in a list whose entries can be cancelled. onCreateView
 * reads the IndentStatus parcel from the arguments, inflates the list layout, hides its bars and
 * calls showPendingIndents. That method either shows a no-data message or converts each pending
 * indent into an IndentCancel for CancelIndentAdapter. Dealer details and the employee flag come
 * from the host activity's launch intent, not from the arguments.
 */
package com.quateto.salesapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.R;
import com.quateto.salesapp.adapter.CancelIndentAdapter;
import com.quateto.salesapp.entity.IndentCancel;
import com.quateto.salesapp.entity.IndentStatus;

public class PendingIndentsFragment extends Fragment {

    private Toolbar toolbar;

    /**
     * These static fields are shared across instances and reset on each onCreateView;
     * showPendingIndents reads them, so it must run after they are set.
     */
    private static View rootView;

    private static IndentStatus indentStatus;

    Bundle bundle;

    private void showPendingIndents() {
        if (indentStatus.getPendingIndents().size() == 0) {
            TextView textMsg = (TextView) rootView.findViewById(R.id.txtNoData);
            textMsg.setText("No Pending Indents to display");
            textMsg.setVisibility(View.VISIBLE);

            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setVisibility(View.GONE);
        } else {
            // Pending indents are the ones that can be cancelled, so they are listed through
            // CancelIndentAdapter (read-only for employees), with the customer of this screen.
            Intent intent = getActivity().getIntent();
            // The array matches the list's size and is filled by index, so the adapter shows
            // entries in the same order as getPendingIndents.
            IndentCancel[] pendingIndents = new IndentCancel[indentStatus.getPendingIndents().size()];
            for (int i = 0; i < pendingIndents.length; i++) {
                IndentStatus.PendingIndent pendingIndent = indentStatus.getPendingIndents().get(i);
                pendingIndents[i] = new IndentCancel();
                // Every entry gets the same dealer code and name from the intent; a missing extra
                // gives null.
                pendingIndents[i].setDealerCode(intent.getStringExtra("loginId"));
                pendingIndents[i].setDealerName(intent.getStringExtra("customerName"));
                pendingIndents[i].setIndentNo(pendingIndent.getIndentNo());
                pendingIndents[i].setIndentDate(pendingIndent.getIndentDate());
                pendingIndents[i].setForDate(pendingIndent.getProdReqdDate());
                // The location value fills both the location code and the location name, and the
                // required-product date becomes the for date.
                pendingIndents[i].setLocnCode(pendingIndent.getLocation());
                pendingIndents[i].setLocnName(pendingIndent.getLocation());
                // All entries share the status-level eligible products list rather than a
                // per-indent one.
                pendingIndents[i].setEligibleProducts(indentStatus.getEligibleProducts());
                pendingIndents[i].setPdtQty(pendingIndent.getProductQty());
            }
            // isEmployee falls back to false when the intent lacks it.
            CancelIndentAdapter cancelIndentAdapter = new CancelIndentAdapter(getContext(), pendingIndents,
                    intent.getStringExtra("loginId"), intent.getBooleanExtra("isEmployee", false));
            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setAdapter(cancelIndentAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        indentStatus = bundle.getParcelable("indentStatus");
        rootView = inflater.inflate(R.layout.activity_list_view, container, false);

        BottomNavigationView bottomNavigationView = (BottomNavigationView)rootView.findViewById(R.id.bottom_nav);
        bottomNavigationView.setVisibility(View.GONE);

        toolbar = (Toolbar) rootView.findViewById(R.id.app_bar);
        toolbar.setVisibility(View.GONE);

        showPendingIndents();
        return rootView;
    }
}
