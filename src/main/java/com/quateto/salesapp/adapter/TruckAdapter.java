/*
 * Shows an array of tank trucks as cards with truck number, capacity and number of compartments.
 * The array sits in a static field, so each constructor call replaces it for every instance.
 * getView inflates a card only when no recycled view is passed, keeps its three text views in a
 * holder set as the view's tag, and fills them from the truck at the given index.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.TankTruck;

public class TruckAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private static TankTruck[] tankTrucks ;
	
	public TruckAdapter(Context context, TankTruck[] tankTrucks) {
		TruckAdapter.tankTrucks = tankTrucks;
		inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        return tankTrucks.length;
    }

    @Override
    public Object getItem(int position) {
        return tankTrucks[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a truck when the array changes.
        return position;
    }

   

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        TruckAdapter.TruckHolder holder = null;
        if( convertView == null)
        {
            convertView = inflater.inflate( R.layout.cardview_truckdata, null);
            holder = new TruckAdapter.TruckHolder();
            holder.truckNoView = (TextView)convertView.findViewById(R.id.edtTruckNo);
            holder.capacityView = (TextView)convertView.findViewById(R.id.edtCapacity);
            holder.compartmentsView = (TextView)convertView.findViewById(R.id.edtCompartmentsNo);
            convertView.setTag( holder );
        }
        else {
            holder = (TruckHolder)convertView.getTag();
        }

        holder.truckNoView.setText(tankTrucks[index].getTruckNo());
        // Capacity is shown with a " L" suffix, so 12000 becomes "12000 L".
        holder.capacityView.setText(tankTrucks[index].getCapacity()+" L");
        holder.compartmentsView.setText(tankTrucks[index].getNoOfCompartments());
        return convertView;
    }

    private class TruckHolder {
        TextView truckNoView;
        TextView capacityView;
        TextView compartmentsView;
    }


}
