package com.ralsavo.android.littlegirlmagic;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.littlegirlmagic.entities.Option;

/**
 * Lists costumes or hairdos: image, name and description. The row whose option id is the current
 * id is marked.
 */
public class OptionListAdapter extends RowListAdapter {

	private Option [] optionList;
	private int currentId = 0;

	public OptionListAdapter(Option [] optionArr, int currId) {
		super(optionArr.length);
		optionList = optionArr;
		currentId = currId;
	}

	@Override
	protected void bindRow(int position, ImageView img, TextView name, TextView description) {
		Option o = optionList[position];
		img.setImageResource(o.getResId());
		name.setText(o.getId() == currentId ? "\u2713 " + o.getName() : o.getName());
		description.setText(o.getDescription());
	}
}
