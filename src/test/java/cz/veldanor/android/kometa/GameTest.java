/*
 * Tests the calendar list and the game detail against fourteen events that calendar() serves as
 * uvod. Games 1–4 were played on the four previous days and games 5–14 are upcoming, appended with
 * the latest start first, so the list's ascending order is the app's work. calendar() launches the
 * app and picks the menu's third row. detail() then taps a row and builds GameDetailActivity from
 * the started intent. Game details come from a separate zapas document, so each test serves only
 * the games it needs.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import cz.veldanor.android.kometa.providers.EventContentProvider;

/** The calendar and the game detail. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Rule
    public Feed feed = new Feed();

    private MainScreenActivity main;

    /**
     * The long name is "HC " plus the code (team1 "KOM" gives "HC KOM") and the short name is the
     * code itself. label is the id plus ". kolo", which tvRound later shows before the date.
     */
    private static String game(int id, String team1, String team2, String score1, String score2, String detail) {
        return "<game id=\"" + id + "\" team1=\"" + team1 + "\" team1_name=\"HC " + team1 + "\" team1_short_name=\"" + team1
                + "\" team2=\"" + team2 + "\" team2_name=\"HC " + team2 + "\" team2_short_name=\"" + team2 + "\" score1=\"" + score1
                + "\" score2=\"" + score2 + "\" periods=\"\" status=\"\" label=\"" + id + ". kolo\">" + detail + "</game>";
    }

    /**
     * start keeps the first 11 characters of Feed.at(24 * days), the date plus its trailing space,
     * and appends time, so event(5, 1, "17:30:00", …) starts tomorrow at 17:30.
     */
    private static String event(int id, int days, String time, String ticket, String game) {
        return "<event id=\"" + id + "\" start=\"" + Feed.at(24 * days).substring(0, 11) + time + "\" end=\"\" onlajny_id=\"\" ticket_url=\""
                + ticket + "\" online_period=\"\" online_result=\"\" online_status=\"\">" + game + "</event>";
    }

    /**
     * Launches the app on four played games (days -4 to -1) and ten upcoming ones (game 5 at 17:30
     * with tickets, game 6 at midnight), served out of order, and opens the calendar from the menu.
     */
    private ListView calendar() throws Exception {
        StringBuilder events = new StringBuilder();
        // Ids 14 down to 7 get day offsets 10 down to 3, all at 18:00 against VRA with no score.
        for (int id = 14; id > 6; id--) {
            events.append(event(id, id - 4, "18:00:00", "", game(id, "KOM", "VRA", "", "", "")));
        }
        events.append(event(6, 2, "00:00:00", "", game(6, "LES", "KOM", "", "", "")))
                .append(event(5, 1, "17:30:00", "http://tickets.example/5", game(5, "KOM", "VRA", "", "", "")))
                .append(event(4, -1, "18:00:00", "", game(4, "JEZ", "KOM", "1", "5", "")))
                .append(event(3, -2, "18:00:00", "", game(3, "KOM", "BRD", "2", "3", "")))
                .append(event(2, -3, "18:00:00", "", game(2, "ORL", "KOM", "3", "1", "")))
                .append(event(1, -4, "18:00:00", "", game(1, "KOM", "LES", "4", "2", "")));
        feed.put("uvod", "<events>" + events + "</events>");
        main = AppHost.launch().get();
        ((ListView) main.findViewById(R.id.lvMenu)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    /** Taps the calendar's row and builds the detail from the intent that the tap started. */
    private GameDetailActivity detail(ListView list, int position) {
        // The real row view is passed because the click handler may read it, unlike the null
        // passed from the menu.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return detail;
    }

    private static String next(GameDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        return shadowOf(detail).getNextStartedActivity().getStringExtra("id");
    }

    @Test
    public void calendarListsGamesByStartAndOpensThem() throws Exception {
        ListView list = calendar();
        // One row per event; row 0 is game 1, the earliest start, showing KOM - LES.
        assertEquals(14, list.getCount());
        assertEquals("KOM - LES", text(row(list, 0), R.id.tvTeams).getText().toString());
        // The calendar opens scrolled so that row 2, not the top, is the first visible.
        assertEquals(2, list.getFirstVisiblePosition());

        // Rows 0–3 are the played games, oldest first, so row 3 is game 4 from yesterday and row 4
        // is game 5, tomorrow at 17:30 with a ticket URL.
        View played = row(list, 3);
        assertEquals("JEZ - KOM", text(played, R.id.tvTeams).getText().toString());
        assertEquals("1:5", text(played, R.id.tvScore).getText().toString());
        View upcoming = row(list, 4);
        assertEquals("17:30", text(upcoming, R.id.tvTime).getText().toString());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.imgBasket).getVisibility());

        // A played row starts GameDetailActivity directly, with the event id as the id extra.
        list.performItemClick(played, 3, list.getItemIdAtPosition(3));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));

        // An upcoming row with a ticket URL brings up a dialog instead, and only its positive
        // button starts the ACTION_VIEW on that URL.
        list.performItemClick(upcoming, 4, list.getItemIdAtPosition(4));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://tickets.example/5", buy.getDataString());
    }

    @Test
    public void scoreColourIsFromClubSide() throws Exception {
        ListView list = calendar();
        int win = main.getResources().getColor(R.color.score_win);
        int lose = main.getResources().getColor(R.color.score_lose);
        // Worked through the scores: game 1 KOM 4:2 LES, game 2 ORL 3:1 KOM, game 3 KOM 2:3 BRD,
        // game 4 JEZ 1:5 KOM; the colour follows KOM's side, not the left team's.
        int[] colours = {win, lose, lose, win}; // home win, away loss, home loss, away win
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, colours[i], text(row(list, i), R.id.tvScore).getCurrentTextColor());
        }
    }

    @Test
    public void upcomingGameAtMidnightShowsNoTimeAndNoBasketWithoutTickets() throws Exception {
        // Row 5 is game 6, starting at 00:00:00 in two days with an empty ticket URL, the case
        // where both the time and the basket are hidden.
        View midnight = row(calendar(), 5);
        assertEquals("LES - KOM", text(midnight, R.id.tvTeams).getText().toString());
        assertEquals(View.GONE, midnight.findViewById(R.id.tvTime).getVisibility());
        assertEquals(View.GONE, midnight.findViewById(R.id.imgBasket).getVisibility());
    }

    @Test
    public void gameDetailDownloadsAndShowsPlayedGame() throws Exception {
        // zapas holds only game 3, with stats, one player per side and an escaped report that the
        // WebView must end with once unescaped.
        feed.put("zapas", game(3, "KOM", "BRD", "2", "3", "<game_stats>Střely: 30:25</game_stats><team_1>Holub</team_1>"
                + "<team_2>Novotný</team_2><report>&lt;p&gt;Bod za prodloužení&lt;/p&gt;</report>"));
        ListView list = calendar();
        // assertAllClosed, run after the detail has opened, checks the cursors collected here for
        // the provider's event table.
        List<Cursor> cursors = AppHost.trackCursors(EventContentProvider.AUTHORITY, "event");
        GameDetailActivity detail = detail(list, 2);
        AppHost.assertAllClosed(cursors);
        View screen = detail.getWindow().getDecorView();
        // Game 3 was set two days back, so the round line expects the medium date of now minus 2 ×
        // 86400000 ms.
        String day = DateFormat.getMediumDateFormat(detail).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals("3. kolo, " + day, text(screen, R.id.tvRound).getText().toString());
        assertEquals("HC KOM", text(screen, R.id.tvTeam1Name).getText().toString());
        assertEquals("HC BRD", text(screen, R.id.tvTeam2Name).getText().toString());
        assertEquals("2", text(screen, R.id.tvTeam1Score).getText().toString());
        assertEquals("3", text(screen, R.id.tvTeam2Score).getText().toString());
        assertEquals("Střely: 30:25", text(screen, R.id.tvStats).getText().toString());
        // trim because the players text may carry surrounding whitespace; inside, each team block
        // is code, name, then a blank line between teams.
        assertEquals("KOM\nHolub\n\nBRD\nNovotný", text(screen, R.id.tvPlayers).getText().toString().trim());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvReport)).getLastLoadDataWithBaseURL().data
                .endsWith("<p>Bod za prodloužení</p>"));
        // The loading layout being gone shows the download had finished before the assertions
        // above.
        assertEquals(View.GONE, detail.findViewById(R.id.layLoading).getVisibility());
        assertEquals("2", next(detail, R.id.btnPrev));
        assertEquals("4", next(detail, R.id.btnNext));
    }

    @Test
    public void gameDetailClosesWhenFeedHasNone() throws Exception {
        // Row 0 is game 1 and this test serves no zapas, so the detail has nothing to show and
        // finishes itself.
        assertTrue(detail(calendar(), 0).isFinishing());
    }

    @Test
    public void neighboursAreOnlyPlayedGames() throws Exception {
        // Only games 1 and 4 have details; row 3 is game 4, the last played, and row 0 is game 1,
        // the first.
        feed.put("zapas", game(1, "KOM", "LES", "4", "2", "<game_stats/>") + game(4, "JEZ", "KOM", "1", "5", "<game_stats/>"));
        ListView list = calendar();
        GameDetailActivity last = detail(list, 3);
        assertEquals(View.GONE, last.findViewById(R.id.btnNext).getVisibility()); // game 5 is not played yet
        // Game 3 is reached as a neighbour even though zapas holds only games 1 and 4, so
        // neighbours are taken from the calendar's played games.
        assertEquals("3", next(last, R.id.btnPrev));
        GameDetailActivity first = detail(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.btnPrev).getVisibility());
        assertEquals("2", next(first, R.id.btnNext));
    }
}
