/*
 * Shows an array of truck licences as cards with truck number, licence, and validity start and
 * end. The array is static, so every instance displays whatever array the most recent constructor
 * call stored. getView inflates the card layout only when no recycled view is given, and caches
 * its four text views in a holder kept as the view's tag. On every call it overwrites all four
 * with the record at the given index, so reused cards show no stale values.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.TruckLicense;

public class TruckLicenseAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private static TruckLicense[] truckLicenses ;
	
	public TruckLicenseAdapter(Context context, TruckLicense[] truckLicenses) {
		TruckLicenseAdapter.truckLicenses = truckLicenses;
		inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        return truckLicenses.length;
    }

    @Override
    public Object getItem(int position) {
        return truckLicenses[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id names a row slot rather than a licence.
        return position;
    }

   

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        TruckLicenseAdapter.TruckLicenseHolder holder = null;
        if( convertView == null)
        {
            convertView = inflater.inflate( R.layout.cardview_trucklicensedata, null);
            holder = new TruckLicenseAdapter.TruckLicenseHolder();
            holder.truckNoView = (TextView)convertView.findViewById(R.id.edtTruckNo);
            holder.licenseView = (TextView)convertView.findViewById(R.id.edtLicense);
            holder.validFromView = (TextView)convertView.findViewById(R.id.edtValidFrm);
            holder.validToView = (TextView)convertView.findViewById(R.id.edtValidTo);
            convertView.setTag( holder );
        }
        else {
            holder = (TruckLicenseHolder)convertView.getTag();
        }

        holder.truckNoView.setText(truckLicenses[index].getTruckNo());
        holder.licenseView.setText(truckLicenses[index].getLicense());
        holder.validFromView.setText(truckLicenses[index].getValidFrom());
        holder.validToView.setText(truckLicenses[index].getValidTo());
        return convertView;
    }

    private class TruckLicenseHolder {
        TextView truckNoView;
        TextView licenseView;
        TextView validFromView;
        TextView validToView;
    }


}
