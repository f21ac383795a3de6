/*
 * Shows season statistics in two tabs, one listing field players and one listing goalies, each
 * filled from its own content provider through a cursor adapter. onCreateView sets up the TabHost,
 * queries both providers, binds each cursor to its list and styles the tab indicators. Both
 * cursors stay in fields so that onDestroyView can close them. Tapping a row in either list opens
 * PlayerDetailActivity with that row's _id.
 */
package cz.veldanor.android.kometa.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import cz.veldanor.android.kometa.BaseActivity;
import cz.veldanor.android.kometa.PlayerDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.GoalieStatsCursorAdapter;
import cz.veldanor.android.kometa.adapter.PlayerStatsCursorAdapter;
import cz.veldanor.android.kometa.providers.GoalieStatsContentProvider;
import cz.veldanor.android.kometa.providers.PlayerStatsContentProvider;

public class StatsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private TabHost mTabHost;
	/**
	 * Each cursor stays open while its list shows it and is closed in onDestroyView.
	 */
	private Cursor PlayerStatsCursor, GoalieStatsCursor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_stats, null);
		
		
		// Tabulkovy layout
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before any tab is added.
        mTabHost.setup();
        
		// Tabulka hracu

		TabHost.TabSpec tabPlayersStats = mTabHost.newTabSpec("players");
		// BaseActivity.getTab builds the tab header from the label. The content is the tab1
		// container that holds the player list.
		tabPlayersStats.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.stats_tab_players)));
		tabPlayersStats.setContent(R.id.tab1);
		
	        // Nacteni statistik hracu
	        ListView lvPlayerStats = (ListView) view.findViewById(R.id.lvStatsPlayers);
	              
	        Uri PlayerStatsURI = PlayerStatsContentProvider.CONTENT_URI;
	
	        // The "_id" column is read back in onItemClick to pass the tapped player to the detail
	        // screen.
	        final String[] projection = new String[]{
	        		"_id", 
	        		"name", 
	        		"surname",
	        		"goals", 
	        		"asists", 
	        		"games", 
	        		"gph",
	        		"gos", 
	        		"gvi", 
	        		"plus", 
	        		"str", 
	        		"pen"
	        		};
	        
	        // Ranks by goals plus assists, highest first. For example, 10 goals and 5 assists (15)
	        // rank above 12 goals and 2 assists (14).
	        String sortOrder = "goals + asists DESC";
	        
			String where = "";
	
	        PlayerStatsCursor =  getActivity().getContentResolver().query(PlayerStatsURI, 
	        		projection, where, null, sortOrder);
	
	        ListAdapter PlayerStatsAdapter = new PlayerStatsCursorAdapter(getActivity(), PlayerStatsCursor);
	        lvPlayerStats.setAdapter(PlayerStatsAdapter);
	        // Both lists use this fragment as their click listener, and onItemClick tells them
	        // apart by the parent's id.
	        lvPlayerStats.setOnItemClickListener(this);	
	        
        mTabHost.addTab(tabPlayersStats);
        
        // Tabulka brankaru
        
		TabHost.TabSpec tabGoaliesStats = mTabHost.newTabSpec("goalies");
		tabGoaliesStats.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.stats_tab_goalies)));
		tabGoaliesStats.setContent(R.id.tab2);
                              
		// Nacteni statistik brankaru
	        ListView lvGoalieStats = (ListView) view.findViewById(R.id.lvStatsGoalies);
	              
	        Uri GoalieStatsURI = GoalieStatsContentProvider.CONTENT_URI;
	
	        final String[] projectionGoalie = new String[]{
	                "_id", 
	                "name", 
	                "surname",
	                "avarage", 
	                "games", 
	                "saves_pct", 
	                "minutes", 
	                "pen"
	        		};
	        
	        // Goalies are ranked by save percentage, highest first.
	        String sortOrderGoalie = "saves_pct DESC";
                
	        GoalieStatsCursor =  getActivity().getContentResolver().query(GoalieStatsURI, 
	        		projectionGoalie, null, null, sortOrderGoalie);
	
	        ListAdapter GoalieStatsAdapter = new GoalieStatsCursorAdapter(getActivity(), GoalieStatsCursor);
	        lvGoalieStats.setAdapter(GoalieStatsAdapter);
	        lvGoalieStats.setOnItemClickListener(this);	
        
        mTabHost.addTab(tabGoaliesStats);
        
        // Barevné pozadí pro neaktivni záložky
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

			// This loop runs after both addTab calls, so every indicator in the widget gets the
			// same background drawable.
			View tabLayout = mTabHost.getTabWidget().getChildAt(i);
			tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_kometaactionbartheme));

		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes both query cursors when the view is torn down. A new onCreateView queries the
		// providers again.
		PlayerStatsCursor.close();
		GoalieStatsCursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Ziskani clicnuteho hrace
		Cursor player = (Cursor)parent.getItemAtPosition(position);
		
    	// Intent pro detail hrace
		Intent intPlayerDetail = new Intent(getActivity(), PlayerDetailActivity.class);
	
    	// Vlozeni idcka cliknuteho hrace do intentu

    	if(parent.getId() == R.id.lvStatsGoalies) {
    	// For a row in either list, the row's _id is read as a string and stored in the "id" extra
    	// that the detail screen receives.
    	intPlayerDetail.putExtra("id", player.getString(
    			player.getColumnIndex("_id")));
    	} else if(parent.getId() == R.id.lvStatsPlayers) {
    	intPlayerDetail.putExtra("id", player.getString(
    			player.getColumnIndex("_id")));
    	}
    	
        startActivity(intPlayerDetail);
        
		
	}
	
}
