/*
 * Supplies the rows of a list of food items. Each row shows the item's picture, name, yummy factor
 * and an award line, and gets a rounded or striped background from its place in the list. getView
 * inflates a row once and keeps its four views in a ViewHolder on the row's tag, so a recycled row
 * only has its content rebound. The award line is blank while the last feeding, given to the
 * constructor in milliseconds, is younger than the feeding delay. A value of zero means no earlier
 * feeding, so the award always shows.
 */
package com.ralsavo.android.littlegirlmagic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.FoodItem;

import java.util.Date;

public class FoodItemListAdapter extends BaseAdapter {
	
	private FoodItem [] foodItemList;
    private LayoutInflater inflater=null;
    /**
     * Epoch milliseconds of the last feeding; 0 or less means none, and the award text is then
     * always shown.
     */
    private long previousFeedTime = 0;
    private Resources res;
	
    public FoodItemListAdapter(FoodItem [] foodItemArr, long prevFeedingTime) {
		foodItemList = foodItemArr;
		res = MyApp.getContext().getResources();
		previousFeedTime = prevFeedingTime;
		inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    return foodItemList.length;
	}

	@Override
	public Object getItem(int position) { return position;	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    ViewHolder holder;
	    if(convertView == null) {
	      vi = inflater.inflate(R.layout.fooditem, parent, false);
	      holder = new ViewHolder();
	      holder.imgFoodItem = vi.findViewById(R.id.imgFoodItem);
	      holder.lblFoodItemName = vi.findViewById(R.id.lblFoodItemName);
	      holder.lblYummyFactor = vi.findViewById(R.id.lblYummyFactor);
	      holder.lblFoodItemDescription = vi.findViewById(R.id.lblFoodItemDescription);
	      vi.setTag(holder);
	    }
	    else {
	      holder = (ViewHolder)vi.getTag();
	    }
	    FoodItem fi = foodItemList[position];
	    holder.imgFoodItem.setTag(fi.getName());
	    
	    // A drawable that fails to load leaves the image empty, so a recycled row shows no other
	    // food's picture, and the row still gets its text.
	    try{
	      final Drawable d = ContextCompat.getDrawable(MyApp.getContext(), fi.getFoodResId());
		  holder.imgFoodItem.setImageDrawable(d);
	    }catch (Exception e){ holder.imgFoodItem.setImageDrawable(null); }
	    holder.lblFoodItemName.setText(fi.getName());	    
	    holder.lblYummyFactor.setText(res.getString(R.string.yummyfactor) + ":" + " " + foodItemList[position].getYummyFactor());
	    if (previousFeedTime > 0) {
	    	// Whole seconds since feeding. A timestamp ahead of the clock gives a negative count,
	    	// which also falls under the delay and blanks the award.
	    	long secondsSinceLastFeeding = getSecondsByTimeStamp(previousFeedTime);
			// FEEDING_DELAY is compared in minutes here: a delay of 5 gives 300 s, so a feeding
			// 299 s ago blanks the line and one 300 s ago shows it.
			if (secondsSinceLastFeeding < MyApp.getConstants().FEEDING_DELAY * 60) {
				holder.lblFoodItemDescription.setText("");	
			}
			else {
		    	holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), foodItemList[position].getAward()));
			}
	    }
	    else {
	    	holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), foodItemList[position].getAward()));
	    }
	    
        // Even positions take the alt backgrounds. With four items, row 0 gets the first-row
        // shape, row 1 the plain gradient, row 2 the alt gradient and row 3 the plain last-row
        // shape.
        int curRow = position % 2;
	    
        // A lone item gets the fully rounded border instead of the first-row one.
        if (foodItemList.length == 1) vi.setBackgroundResource(R.layout.border_radius_bg);
        else if (position == 0) {
        	// first row 
        	vi.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == foodItemList.length-1) {
		 	     // last row 
        	if (curRow == 0) vi.setBackgroundResource(R.layout.last_row_bg_alt);
        	else vi.setBackgroundResource(R.layout.last_row_bg);
        }
        else {
		 	     // middle rows 
		 	     if (curRow == 0) vi.setBackgroundResource(R.layout.gradient_bg_alt);
		 	     else vi.setBackgroundResource(R.layout.gradient_bg);
        }
	    
	    return vi;
	}

	public class ViewHolder {
		public ImageView imgFoodItem;
		public TextView lblFoodItemName;
		public TextView lblYummyFactor;
		public TextView lblFoodItemDescription;
	}

	private long getSecondsByTimeStamp(long timestampMillis) {
		final long now = new Date().getTime();
		// Integer division drops the remainder, so 1999 ms counts as 1 s.
		return (now - timestampMillis) / 1000;
	}

}
