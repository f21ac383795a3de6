/*
 * Binds a schedule cursor to item_event_list rows. The date comes from the start column, and the
 * row changes by whether that moment is already past. Past games show the score, colored by
 * whether the team named in team_short_name lost. Future games show the start time and a basket
 * icon when a ticket URL exists. Because views are recycled, every branch sets the visibility of
 * each widget it touches.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventCursorAdapter extends CursorAdapter {
	
	/**
	 * All three formats are shared by every bindView call on this adapter and use the default
	 * locale and time zone. SimpleDateFormat holds mutable state, so they are not for concurrent
	 * use. Example: "2013-09-14 17:30:00" prints as "14. 9." and "17:30".
	 */
	protected final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("d. M.");
	protected final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");

	private final LayoutInflater inflater;
	
	/**
	 * Compared with the game_team1 and game_team2 columns to choose the loss color.
	 */
	protected String team_short_name;
	
	public EventCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		team_short_name = context.getString(R.string.team_short_name);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Date date = null;
		Date now = new Date();
		try {
			date = sourceFormat.parse(cursor.getString(cursor.getColumnIndex("start")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvDate.setText(dateFormat.format(date));
		
		AQuery aq = new AQuery(view);
		aq.id(R.id.tvTeams).text(cursor.getString(cursor.getColumnIndex("game_team1_short_name")) + " - " + cursor.getString(cursor.getColumnIndex("game_team2_short_name")));
		
		// Reset first so a recycled row does not keep the clickable state set for another event;
		// only the branch for a future event without a ticket URL sets it back to true.
		view.setClickable(false);
		
		// Past games drop the time and show the result; the comparison is against the moment
		// bindView runs, not a fixed date.
		if (date.before(now)) {
			aq.id(R.id.tvTime).gone();
			
			int score1 = cursor.getInt(cursor.getColumnIndex("game_score1"));
			int score2 = cursor.getInt(cursor.getColumnIndex("game_score2"));
			
			// Win color is the default. It switches to lose only when the team is team1 and scored
			// less, or team2 and score1 is higher. Example: team2 is ours at 3:1, so it loses.
			// Ties and games the team did not play keep the win color.
			int colorId = R.color.score_win;
			if ((cursor.getString(cursor.getColumnIndex("game_team1")).equals(team_short_name) && (score1 < score2)) ||
				(cursor.getString(cursor.getColumnIndex("game_team2")).equals(team_short_name) && (score1 > score2))) {
				colorId = R.color.score_lose;
			}
			
			// visible() is needed because a future-event row reused here had the score gone.
			aq.id(R.id.tvScore).visible().text(score1 + ":" + score2).textColor(context.getResources().getColor(colorId));
			aq.id(R.id.imgBasket).gone();
		}
		else {
			// a start time of midnight is not shown
			if (timeFormat.format(date).equals("0:00")) {
				aq.id(R.id.tvTime).gone();
			}
			else {
				aq.id(R.id.tvTime).visible().text(timeFormat.format(date));
			}
			aq.id(R.id.tvScore).gone();
			
			// A clickable row view takes the touch itself, so the list's item-click listener fires
			// only for rows left non-clickable. Those are past games and future games with a
			// ticket URL, which show the basket.
			if (cursor.getString(cursor.getColumnIndex("ticket_url")).equals("")) {
				aq.id(R.id.imgBasket).gone();				
				view.setClickable(true);				
			}
			else {				
				aq.id(R.id.imgBasket).visible();
			}
		}		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_event_list, parent, false);
		return view;
	}
}
