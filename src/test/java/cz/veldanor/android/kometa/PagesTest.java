/*
 * Tests the banner's text screen, the four text pages and the social page by serving feed
 * documents through the Feed rule, launching the app under Robolectric and reading what the
 * screens show. The banner tests seed the feed, launch, swap the text document, tap the banner and
 * build the detail activity from the recorded intent. The remaining tests launch once and then
 * pick menu entries through open. Because the launch downloads whatever the feed holds at that
 * moment, every feed.put meant for the launch must come before it.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cz.veldanor.android.kometa.providers.TextContentProvider;

/** The banner's text, the four text pages and the social links. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Holds the documents the app downloads during each test; each document is addressed by its
     * name.
     */
    @Rule
    public Feed feed = new Feed();

    /**
     * One text with id 7 whose body is entity-escaped, so assertShowsText only passes if the
     * escaped markup comes back as real "<p>" tags.
     */
    private static final String TEXT = "<text><html id=\"7\" name=\"Akce\">&lt;p&gt;Sleva na permanentky&lt;/p&gt;</html></text>";

    /**
     * Assigned by banner or at the start of a test; open reads its views, so it must be set first.
     */
    private MainScreenActivity main;

    /**
     * Every page is loaded with BaseActivity.NO_CSS_MARGIN in front of its HTML, so cutting that
     * prefix leaves just the text being compared; the page must have been loaded at least once.
     */
    private static String content(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data.substring(BaseActivity.NO_CSS_MARGIN.length());
    }

    /** Picks the menu's entry and gives the page's WebView, if it has one. */
    private WebView open(int entry) {
        ((ListView) main.findViewById(R.id.lvMenu)).performItemClick(null, entry, entry);
        // Runs the work the click queued on the main looper, so the picked page's views exist
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null on a page without a wvContent view; the social page's result is ignored for
        // that reason.
        return (WebView) main.findViewById(R.id.wvContent);
    }

    /**
     * Launches the app on one banner with text 7, then serves text, taps the banner and builds the
     * screen it opened.
     */
    private AdDetailActivity banner(boolean textAtLaunch, String text) throws Exception {
        // One ad with empty image and link whose id_text is 7, so tapping it has to open text 7.
        feed.put("uvod", "<ads><ad id=\"1\" image_url=\"\" url=\"\" id_text=\"7\"/></ads>");
        // With true, text 7 is stored during the launch; with false, the launch finds no text
        // document and the detail screen must fetch the text itself.
        if (textAtLaunch) {
            feed.put("text", TEXT);
        }
        main = AppHost.launch().get();
        // Replaces the text document after the launch, so that only a later download can see this
        // body.
        feed.put("text", text);
        ((ViewFlipper) main.findViewById(R.id.bannerFlipper)).getChildAt(0).performClick();
        // Robolectric records the started intent instead of creating the activity, so the test
        // builds it with setup.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // Lets the detail screen's download finish before anything is checked.
        AppHost.settle();
        return detail;
    }

    /**
     * The title comes from the name attribute and the body from the unescaped content; the screen
     * must stay open.
     */
    private static void assertShowsText(AdDetailActivity detail) {
        assertEquals("Akce", detail.getTitle().toString());
        assertEquals("<p>Sleva na permanentky</p>", content((WebView) detail.findViewById(R.id.wvContent)));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void bannerTextShowsWithItsName() throws Exception {
        assertShowsText(banner(true, TEXT));
    }

    @Test
    public void absentBannerTextIsDownloadedAndShown() throws Exception {
        assertShowsText(banner(false, TEXT));
    }

    @Test
    public void bannerTextMissingFromFeedClosesTheScreen() throws Exception {
        // An empty text document has no entry for id 7, so the detail screen finishes instead of
        // showing anything.
        assertTrue(banner(false, "<text/>").isFinishing());
    }

    @Test
    public void textPagesShowStoredTexts() throws Exception {
        main = AppHost.launch().get();
        // Tracking starts before the first page is opened so that its cursors are recorded and can
        // be checked for closing.
        List<Cursor> cursors = AppHost.trackCursors(TextContentProvider.AUTHORITY, "text");
        // Menu entries 8, 9, 10 and 12 are the text pages; 11 is the social page tested below.
        assertEquals(main.getString(R.string.text1), content(open(8)));
        AppHost.assertAllClosed(cursors);
        assertEquals(main.getString(R.string.text2), content(open(9)));
        assertEquals(main.getString(R.string.text3), content(open(10)));
        assertEquals(main.getString(R.string.text6), content(open(12)));
    }

    @Test
    public void socialButtonsOpenClubPages() throws Exception {
        main = AppHost.launch().get();
        open(11);
        // Parallel arrays: button i must open the page whose address is pages[i]; the loop bound 4
        // matches their length.
        int[] buttons = {R.id.btnFacebook, R.id.btnTwitter, R.id.btnGplus, R.id.btnYoutube};
        int[] pages = {R.string.url_facebook, R.string.url_twitter, R.string.url_gplus, R.string.url_youtube};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            // Taking the next started activity consumes it, so each pass sees only the intent of
            // its own click.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(main.getString(pages[i]), page.getDataString());
        }
    }
}
