/*
 * Fills a list of delivery cards from an array, one card per delivery, for an AdapterView such as
 * a ListView. When getView is handed a card to reuse, it reads the card's cached views from its
 * tag; otherwise it inflates a card and caches the views there. Each card's button opens the load
 * details screen. It passes the delivery's customer, load, location, truck and date, plus the
 * isEmployee flag given to the constructor.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quateto.salesapp.ListLoadDetailsActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.DeliveryConfirmation;

public class DeliveryConfirmationAdapter extends BaseAdapter {

    Context context;
    private DeliveryConfirmation[] deliveries;
    private LayoutInflater inflater;
    /**
     * Not used for display; it is passed unchanged to the details screen on each button press.
     */
    private boolean isEmployee=false;
    public DeliveryConfirmationAdapter(Context context, DeliveryConfirmation[] deliveries,boolean isEmployee) {

        this.context = context;
        this.deliveries = deliveries;
        this.isEmployee=isEmployee;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stored as the card's tag, so a recycled card skips the findViewById lookups.
     */
    private class DeliveryConfirmationViewHolder {
        TextView customerView;
        TextView locationView;
        TextView loadNoView;
        TextView loadStatusView;
        TextView loadDateView;
        TextView truckNoView;
        TextView invoiceNoView;
        TextView transporterView;
        Button viewDetailsButton;
    }

    @Override
    public int getCount() {
        return deliveries.length;
    }

    @Override
    public Object getItem(int position) {
        return deliveries[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the array order.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        DeliveryConfirmationViewHolder holder = null;
        // A null view means there is nothing to recycle, so a card is built and its holder cached.
        // Otherwise the tag set here earlier is read back.
        if (view == null) {
            view = inflater.inflate(R.layout.cardview_delivery_confirmation, null);

            holder = new DeliveryConfirmationViewHolder();
            holder.customerView = (TextView) view.findViewById(R.id.edtCustomer);
            holder.locationView = (TextView) view.findViewById(R.id.edtLocation);
            holder.loadNoView = (TextView) view.findViewById(R.id.edtLoadNo);
            holder.loadStatusView = (TextView) view.findViewById(R.id.edtLoadStatus);
            holder.loadDateView = (TextView) view.findViewById(R.id.edtLoadDate);
            holder.truckNoView = (TextView) view.findViewById(R.id.edtTruckNo);
            holder.invoiceNoView = (TextView) view.findViewById(R.id.edtInvoiceNo);
            holder.transporterView = (TextView) view.findViewById(R.id.edtTransporter);
            holder.viewDetailsButton = (Button) view.findViewById(R.id.viewDetails);
            view.setTag(holder);

        } else {
            holder = (DeliveryConfirmationViewHolder) view.getTag();
        }
        // Joins the customer code and name with " - ". For example, code C100 and name X give
        // "C100 - X".
        String customerDetails=deliveries[position].getCustomerCode()+" - "+deliveries[position].getCustomerName();
        holder.customerView.setText(customerDetails);
        holder.locationView.setText(deliveries[position].getOriginLocation());
        // String.valueOf turns the load number into text before it is shown.
        holder.loadNoView.setText(String.valueOf(deliveries[position].getLoadNo()));
        holder.loadStatusView.setText(deliveries[position].getLoadStatus());
        holder.loadDateView.setText(deliveries[position].getLoadDate());
        holder.truckNoView.setText(deliveries[position].getVehicleId());
        holder.invoiceNoView.setText(deliveries[position].getInvoiceNo());
        holder.transporterView.setText(deliveries[position].getTransporterName());

        // A new listener is set on every call, so a recycled card's button always acts on the
        // position it now shows.
        holder.viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, ListLoadDetailsActivity.class);
                intent.putExtra("customerCode",deliveries[position].getCustomerCode());
                intent.putExtra("loadNo",deliveries[position].getLoadNo());
                intent.putExtra("locnCode",deliveries[position].getOriginLocation());
                intent.putExtra("isEmployee",isEmployee);
                intent.putExtra("truckNo",deliveries[position].getVehicleId());
                intent.putExtra("loadDate",deliveries[position].getLoadDate());
                // Needed to start an activity from a context that is not itself an activity, such
                // as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
