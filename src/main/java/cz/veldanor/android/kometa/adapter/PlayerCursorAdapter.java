/*
 * Binds roster rows into item_player_list, showing the jersey number and the full name. The
 * surname is upper-cased. A jersey value of "0" hides the number while keeping its space.
 */
package cz.veldanor.android.kometa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.R;

public class PlayerCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;

	public PlayerCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		String jersey = cursor.getString(cursor.getColumnIndex("jersey"));
		// Example: name "Jan", surname "Novak" gives "Jan NOVAK". toUpperCase uses the default
		// locale.
		String name = cursor.getString(cursor.getColumnIndex("name")) + " " + cursor.getString(cursor.getColumnIndex("surname")).toUpperCase();
		
		AQuery aq = new AQuery(view);
		// Compared as text, so only the exact string "0" hides the number. invisible keeps the
		// space, so names stay aligned with rows that show one.
		if (jersey.equals("0")) {
			aq.id(R.id.tvJersey).invisible();
		}
		else {
			// visible() undoes an invisible state left on a recycled row; "17" shows as "#17".
			aq.id(R.id.tvJersey).visible().text("#" + jersey);
		}
		
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setText(name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_player_list, parent, false);
		return view;
	}

}
