/*
 * Builds a vertical timeline of ImageOptions rows, optionally sorted by key, where each row has a
 * title, a description, a round image and connector lines above and below. The constructor sorts
 * the given list in place before storing it, so items and the list handed to the superclass are
 * the same object in the same order. getView inflates a fresh row on every call, picks a tracking
 * layout for a "Sales Order Generated" row, and sizes lines, image and background from each item's
 * dp values. When trackFlag is "Y", tapping the tracking text opens WebViewTrackActivity for the
 * vehicle and destination held by the adapter.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateto.salesapp.ImageOptions;
import com.quateto.salesapp.R;
import com.quateto.salesapp.WebViewTrackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineAdapter extends ArrayAdapter<ImageOptions> {
	private List<ImageOptions> items;
	private Context context;
    private String vehicleId;
    private String trackFlag;
    private String destLat;
    private String destLng;

    public TimelineAdapter(Context context, int textViewResourceId, ArrayList<ImageOptions> objects, boolean sortbyKey, String vehicleId, String trackFlag, String destLat, String destLng) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.vehicleId = vehicleId;
        if(sortbyKey)
        	objects = this.sortByKey(objects); 
        this.items = objects;
        this.trackFlag = trackFlag;
        this.destLat=destLat;
        this.destLng=destLng;

    }

    /**
     * Orders the list by descending key in place and returns it: each slot takes any later item
     * whose key is greater or equal, so keys [1, 3, 2] become [3, 1, 2] after slot 0 and [3, 2, 1]
     * after slot 1. Pairs where either key is null are never compared, so null-key items stay
     * wherever the swaps leave them, and equal keys may trade places.
     */
    private ArrayList<ImageOptions> sortByKey(ArrayList<ImageOptions> objIO) {
    	if(objIO.isEmpty() || objIO.get(0)==null)
    		return objIO;
    	int pos, pos2, len = objIO.size();

        // currently selected value is (max) value
        for (pos = 0; pos < len-1; pos++) {

            // `pos2` will be incremented until the last value is reached.
            for (pos2 = pos+1; pos2 < len; pos2++) {

                // if this value is >= (max) value, make the current value our new (max) value.
            	if (objIO.get(pos).getKey()!=null && objIO.get(pos2).getKey()!=null) {
	                if (objIO.get(pos).getKey().compareTo(objIO.get(pos2).getKey()) <= 0) {
	                	Collections.swap(objIO, pos, pos2);    // swap.
	                }
            	}
                
            }

        }

    	return objIO;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageOptions item = items.get(position);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String title = items.get(position).getTitle();
        final View v;
        // trackFlag is read only for titles matching "Sales Order Generated" case-insensitively,
        // so it must be non-null whenever such a title is present; any flag other than "Y" or "N"
        // falls through to the plain row.
        if ("Sales Order Generated".equalsIgnoreCase(title) && trackFlag.equals("Y")) {
        	v = vi.inflate(R.layout.ctimeline_row_track, null);

            final TextView textView= (TextView) v.findViewById(R.id.crowTrack);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent takes its extras from the adapter's fields, not from the item, so
                    // every tracking row opens the same vehicle and destination.
                    Intent intent = new Intent(getContext(), WebViewTrackActivity.class);
                    intent.putExtra("vehicleId", vehicleId);
                    intent.putExtra("destLat", destLat);
                    intent.putExtra("destLng", destLng);
                    getContext().startActivity(intent);
                }
            });
        }else if("Sales Order Generated".equalsIgnoreCase(title) && trackFlag.equals("N")){
        	v = vi.inflate(R.layout.ctimeline_row_track, null);
        	TextView textView= (TextView) v.findViewById(R.id.crowTrack);
        	// With flag "N" the tracking text is still shown but recoloured and made unfocusable,
        	// and no click listener is attached.
        	textView.setTextColor(context.getResources().getColor(R.color.common_google_signin_btn_text_light_default));
        	textView.setFocusable(false);
        	
        }else{
        	v = vi.inflate(R.layout.ctimeline_row, null);
        }
        
        // Title, description, image and top and bottom lines
        TextView tvTitle = (TextView) v.findViewById(R.id.crowTitle);
        TextView tvDesc = (TextView) v.findViewById(R.id.crowDesc);
        ImageView ivImg = (ImageView) v.findViewById(R.id.crowImg);
        View upperView = v.findViewById(R.id.crowUpperLine);
        View lowerView = v.findViewById(R.id.crowLowerLine);
        
        
        // Sizes in ImageOptions are in dp; each is turned into pixels as dp times density plus
        // 0.5, then truncated, so 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        
        // If first and only item, do not display top/bottom bars
        if(position==0 && position==items.size()-1){
        	upperView.setVisibility(View.INVISIBLE);
        	lowerView.setVisibility(View.INVISIBLE);
        	// If first, set top/bottom bar params
        }else if(position==0){
        	// The first row hides its upper line; its lower line takes this item's colour and
        	// width, and the next row's upper line reads the same item, so the connector between
        	// the two rows matches.
        	int bar = (int)((item.getLineSize() * density) + 0.5f);
        	upperView.setVisibility(View.INVISIBLE);
    		lowerView.setBackgroundColor(item.getLineColor());
    		ViewGroup.LayoutParams lparams = lowerView.getLayoutParams();
        	lparams.width = bar;
        	// If last, set top/bottom bar params
        }else if(position==items.size()-1){
        	// The last row has no lower line, and its upper line copies the previous item's size
        	// and colour to continue the connector below that row.
        	int bar = (int)((items.get(position - 1).getLineSize() * density) + 0.5f);
        	lowerView.setVisibility(View.INVISIBLE);
    		upperView.setBackgroundColor(items.get(position - 1).getLineColor());
    		ViewGroup.LayoutParams lparams = upperView.getLayoutParams();
    		lparams.width = bar;
    		// If middle, set top/bottom bar params
        }else{
        	int thisBar = (int)((item.getLineSize() * density) + 0.5f);
        	int lastBar = (int)((items.get(position - 1).getLineSize() * density) + 0.5f);
    		lowerView.setBackgroundColor(item.getLineColor());
    		upperView.setBackgroundColor(items.get(position - 1).getLineColor());
    		ViewGroup.LayoutParams upperParams = upperView.getLayoutParams();
    		upperParams.width = lastBar;
    		ViewGroup.LayoutParams lowerParams = lowerView.getLayoutParams();
    		lowerParams.width = thisBar;
        }
        
        // Title
        if(item.getTitle()==null){
        	// A null title removes its view from the layout; a title colour of 0 keeps the
        	// layout's own text colour, and the description below follows the same rule.
        	tvTitle.setVisibility(View.GONE);
        }else{
        	tvTitle.setText(item.getTitle());
        	if(item.getTitleColor()!=0)
        		tvTitle.setTextColor(item.getTitleColor());
        }
        
        // Desc
        if(item.getDescription()==null){
        	tvDesc.setVisibility(View.GONE);
        }else{
        	tvDesc.setText(item.getDescription());
        	if(item.getDescriptionColor()!=0)
        		tvDesc.setTextColor(item.getDescriptionColor());
        }
        
        // Image
        if(item.getImage()!=null)
        	ivImg.setImageBitmap(item.getImage());
        
        // The image is square with its side converted from dp; a null image leaves the layout's
        // default picture because the row is freshly inflated.
        int size = (int)((item.getImageSize() * density) + 0.5f);
        ivImg.getLayoutParams().width = size;
        ivImg.getLayoutParams().height = size;
        
        // Background
        View bg = v.findViewById(R.id.crowBackground);
        // A background colour of 0 removes the background drawable; otherwise the background is
        // sized to the image when backgroundSize is -1, or to its own dp size.
        if(item.getBackgroundColor()==0){
        	bg.setBackground(null);
        }else{
        	// If this is - 1, make the background the same diameter as the image.
        	if(item.getBackgroundSize()==-1){
	            bg.getLayoutParams().width = size;
	            bg.getLayoutParams().height = size;
	        }else{
		        int sizeBg = (int)((item.getBackgroundSize() * density) + 0.5f);
		        bg.getLayoutParams().width = sizeBg;
		        bg.getLayoutParams().height = sizeBg;
	        }
        
        	// The background must be a GradientDrawable or null, or the cast throws; mutate gives
        	// this view its own drawable state, so setting the colour does not recolour other rows
        	// inflated from the same resource.
        	GradientDrawable gd = (GradientDrawable)bg.getBackground(); 
	        if (gd != null)
	        	((GradientDrawable) gd.mutate()).setColor(item.getBackgroundColor());
        }
        
        // position image correctly
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivImg.getLayoutParams();
        // Negative top and bottom margins of half the image size cancel the image's height in its
        // parent's layout; integer division rounds down, so a 41 px image gets -20 above and
        // below.
        int marg = (size/2)*-1;
        lp.setMargins(0, marg, 0, marg);
        
        return v;
 
    }

    
}
