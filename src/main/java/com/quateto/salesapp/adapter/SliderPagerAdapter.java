/*
 * Supplies image slides to a ViewPager, one per drawable resource id in the list. instantiateItem
 * inflates a slide, sets its image, adds it to the pager and returns the view itself as the page
 * key. isViewFromObject matches by identity, and destroyItem removes that same view. Tapping the
 * image on one of the first three slides opens a web page; taps on later slides do nothing.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quateto.salesapp.R;

import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {

    /**
     * Drawable resource ids, one per page; their count is the page count.
     */
    private List<Integer> imageResIds;
    private Context context;

    public SliderPagerAdapter(Context c, List<Integer> imageResIds) {
        this.context = c;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.item_slider, null);
        TextView textView = (TextView) v.findViewById(R.id.textView);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
        // Shown as the view's background, so it is stretched to the image view's bounds.
        imageView.setBackgroundResource(imageResIds.get(position));

        // Positions past 2 match no case below, so their taps do nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // each of the first three slides opens its web page
                switch (position){
                    case 0: {
                        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fuel-company.example/retail"));
                        context.startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fuel-company.example/gas"));
                        context.startActivity(intent);
                        break;
                    }
                    case 2:{
                        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.oil-products.example"));
                        context.startActivity(intent);
                        break;
                    }
                }
            }
        });
        // The cast requires the container to be a ViewPager.
        ViewPager vp = (ViewPager) container;
        vp.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        // The object is the view returned by instantiateItem, so it can be removed directly.
        View v = (View) object;
        vp.removeView(v);
    }
}
