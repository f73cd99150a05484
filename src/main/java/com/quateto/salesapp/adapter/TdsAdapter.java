/*
 * Shows an array of TDS records as cards with payment location, amount and month. Each constructor
 * call replaces the static array shared by all instances, while the context is kept per instance
 * to read the currency string. getView inflates a card only when no recycled view is given, caches
 * its three text views in a holder set as the view's tag, and then fills them from the record at
 * the given index.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.TDS;

public class TdsAdapter extends BaseAdapter{
	
	Context context;
	private LayoutInflater inflater;
	private static TDS[] tdsRecords ;
	
	public TdsAdapter(Context context, TDS[] tdsRecords) {
		this.context = context;
		TdsAdapter.tdsRecords = tdsRecords;
		inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        return tdsRecords.length;
    }

    @Override
    public Object getItem(int position) {
        return tdsRecords[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

   

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        TdsAdapter.TdsHolder holder = null;
        if( convertView == null)
        {
            convertView = inflater.inflate( R.layout.cardview_tds, null);
            holder = new TdsAdapter.TdsHolder();
            holder.payLocationView = (TextView)convertView.findViewById(R.id.edtPayLocn);
            holder.tdsAmountView = (TextView)convertView.findViewById(R.id.edtTdsAmt);
            holder.monthView = (TextView)convertView.findViewById(R.id.edtMonth);
            convertView.setTag( holder );
        }
        else {
            holder = (TdsHolder)convertView.getTag();
        }

        holder.payLocationView.setText(tdsRecords[index].getPaymentLocation());
        // The amount is shown as the currency string from resources, a space, then the amount, so
        // a record with amount 500 shows that string followed by " 500".
        String currencySymbol = context.getString(R.string.Rs);
        holder.tdsAmountView.setText(currencySymbol+" "+tdsRecords[index].getAmount());
        holder.monthView.setText(tdsRecords[index].getMonth());
        return convertView;
    }

    private class TdsHolder {
        TextView payLocationView;
        TextView tdsAmountView;
        TextView monthView;
    }


}
