/*
 * Shows the league table in three tabs covering all matches, home matches and away matches, each a
 * list of team rows from the same team statistics provider. Each tab runs its own query with the
 * same projection and sort order, but with a different value for the type selection. Each
 * resulting cursor is bound to a TeamStatsCursorAdapter. The three cursors are kept in fields and
 * closed together in onDestroyView.
 */
package cz.veldanor.android.kometa.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import cz.veldanor.android.kometa.BaseActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.TeamStatsCursorAdapter;
import cz.veldanor.android.kometa.providers.TeamStatsContentProvider;

public class TableFragment extends Fragment {

	protected TabHost mTabHost;
	/**
	 * Each of these cursors backs one tab's list and stays open while the view exists.
	 */
	private Cursor allCursor, homeCursor, awayCursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_table, null);

		// Tabulkovy layout
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// Must run before the first addTab, because this TabHost is found by id.
		mTabHost.setup();

		// Tabulka - vsechny zapasy

		TabHost.TabSpec tabAll = mTabHost.newTabSpec("all");
		// BaseActivity.getTab builds the header from the label, and tab1 is the container holding
		// lvAll.
		tabAll.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.table_tab_all)));
		tabAll.setContent(R.id.tab1);

			// Nacteni dat ze vsech zapasu
			ListView lvAll = (ListView) view.findViewById(R.id.lvAll);
	
			Uri AllTableURI = TeamStatsContentProvider.CONTENT_URI;
			final String[] projection = new String[] { "_id",
					"games", 
					"short_name", 
					"games", 
					"sg", 
					"ag", 
					"p", 
					"w", 
					"otw",
					"l", 
					"otl" };
	
			// Rows are ordered by the p column, largest first.
			String sortOrder = "p DESC";

			// The placeholder is filled per query with "all", "home" or "away", so each tab gets
			// only the rows whose type matches that value.
			String where = "type = ?";
	
			allCursor = getActivity().getContentResolver().query(AllTableURI, projection, where , new String[] {"all"}, sortOrder);
	
			ListAdapter allAdapter = new TeamStatsCursorAdapter(getActivity(), allCursor);
			lvAll.setAdapter(allAdapter);

		mTabHost.addTab(tabAll);

		// Tabulka - domaci zapasy

		TabHost.TabSpec tabHome = mTabHost.newTabSpec("home");
		tabHome.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.table_tab_home)));
		tabHome.setContent(R.id.tab2);

			// Nacteni dat z domacich zapasu
			ListView lvHome = (ListView) view.findViewById(R.id.lvHome);

			// Reuses the first tab's URI, projection, selection and sort order, and changes only
			// the selection argument.
			homeCursor = getActivity().getContentResolver().query(AllTableURI, projection, where, new String[] {"home"}, sortOrder);
			ListAdapter homeAdapter = new TeamStatsCursorAdapter(getActivity(), homeCursor);
			lvHome.setAdapter(homeAdapter);

		mTabHost.addTab(tabHome);

		// Tabulka - venkovni zapasy

		TabHost.TabSpec tabAway = mTabHost.newTabSpec("away");
		tabAway.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.table_tab_away)));
		tabAway.setContent(R.id.tab3);

			// Nacteni dat z venkovnich zapasu
			ListView lvAway = (ListView) view.findViewById(R.id.lvAway);

			// The away tab follows the same pattern as the other two, with "away" as the argument.
			awayCursor = getActivity().getContentResolver().query(AllTableURI, projection, where , new String[] {"away"}, sortOrder);
			ListAdapter awayAdapter = new TeamStatsCursorAdapter(getActivity(), awayCursor);
			lvAway.setAdapter(awayAdapter);

		mTabHost.addTab(tabAway);

		// Barevné pozadí pro neaktivni záložky
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

			// Runs after all three tabs are added, so each indicator gets the themed background.
			View tabLayout = mTabHost.getTabWidget().getChildAt(i);
			tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_kometaactionbartheme));
			
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes all three cursors when the view goes away. Recreating the view queries again.
		allCursor.close();
		homeCursor.close();
		awayCursor.close();
	}

}
