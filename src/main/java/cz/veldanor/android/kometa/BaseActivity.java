/*
 * Base activity that hosts a sliding side menu whose entries swap fragments into
 * R.id.fragment_content. initMenu builds the fixed entry list and wires up the ListView.
 * onItemClick replaces the fragment, sets the title, closes the menu, and fixes the orientation
 * and tab index from the entry's flag. selFragment and tabId are written to the saved state and
 * read back when the activity is recreated, for example after rotation, which lets onCreate hide
 * the action bar in landscape for the stats and table screens. Two constants are shared with the
 * detail screens: the intent key for a text id and a style block that removes default HTML
 * margins.
 */
package cz.veldanor.android.kometa;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import cz.veldanor.android.kometa.adapter.SlidingMenuItemAdapter;
import cz.veldanor.android.kometa.fragment.AboutFragment;
import cz.veldanor.android.kometa.fragment.ArenaFragment;
import cz.veldanor.android.kometa.fragment.ArticleListFragment;
import cz.veldanor.android.kometa.fragment.CalendarFragment;
import cz.veldanor.android.kometa.fragment.ContactFragment;
import cz.veldanor.android.kometa.fragment.MainScreenFragment;
import cz.veldanor.android.kometa.fragment.PhotoGalleryFragment;
import cz.veldanor.android.kometa.fragment.PlayerListFragment;
import cz.veldanor.android.kometa.fragment.SocialFragment;
import cz.veldanor.android.kometa.fragment.StatsFragment;
import cz.veldanor.android.kometa.fragment.TableFragment;
import cz.veldanor.android.kometa.fragment.TicketsFragment;
import cz.veldanor.android.kometa.fragment.TvListFragment;
import cz.veldanor.android.kometa.obj.SlidingMenuItem;

import java.util.ArrayList;

