/*
 * Fills article list rows from a cursor. newView inflates an item_article_list row only when the
 * list has none to reuse, and bindView, called for each visible row, writes the title column into
 * the headline and loads a picture for the photo_url column.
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
import cz.veldanor.android.kometa.core.BaseApiParser;

public class ArticleCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	
	public ArticleCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView tvHeadline = (TextView) view.findViewById(R.id.tvHeadline);
		tvHeadline.setText(cursor.getString(cursor.getColumnIndex("title")));
		
		AQuery aq = new AQuery(view);
		// The raw photo_url goes through BaseApiParser.getResizeUrl with 250. The returned URL is
		// loaded with memory and file caching on, image_default as the fallback and a 0.75
		// height-to-width ratio.
		String imageUrl = BaseApiParser.getResizeUrl(cursor.getString(cursor.getColumnIndex("photo_url")), 250);
		aq.id(R.id.imgPicture).image(imageUrl, true, true, 0, R.drawable.image_default, null, 0, 0.75f);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with false gives the row the list's layout params without attaching it,
		// because the list adds the returned view itself.
		View view = inflater.inflate(R.layout.item_article_list, parent, false);
		return view;
	}
}
