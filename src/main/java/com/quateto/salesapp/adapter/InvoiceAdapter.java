/*
 * Shows one card per invoice, filling number, supply location, date, product, quantity with unit
 * and two money amounts. A holder stored in each card's tag lets recycled cards skip the view
 * lookups.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.InvoiceDetails;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class InvoiceAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Static, so the array is shared by every InvoiceAdapter instance, and each constructor call
	 * replaces it for all of them.
	 */
	private static InvoiceDetails[] invoices;

    private LayoutInflater inflater;
	
	public InvoiceAdapter(Context context, InvoiceDetails[] invoiceArray) {
		this.context = context;
		this.invoices = invoiceArray;
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return invoices.length;
	}

    @Override
    public Object getItem(int position) {
        return invoices[position];
    }

    @Override
	public long getItemId(int position) {
        return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        InvoiceHolder holder;
        // Groups thousands and keeps at most two fraction digits, dropping trailing zeros. Under
        // the default half-even rounding, 12345.5 shows as 12,345.5, 1234.567 as 1,234.57 and
        // 100.00 as 100.
        DecimalFormat moneyFormat = new DecimalFormat("#,###.##");
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cardview_invoice, null);

			holder = new InvoiceHolder();
			holder.invoiceNoView = (TextView) convertView.findViewById(R.id.edtInvoiceNo);
			holder.supplyLocView = (TextView) convertView.findViewById(R.id.edtSupplyLoc);
			holder.invoiceDateView = (TextView) convertView.findViewById(R.id.edtInvoiceDate);
			holder.productView = (TextView) convertView.findViewById(R.id.edtProduct);
			holder.quantityView = (TextView) convertView.findViewById(R.id.edtInvoiceQty);
			holder.unitPriceView = (TextView) convertView.findViewById(R.id.edtUnitPrice);
			holder.totalAmtView = (TextView) convertView.findViewById(R.id.edtTotalAmt);

            convertView.setTag(holder);
		} else {
			holder = (InvoiceHolder)convertView.getTag();
		}

		holder.invoiceNoView.setText(invoices[position].getInvoiceNo());
		holder.supplyLocView.setText(invoices[position].getSupplyLoc());
		holder.invoiceDateView.setText(invoices[position].getInvoiceDate());
		holder.productView.setText(invoices[position].getProduct());
		holder.quantityView.setText(String.valueOf(invoices[position].getInvoiceQuantity()) + " " + invoices[position].getUnit());

        // Both amounts are wrapped in BigDecimal before formatting and are prefixed with the
        // currency string from R.string.Rs and a space.
        BigDecimal unitPrice = new BigDecimal(invoices[position].getUnitPrice());
        String price = context.getString(R.string.Rs).concat(" ").concat(moneyFormat.format(unitPrice));
        holder.unitPriceView.setText(price);

        BigDecimal totalAmt = new BigDecimal(invoices[position].getTotalAmt());
        price = context.getString(R.string.Rs).concat(" ").concat(moneyFormat.format(totalAmt));
        holder.totalAmtView.setText(price);
        return convertView;
	}

	private class InvoiceHolder {
		TextView invoiceNoView;
		TextView supplyLocView;
		TextView invoiceDateView;
		TextView productView;
		TextView quantityView;
		TextView unitPriceView;
		TextView totalAmtView;
	}
}
