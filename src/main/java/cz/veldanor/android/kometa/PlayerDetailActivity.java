/*
 * Shows one player's profile, read from PlayerContentProvider by the "id" intent extra. onCreate
 * queries the single row and throws IllegalStateException when it is missing. It passes the row to
 * initGui, which fills name, photo, jersey, position, birth date, body data and the HTML profile,
 * then closes the cursor.
 */
package cz.veldanor.android.kometa;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import cz.veldanor.android.kometa.providers.PlayerContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayerDetailActivity extends SherlockActivity {

	TextView tvName;
	WebView wvContent;
	
	/**
	 * Single-letter month and day also accept unpadded dates such as "1990-3-7".
	 */
	protected final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-M-d");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_detail);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String id = getIntent().getStringExtra("id");
		
		Uri URI = PlayerContentProvider.CONTENT_URI;
		String[] projection = {"_id", "name", "surname",
				"jersey", "photo_url", "profile",
				"position", "born", "nationality",
				"height", "weight"};
		String selection = "_id = ?";
		String[] selectionArgs = {id};
		Cursor cursor = getContentResolver().query(URI, projection, selection, selectionArgs, null);
		// An empty result leaves the cursor after the last row, which triggers the not-found
		// exception.
		cursor.moveToFirst();
		if(cursor.isAfterLast()) {
			cursor.close();
			throw new IllegalStateException("Player not found");
		}
		initGui(cursor);
		cursor.close();
	}
	
	protected void initGui(Cursor cursor) {
		tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(cursor.getString(cursor.getColumnIndex("name")) + " "
				+ cursor.getString(cursor.getColumnIndex("surname")));
		
		AQuery aq = new AQuery(this);

		// AQuery loads the photo from the stored URL into the image view.
		aq.id(R.id.imgPicture).image(cursor.getString(cursor.getColumnIndex("photo_url")));
		
		String jersey = cursor.getString(cursor.getColumnIndex("jersey"));
		TextView tvJersey = (TextView)findViewById(R.id.tvJersey);
		// Jersey "0" hides the number; otherwise it is shown with a hash, for example "#17".
		if(jersey.equals("0")) {
			tvJersey.setVisibility(View.GONE);
		} else {
			tvJersey.setText("#" + jersey);
			tvJersey.setVisibility(View.VISIBLE);
		}
		
		String post = "";
		// Position codes B, O and U map to goalkeeper, defender and forward; any other code leaves
		// the text empty.
		String postShort = cursor.getString(cursor.getColumnIndex("position"));
		if(postShort.equals("B")) {
			post = getString(R.string.player_detail_post_goalkeeper);
		} else if(postShort.equals("O")) {
			post = getString(R.string.player_detail_post_defender);
		} else if(postShort.equals("U")) {
			post = getString(R.string.player_detail_post_forward);
		}
		((TextView)findViewById(R.id.tvPostData)).setText(post);
		
		// If "born" fails to parse, the date is left empty.
		Date born = null;
		try {
			// The parsed date is shown again in the device's default date format.
			born = sourceFormat.parse(cursor.getString(cursor.getColumnIndex("born")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.tvBornData)).setText(born == null ? "" :
				DateFormat.getDateFormat(getApplicationContext()).format(born));
		
		((TextView)findViewById(R.id.tvNationalityData)).setText(cursor.getString(cursor.getColumnIndex("nationality")));
		
		((TextView)findViewById(R.id.tvHeightData)).setText(cursor.getString(cursor.getColumnIndex("height")) + " cm");
		
		((TextView)findViewById(R.id.tvWeightData)).setText(cursor.getString(cursor.getColumnIndex("weight")) + " kg");
		
		String wvData = cursor.getString(cursor.getColumnIndex("profile"));
		wvContent = (WebView)findViewById(R.id.wvProfile);
		// NO_CSS_MARGIN is put in front of the profile HTML before it is loaded with a null base
		// URL.
		wvContent.loadDataWithBaseURL(null, BaseActivity.NO_CSS_MARGIN + wvData, "text/html", "utf-8", null);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
