/*
 * Checks the article list and detail. Each test writes feed documents through the Feed rule,
 * launches the app and picks the menu's second row. It then reads rows through the list adapter
 * and opens a detail by building the activity from the intent the tap started. launch sets main
 * and list, so it must run before title or open.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The article list and detail. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Rule
    public Feed feed = new Feed();

    private MainScreenActivity main;
    private ListView list;

    /**
     * hours is an offset from now passed to Feed.at, so -48 gives a publish time two days back;
     * texts becomes the element's body, possibly empty.
     */
    private static String article(int id, int topStory, double hours, String texts) {
        return "<article id=\"" + id + "\" title=\"Článek " + id + "\" published=\"" + Feed.at(hours) + "\" top_story=\""
                + topStory + "\" photo_url=\"\">" + texts + "</article>";
    }

    private static String texts(int id) {
        // The HTML is entity-escaped inside the XML, so after parsing the app holds markup such as
        // <p>Perex 21</p>, which shown compares against.
        return "<perex>&lt;p&gt;Perex " + id + "&lt;/p&gt;</perex><full_text>&lt;p&gt;Text " + id + "&lt;/p&gt;</full_text>";
    }

    /** Launches the app and opens the article list from the menu. */
    private void launch() {
        main = AppHost.launch().get();
        ((ListView) main.findViewById(R.id.lvMenu)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(android.R.id.list);
    }

    private String title(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvHeadline)).getText().toString();
    }

    /** Taps the list's row and builds the detail from the intent that the tap started. */
    private ArticleDetailActivity open(int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return detail;
    }

    /**
     * Drops the BaseActivity.NO_CSS_MARGIN prefix of the loaded HTML, leaving perex and full text
     * joined.
     */
    private static String shown(ArticleDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tvHeadline)).getText() + " | "
                + shadowOf((WebView) detail.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data
                .substring(BaseActivity.NO_CSS_MARGIN.length());
    }

    private static String next(ArticleDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        return shadowOf(detail).getNextStartedActivity().getStringExtra("id");
    }

    @Test
    public void articlesListTopStoriesFirstThenNewestAndOpenInThatOrder() throws Exception {
        feed.put("clanky", "<articles>" + article(21, 1, -48, texts(21)) + article(22, 0, -1, texts(22))
                + article(23, 0, -24, texts(23)) + article(24, 1, -2, texts(24)) + "</articles>");
        launch();
        assertEquals(4, list.getCount());
        assertEquals("Článek 24", title(0));
        assertEquals("Článek 21", title(1));
        assertEquals("Článek 22", title(2));
        assertEquals("Článek 23", title(3));

        // After sorting, the top stories come first (24 at -2 h before 21 at -48 h), so position 1
        // is article 21, with 24 before it and 22 after it.
        ArticleDetailActivity detail = open(1);
        assertEquals("Článek 21 | <p>Perex 21</p><p>Text 21</p>", shown(detail));
        assertEquals("24", next(detail, R.id.btnPrev));
        assertEquals("22", next(detail, R.id.btnNext));
    }

    @Test
    public void missingPerexReloadsArticlesFirst() throws Exception {
        // At launch only uvod is served, and its article has no perex, so the detail can show text
        // only from clanky, written after launch.
        feed.put("uvod", "<articles>" + article(31, 1, -1, "") + "</articles>");
        launch();
        feed.put("clanky", "<articles>" + article(31, 1, -1, texts(31)) + "</articles>");
        assertEquals("Článek 31 | <p>Perex 31</p><p>Text 31</p>", shown(open(0)));
    }
}
