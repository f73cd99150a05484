/*
 * Feeds a ViewPager one slide per drawable resource id in the list, inflating a slider item and
 * setting that id as its image's background.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quateto.salesapp.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<Integer> imageIds;
	public ImagePagerAdapter(Context ctxt, List<Integer> images){
		context=ctxt;
		imageIds=images;
	}
 
	@Override
	public int getCount() {
		return imageIds.size();
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key returned by instantiateItem, so an identity comparison
		// is enough.
		return view == (object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
/* instantiates view using position */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is inflated fresh with no parent and added at index 0 of the container, which
		// must be a ViewPager; destroyItem later removes that same view.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.item_slider, null);
 
		TextView textView = (TextView) itemView.findViewById(R.id.textView);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
 
		imageView.setBackgroundResource(imageIds.get(position));
 
		((ViewPager) container).addView(itemView,0);
		return itemView;
	}
}
