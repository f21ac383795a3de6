/*
 * Lists videos from the video content provider, newest first, and plays a tapped video through any
 * app that accepts its URL as video/mp4. onCreateView runs the query and hands the cursor straight
 * to a VideoCursorAdapter, which becomes the list adapter. Because the cursor is held only by the
 * adapter, onDestroyView closes it through getCursor. If no app can play the video, a dialog
 * explains this instead.
 */
package cz.veldanor.android.kometa.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.VideoCursorAdapter;
import cz.veldanor.android.kometa.providers.VideoContentProvider;

public class TvListFragment extends ListFragment {

	/**
	 * The adapter owns the list's cursor, and both onListItemClick and onDestroyView reach the
	 * cursor through it.
	 */
	private CursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tv_list, null);

		Uri URI = VideoContentProvider.CONTENT_URI;
		
		final String[] projection = new String[] { "_id", "name",
												   "photo_url", "url" };
		// The date column is used only for ordering and is not part of the projection.
		String sortOrder = "date DESC";

		adapter = new VideoCursorAdapter(getActivity(),
				getActivity().getContentResolver().query(URI, projection, null, null, sortOrder));

		setListAdapter(adapter);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.getCursor().close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The item is the adapter's cursor moved to the tapped row, so its url column holds the
		// address of that video.
		Cursor item = (Cursor) adapter.getItem(position);
		
		Uri videoUri = Uri.parse(item.getString(item.getColumnIndex("url")));

		Intent intPlayVideo = new Intent();
		intPlayVideo.setAction(Intent.ACTION_VIEW);
		// Setting the data and the MIME type together lets the system match activities that
		// declare video/mp4 for this address.
		intPlayVideo.setDataAndType(videoUri, "video/mp4");

		try {
			startActivity(intPlayVideo);

		} catch (ActivityNotFoundException ex) {

			// When no installed app accepts the intent, this shows a dialog that cannot be
			// cancelled. Its single OK button only dismisses it.
			AlertDialog ad = new AlertDialog.Builder(getActivity()).create();

			ad.setCancelable(false);
			ad.setTitle(R.string.tv_list_no_video_playback_title);
			ad.setMessage(getString(R.string.tv_list_no_video_playback_message));
			ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			ad.show();
		}
	}
}
