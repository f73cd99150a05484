/*
 * Lists an array of transactions as cards with invoice number, supply location, invoice date and
 * debit and credit amounts. The array and context are per-instance fields, both set once in the
 * constructor. getView reuses recycled cards through a holder kept in the view's tag, then fills
 * all five fields from the transaction at the given index, formatting both amounts as money.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.Transaction;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TransactionAdapter extends BaseAdapter{
	
	Context context;
	private LayoutInflater inflater;
	private Transaction[] transactions ;
	
	public TransactionAdapter(Context context, Transaction[] transactions) {
		this.context = context;
		this.transactions = transactions;
		inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        return transactions.length;
    }

    @Override
    public Object getItem(int position) {
        return transactions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // The pattern groups thousands and keeps at most two decimals, dropping trailing zeros:
        // 1234567.5 shows as 1,234,567.5 and 1000 as 1,000. A new formatter is built on each call.
        DecimalFormat moneyFormat = new DecimalFormat("#,###.##");
        TransactionAdapter.TransactionHolder holder = null;
        if( convertView == null)
        {
            convertView = inflater.inflate( R.layout.cardview_transaction, null);
            holder = new TransactionAdapter.TransactionHolder();
            holder.invoiceNoView = (TextView)convertView.findViewById(R.id.edtInvoiceNo);
            holder.supplyLocView = (TextView)convertView.findViewById(R.id.edtSupplyLoc);
            holder.invoiceDateView = (TextView)convertView.findViewById(R.id.edtInvoiceDate);
            holder.debitAmountView = (TextView)convertView.findViewById(R.id.edtDebitAmt);
            holder.creditAmountView = (TextView)convertView.findViewById(R.id.edtCreditAmt);
            convertView.setTag( holder );
        }
        else {
            holder = (TransactionHolder)convertView.getTag();
        }

        holder.invoiceNoView.setText(transactions[index].getInvoiceNo());
        holder.supplyLocView.setText(transactions[index].getSupplyLoc());
        holder.invoiceDateView.setText(transactions[index].getInvoiceDate());
        // Each amount goes through BigDecimal before formatting, then gets the currency string
        // from resources and a space in front of it.
        BigDecimal debit = new BigDecimal(transactions[index].getDebitAmount());
        String debitAmt = context.getString(R.string.Rs).concat(" ").concat(moneyFormat.format(debit));
        BigDecimal credit = new BigDecimal(transactions[index].getCreditAmount());
        String creditAmt = context.getString(R.string.Rs).concat(" ").concat(moneyFormat.format(credit));
        holder.debitAmountView.setText(debitAmt);
        holder.creditAmountView.setText(creditAmt);
        return convertView;
    }

    private class TransactionHolder {
        TextView invoiceNoView;
        TextView supplyLocView;
        TextView invoiceDateView;
        TextView debitAmountView;
        TextView creditAmountView;
    }


}
