/*
 * Shows one picture per cursor row in an item_photo_gallery_detail cell. The url column is sized
 * through BaseApiParser.getResizeUrl and loaded asynchronously into the recycled view.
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
import cz.veldanor.android.kometa.core.BaseApiParser;

public class ImageCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	
	public ImageCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		AQuery aq = new AQuery(view);
		// 180 is passed with the url column, as the other gallery and video adapters do; the
		// article list passes 250.
		String imageUrl = BaseApiParser.getResizeUrl(cursor.getString(cursor.getColumnIndex("url")), 180);
		// The picture is loaded with memory and file caching on, the image_default fallback and a
		// 0.75 height-to-width ratio.
		aq.id(R.id.imgPicture).image(imageUrl, true, true, 0, R.drawable.image_default, null, 0, 0.75f);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with false sizes the row for the grid or list without attaching it.
		View view = inflater.inflate(R.layout.item_photo_gallery_detail, parent, false);
		return view;
	}
}
