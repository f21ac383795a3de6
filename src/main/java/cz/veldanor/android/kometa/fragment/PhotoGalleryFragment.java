/*
 * Lists photo galleries from the provider, newest date first, and opens PhotoGalleryDetailActivity
 * for a tapped row with its _id and name. The cursor opened in onCreateView is held by the adapter
 * and closed through it in onDestroyView.
 */
package cz.veldanor.android.kometa.fragment;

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

import cz.veldanor.android.kometa.PhotoGalleryDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.PhotoGalleryCursorAdapter;
import cz.veldanor.android.kometa.providers.PhotoGalleryContentProvider;

public class PhotoGalleryFragment extends ListFragment {

    private CursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, null);

        Uri URI = PhotoGalleryContentProvider.CONTENT_URI;
        // _id is included because a CursorAdapter requires that column.
        String[] projection = { "_id",
                "name",
                "photo_url" };
        String sortOrder = "date DESC";
        Cursor cursor = getActivity().getContentResolver().query(URI, projection, null, null, sortOrder);
        adapter = new PhotoGalleryCursorAdapter(getActivity(), cursor);

        setListAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter holds the only reference to the cursor, so it is closed through the adapter.
        adapter.getCursor().close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns its cursor moved to this position, so the values are read before
        // anything else moves it.
        Cursor item = (Cursor) adapter.getItem(position);
        Intent intGalleryDetail = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
        intGalleryDetail.putExtra("id", item.getString(item.getColumnIndex("_id")));
        intGalleryDetail.putExtra("headline", item.getString(item.getColumnIndex("name")));
        startActivity(intGalleryDetail);
    }

}
