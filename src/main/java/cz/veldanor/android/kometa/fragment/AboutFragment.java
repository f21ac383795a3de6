/*
 * Shows a fixed page whose HTML is stored as one row of TextContentProvider. onCreateView inflates
 * the layout and passes it to setContent, which reads that row's content column and loads it into
 * the layout's WebView after the BaseActivity.NO_CSS_MARGIN prefix.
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
 * Fragment základní strany O klanu
 */
public class AboutFragment extends Fragment {

    /**
     * The text row this page shows in TextContentProvider.
     */
    private static final String id = "6";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);

        setContent(view);

        return view;
    }

    /**
     * Metoda pro nastavení obsahu stránky z TextContentProvideru
     *
     * @param view - view fragmentu
     */
    private void setContent(View view) {
        // Stays empty when no row matches, so the WebView then shows only the prefix.
        String data = "";

        // Asks only for the content column of the row whose _id equals id, with id bound to the ?
        // placeholder.
        Cursor c = getActivity().getContentResolver().query(TextContentProvider.CONTENT_URI,
                new String[]{"content"}, "_id = ?",
                new String[]{id}, "");

        // On an empty cursor moveToFirst leaves it after the last row, which the isAfterLast check
        // below catches.
        c.moveToFirst();

        if (!c.isAfterLast()) {
            data = c.getString(c.getColumnIndex("content"));
        }
        // The string has already been copied out, so the cursor is closed before any WebView work.
        c.close();

        WebView wvContent = (WebView) view.findViewById(R.id.wvContent);

        // Both the base URL and the history URL are null, and the markup is decoded as UTF-8.
        wvContent.loadDataWithBaseURL(null,
                BaseActivity.NO_CSS_MARGIN + data,
                "text/html",
                "utf-8", null);
    }
}
