/*
 * Builds the sliding menu's rows from a list of SlidingMenuItem, filling each row's icon and label
 * from the item's resource ids through AQuery.
 */
package cz.veldanor.android.kometa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.obj.SlidingMenuItem;

import java.util.ArrayList;

/**
 * Sliding menu row: the item's icon and text. getItem returns the SlidingMenuItem itself.
 */
public class SlidingMenuItemAdapter extends ArrayAdapter<SlidingMenuItem> {

	private final LayoutInflater inflater;

	public SlidingMenuItemAdapter(Context context, ArrayList<SlidingMenuItem> items) {
		super(context, 0, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is, and only a missing one is inflated. It is inflated
		// against parent but not attached, because the list adds the row itself.
		if (view == null) {
			view = inflater.inflate(R.layout.item_menu, parent, false);
		}
		SlidingMenuItem item = getItem(position);

		AQuery aq = new AQuery(view);
		aq.id(R.id.imgIcon).image(item.iconId);
		aq.id(R.id.tvMenu).text(item.textId);
		return view;
	}
}
