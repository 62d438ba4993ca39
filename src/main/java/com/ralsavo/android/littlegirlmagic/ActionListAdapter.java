/*
 * Gives RowListAdapter one row per action in the array; bindRow fills the image, the name and the
 * award text by position.
 */
package com.ralsavo.android.littlegirlmagic;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Action;

/**
 * Lists the care actions: image, name and award points.
 */
public class ActionListAdapter extends RowListAdapter {

	private Action [] actionList;

	public ActionListAdapter(Action [] actionArr) {
		super(actionArr.length);
		actionList = actionArr;
	}

	@Override
	protected void bindRow(int position, ImageView img, TextView name, TextView description) {
		Action a = actionList[position];
		img.setImageResource(a.getResId());
		name.setText(a.getName());
		// The award is put into the localized plusxpoints string, read through the application
		// context.
		description.setText(String.format(MyApp.getContext().getString(R.string.plusxpoints), a.getAward()));
	}
}
