/*
 * Shows the roster as one list with three headed sections, each backed by its own cursor filtered
 * on the position column. SectionedAdapter joins three PlayerCursorAdapters and places a header
 * row before each section. onListItemClick maps the tapped position back to a player row through
 * it and opens PlayerDetailActivity. The three cursors opened in onCreateView are closed in
 * onDestroyView.
 */
package cz.veldanor.android.kometa.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.android.listview.SectionedAdapter;

import cz.veldanor.android.kometa.PlayerDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.PlayerCursorAdapter;
import cz.veldanor.android.kometa.providers.PlayerContentProvider;

public class PlayerListFragment extends ListFragment {

    SectionedAdapter adapter;
    Cursor goalkeeperCursor, defenderCursor, forwardCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_list, null);

        // Each view gets its own adapter, so a recreated view does not add the sections again.
        // Header views are recycled and inflated only when convertView is null. header_player_list
        // must therefore have a TextView as its root.
        adapter = new SectionedAdapter() {
            protected View getHeaderView(String caption, int index,
                    View convertView, ViewGroup parent) {
                TextView result = (TextView) convertView;

                if (convertView == null) {
                    result = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_player_list, null);
                }

                result.setText(caption);

                return (result);
            }
        };

        Context context = getActivity();

        Uri URI = PlayerContentProvider.CONTENT_URI;
        String[] projection = { "_id",
                "jersey",
                "name",
                "surname"
        };
        // An empty sort order requests no ordering, so row order within a section is left to the
        // provider.
        String sortOrder = "";
        // The same filter serves all three sections; only the position argument differs.
        String where = "position = ?";

        // Goalkeepers
        goalkeeperCursor = getActivity().getContentResolver().query(URI, projection, where, new String[] { "B" }, sortOrder);
        Adapter goalkeeperAdapter = new PlayerCursorAdapter(context, goalkeeperCursor);
        // Sections appear in the order of the addSection calls.
        adapter.addSection(getString(R.string.player_list_goalkeepers), goalkeeperAdapter);

        // Defenders
        defenderCursor = getActivity().getContentResolver().query(URI, projection, where, new String[] { "O" }, sortOrder);
        Adapter defenderAdapter = new PlayerCursorAdapter(context, defenderCursor);
        adapter.addSection(getString(R.string.player_list_defenders), defenderAdapter);

        // Forwards
        forwardCursor = getActivity().getContentResolver().query(URI, projection, where, new String[] { "U" }, sortOrder);
        Adapter forwardAdapter = new PlayerCursorAdapter(context, forwardCursor);
        adapter.addSection(getString(R.string.player_list_forwards), forwardAdapter);

        setListAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three cursors are reopened by the next onCreateView, so each one is closed here.
        goalkeeperCursor.close();
        defenderCursor.close();
        forwardCursor.close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position also counts header rows, so it is resolved through the sectioned adapter,
        // and the result is read as a cursor row.
        Cursor item = (Cursor) adapter.getItem(position);
        Intent intShowDetail = new Intent(getActivity(), PlayerDetailActivity.class);
        intShowDetail.putExtra("id", item.getString(item.getColumnIndex("_id")));
        startActivity(intShowDetail);
    }
}
