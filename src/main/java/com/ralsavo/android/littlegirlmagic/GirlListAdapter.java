/*
 * Gives RowListAdapter one row per girl, with the row count fixed to the array length at
 * construction; bindRow fills each row by position.
 */
package com.ralsavo.android.littlegirlmagic;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.littlegirlmagic.entities.Girl;

/**
 * Lists the girls to adopt: head image, name and description.
 */
public class GirlListAdapter extends RowListAdapter {

	private Girl [] girlList;

	public GirlListAdapter(Girl [] girlArr) {
		super(girlArr.length);
		girlList = girlArr;
	}

	@Override
	protected void bindRow(int position, ImageView img, TextView name, TextView description) {
		Girl g = girlList[position];
		img.setImageResource(g.getResourceId());
		name.setText(g.getDefaultName());
		// setText with a resource id loads the localized description string.
		description.setText(g.getDescriptionResourceId());
	}
}
