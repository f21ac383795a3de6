/*
 * Binds skater statistics into item_stats_player. Besides copying columns, bindView derives three
 * values: the rank from the cursor position, points as goals plus asists, and the shot percentage
 * from goals and str. It also formats the plus value with a sign and builds a "surname initial."
 * name.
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

public class PlayerStatsCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;

	public PlayerStatsCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AQuery aq = new AQuery(view);
		// The 0-based cursor position plus one gives the rank, so the cursor's order is the
		// ranking.
		String pos = String.valueOf(cursor.getPosition() + 1) + ".";
		aq.id(R.id.tvPos).text(pos);
		// Points are computed, not read: 12 goals and 8 asists give "20".
		aq.id(R.id.tvPoints).text(String.valueOf(cursor.getInt(cursor.getColumnIndex("goals")) + cursor.getInt(cursor.getColumnIndex("asists"))));
		aq.id(R.id.tvGames).text(cursor.getString(cursor.getColumnIndex("games")));
		aq.id(R.id.tvGoals).text(cursor.getString(cursor.getColumnIndex("goals")));
		aq.id(R.id.tvAsists).text(cursor.getString(cursor.getColumnIndex("asists")));
		aq.id(R.id.tvGph).text(cursor.getString(cursor.getColumnIndex("gph")));
		aq.id(R.id.tvGos).text(cursor.getString(cursor.getColumnIndex("gos")));
		aq.id(R.id.tvGvi).text(cursor.getString(cursor.getColumnIndex("gvi")));
		
		int plus = cursor.getInt(cursor.getColumnIndex("plus"));
		// A leading "+" is added only for positive values: 5 shows "+5", -3 shows "-3" and 0 shows
		// "0".
		aq.id(R.id.tvPlus).text((plus > 0 ? "+" : "") + plus);
		aq.id(R.id.tvStr).text(cursor.getString(cursor.getColumnIndex("str")));
		
		// The float division lets the fraction survive before the cast truncates: 7 goals from 45
		// str gives 15.55…, shown as 15. With str at 0 the float result is not a real number, so
		// the next check forces 0.
		int percent = (int)((cursor.getInt(cursor.getColumnIndex("goals")) / (float)cursor.getInt(cursor.getColumnIndex("str")) * 100));
		if (cursor.getInt(cursor.getColumnIndex("str")) == 0) {
			percent = 0;
		}		
		aq.id(R.id.tvStrPercent).text(percent + "%");
		aq.id(R.id.tvTm).text(cursor.getString(cursor.getColumnIndex("pen")));
		
		// Example: surname "Novak", name "Jan" gives "Novak J.". charAt(0) needs a non-empty name.
		String name = cursor.getString(cursor.getColumnIndex("surname")) + " " + cursor.getString(cursor.getColumnIndex("name")).charAt(0) + ".";
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setText(name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_stats_player, parent, false);
		return view;
	}

}
