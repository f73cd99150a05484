/*
 * Shows an array of account entries in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates a row and its holder looks up the row's eight text fields once. onBindViewHolder then
 * copies the entry at the given position into those fields, so a recycled row is fully overwritten
 * on each bind. The row count is the array length, and every bind reads the array directly.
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
import com.quateto.salesapp.entity.AccountDetails;

import java.util.ArrayList;

public class AccountDetailsAdapter extends RecyclerView.Adapter<AccountDetailsAdapter.AccountDetailsViewHolder> {

    private ArrayList<View> boundViews = new ArrayList<>();

    Context context;
    /**
     * Must be non-null: getItemCount reads its length, and each bind indexes into it by position.
     */
    AccountDetails[] accounts ;

    public AccountDetailsAdapter(Context context, AccountDetails[] accounts) {

        this.context = context;
        this.accounts = accounts;
    }

    /**
     * Sets every field of the row, so nothing from an earlier entry shown in a recycled row
     * remains.
     */
    @Override
    public void onBindViewHolder(@NonNull AccountDetailsViewHolder holder, int position) {
        holder.invoiceRefView.setText(accounts[position].getInvoiceRefNo());
        holder.locationView.setText(accounts[position].getLocation());
        holder.invoiceDateView.setText(accounts[position].getInvoiceDate());
        holder.crAmountView.setText(accounts[position].getCrAmount());
        holder.drAmountView.setText(accounts[position].getDrAmount());
        holder.chequeNoView.setText(accounts[position].getChequeNo());
        holder.bankNameView.setText(accounts[position].getBankName());
        holder.salesOrderRefView.setText(accounts[position].getSalesOrderRefNo());
        boundViews.add(holder.itemView);
    }

    @NonNull
    @Override
    public AccountDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still used
        // to read the layout parameters of the row's root.
        View view= LayoutInflater.from(context).inflate(R.layout.ds_account_details_list,parent,false);
        return new AccountDetailsAdapter.AccountDetailsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return accounts.length;
    }

    /**
     * Holds the row's views so that binds don't search the view tree again.
     */
    public class AccountDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView invoiceRefView;
        TextView locationView;
        TextView drAmountView;
        TextView invoiceDateView;
        TextView crAmountView;
        TextView chequeNoView;
        TextView bankNameView;
        TextView salesOrderRefView;

        public AccountDetailsViewHolder(@NonNull View itemView) {
            super(itemView);

            invoiceRefView =itemView.findViewById(R.id.tvInvoiceRefNo);
            locationView=itemView.findViewById(R.id.tvLocation);
            drAmountView =itemView.findViewById(R.id.tvDrAmt);
            invoiceDateView =itemView.findViewById(R.id.tvInvoiceDate);
            crAmountView=itemView.findViewById(R.id.tvCrAmt);
            chequeNoView=itemView.findViewById(R.id.tvChequeNo);
            bankNameView=itemView.findViewById(R.id.tvBankName);
            salesOrderRefView=itemView.findViewById(R.id.tvSalesOrderRefNo);

        }
    }
}
