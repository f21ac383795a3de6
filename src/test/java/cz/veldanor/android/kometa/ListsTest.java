/*
 * Tests the player list, the photo galleries and TV through shared static helpers. open serves an
 * empty uvod, launches the app, shows the menu, picks an entry and returns the content fragment's
 * view. started taps a row and builds whichever activity the resulting intent names. texts
 * flattens the shown texts into one "|"-joined string, so a whole screen fits in a single
 * assertion. Menu entries 3, 4 and 5 lead to players, galleries and TV.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The player list, the photo galleries and TV, each picked in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public Feed feed = new Feed();

    @Test
    public void playersInSectionsOpenTheirDetail() throws Exception {
        // Positions B, O and U come out under three section headers in that order. Surnames are
        // uppercased, and the jersey-0 player gets no "#" line.
        feed.put("hraci", player(2, "Ondřej", "Sýkora", "B", 0) + player(3, "Tomáš", "Vrána", "O", 4)
                + player(5, "Jakub", "Kolář", "U", 17) + player(7, "Filip", "Šťastný", "U", 88));
        AdapterView<?> list = open(feed, 3).findViewById(android.R.id.list);
        assertEquals("Brankáři|Ondřej SÝKORA|Obránci|#4|Tomáš VRÁNA|Útočníci|#17|Jakub KOLÁŘ|#88|Filip ŠŤASTNÝ|", texts(list));

        // Row 0 is a section header, so row 1 is the first player.
        Activity detail = started(list, 1);
        // born "2003-11-3" is expected as the short date 11/3/03, and height and weight gain their
        // units.
        assertEquals("Ondřej Sýkora|Brankář|11/3/03|CZE|190 cm|88 kg|", texts(detail.findViewById(android.R.id.content)));
        // The CDATA profile reaches the WebView as raw HTML after the NO_CSS_MARGIN prefix.
        assertEquals("<p>Profil 2</p>", shadowOf((WebView) detail.findViewById(R.id.wvProfile))
                .getLastLoadDataWithBaseURL().data.replace(BaseActivity.NO_CSS_MARGIN, ""));
    }

    @Test
    public void galleriesNewestFirstOpenGridAndSlideshow() throws Exception {
        // Folder 32 has the later date, so it must list first; it holds three images against
        // folder 31's one.
        feed.put("fotografie", "<folder id=\"31\" date=\"2026-09-12\" name=\"KOM - LES\" cover_url=\"\"><image id=\"311\" url=\"\"/></folder>"
                + "<folder id=\"32\" date=\"2026-09-20\" name=\"KOM - BRD\" cover_url=\"\"><image id=\"321\" url=\"\"/>"
                + "<image id=\"322\" url=\"\"/><image id=\"323\" url=\"\"/></folder>");
        AdapterView<?> list = open(feed, 4).findViewById(android.R.id.list);
        assertEquals("KOM - BRD|KOM - LES|", texts(list));

        Activity grid = started(list, 0);
        AdapterView<?> photos = grid.findViewById(R.id.gvGallery);
        assertEquals("KOM - BRD", grid.getTitle());
        assertEquals(3, photos.getChildCount());

        // Tapping photo 1 opens the slideshow over all three photos, starting at that same index.
        ViewPager pager = started(photos, 1).findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tvNewestFirstHandsUrlToPlayer() throws Exception {
        AdapterView<?> list = openTv();
        assertEquals("Rozhovor|Sestřih|", texts(list));
        // An activity taking http VIEW intents of type video/mp4 is registered so the implicit
        // intent resolves.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/mp4");
        shadowOf(list.getContext().getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(list.getContext().getPackageManager()).addIntentFilterForActivity(player, filter);

        shadowOf(list).performItemClick(0);
        Intent play = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // Row 0 is video 42, the newer; the intent carries its URL and MIME type.
        assertEquals(Intent.ACTION_VIEW + " http://php.feed.example/v/42.mp4 video/mp4", play.getAction() + " " + play.getData() + " " + play.getType());
    }

    @Test
    public void tvWithoutPlayerSaysSo() throws Exception {
        AdapterView<?> list = openTv();
        // No player is registered here and checkActivities is on, so the intent fails to resolve
        // and the app must show this dialog.
        shadowOf(list).performItemClick(0);
        assertEquals("Video nelze přehrát", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private AdapterView<?> openTv() throws Exception {
        feed.put("videa", "<video id=\"41\" date=\"2026-09-16\" name=\"Sestřih\" url=\"http://php.feed.example/v/41.mp4\" coverurl=\"\"/>"
                + "<video id=\"42\" date=\"2026-09-18\" name=\"Rozhovor\" url=\"http://php.feed.example/v/42.mp4\" coverurl=\"\"/>");
        AdapterView<?> list = open(feed, 5).findViewById(android.R.id.list);
        // an implicit intent that no activity takes then fails as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return list;
    }

    private static String player(int id, String name, String surname, String position, int jersey) {
        return "<player id=\"" + id + "\" name=\"" + name + "\" surname=\"" + surname + "\" born=\"2003-11-3\" position=\"" + position
                + "\" height=\"190\" weight=\"88\" stick=\"L\" nationality=\"CZE\" jersey=\"" + jersey
                + "\"><foto_url></foto_url><profile><![CDATA[<p>Profil " + id + "</p>]]></profile></player>";
    }

    /** Launches the app, shows the menu as Home does and picks its entry; gives the screen. */
    static View open(Feed feed, int entry) throws Exception {
        feed.put("uvod", "");
        MainScreenActivity main = AppHost.launch().get();
        // toggle and then idle open the menu before its item is clicked.
        main.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AdapterView<?>) main.findViewById(R.id.lvMenu)).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.fragment_content);
    }

    /** Taps a row and builds the activity started, from the intent that the app sent. */
    static Activity started(AdapterView<?> list, int row) throws Exception {
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // Class.forName on the intent's component lets one helper build whatever activity the tap
        // started.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts shown in view, in order, each followed by "|". */
    static String texts(View view) {
        // Only shown, non-empty TextViews contribute, and children are visited depth-first in
        // order, so section headers precede their rows.
        String texts = view instanceof TextView && view.isShown() && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
