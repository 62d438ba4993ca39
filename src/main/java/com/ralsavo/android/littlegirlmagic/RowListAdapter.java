package com.ralsavo.android.littlegirlmagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the girl, care action and costume/hairdo lists: an image, a name and a line below
 * it, on FoodItemListAdapter's row backgrounds.
 */
public abstract class RowListAdapter extends BaseAdapter {

	private int count = 0;
	private LayoutInflater inflater = null;

	public RowListAdapter(int rowCount) {
		count = rowCount;
		inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Fills the row at the position. */
	protected abstract void bindRow(int position, ImageView img, TextView name, TextView description);

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) vi = inflater.inflate(R.layout.listitem, parent, false);
		bindRow(position, (ImageView)vi.findViewById(R.id.imgListItem), (TextView)vi.findViewById(R.id.lblListItemName),
				(TextView)vi.findViewById(R.id.lblListItemDescription));

		// As in FoodItemListAdapter: rounded when alone, first and last rows shaped, the others
		// alternating by parity.
		int curRow = position % 2;
		if (count == 1) vi.setBackgroundResource(R.layout.border_radius_bg);
		else if (position == 0) vi.setBackgroundResource(R.layout.first_row_bg);
		else if (position == count - 1) vi.setBackgroundResource(curRow == 0 ? R.layout.last_row_bg_alt : R.layout.last_row_bg);
		else vi.setBackgroundResource(curRow == 0 ? R.layout.gradient_bg_alt : R.layout.gradient_bg);
		return vi;
	}
}
