/*
 * Shows a gallery's images as swipeable pages. It repeats the grid screen's query for the
 * "gallery_id" extra, hands the cursor to SlideshowPagerAdapter and opens on the page given by
 * "pos".
 */
package cz.veldanor.android.kometa;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cz.veldanor.android.kometa.adapter.SlideshowPagerAdapter;
import cz.veldanor.android.kometa.providers.ImageContentProvider;

public class PhotoGallerySlideshowActivity extends Activity{

	String id;
	int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_slideshow);
		
		id = getIntent().getStringExtra("gallery_id");
		// Defaults to the first page when no position was passed.
		pos = getIntent().getIntExtra("pos", 0);
		
		Uri URI = ImageContentProvider.CONTENT_URI;
		String[] projection = {"_id", "url", "photo_gallery_id"};
		String sortOrder = null;
		String selection = "photo_gallery_id = ? ";
		String[] selectionArgs = {id};
		
		Cursor cursor = getContentResolver().query(URI, projection, selection, selectionArgs, sortOrder);
		startManagingCursor(cursor);
		
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		
		pager.setAdapter(new SlideshowPagerAdapter(cursor));
		// Called after setAdapter so the position refers to pages that already exist.
		pager.setCurrentItem(pos);
	}
	
}
