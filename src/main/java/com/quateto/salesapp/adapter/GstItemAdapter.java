/*
 * Lists strings in a RecyclerView and reports the tapped one to a callback. Each bind sets the
 * row's text. It also gives the row's layout a click listener that passes the string at that
 * position to the callback's onResult.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.directsales.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class GstItemAdapter extends RecyclerView.Adapter<GstItemAdapter.GstItemViewHolder> {

    List<String> items = new ArrayList<>();
    /**
     * Called with the tapped string; must be non-null before any tap.
     */
    ResultCallback listener;

    public GstItemAdapter(Context context, List<String> listItems, ResultCallback listener) {

        // The given list replaces the empty default and is held by reference, not copied, so it
        // must be non-null.
        items = listItems;
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(@NonNull GstItemViewHolder holder, int position) {
        holder.nameView.setText(items.get(position));
        // Set on every bind, so a recycled row reports the string it now shows.
        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(items.get(position));
            }
        });
    }

    @NonNull
    @Override
    public GstItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.ds_gst_items,parent,false);
        return new GstItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GstItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        LinearLayout listLayout;

        public GstItemViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView =itemView.findViewById(R.id.menuName);
            listLayout =itemView.findViewById(R.id.llGstList);
        }
    }
}
