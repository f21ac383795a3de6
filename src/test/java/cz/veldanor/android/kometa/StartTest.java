/*
 * Drives MainScreenActivity under Robolectric through its first and later starts, the sliding menu
 * and the download service. On a first start the activity starts FirstRunActivity for a result;
 * the test builds that activity, lets its download settle and hands the result back. Menu tests
 * open the menu with Home, pick entries through pick and check the shown fragment, the title and
 * the requested orientation, including across recreation. The service test serves one value in
 * every feed, moves the main looper's clock forward and checks which value the providers hold.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.veldanor.android.kometa.fragment.*;
import cz.veldanor.android.kometa.providers.*;
import cz.veldanor.android.kometa.service.HourlyDownloadService;

/** The first and later starts, the sliding menu and the download service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Serves the documents that the launch and the service download.
     */
    @Rule
    public Feed feed = new Feed();

    // --- first start

    @Test
    public void firstStartShowsLoadingDownloadsHomepageSeedsTextsAndStartsService() throws Exception {
        // One event whose two short team names should appear as the home screen's current game.
        feed.put("uvod", "<events><event id='1' start='" + Feed.at(24) + "' onlajny_id='' ticket_url=''>"
                + "<game team1_short_name='KOM' team2_short_name='BRD'/></event></events>");
        // Built directly rather than through AppHost.launch so that the first-run flow can be
        // observed.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The first start asks for FirstRunActivity with a result, so the test builds it from that
        // very intent.
        Intent firstRun = shadowOf(main).getNextStartedActivityForResult().intent;
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, firstRun).setup().get();
        // Checked before settling: the loading text is visible while the download is still
        // running.
        assertTrue(shows(first.getWindow().getDecorView(), "Načítám data…"));
        AppHost.settle();
        assertTrue(first.isFinishing());
        // Robolectric doesn't pass results back on its own, so the finished activity's result code
        // is handed to main here.
        shadowOf(main).receiveResult(firstRun, shadowOf(first).getResultCode(), null);

        assertEquals("KOM - BRD", ((TextView) main.findViewById(R.id.tvActualGameTeams)).getText().toString());
        // Six texts are stored although the homepage document carried none, so they come from
        // seeding.
        assertEquals(6, count(TextContentProvider.CONTENT_URI));
        assertStartedService();
    }

    @Test
    public void laterStartSkipsFirstRunAndStartsServiceItself() {
        AppHost.launch();
        // AppHost.launch has already completed a first start, so this second activity must start
        // nothing for a result.
        MainScreenActivity again = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertStartedService();
    }

    // --- sliding menu

    private static final Class<?>[] SCREENS = { MainScreenFragment.class, ArticleListFragment.class, CalendarFragment.class,
            PlayerListFragment.class, PhotoGalleryFragment.class, TvListFragment.class, StatsFragment.class, TableFragment.class,
            ContactFragment.class, TicketsFragment.class, ArenaFragment.class, SocialFragment.class, AboutFragment.class };
    /**
     * Matches SCREENS position by position; index i is the title of the menu entry i.
     */
    private static final int[] TITLES = { R.string.main_title, R.string.article_list_title, R.string.calendar_title,
            R.string.player_list_title, R.string.photo_gallery_title, R.string.tv_list_title, R.string.stats_title,
            R.string.table_title, R.string.contact_title, R.string.tickets_title, R.string.arena_title, R.string.social_title,
            R.string.about_title };

    @Test
    public void homeTogglesMenuWhoseEntriesSwapScreenTitleAndOrientation() {
        MainScreenActivity main = AppHost.launch().get();
        // Home opens the menu and a second Home closes it again.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // the last entry first, so that each pick swaps the screen
        for (int i = SCREENS.length - 1; i >= 0; i--) {
            pick(main, i);
            // Picking an entry closes the menu.
            assertFalse(main.getSlidingMenu().isMenuShowing());
            assertEquals(SCREENS[i], screen(main).getClass());
            assertEquals(main.getString(TITLES[i]), main.getTitle().toString());
            // Only the stats and table screens leave the orientation free; every other screen
            // locks it to portrait.
            assertEquals(SCREENS[i] == StatsFragment.class || SCREENS[i] == TableFragment.class
                    ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    main.getRequestedOrientation());
        }
    }

    @Test
    public void rotationKeepsScreenTitleAndTabAndTableHidesActionBarInLandscape() {
        ActivityController<MainScreenActivity> controller = AppHost.launch();
        // Entry 7 is TableFragment; tab 2 is the choice that rotation has to keep.
        pick(controller.get(), 7);
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);

        for (String orientation : new String[] { "+land", "+port" }) {
            // The qualifiers are set before recreate so the new activity is built in that
            // orientation.
            RuntimeEnvironment.setQualifiers(orientation);
            MainScreenActivity main = controller.recreate().get();
            AppHost.settle();
            assertEquals(TableFragment.class, screen(main).getClass());
            assertEquals(main.getString(R.string.table_title), main.getTitle().toString());
            assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
            // The action bar is hidden in landscape and shown in portrait.
            assertEquals(orientation.equals("+port"), main.getSupportActionBar().isShowing());
        }
    }

    // --- download service

    private static final Object[][] ROWS = { { AdContentProvider.CONTENT_URI, "url" },
            { PlayerStatsContentProvider.CONTENT_URI, "name" }, { ArticleContentProvider.CONTENT_URI, "title" },
            { EventContentProvider.CONTENT_URI, "online_status" }, { VideoContentProvider.CONTENT_URI, "name" },
            { PlayerContentProvider.CONTENT_URI, "name" }, { TextContentProvider.CONTENT_URI, "name" },
            { PhotoGalleryContentProvider.CONTENT_URI, "name" } };

    @Test
    public void serviceDownloadsEveryFeedOnCreateThenEveryHalfHourUntilDestroyed() throws Exception {
        serveFeeds("A");
        // Only create is called; its download alone has to fill every provider with "A".
        ServiceController<HourlyDownloadService> service = Robolectric.buildService(HourlyDownloadService.class).create();
        AppHost.settle();
        assertRows("A");

        serveFeeds("B");
        // At 29 minutes nothing has run yet, and the next minute reaches the half-hour mark.
        passMinutes(29);
        assertRows("A");
        passMinutes(1);
        assertRows("B");

        // After destroy, a further half hour brings no download, so "C" never arrives.
        service.destroy();
        serveFeeds("C");
        passMinutes(30);
        assertRows("B");
    }

    private void serveFeeds(String value) throws IOException {
        // The same id and name serve as the row for every document that takes them.
        String row = "id='1' name='" + value + "'";
        feed.put("uvod", "<ads><ad id='1' url='" + value + "'/></ads>")
                .put("statistiky", "<player_stats><player " + row + "/></player_stats>")
                .put("clanky", "<articles><article id='1' title='" + value + "'/></articles>")
                .put("zapasy", "<events><event id='1' online_status='" + value + "'/></events>")
                .put("videa", "<video " + row + "/>")
                .put("hraci", "<player " + row + "/>")
                .put("text", "<text><html " + row + ">t</html></text>")
                .put("fotografie", "<folder " + row + "/>");
    }

    private static void assertRows(String value) {
        List<String> values = new ArrayList<>();
        for (Object[] row : ROWS) {
            try (Cursor c = query((Uri) row[0])) {
                // Reads the first row by _id; an empty provider gives null, which fails the
                // comparison with the value.
                values.add(c.moveToFirst() ? c.getString(c.getColumnIndex((String) row[1])) : null);
            }
        }
        assertEquals(Collections.nCopies(ROWS.length, value), values);
    }

    // --- helpers

    private static void passMinutes(int minutes) {
        // Advances the main looper's clock and runs what falls due, then waits for any download
        // started by that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        AppHost.settle();
    }

    /** Opens the menu with Home and taps its entry at position. */
    private static void pick(MainScreenActivity main, int position) {
        // Opens the menu first, as a user would, before tapping the entry.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf((ListView) main.findViewById(R.id.lvMenu)).performItemClick(position);
        AppHost.settle();
    }

    private static Fragment screen(MainScreenActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * getNextStartedService consumes the intent it returns, so each check looks at the next
     * service start.
     */
    private static void assertStartedService() {
        assertEquals(HourlyDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static Cursor query(Uri uri) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, "_id");
    }

    private static int count(Uri uri) {
        try (Cursor c = query(uri)) {
            return c.getCount();
        }
    }

    /**
     * Searches the view tree depth-first; the first TextView whose text matches decides the result
     * through isShown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
