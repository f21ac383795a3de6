/*
 * Shows the images of one photo gallery in a grid, with the "headline" extra as the title. Images
 * are queried from ImageContentProvider by the "id" extra and wrapped in ImageCursorAdapter.
 * Tapping an image opens PhotoGallerySlideshowActivity with the gallery id and the tapped
 * position. That activity runs the same selection with no sort order, so it uses the position to
 * pick the page.
 */
package cz.veldanor.android.kometa;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import cz.veldanor.android.kometa.adapter.ImageCursorAdapter;
import cz.veldanor.android.kometa.providers.ImageContentProvider;

public class PhotoGalleryDetailActivity extends SherlockActivity implements OnItemClickListener{

	/**
	 * Gallery id; onItemClick reads it as this.id because its own id parameter is the grid row id.
	 */
	String id;
	
	TextView tvHeadline;
	GridView gvGallery;	

	private ListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		id = getIntent().getStringExtra("id");
		String headline = getIntent().getStringExtra("headline");
		
		
		Uri URI = ImageContentProvider.CONTENT_URI;
		String[] projection = {"_id", "url", "photo_gallery_id"};
		String sortOrder = null;
		// Matches every image row belonging to this gallery.
		String selection = "photo_gallery_id = ? ";
		String[] selectionArgs = {id};
		
		Cursor cursor = getContentResolver().query(URI, projection, selection, selectionArgs, sortOrder);
		// The activity manages the cursor and closes it when it is destroyed.
		startManagingCursor(cursor);
		adapter = new ImageCursorAdapter(this, cursor);
		
		initGui(headline);
	}

	protected void initGui(String headline) {
		setTitle(headline);
		
		// Gallery
		gvGallery = (GridView)findViewById(R.id.gvGallery);
		gvGallery.setAdapter(adapter);
		gvGallery.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intSlideshow = new Intent(this, PhotoGallerySlideshowActivity.class);
		intSlideshow.putExtra("gallery_id", this.id);
		// Grid position, used by the slideshow as its starting page index.
		intSlideshow.putExtra("pos", position);
		startActivity(intSlideshow);
	}
	
}
