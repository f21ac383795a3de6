/*
 * Lists articles from ArticleContentProvider and opens ArticleDetailActivity for the tapped one.
 * onCreateView runs the query and hands the open cursor to ArticleCursorAdapter. The adapter keeps
 * that cursor for the click handler to read until onDestroyView closes it.
 */
package cz.veldanor.android.kometa.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.veldanor.android.kometa.ArticleDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.ArticleCursorAdapter;
import cz.veldanor.android.kometa.providers.ArticleContentProvider;

/**
 * Fragment s novinkami
 */
public class ArticleListFragment extends ListFragment {

    /**
     * Shared by onCreateView, onListItemClick and onDestroyView, and owns the list's cursor.
     */
    private CursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Nastaví view fragmentu a adaptér pro zobrazení obsahu
         */
        View view = inflater.inflate(R.layout.fragment_article_list, null);

        Uri URI = ArticleContentProvider.CONTENT_URI;

        // CursorAdapter needs a column named _id, and the click handler reads _id and title from
        // this projection.
        String[] projection = new String[] {"_id", "title", "photo_url"};

        // Rows with the higher top_story value come first, and rows with equal values are ordered
        // by published, latest first.
        String sortOrder = "top_story DESC,published DESC";

        adapter = new ArticleCursorAdapter(getActivity(),
                getActivity().getContentResolver()
                        .query(URI, projection, null, null, sortOrder));

        setListAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor that is still held by the adapter, and the next onCreateView runs a
        // fresh query.
        adapter.getCursor().close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        /**
         * Metoda pro spuštění aktivity se zobrazením článku
         */
        Cursor item = (Cursor) adapter.getItem(position);

        Intent intShowDetail = new Intent(getActivity(), ArticleDetailActivity.class);
        // The row's _id is passed as a string extra under the key id.
        intShowDetail.putExtra("id", item.getString(item.getColumnIndex("_id")));
        startActivity(intShowDetail);
        Log.d("item", item.getString(item.getColumnIndex("title")));
    }
}
