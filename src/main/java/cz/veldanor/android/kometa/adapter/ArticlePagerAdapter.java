/*
 * Turns each row of an article cursor into one ViewPager page showing the picture and title. The
 * cursor is shared by every call: instantiateItem moves it to the requested row before reading,
 * and getCount asks it for its size. The returned page view is the key object that
 * isViewFromObject and destroyItem receive back.
 */
package cz.veldanor.android.kometa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.R;

/**
 * Builds one page per cursor row. The caller closes the cursor when the pager goes; finalize()
 * closes it as well.
 */
public class ArticlePagerAdapter extends PagerAdapter {
		
	private Cursor cursor = null;
	private OnClickListener listener = null;
	
	public ArticlePagerAdapter(Cursor articles, OnClickListener listener) {
		this.cursor = articles;
		this.listener = listener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The read below comes from whichever row the cursor sits on, so it must be moved first.
		// The pager asks only for positions 0 to getCount() - 1.
		cursor.moveToPosition(position);
		
		// With a null root the layout's own root layout params are dropped, and the page is added
		// to the container by hand below.
		View view = inflater.inflate(R.layout.item_home_slide, null);
		// The tag carries the row's _id as a string, so the shared click listener can tell which
		// article was tapped through view.getTag().
		view.setTag(cursor.getString(cursor.getColumnIndex("_id")));
		view.setOnClickListener(listener);
		
		AQuery aq = new AQuery(view);
		aq.id(R.id.imgPicture).image(cursor.getString(cursor.getColumnIndex("photo_url")));
		aq.id(R.id.tvHeadline).text(cursor.getString(cursor.getColumnIndex("title")));

		container.addView(view, 0);
		return view;
	}
	
	@Override
	public int getCount() {
		// The page count follows the cursor; an empty cursor gives a pager with no pages.
		return cursor.getCount();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the whole test.
		return view == object;
	}
	
	@Override
	protected void finalize() throws Throwable {
		cursor.close();
		super.finalize();
	}

	/**
	 * The container is cast to ViewPager, so this works only while the adapter is attached to one.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
