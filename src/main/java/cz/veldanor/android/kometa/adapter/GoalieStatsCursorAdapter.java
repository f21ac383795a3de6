/*
 * Binds goalie statistics rows into item_stats_goalie. bindView shows the table rank, taken from
 * the cursor position, next to the stat columns and a short name. The cursor's row order therefore
 * is the ranking.
 */
package cz.veldanor.android.kometa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.R;

public class GoalieStatsCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;

	public GoalieStatsCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AQuery aq = new AQuery(view);
		// The rank is the 0-based cursor position plus one, so the first row shows "1.".
		String pos = String.valueOf(cursor.getPosition() + 1) + ".";
		aq.id(R.id.tvPos).text(pos);
		aq.id(R.id.tvGames).text("" + cursor.getString(cursor.getColumnIndex("games")));
		aq.id(R.id.tvSaves).text(cursor.getString(cursor.getColumnIndex("saves_pct")));
		aq.id(R.id.tvAvg).text("" + cursor.getString(cursor.getColumnIndex("avarage")));
		aq.id(R.id.tvMin).text(cursor.getString(cursor.getColumnIndex("minutes")));
		aq.id(R.id.tvTm).text(cursor.getString(cursor.getColumnIndex("pen")));
		
		// Builds "surname initial." such as "Novak J." from name "Jan". charAt(0) needs a
		// non-empty name.
		String name = cursor.getString(cursor.getColumnIndex("surname")) + " " + cursor.getString(cursor.getColumnIndex("name")).charAt(0) + ".";
		aq.id(R.id.tvName).text(name);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with false sizes the row for the list without attaching it.
		View view = inflater.inflate(R.layout.item_stats_goalie, parent, false);
		return view;
	}

}
