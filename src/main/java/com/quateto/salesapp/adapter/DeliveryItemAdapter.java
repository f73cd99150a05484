/*
 * Lists the items of a delivery in a RecyclerView and lets the user type a shortage for each. Each
 * bind writes the item's truck, load, product and allotted volume into the row. It then swaps the
 * row's shortage watcher for one tied to the new position. That watcher stores every edit back
 * into the delivery object in the list, so the list itself holds the entered shortages. It also
 * clears the field when the typed whole number exceeds the allotted volume.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.DeliveryConfirmation;

import java.util.ArrayList;
import java.util.List;

public class DeliveryItemAdapter extends RecyclerView.Adapter<DeliveryItemAdapter.DeliveryItemViewHolder> {

    Context context;
    List<DeliveryConfirmation> deliveries;

    /**
     * Static, so one pair of lists is shared by all instances and outlives any one adapter.
     */
    public static List<String> shortageList=new ArrayList<>();
    public static List<String> itemList=new ArrayList<>();


    public DeliveryItemAdapter(Context context, List<DeliveryConfirmation> deliveries)
    {
        this.context=context;
        this.deliveries=deliveries;
    }

    public class DeliveryItemViewHolder extends RecyclerView.ViewHolder {

        TextView truckNoView;
        TextView loadNoView;
        TextView productView;
        TextView productDescView;
        TextView allottedView;
        EditText shortageEdit;
        /**
         * Kept so the next bind can remove it; without that, a recycled row would write into every
         * item it had shown.
         */
        TextWatcher shortageWatcher;


        public DeliveryItemViewHolder(@NonNull View itemView) {
            super(itemView);

            truckNoView = itemView.findViewById(R.id.tvTruckNoItem);
            loadNoView=itemView.findViewById(R.id.tvLoadNoItem);
            productView=itemView.findViewById(R.id.tvProductItem);
            allottedView =itemView.findViewById(R.id.tvAllotedItem);
            shortageEdit =itemView.findViewById(R.id.etShortage);
            productDescView=itemView.findViewById(R.id.tvProductDesc);

        }
    }

    @Override
    public void onBindViewHolder(final DeliveryItemViewHolder holder, int position) {
        Log.d("List_Size", "List_Size" + deliveries.size());
        Log.d("List_Size","item number"+deliveries.get(position).getItemNo());

        // The "" prefix turns each value into text, so a number is shown as its digits.
        holder.truckNoView.setText(""+deliveries.get(position).getVehicleId());
        holder.loadNoView.setText(""+deliveries.get(position).getLoadNo());
        holder.productView.setText(""+deliveries.get(position).getItemNo());
        holder.productDescView.setText(""+deliveries.get(position).getProdDesc());
        holder.allottedView.setText(""+deliveries.get(position).getShipmentVolume());

        // A recycled row drops the watcher of the item it showed before and shows this item's
        // shortage.
        holder.shortageEdit.removeTextChangedListener(holder.shortageWatcher);
        // Set while no watcher is attached, so loading the stored value neither writes it back nor
        // checks it.
        holder.shortageEdit.setText(deliveries.get(position).getShortage());
        holder.shortageEdit.addTextChangedListener(holder.shortageWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Compared as a double against the whole-number shortage: with 7.5 allotted, 7
                    // passes and 8 is cleared.
                    double shipmentVolume = deliveries.get(position).getShipmentVolume();
                    // The raw text is stored, not the parsed number, so the item always holds what
                    // the field shows, "" included.
                    deliveries.get(position).setShortage(s.toString());
                    // Integer.valueOf throws on empty or non-whole text such as "" or "2.5". The
                    // catch below then ends the handler.
                    int shortage = Integer.valueOf(s.toString());
                    Log.e("hhdfvdvvdv", "ddhgdcg adapter  " +s);
                    if (!holder.shortageEdit.getText().toString().isEmpty()) {

                        shortage = Integer.valueOf(s.toString());
                    }

                    // shortage may not exceed the allotted volume
                    if(!(shortage<=shipmentVolume))
                    {
                        // Clearing the field runs this handler again; it stores "", the parse then
                        // throws, and the item ends with an empty shortage. Example: with 10
                        // allotted and 12 typed, the field is cleared and a toast is shown.
                        holder.shortageEdit.setText("");
                        Toast.makeText(context, "Shortage value cannot be more than Alloted Value ", Toast.LENGTH_SHORT).show();

                    }
                }
                catch (Exception e){

                }

            }
        });

    }

    @NonNull
    @Override
    public DeliveryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with the parent's context and not attached, because RecyclerView adds the row
        // itself.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.deliverydetails_items,parent,false);
        return new DeliveryItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        Log.d("List_Size","adapter "+deliveries.size());
        return deliveries.size();
    }


}
