/*
 * Runs the feed parsers against documents served by the Feed rule and reads the resulting provider
 * rows back through the ContentResolver, where rows flattens each result into one comparable
 * string. putAll serves every document, and parsers builds eight fresh parsers on the shared
 * context. EventDetailApiParser is run on its own because it takes an event id and fills a row
 * that EventApiParser has already made. The tests check a full fill, standings replacing only the
 * types they carry, the launch's text download overwriting seeded texts, and failing downloads
 * leaving every stored row as it was.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cz.veldanor.android.kometa.core.ArticleApiParser;
import cz.veldanor.android.kometa.core.BaseApiParser;
import cz.veldanor.android.kometa.core.EventApiParser;
import cz.veldanor.android.kometa.core.EventDetailApiParser;
import cz.veldanor.android.kometa.core.HomepageApiParser;
import cz.veldanor.android.kometa.core.PhotoGalleryApiParser;
import cz.veldanor.android.kometa.core.PlayerApiParser;
import cz.veldanor.android.kometa.core.ResultCode;
import cz.veldanor.android.kometa.core.StatsApiParser;
import cz.veldanor.android.kometa.core.TextApiParser;
import cz.veldanor.android.kometa.core.VideoApiParser;
import cz.veldanor.android.kometa.providers.AdContentProvider;
import cz.veldanor.android.kometa.providers.ArticleContentProvider;
import cz.veldanor.android.kometa.providers.EventContentProvider;
import cz.veldanor.android.kometa.providers.GoalieStatsContentProvider;
import cz.veldanor.android.kometa.providers.ImageContentProvider;
import cz.veldanor.android.kometa.providers.PhotoGalleryContentProvider;
import cz.veldanor.android.kometa.providers.PlayerContentProvider;
import cz.veldanor.android.kometa.providers.PlayerStatsContentProvider;
import cz.veldanor.android.kometa.providers.TeamStatsContentProvider;
import cz.veldanor.android.kometa.providers.TextContentProvider;
import cz.veldanor.android.kometa.providers.VideoContentProvider;

/**
 * The nine parsers and the provider rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * Serves each document by name; serve, put and after change what the parsers get.
     */
    @Rule
    public Feed feed = new Feed();

    /**
     * Parsers and queries use the same Robolectric application, so the rows a parser writes are
     * the ones rows reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Deliberately left unclosed: event closes it with "/>", while the detail document adds an id
     * and closes it with ">" plus child elements.
     */
    private static final String GAME = "<game team1=\"KOM\" team1_name=\"HC Kometa\" team1_short_name=\"KOM\" team2=\"ORL\" team2_name=\"HC Orlov\""
            + " team2_short_name=\"ORL\" score1=\"3\" score2=\"1\" label=\"2. kolo\"";

    @Test
    public void eachParserFillsItsProvider() throws Exception {
        putAll();
        for (BaseApiParser parser : parsers()) {
            // The parser's class name is the failure message, so a failing run names its parser.
            assertEquals(parser.getClass().getSimpleName(), ResultCode.OK, parser.parse().code);
        }
        // Runs after the loop because the detail fills event 102, which the events document has
        // just inserted.
        assertEquals(ResultCode.OK, new EventDetailApiParser(context).parse("102").code);

        assertEquals("http://partner.example", rows(AdContentProvider.CONTENT_URI, "url", null, null));
        // the home screen's top stories: at most four, highest id first
        assertEquals("9,5,3,2", rows(ArticleContentProvider.CONTENT_URI, "_id", "top_story = 1", "_id DESC  LIMIT 4"));
        // Only the article from the articles document has a perex, so the selection picks it
        // alone; the CDATA body is stored as raw markup.
        assertEquals("P <p>F</p>", rows(ArticleContentProvider.CONTENT_URI, "perex, full_text", "perex IS NOT NULL", null));
        // Event 101 comes from the homepage document with result "1:0" and event 102 from the
        // events document with an empty result, which leaves the trailing space; the scores come
        // from GAME.
        assertEquals("101 ORL 3 1 1:0,102 ORL 3 1 ", rows(EventContentProvider.CONTENT_URI,
                "_id, game_team2, game_score1, game_score2, online_result", null, "_id"));
        // the detail fills its event's row and keeps the rest
        assertEquals("S T1 T2 R 2026-10-01 17:00:00", rows(EventContentProvider.CONTENT_URI,
                "game_stats, game_team1_players, game_team2_players, game_report, start", "_id = 102", null));
        // A single row is expected: without a launch there are no seeded texts, only the parsed
        // text 7.
        assertEquals("Kontakty <p>K</p>", rows(TextContentProvider.CONTENT_URI, "name, content", null, null));
        // The foto_url child element is stored in the photo_url column, and the profile child in
        // profile.
        assertEquals("Kolář U 17 http://f/5.png Útočník", rows(PlayerContentProvider.CONTENT_URI,
                "surname, position, jersey, photo_url, profile", null, null));
        // The video's coverurl attribute ends up in the photo_url column.
        assertEquals("Sestřih http://v/41.mp4 http://c", rows(VideoContentProvider.CONTENT_URI, "name, url, photo_url", null, null));
        assertEquals("KOM - LES http://c", rows(PhotoGalleryContentProvider.CONTENT_URI, "name, photo_url", null, null));
        // The image row points at its folder 31 through photo_gallery_id.
        assertEquals("311 http://i 31", rows(ImageContentProvider.CONTENT_URI, "_id, url, photo_gallery_id", null, null));
        // The projection is evaluated by SQLite, so the sum shows up as one column: 4 goals + 6
        // asists = 10.
        assertEquals("5 10", rows(PlayerStatsContentProvider.CONTENT_URI, "_id, (goals + asists)", null, null));
        assertEquals("1 91.8", rows(GoalieStatsContentProvider.CONTENT_URI, "_id, saves_pct", null, null));
        // Standings of 3, 2 and 1 teams give six rows; the home ranks come back as 101 and 102 and
        // the away rank as 201, so each type keeps its own id range.
        assertEquals("1 all,2 all,3 all,101 home,102 home,201 away", rows(TeamStatsContentProvider.CONTENT_URI, "_id, type", null, "_id"));
    }

    @Test
    public void standingsReplaceOnlyTheirOwnType() throws Exception {
        // First fills all three types with three teams each.
        feed.put("statistiky", standings("all", 3) + standings("home", 3) + standings("away", 3));
        new StatsApiParser(context).parse();
        // The second document carries only home, with one team.
        feed.put("statistiky", standings("home", 1));
        assertEquals(ResultCode.OK, new StatsApiParser(context).parse().code);
        // Home shrinks to row 101 alone, while all and away keep their three rows each: the parser
        // replaces only the types present in the document.
        assertEquals("1 all,2 all,3 all,101 home,201 away,202 away,203 away", rows(TeamStatsContentProvider.CONTENT_URI, "_id, type", null, "_id"));
    }

    @Test
    public void textFeedReplacesSeededTexts() throws Exception {
        // An empty homepage document leaves only the text download to change anything; it carries
        // text 1 only.
        feed.put("uvod", "").put("text", "<text><html id=\"1\" name=\"Kontakty\">Lipová 12</html></text>");
        AppHost.launch();
        // After the launch, row 1 holds the downloaded text while row 2 still holds the seeded
        // string, so the download overwrote only the ids it carried.
        assertEquals("Kontakty Lipová 12", rows(TextContentProvider.CONTENT_URI, "name, content", "_id = 1", null));
        assertEquals(context.getString(R.string.text2), rows(TextContentProvider.CONTENT_URI, "content", "_id = 2", null));
    }

    @Test
    public void unreachableOrForeignFeedGivesErrorAndKeepsRows() throws Exception {
        // Fills every provider first so that a failing parse would have rows to lose, then takes a
        // snapshot of everything.
        putAll();
        for (BaseApiParser parser : parsers()) {
            parser.parse();
        }
        String before = everything();
        for (String body : new String[] { null, "<html><body><p>Chyba serveru</p></body></html>" }) {
            // null: no such document, the server answers 404
            for (String name : new String[] { "uvod", "clanky", "zapasy", "zapas", "text", "hraci", "videa", "fotografie", "statistiky" }) {
                // Makes each of the nine document names answer with this body.
                feed.serve(name, body);
            }
            for (BaseApiParser parser : parsers()) {
                assertEquals(parser.getClass().getSimpleName(), ResultCode.ERR_UNKNOWN, parser.parse().code);
            }
            assertEquals(ResultCode.ERR_UNKNOWN, new EventDetailApiParser(context).parse("102").code);
        }
        feed.after(); // no server at all: the feed can't be reached
        for (BaseApiParser parser : parsers()) {
            assertEquals(parser.getClass().getSimpleName(), ResultCode.ERR_UNKNOWN, parser.parse().code);
        }
        // Equal snapshots show that no failure deleted or changed a single row.
        assertEquals(before, everything());
    }

    /** Serves all nine documents. */
    private void putAll() throws Exception {
        // Five top stories in mixed id order, so the query above has to sort them and cut id 1:
        // 9,5,3,2.
        String articles = "";
        for (int id : new int[] { 1, 5, 2, 9, 3 }) {
            articles += "<article id=\"" + id + "\" title=\"Zpráva\" published=\"2026-09-01 10:00:00\" top_story=\"1\" photo_url=\"\"/>";
        }
        // The ad's url is what the full fill checks; event 101 carries the online result "1:0".
        feed.put("uvod", "<ads><ad id=\"1\" image_url=\"\" url=\"http://partner.example\" id_text=\"\"/></ads><articles>" + articles
                + "</articles><events>" + event(101, "1:0") + "</events>");
        feed.put("clanky", "<articles><article id=\"21\" title=\"Nová\" published=\"\" top_story=\"0\" photo_url=\"\"><perex>P</perex>"
                + "<full_text><![CDATA[<p>F</p>]]></full_text></article></articles>");
        feed.put("zapasy", "<events>" + event(102, "") + "</events>");
        // Adds id 102 to the game so that the detail parsed for "102" matches; the children fill
        // game_stats, both player columns and game_report.
        feed.put("zapas", GAME.replace("<game", "<game id=\"102\"") + "><game_stats>S</game_stats><team_1>T1</team_1><team_2>T2</team_2>"
                + "<report>R</report></game>");
        feed.put("text", "<text><html id=\"7\" name=\"Kontakty\"><![CDATA[<p>K</p>]]></html></text>");
        feed.put("hraci", "<player id=\"5\" surname=\"Kolář\" position=\"U\" jersey=\"17\"><foto_url>http://f/5.png</foto_url><profile>Útočník</profile></player>");
        feed.put("videa", "<video id=\"41\" date=\"2026-09-16\" name=\"Sestřih\" url=\"http://v/41.mp4\" coverurl=\"http://c\"/>");
        feed.put("fotografie", "<folder id=\"31\" date=\"2026-09-12\" name=\"KOM - LES\" cover_url=\"http://c\">"
                + "<image id=\"311\" url=\"http://i\"/></folder>");
        // Standings of 3, 2 and 1 teams make the six team rows checked by the full fill.
        feed.put("statistiky", "<player_stats><player id=\"5\" name=\"Jakub\" surname=\"Kolář\" goals=\"4\" asists=\"6\" str=\"20\"/></player_stats>"
                + "<goalies_stats><player id=\"1\" name=\"Radek\" surname=\"Holub\" saves_pct=\"91.8\"/></goalies_stats>" + standings("all", 3)
                + standings("home", 2) + standings("away", 1));
    }

    /**
     * Builds new parsers on each call, so every round of parsing starts from fresh instances.
     */
    private BaseApiParser[] parsers() {
        return new BaseApiParser[] { new HomepageApiParser(context), new ArticleApiParser(context), new EventApiParser(context),
                new TextApiParser(context), new PlayerApiParser(context), new VideoApiParser(context), new PhotoGalleryApiParser(context),
                new StatsApiParser(context) };
    }

    /**
     * An event whose game is GAME closed with "/>"; only the id and the online result change
     * between calls.
     */
    private static String event(int id, String online) {
        return "<event id=\"" + id + "\" start=\"2026-10-01 17:00:00\" end=\"2026-10-01 19:30:00\" onlajny_id=\"\" ticket_url=\"\" online_period=\"\""
                + " online_result=\"" + online + "\" online_status=\"\">" + GAME + "/></event>";
    }

    /**
     * Ranks run from 1 to teams, with points 9 − rank, so three teams get 8, 7 and 6.
     */
    private static String standings(String type, int teams) {
        String standings = "<standings type=\"" + type + "\">";
        for (int rank = 1; rank <= teams; rank++) {
            standings += "<team rank=\"" + rank + "\" name=\"T" + rank + "\" short_name=\"T" + rank + "\" games=\"1\" p=\"" + (9 - rank) + "\"/>";
        }
        return standings + "</standings>";
    }

    /** The columns of the rows selected, in the order given: columns joined by spaces, rows by commas. */
    private String rows(Uri uri, String columns, String selection, String order) {
        // The whole column list is passed as one projection entry, so "perex, full_text" reaches
        // SQL as two columns and "*" as all of them; the order string can carry a LIMIT as well.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { columns }, selection, null, order);
        String rows = "";
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Columns within a row are joined by a space and rows by a comma, so two rows of
                // two columns give "a b,c d".
                rows += (i > 0 ? " " : rows.isEmpty() ? "" : ",") + cursor.getString(i);
            }
        }
        cursor.close();
        return rows;
    }

    /** Every row of every provider. */
    private String everything() {
        String rows = "";
        for (Uri uri : new Uri[] { TextContentProvider.CONTENT_URI, AdContentProvider.CONTENT_URI, ArticleContentProvider.CONTENT_URI,
                EventContentProvider.CONTENT_URI, ImageContentProvider.CONTENT_URI, PhotoGalleryContentProvider.CONTENT_URI,
                PlayerContentProvider.CONTENT_URI, PlayerStatsContentProvider.CONTENT_URI, GoalieStatsContentProvider.CONTENT_URI,
                TeamStatsContentProvider.CONTENT_URI, VideoContentProvider.CONTENT_URI }) {
            // The ";" after each provider keeps the boundaries visible, even for empty providers.
            rows += rows(uri, "*", null, null) + ";";
        }
        return rows;
    }
}
