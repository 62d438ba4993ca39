package com.ralsavo.android.littlegirlmagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.littlegirlmagic.entities.Option;

/**
 * Lists costumes or hairdos: image, name and description. The row whose option id is the current
 * id is marked.
 */
public class OptionListAdapter extends BaseAdapter {

	private Option [] optionList;
	private int currentId = 0;
	private LayoutInflater inflater = null;

	public OptionListAdapter(Option [] optionArr, int currId) {
		optionList = optionArr;
		currentId = currId;
		inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return optionList.length;
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) vi = inflater.inflate(R.layout.listitem, parent, false);
		Option o = optionList[position];
		((ImageView)vi.findViewById(R.id.imgListItem)).setImageResource(o.getResId());
		String name = o.getName();
		if (o.getId() == currentId) name = "\u2713 " + name;
		((TextView)vi.findViewById(R.id.lblListItemName)).setText(name);
		((TextView)vi.findViewById(R.id.lblListItemDescription)).setText(o.getDescription());
		setRowBackground(vi, position, optionList.length);
		return vi;
	}

	/**
	 * The row backgrounds of FoodItemListAdapter: rounded when alone, first and last rows shaped,
	 * the others alternating by parity.
	 */
	static void setRowBackground(View vi, int position, int count) {
		int curRow = position % 2;
		if (count == 1) vi.setBackgroundResource(R.layout.border_radius_bg);
		else if (position == 0) vi.setBackgroundResource(R.layout.first_row_bg);
		else if (position == count - 1) vi.setBackgroundResource(curRow == 0 ? R.layout.last_row_bg_alt : R.layout.last_row_bg);
		else vi.setBackgroundResource(curRow == 0 ? R.layout.gradient_bg_alt : R.layout.gradient_bg);
	}
}
