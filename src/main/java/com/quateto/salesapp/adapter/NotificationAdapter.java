/*
 * Feeds a list of notification strings to an Android list view, one card per string. The list is
 * kept in a static field, so every instance reads whichever list the latest constructor call
 * stored, and changes to that list show up on the next redraw. getView reuses recycled rows by
 * storing a holder for the card's text view in the row's tag, so the view lookup happens only when
 * a row is first inflated.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.salesapp.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter{
	
	
	private LayoutInflater inflater;
	private static ArrayList<String> notifications ;
	
	public NotificationAdapter(Context context, ArrayList<String> notifications) {
		NotificationAdapter.notifications = notifications;
		inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot and not the notification
        // text.
        return position;
    }

   

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        NotificationAdapter.NotificationHolder holder = null;
        if( convertView == null)
        {
            convertView = inflater.inflate( R.layout.cardview_notification, null);
            holder = new NotificationAdapter.NotificationHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.tvnotification);
            convertView.setTag( holder );
        }
        else {
            holder = (NotificationAdapter.NotificationHolder)convertView.getTag();
        }
        holder.textView.setText(notifications.get(index));
        return convertView;
    }

    private class NotificationHolder {
        TextView textView;
        
    }


}
