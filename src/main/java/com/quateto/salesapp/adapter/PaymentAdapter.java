/*
 * Shows an array of payment records in a RecyclerView, one row per record. The holder created in
 * onCreateViewHolder finds the row's eight text fields once. onBindViewHolder then fills them from
 * the record at the given position: receipt, location, cheque number and date, amount, bank,
 * reference and remarks. The row count is the array's length.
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
import com.quateto.salesapp.entity.PaymentDetails;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private ArrayList<View> boundViews = new ArrayList<>();

    Context context;
    /**
     * Must be non-null; binds read it by position, and its length is the row count.
     */
    PaymentDetails[] payments;

    public PaymentAdapter(Context context, PaymentDetails[] payments) {

        this.context = context;
        this.payments = payments;
    }

    /**
     * Each of the eight fields is set on every bind, so a recycled row keeps nothing from its last
     * record.
     */
    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        boundViews.add(holder.itemView);
        holder.receiptNoView.setText(payments[position].getRecieptNo());
        holder.locationView.setText(payments[position].getLocation());
        holder.chequeNoView.setText(payments[position].getChequeNo());
        holder.chequeDateView.setText(payments[position].getChequeDate());
        holder.amountView.setText(payments[position].getAmount());
        holder.bankNameView.setText(payments[position].getBankName());
        holder.paymentRefView.setText(payments[position].getPaymentRefNo());
        holder.remarksView.setText(payments[position].getRemarks());
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the adapter's context; the row is not attached, because RecyclerView adds it.
        View view= LayoutInflater.from(context).inflate(R.layout.ds_payment_list,parent,false);
        return new PaymentAdapter.PaymentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return payments.length;
    }

    /**
     * Holds the looked-up views, so binding only sets text.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView receiptNoView;
        TextView locationView;
        TextView amountView ;
        TextView chequeDateView;
        TextView paymentRefView;
        TextView chequeNoView;
        TextView bankNameView ;
        TextView remarksView;


        /**
         * findViewById returns null for an id missing from the row layout, and the bind would then
         * throw a NullPointerException on that field.
         */
        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);

            receiptNoView=itemView.findViewById(R.id.tvrecieptNo);
            locationView=itemView.findViewById(R.id.tvLocation);
            amountView =itemView.findViewById(R.id.tvAmt);
            chequeDateView =itemView.findViewById(R.id.tvChequeDate);
            paymentRefView=itemView.findViewById(R.id.tvPaymentRefNo);
            chequeNoView=itemView.findViewById(R.id.tvChequeNo);
            bankNameView =itemView.findViewById(R.id.tvBankName);
            remarksView=itemView.findViewById(R.id.tvRemarks);

        }
    }
}
