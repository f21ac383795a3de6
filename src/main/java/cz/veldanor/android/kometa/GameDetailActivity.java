/*
 * Shows the details of one game, found by the "id" intent extra in the event content provider. If
 * the row has no stats yet, GameDetailApiUpdate downloads them in the background, queries the row
 * again and then fills the screen or closes it. initGui fills the views from the row and scans all
 * events sorted by start time to find the neighbouring games. It sets prevId and nextId, which
 * onClick later reads to reopen this activity on a neighbouring game without animation.
 */
package cz.veldanor.android.kometa;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import cz.veldanor.android.kometa.core.EventDetailApiParser;
import cz.veldanor.android.kometa.providers.EventContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameDetailActivity extends SherlockActivity implements OnClickListener{

	/**
	 * Id of the shown event, kept in a field because onPostExecute queries it again after the
	 * download.
	 */
	String id;

	/**
	 * Parses the stored "start" column, for example "2013-02-10 17:30:00".
	 */
	SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stay null unless initGui finds a neighbouring game with a non-empty score, so a click while
	 * null does nothing.
	 */
	String prevId = null, nextId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		id = getIntent().getStringExtra("id");
		
		Cursor cursor = getCursor(id);
		
		// A null game_stats is the marker that the detail part of the event has not been fetched
		// yet.
		String game_stats = cursor.getString(cursor.getColumnIndex("game_stats"));
		if(game_stats == null)
			// detail not downloaded yet -> load it in background
			loadBgData(id);
		else
			initGui(cursor);
		
		cursor.close();
	}

	/**
	 * Returns a cursor already moved to the matching row; the caller owns it and must close it.
	 */
	private Cursor getCursor(String id) {
		Uri URI = EventContentProvider.CONTENT_URI;
		String[] projection = {"_id", "game_label",
				"start", "game_team1_name",
				"game_team2_name", "game_score1",
				"game_score2", "game_stats",
				"game_report", "game_team1_players",
				"game_team2_players", "game_team1_short_name",
				"game_team2_short_name"};
		String selection = "_id = ?";
		String[] selectionArgs = {id};
		Cursor cursor = getContentResolver().query(URI, projection, selection, selectionArgs, null);
		// On an empty result moveToFirst leaves the cursor after the last row, which the next
		// check turns into an exception once the cursor is closed.
		cursor.moveToFirst();
		if(cursor.isAfterLast()) {
			cursor.close();
			throw new IllegalStateException("Event not found");
		}
		return cursor;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadBgData(String id) {
		new GameDetailApiUpdate().execute(id);
	}

	private void initGui(Cursor cursor) {
		AQuery aq = new AQuery(this);

		// Event date
		Date start = new Date();
		// If parsing fails, start keeps its initial value, so the current date is shown instead.
		try {
			start = sqlFormat.parse(cursor.getString(cursor.getColumnIndex("start")));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Fills the round label and the start date, formatted in the device's medium date style,
		// into the game_detail_round template.
		String round = String.format(getString(R.string.game_detail_round), 
				cursor.getString(cursor.getColumnIndex("game_label")),
				DateFormat.getMediumDateFormat(this).format(start));
		aq.id(R.id.tvRound).text(round);

		// Teams
		aq.id(R.id.tvTeam1Name).text(cursor.getString(cursor.getColumnIndex("game_team1_name")));
		aq.id(R.id.tvTeam2Name).text(cursor.getString(cursor.getColumnIndex("game_team2_name")));
		aq.id(R.id.tvTeam1Score).text(cursor.getString(cursor.getColumnIndex("game_score1")));
		aq.id(R.id.tvTeam2Score).text(cursor.getString(cursor.getColumnIndex("game_score2")));

		// Stats
		aq.id(R.id.tvStats).text(Html.fromHtml(cursor.getString(cursor.getColumnIndex("game_stats"))));

		// Players
		Spanned teamPlayers = Html.fromHtml(String.format(getText(R.string.game_detail_team_players).toString(),
				cursor.getString(cursor.getColumnIndex("game_team1_short_name")),
				cursor.getString(cursor.getColumnIndex("game_team1_players")),
				cursor.getString(cursor.getColumnIndex("game_team2_short_name")),
				cursor.getString(cursor.getColumnIndex("game_team2_players"))).toString());
		// teamPlayers was built by putting both short names and player lists into the
		// game_detail_team_players template, then parsing the result as HTML.
		aq.id(R.id.tvPlayers).text(teamPlayers);

		// WebView Report
		WebView vwReport = (WebView)findViewById(R.id.wvReport);
		// NO_CSS_MARGIN is put in front of the stored report HTML before it is loaded with a null
		// base URL.
		vwReport.loadDataWithBaseURL(null, BaseActivity.NO_CSS_MARGIN +
				cursor.getString(cursor.getColumnIndex("game_report")), "text/html", "utf-8", null);
		
		// get prev and next game id
		Uri URI = EventContentProvider.CONTENT_URI;
		String[] projection = {"_id", "start",
				"game_team1", "game_team2", "game_team1_short_name",
				"game_team2_short_name", "game_score1", "game_score2",
				"ticket_url"
				};
		String sortOrder = "start";
		// Queries every event with no selection, ordered by start, so the rows next to the current
		// one are the games before and after it.
		Cursor prevNext = getContentResolver().query(URI, projection, null, null, sortOrder);
		prevNext.moveToFirst();
		// Linear scan to the current row; if the id is not found the cursor ends after the last
		// row.
		while(!prevNext.isAfterLast() && !prevNext.getString(prevNext.getColumnIndex("_id")).equals(id))
			prevNext.moveToNext();

		// Current game missing from the sorted list, so the whole prev/next bar is hidden.
		if(prevNext.isAfterLast()) {
			aq.id(R.id.layPrevNext).gone(); 
		} else {
			aq.id(R.id.btnPrev).clicked(this);
			aq.id(R.id.btnNext).clicked(this);
			
			if(prevNext.isFirst()) {
				aq.id(R.id.btnPrev).gone();
			} else {
				// Steps back to the previous game; a game with an empty first score counts as not
				// played and gets no button.
				prevNext.moveToPrevious();
				if(prevNext.getString(prevNext.getColumnIndex("game_score1")).equals("")) {
					aq.id(R.id.btnPrev).gone();
				} else {
					prevId = prevNext.getString(prevNext.getColumnIndex("_id"));
					aq.id(R.id.btnPrev).visible();
				}
				// Returns to the current row so the isLast check and the forward step below are
				// measured from it. For rows A, B, C with B current: back to A, forward to B, then
				// forward to C.
				prevNext.moveToNext();
			}

			if(prevNext.isLast()) {
				aq.id(R.id.btnNext).gone();
			} else {
				prevNext.moveToNext();
				if(prevNext.getString(prevNext.getColumnIndex("game_score1")).equals("")) {
					aq.id(R.id.btnNext).gone();
				} else {
					nextId = prevNext.getString(prevNext.getColumnIndex("_id"));
					aq.id(R.id.btnNext).visible();
					Log.d("next", nextId + "");
				}
				prevNext.moveToPrevious();
			}

		}
		prevNext.close();
		
		aq.id(R.id.layLoading).gone();
	}

	/**
	 * The action bar home button behaves like the back key.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onClick(View v) {
		// Both buttons start a new instance for the neighbour and finish this one;
		// overridePendingTransition(0, 0) after finish suppresses the switch animation.
		int vid = v.getId();
		if(vid == R.id.btnNext) {
			if(nextId != null) {
				Intent intNext = new Intent(this, GameDetailActivity.class);
				intNext.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intNext.putExtra("id", nextId);
				startActivity(intNext);
				finish();
				overridePendingTransition(0, 0);
			}
		} else if(vid == R.id.btnPrev) {
			if(prevId != null) {
				Intent intPrev = new Intent(this, GameDetailActivity.class);
				intPrev.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intPrev.putExtra("id", prevId);
				startActivity(intPrev);
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	class GameDetailApiUpdate extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading layer; initGui hides it again once the views are filled.
			new AQuery(GameDetailActivity.this).id(R.id.layLoading).visible();
		}
		@Override
		protected Void doInBackground(String... params) {
			String id = params[0];
			// Runs off the main thread; its result is not returned here but read back from the
			// provider in onPostExecute.
			new EventDetailApiParser(GameDetailActivity.this).parse(id);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Queries again with the activity's id; if stats are still missing the activity closes
			// instead of showing an empty screen.
			Cursor cursor = getCursor(GameDetailActivity.this.id);
			String game_stats = cursor.getString(cursor.getColumnIndex("game_stats"));
			if(game_stats == null) {
				// data not found -> exit 
				cursor.close();
				finish();
			} else {
				initGui(cursor);
			}
			cursor.close();
		}
	}

}
