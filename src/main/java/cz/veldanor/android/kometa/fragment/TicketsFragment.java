/*
 * Shows one HTML text in a WebView, read from the text content provider by a fixed row _id.
 * onCreateView inflates the layout and calls setContent. setContent queries the provider, reads
 * the content column, closes the cursor and loads the markup.
 */
package cz.veldanor.android.kometa.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cz.veldanor.android.kometa.BaseActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.providers.TextContentProvider;

public class TicketsFragment extends Fragment {

	/**
	 * Row key passed as the selection argument for "_id = ?".
	 */
	private final static String id = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tickets, null);

		setContent(view);

		return view;

	}
	

	private void setContent(View view) {
		
		String data = "";
		
		Cursor c =  getActivity().getContentResolver()
				.query(TextContentProvider.CONTENT_URI,
						new String[] { "content" }, 
						"_id = ?", 
						new String[] {id}, "");

        // If no row matches, the cursor has no first row and isAfterLast is true. In that case
        // data stays empty and the WebView shows only the prefix.
        c.moveToFirst();
      
        if (!c.isAfterLast())
		{
        	data = c.getString(c.getColumnIndex("content"));	        		
		}		
        c.close();

        WebView wvContent = (WebView) view.findViewById(R.id.wvContent);
 
        // Prepends BaseActivity.NO_CSS_MARGIN to the stored markup and loads it as UTF-8 HTML with
        // no base URL.
        wvContent.loadDataWithBaseURL(null, 
        							  BaseActivity.NO_CSS_MARGIN
        							  + data, 
        							  "text/html", 
        							  "utf-8", 
        							  null);
		
	}


}
