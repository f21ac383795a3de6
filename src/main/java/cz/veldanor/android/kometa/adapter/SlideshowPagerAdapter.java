/*
 * Feeds a ViewPager from a cursor of image rows, one page per row. Each page's view is also its
 * key: instantiateItem returns the view it adds to the container, isViewFromObject compares by
 * identity, and destroyItem removes that same view.
 */
package cz.veldanor.android.kometa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.R;

/**
 * One page per image row, in the cursor's order, each showing the image at the row's url.
 */
public class SlideshowPagerAdapter extends PagerAdapter {

	private Cursor cursor = null;

	public SlideshowPagerAdapter(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The one cursor serves every page, so it must be moved to the page's row before the url
		// is read; the url column is looked up by name on each call.
		cursor.moveToPosition(position);

		View view = inflater.inflate(R.layout.item_slideshow, null);
		AQuery aq = new AQuery(view);
		aq.id(R.id.imgPicture).image(cursor.getString(cursor.getColumnIndex("url")));

		container.addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
