/*
 * Binds league table rows into item_team_table. Rank comes from the cursor position, so rows must
 * arrive in standing order. The score is joined from the sg and ag columns. A signed balance is
 * derived from the win and loss counts, while points are shown as stored in p.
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

public class TeamStatsCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	
	public TeamStatsCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AQuery aq = new AQuery(view);
		// The first cursor row shows "1.".
		String pos = String.valueOf(cursor.getPosition() + 1) + ".";
		aq.id(R.id.tvPos).text(pos);
		aq.id(R.id.tvName).text(cursor.getString(cursor.getColumnIndex("short_name")));
		aq.id(R.id.tvGames).text(cursor.getString(cursor.getColumnIndex("games")));
		// Shown as "sg:ag", for example "45:30".
		aq.id(R.id.tvScore).text(cursor.getString(cursor.getColumnIndex("sg")) + ":" + cursor.getString(cursor.getColumnIndex("ag")));
		
		aq.id(R.id.tvW).text(cursor.getString(cursor.getColumnIndex("w")));
		aq.id(R.id.tvOtw).text(cursor.getString(cursor.getColumnIndex("otw")));
		aq.id(R.id.tvL).text(cursor.getString(cursor.getColumnIndex("l")));
		aq.id(R.id.tvOtl).text(cursor.getString(cursor.getColumnIndex("otl")));
		
		// Balance is w + otw - l - otl: 10, 2, 5 and 1 give 6, shown as "+6". Zero and negative
		// values get no "+".
		int plus = cursor.getInt(cursor.getColumnIndex("w")) + cursor.getInt(cursor.getColumnIndex("otw")) - cursor.getInt(cursor.getColumnIndex("l")) - cursor.getInt(cursor.getColumnIndex("otl"));
		aq.id(R.id.tvPlus).text((plus > 0 ? "+" : "") + plus);
		
		// Points are read from p, not derived from the win and loss columns.
		aq.id(R.id.tvPoints).text(cursor.getString(cursor.getColumnIndex("p")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_team_table, parent, false);
		return view;
	}
}
