/*
 * Shows the Arena page from row 3 of TextContentProvider. It follows the same steps as the other
 * text pages: inflate the layout, read the row's content column, and load it as HTML into the
 * WebView after the BaseActivity.NO_CSS_MARGIN prefix.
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

/**
 * Fragment základní strany Aréna
 */
public class ArenaFragment extends Fragment {

    /**
     * The _id value passed as the selection argument, which picks the row this page shows.
     */
    private static final String id = "3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container with attachToRoot false, so it gets the parent's layout
        // params while the fragment manager does the attaching.
        View view = inflater.inflate(R.layout.fragment_arena, container, false);

        setContent(view);

        return view;
    }

    /**
     * Metoda pro nastavení obsahu stránky z TextContentProvideru
     *
     * @param view - view fragmentu
     */
    private void setContent(View view) {
        // If no row has this _id, the page shows only the prefix.
        String data = "";

        Cursor c = getActivity().getContentResolver().query(TextContentProvider.CONTENT_URI,
                new String[]{"content"},
                "_id = ?",
                new String[]{id}, "");

        c.moveToFirst();

        if (!c.isAfterLast()) {
            data = c.getString(c.getColumnIndex("content"));
        }
        // Closed right after the single read, so no cursor outlives this method.
        c.close();

        WebView wvContent = (WebView) view.findViewById(R.id.wvContent);

        wvContent.loadDataWithBaseURL(null,
                BaseActivity.NO_CSS_MARGIN + data,
                "text/html", "utf-8", null);
    }
}