/**
 * a custom base activity with support library that implements a sliding menu for switching fragments
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class BaseActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener {

    protected ListView lvMenu;
    protected ArrayList<SlidingMenuItem> mSlidingMenuItems;
    protected SlidingMenuItemAdapter adapterMenu;
    /**
     * Index of the selected tab. A value of -1 means the current fragment has no tabs, and 0 is
     * set when switching to a fragment that allows rotation. It is saved under "tabId" and read
     * back by initTabs.
     */
    protected int tabId = -1;
    /**
     * Class of the fragment last chosen from the menu, saved as a Serializable. It stays null
     * until a menu item is clicked or a saved state restores it.
     */
    protected Class selFragment;
    public static final String EXTRA_TEXT_ID = "text_id";
    /**
     * Prepended to HTML strings before they are loaded into a WebView, so the content starts flush
     * with the view's edges.
     */
    public static final String NO_CSS_MARGIN = "<style>* {margin: 0; padding: 0; border: 0px transparent none; }</style>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu layout is set before initMenu runs, because initMenu looks up R.id.lvMenu.
        setBehindContentView(R.layout.menu_sliding);
        initMenu();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindWidthRes(R.dimen.slide_menu_width);

        Log.d("onCreate", getClass().getSimpleName());
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // With no saved bundle, selFragment keeps whatever value it already has, so the action bar
        // check below normally matters only after recreation with a stats or table fragment saved.
        if (savedInstanceState != null) {
            selFragment = (Class) savedInstanceState.getSerializable("selFragment");
        }

        // Only these two menu entries allow rotation, so only they can be showing in landscape.
        // The action bar is hidden there and shown again in portrait.
        if (selFragment == StatsFragment.class || selFragment == TableFragment.class) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide(); // hide Action Bar in landscape orientation for stats and table fragments

            } else getSupportActionBar().show();
        }

    }

    /**
     * Restores tabId from a saved bundle, which must not be null because containsKey is called on
     * it directly. Without the key, tabId keeps its current value.
     */
    protected void initTabs(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("tabId")) {
            tabId = savedInstanceState.getInt("tabId");
            Log.d("initTab", "id:" + tabId);
        }


    }

    public void setCurrentTab(int id) { // remembers current tab id
        tabId = id;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The TabHost is read just before saving, so tabId reflects the tab actually on screen. If
        // the layout has no TabHost, the stored value is saved unchanged.
        outState.putSerializable("selFragment", selFragment);
        TabHost thTabs = (TabHost) findViewById(android.R.id.tabhost);
        if (thTabs != null) {
            setCurrentTab(thTabs.getCurrentTab());
        }
        outState.putInt("tabId", tabId);
    }


    protected void initMenu() {
        mSlidingMenuItems = new ArrayList<SlidingMenuItem>();
        // The list order here is the order shown in the menu. The last argument marks entries that
        // allow free rotation, and only StatsFragment and TableFragment pass true.
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_homepage, R.string.menu_main, R.string.main_title, MainScreenFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_clanky, R.string.menu_acticle_list, R.string.article_list_title, ArticleListFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_kalendar, R.string.menu_calendar, R.string.calendar_title, CalendarFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_hraci, R.string.menu_player_list, R.string.player_list_title, PlayerListFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_foto, R.string.menu_photo_gallery, R.string.photo_gallery_title, PhotoGalleryFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_redstv, R.string.menu_tv, R.string.tv_list_title, TvListFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_statistiky, R.string.menu_stats, R.string.stats_title, StatsFragment.class, true));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_tabulka, R.string.menu_table, R.string.table_title, TableFragment.class, true));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_kontakt, R.string.menu_contact, R.string.contact_title, ContactFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_listky, R.string.menu_tickets, R.string.tickets_title, TicketsFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_arena, R.string.menu_arena, R.string.arena_title, ArenaFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_socialni_site, R.string.menu_social, R.string.social_title, SocialFragment.class, false));
        mSlidingMenuItems.add(new SlidingMenuItem(R.drawable.ico_about, R.string.menu_about, R.string.about_title, AboutFragment.class, false));

        // The click listener goes on the menu ListView, and onItemClick checks the parent id so it
        // reacts only to this list.
        adapterMenu = new SlidingMenuItemAdapter(this, mSlidingMenuItems);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        lvMenu.setAdapter(adapterMenu);
        lvMenu.setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("onItem", "click");
        if (parent.getId() == R.id.lvMenu) {
            SlidingMenuItem item = (SlidingMenuItem) parent.getItemAtPosition(position);
            Log.d("item", "click");
            try {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    // A new fragment instance is created by reflection on every click, even when
                    // the same entry is chosen again. If newInstance throws, the catch below only
                    // logs, and the previous fragment, title and open menu stay as they were.
                    ft.replace(R.id.fragment_content, item.fragmentClass.newInstance()); // actual fragment change
                    selFragment = item.fragmentClass; // save
                    ft.commit();
                    setTitle(item.titleId);
                    Log.d("fragment", "commited");
                    // toggle closes the menu, which is open because the item was just tapped in
                    // it.
                    toggle();  // menu back in
                    // Example: picking Stats sets the orientation to UNSPECIFIED and the tab to 0,
                    // so the screen may rotate and starts on its first tab. Picking Calendar locks
                    // portrait and sets the tab to -1.
                    if (item.orientationChange) { // for each item, if fragment needs full screen, set dynamic orientation
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        setCurrentTab(0); // set default tab for fragments with tabs, every new fragment is with first TAB (generally)
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // always portrait for fragments without tabs
                        setCurrentTab(-1);
                    }
                }
            } catch (Exception e) {
                Log.d("x", "exception:/");
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                // Here the home button opens or closes the sliding menu, whereas in the detail
                // screens it goes back.
                toggle();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Inflates R.layout.item_tab with no parent, so its root must be a TextView for the cast to
     * work. The returned view is not attached to anything, and the caller places it.
     */
    public static View getTab(Context context, String text) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tab = (TextView) factory.inflate(R.layout.item_tab, null);
        tab.setText(text);
        return tab;
    }


}
