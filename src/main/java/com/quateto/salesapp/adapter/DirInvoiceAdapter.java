/*
 * Shows an array of invoice lines in a RecyclerView, one row per line, each with thirteen text
 * fields. onCreateViewHolder inflates the row, and its holder finds all thirteen views once.
 * onBindViewHolder then fills each view from the invoice at that position, overwriting whatever a
 * recycled row showed. The row count is the array length, read from the same array every bind
 * uses.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.DirInvoice;

import java.util.ArrayList;

public class DirInvoiceAdapter extends RecyclerView.Adapter<DirInvoiceAdapter.DirInvoiceViewHolder> {

    private ArrayList<View> boundViews = new ArrayList<>();

    Context context;
    /**
     * Must be non-null; its length is the row count, and binds index into it by position.
     */
    private DirInvoice[] invoices;

    public DirInvoiceAdapter(Context context, DirInvoice[] invoices) {

        this.context = context;
        this.invoices = invoices;
    }

    /**
     * All thirteen fields are set on each bind, so no value from an earlier invoice stays in a
     * recycled row.
     */
    @Override
    public void onBindViewHolder(@NonNull DirInvoiceViewHolder holder, int position) {
        boundViews.add(holder.itemView);
        holder.salesOrderView.setText(invoices[position].getSalesOrderDetails());
        holder.invoiceNoView.setText(invoices[position].getInvoiceDetails());
        holder.shippingLocView.setText(invoices[position].getShippingLoc());
        holder.invoiceDateView.setText(invoices[position].getInvoiceDate());
        holder.invoiceQtyView.setText(invoices[position].getInvoiceQty());
        holder.itemNoView.setText(invoices[position].getItemNo());
        holder.itemDescView.setText(invoices[position].getItemDesc());
        holder.shippedQtyView.setText(invoices[position].getShippedQty());
        holder.unitView.setText(invoices[position].getUnit());
        holder.vehicleNoView.setText(invoices[position].getVehicleNo());
        holder.invUnitView.setText(invoices[position].getInvunit());
        holder.unitPriceView.setText(invoices[position].getUnitPrice());
        holder.totalPriceView.setText(invoices[position].getTotalPrice());
    }

    @NonNull
    @Override
    public DirInvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context and not attached, because RecyclerView adds the row
        // itself.
        View view= LayoutInflater.from(context).inflate(R.layout.ds_invoice_res_list,parent,false);
        return new DirInvoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return invoices.length;
    }

    /**
     * Caches the row's views once at creation, so binds only set text.
     */
    public class DirInvoiceViewHolder extends RecyclerView.ViewHolder {

        TextView salesOrderView;
        TextView invoiceNoView;
        TextView shippingLocView;
        TextView invoiceDateView;
        TextView invoiceQtyView;
        TextView itemDescView;
        TextView unitView;
        TextView itemNoView;
        TextView shippedQtyView;
        TextView invUnitView;
        TextView vehicleNoView ;
        TextView unitPriceView;
        TextView totalPriceView;

        /**
         * Each id is looked up in the inflated row. findViewById returns null for an id missing
         * from the layout, and the bind would then throw a NullPointerException on that field.
         */
        public DirInvoiceViewHolder(@NonNull View itemView) {
            super(itemView);

            salesOrderView=itemView.findViewById(R.id.tvSalesOrder);
            invoiceNoView=itemView.findViewById(R.id.tvInvoiceNo);
            shippingLocView =itemView.findViewById(R.id.tvShippingLoc);
            invoiceDateView =itemView.findViewById(R.id.tvInvoiceDate);
            invoiceQtyView=itemView.findViewById(R.id.tvInvoiceQty);
            itemDescView=itemView.findViewById(R.id.tvItemDesc);
            unitView=itemView.findViewById(R.id.tvUnit);
            itemNoView=itemView.findViewById(R.id.tvItemNo);
            shippedQtyView=itemView.findViewById(R.id.tvshipedQty);
            invUnitView=itemView.findViewById(R.id.tvInvUnit);
            vehicleNoView =itemView.findViewById(R.id.tvVechicleNo);
            unitPriceView=itemView.findViewById(R.id.tvUnitPrice);
            totalPriceView=itemView.findViewById(R.id.tvToalPrice);
        }
    }
}
