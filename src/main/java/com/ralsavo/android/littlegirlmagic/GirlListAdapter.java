package com.ralsavo.android.littlegirlmagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.littlegirlmagic.entities.Girl;

/**
 * Lists the girls to adopt: head image, name and description.
 */
public class GirlListAdapter extends BaseAdapter {

	private Girl [] girlList;
	private LayoutInflater inflater = null;

	public GirlListAdapter(Girl [] girlArr) {
		girlList = girlArr;
		inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return girlList.length;
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) vi = inflater.inflate(R.layout.listitem, parent, false);
		Girl g = girlList[position];
		((ImageView)vi.findViewById(R.id.imgListItem)).setImageResource(g.getResourceId());
		((TextView)vi.findViewById(R.id.lblListItemName)).setText(g.getDefaultName());
		((TextView)vi.findViewById(R.id.lblListItemDescription)).setText(g.getDescriptionResourceId());
		OptionListAdapter.setRowBackground(vi, position, girlList.length);
		return vi;
	}
}
