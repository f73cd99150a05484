/*
 * Shows an indent status's executed indents as a list. onCreateView takes the IndentStatus parcel
 * from the arguments, inflates the list layout and hides the layout's bottom navigation and app
 * bar. It then runs showExecutedIndents, which depends on the static view and status having been
 * set first.
 */
package com.quateto.salesapp.fragments;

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
import com.quateto.salesapp.adapter.IndentStatusAdapter;
import com.quateto.salesapp.entity.IndentStatus;

public class ExecutedIndentsFragment extends Fragment {

    private Toolbar toolbar;

    /**
     * Static, like indentStatus below: all instances share one slot, and each onCreateView
     * replaces it, so the display method acts on the view inflated in that same call.
     */
    private static View rootView;

    private static IndentStatus indentStatus;

    Bundle bundle;

    /**
     * An empty executed list shows the txtNoData message and hides the list. Otherwise the list
     * gets an adapter. Cancelled passes 3 to the same adapter; this one passes 2.
     */
    private void showExecutedIndents() {
        if (indentStatus.getExecutedIndents().size() == 0) {
            TextView textMsg = (TextView) rootView.findViewById(R.id.txtNoData);
            textMsg.setText("No Executed Indents to display");
            textMsg.setVisibility(View.VISIBLE);

            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setVisibility(View.GONE);
        } else {
            IndentStatusAdapter indentStatusAdapter = new IndentStatusAdapter(getContext(), indentStatus, 2);
            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setAdapter(indentStatusAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A missing "indentStatus" entry leaves indentStatus null, and the size check in
        // showExecutedIndents then throws.
        bundle = getArguments();
        indentStatus = bundle.getParcelable("indentStatus");
        rootView = inflater.inflate(R.layout.activity_list_view, container, false);

        BottomNavigationView bottomNavigationView = (BottomNavigationView)rootView.findViewById(R.id.bottom_nav);
        bottomNavigationView.setVisibility(View.GONE);

        toolbar = (Toolbar) rootView.findViewById(R.id.app_bar);
        toolbar.setVisibility(View.GONE);

        // Runs after the bars are hidden and before the view is returned, so the list or the
        // message is in place when the fragment first draws.
        showExecutedIndents();
        return rootView;
    }
}
