/*
 * Fills the photo gallery list. Each row shows a gallery's name as the headline and a thumbnail
 * from its photo_url. The URL is passed through BaseApiParser.getResizeUrl with 180 before the
 * image is loaded.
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

public class PhotoGalleryCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	
	public PhotoGalleryCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView tvHeadline = (TextView) view.findViewById(R.id.tvHeadline);
		// The name column, not a title column, supplies the headline text here.
		tvHeadline.setText(cursor.getString(cursor.getColumnIndex("name")));
		
		AQuery aq = new AQuery(view);
		String imageUrl = BaseApiParser.getResizeUrl(cursor.getString(cursor.getColumnIndex("photo_url")), 180);
		// The image is loaded with memory and file caching on, image_default as the fallback and a
		// 0.75 height-to-width ratio.
		aq.id(R.id.imgPicture).image(imageUrl, true, true, 0, R.drawable.image_default, null, 0, 0.75f);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with false sizes the row for the list without attaching it.
		View view = inflater.inflate(R.layout.item_photo_gallery_list, parent, false);
		return view;
	}
}
