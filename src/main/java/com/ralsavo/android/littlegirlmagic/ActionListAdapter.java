package com.ralsavo.android.littlegirlmagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Action;

/**
 * Lists the care actions: image, name and award points.
 */
public class ActionListAdapter extends BaseAdapter {

	private Action [] actionList;
	private LayoutInflater inflater = null;

	public ActionListAdapter(Action [] actionArr) {
		actionList = actionArr;
		inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return actionList.length;
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) vi = inflater.inflate(R.layout.listitem, parent, false);
		Action a = actionList[position];
		((ImageView)vi.findViewById(R.id.imgListItem)).setImageResource(a.getResId());
		((TextView)vi.findViewById(R.id.lblListItemName)).setText(a.getName());
		((TextView)vi.findViewById(R.id.lblListItemDescription)).setText(String.format(MyApp.getContext().getString(R.string.plusxpoints), a.getAward()));
		OptionListAdapter.setRowBackground(vi, position, actionList.length);
		return vi;
	}
}
