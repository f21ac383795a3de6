/*
 * Checks the stats screen (menu entry 6) and the table screen (entry 7), each opened through
 * ListsTest.open after its documents are served. ListsTest.texts turns a list into its cell texts
 * joined and ended by "|", and tab switches the TabHost before reading one tab's list. The
 * expected strings spell out how rows are ordered and which values are derived, such as points,
 * shot percentage and names shortened to a surname and initial.
 */
package cz.veldanor.android.kometa;

import static cz.veldanor.android.kometa.ListsTest.open;
import static cz.veldanor.android.kometa.ListsTest.started;
import static cz.veldanor.android.kometa.ListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stats and the table, picked in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Rule
    public Feed feed = new Feed();

    @Test
    public void statsRankSkatersByPointsAndGoaliesBySaves() throws Exception {
        // Player 5's profile, which the detail screen opened from the skater list shows.
        feed.put("hraci", "<player id=\"5\" name=\"Jakub\" surname=\"Kolář\" born=\"1997-10-18\" position=\"U\" height=\"179\" weight=\"80\""
                + " stick=\"L\" nationality=\"CZE\" jersey=\"17\"><foto_url></foto_url><profile></profile></player>");
        // Vrána has 9 + 0 = 9 points and Kolář 4 + 6 = 10, so Kolář is ranked first although he
        // has fewer goals.
        feed.put("statistiky", "<player_stats>" + skater(3, "Tomáš", "Vrána", 9, 0, 3, 20) + skater(5, "Jakub", "Kolář", 4, 6, -2, 0)
                + "</player_stats><goalies_stats>"
                + "<player id=\"1\" name=\"Radek\" surname=\"Holub\" games=\"3\" pen=\"0\" minutes=\"185\" saves_pct=\"91.8\" avarage=\"2.27\"/>"
                + "<player id=\"2\" name=\"Ondřej\" surname=\"Sýkora\" games=\"1\" pen=\"2\" minutes=\"60\" saves_pct=\"100\" avarage=\"0.00\"/>"
                + "</goalies_stats>");
        View stats = open(feed, 6);
        AdapterView<?> skaters = stats.findViewById(R.id.lvStatsPlayers);
        // pos, name, games, goals, asists, points, +/-, pen, gph, gos, gvi, shots, shot %
        assertEquals("1.|Kolář J.|4|4|6|10|-2|2|1|0|1|0|0%|2.|Vrána T.|4|9|0|9|+3|2|1|0|1|20|45%|", texts(skaters));
        // Goalies are ranked by saves, so Sýkora at 100 comes before Holub at 91.8.
        assertEquals("1.|Sýkora O.|1|100|0.00|60|2|2.|Holub R.|3|91.8|2.27|185|0|", tab(stats, 1, R.id.lvStatsGoalies));

        // Taps the first skater row and reads the screen it started: the birth date 1997-10-18
        // appears as 10/18/97 and the jersey with "#".
        assertEquals("Jakub Kolář|#17|Útočník|10/18/97|CZE|179 cm|80 kg|", texts(started(skaters, 0).findViewById(android.R.id.content)));
    }

    @Test
    public void tableShowsAllHomeAndAwayByPoints() throws Exception {
        // Each standings type lists its teams by points: all has KOM 10 over ORL 9, home ORL 6
        // over KOM 4, and away KOM alone.
        feed.put("statistiky", "<standings type=\"all\">" + team(1, "KOM", 5, 2, 10) + team(2, "ORL", 4, 2, 9)
                + "</standings><standings type=\"home\">" + team(1, "ORL", 3, 0, 6) + team(2, "KOM", 2, 1, 4)
                + "</standings><standings type=\"away\">" + team(1, "KOM", 3, 1, 6) + "</standings>");
        View table = open(feed, 7);
        // pos, team, games, w, otw, l, otl, goals, +/-, points
        assertEquals("1.|KOM|6|5|0|2|0|10:5|+3|10|2.|ORL|6|4|0|2|0|10:5|+2|9|", tab(table, 0, R.id.lvAll));
        assertEquals("1.|ORL|6|3|0|0|0|10:5|+3|6|2.|KOM|6|2|0|1|0|10:5|+1|4|", tab(table, 1, R.id.lvHome));
        assertEquals("1.|KOM|6|3|0|1|0|10:5|+2|6|", tab(table, 2, R.id.lvAway));
    }

    /**
     * Games 4, penalties 2 and the gph, gos and gvi values are the same for every skater; only the
     * arguments differ.
     */
    private static String skater(int id, String name, String surname, int goals, int asists, int plus, int shots) {
        return "<player id=\"" + id + "\" name=\"" + name + "\" surname=\"" + surname + "\" position=\"U\" jersey=\"1\" games=\"4\" goals=\"" + goals
                + "\" asists=\"" + asists + "\" pen=\"2\" plus=\"" + plus + "\" gph=\"1\" gos=\"0\" gvi=\"1\" str=\"" + shots + "\"/>";
    }

    /**
     * Every team has 6 games, zero overtime and draw values, and 10:5 goals.
     */
    private static String team(int rank, String name, int w, int l, int p) {
        return "<team rank=\"" + rank + "\" name=\"HC " + name + "\" short_name=\"" + name + "\" games=\"6\" w=\"" + w + "\" otw=\"0\" d=\"0\" l=\"" + l
                + "\" otl=\"0\" sg=\"10\" ag=\"5\" p=\"" + p + "\"/>";
    }

    /** Shows the tab as a tap on it does and gives the texts of its list. */
    private static String tab(View screen, int tab, int list) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // The list for a newly shown tab is filled through the main looper, so it is run before
        // the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(screen.findViewById(list));
    }
}
