/*
 * Stand-in for CommonsWare's SectionedAdapter (com.commonsware.android.listview), which no
 * registry here serves: a list adapter over sections, each a header row (from getHeaderView)
 * followed by the rows of its own adapter.
 */
package com.commonsware.android.listview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SectionedAdapter extends BaseAdapter {

	private final ArrayList<String> captions = new ArrayList<String>();
	private final ArrayList<Adapter> adapters = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		adapters.add(adapter);
		// A section that changes (a requeried cursor) changes the whole list.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	/** Section index and row inside that section's adapter (-1 for its header) of a list position. */
	private int[] locate(int position) {
		int section = 0;
		while (position > adapters.get(section).getCount()) {
			position -= adapters.get(section).getCount() + 1;
			section++;
		}
		return new int[] { section, position - 1 };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : adapters) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? captions.get(at[0]) : adapters.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? position : adapters.get(at[0]).getItemId(at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : adapters) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	/** Headers are type 0; each section's rows follow the types of the sections before it. */
	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return 0;
		}
		int type = 1;
		for (int section = 0; section < at[0]; section++) {
			type += adapters.get(section).getViewTypeCount();
		}
		return type + adapters.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return getHeaderView(captions.get(at[0]), at[0], convertView, parent);
		}
		return adapters.get(at[0]).getView(at[1], convertView, parent);
	}
}
