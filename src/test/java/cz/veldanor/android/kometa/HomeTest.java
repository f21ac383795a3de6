/*
 * Tests the home screen: a banner flipper fed by ads, a pager of top stories with paging dots, and
 * current and last game panels fed by events. The live game is refreshed by polling. Each test
 * writes uvod and launches through home. pass advances the main looper's clock and then calls
 * AppHost.settle, so timed flips and polls happen within the test. Taps are checked through the
 * next started intent, or through the activity built from it where the screen is needed.
 */
package cz.veldanor.android.kometa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cz.veldanor.android.kometa.providers.BaseContentProvider;
import cz.veldanor.android.kometa.providers.EventContentProvider;

/** The home screen's banners, top stories and games. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix the online buttons open, followed by the event's onlajny_id, e.g. "77".
     */
    private static final String ONLAJNY = "http://m.onlajny.com/match/index/id/";

    @Rule
    public Feed feed = new Feed();

    private MainScreenActivity main;

    // --- banners

    @Test
    public void bannersFlipEveryThreeSecondsAndOpenTheirUrl() throws Exception {
        // Ad 1 has a URL; ad 2 has only id_text "4", the case that opens AdDetailActivity.
        home("<ads>" + ad(1, "http://partner.example/", "") + ad(2, "", "4") + "</ads>");
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.bannerFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        // 2.9 s keeps the first banner and the further 0.1 s flips to the second, pinning the
        // interval at exactly three seconds.
        pass(Duration.ofMillis(2900));
        assertEquals(0, flipper.getDisplayedChild());
        pass(Duration.ofMillis(100));
        assertEquals(1, flipper.getDisplayedChild());

        flipper.getChildAt(0).performClick();
        assertEquals("http://partner.example/", started().getDataString());
    }

    @Test
    public void bannerWithoutUrlOpensItsTextInAdDetail() throws Exception {
        // An empty url sends the banner to AdDetailActivity with id_text passed as the text_id
        // extra.
        home("<ads>" + ad(2, "", "4") + "</ads>");
        ((ViewGroup) main.findViewById(R.id.bannerFlipper)).getChildAt(0).performClick();
        Intent text = started();
        assertEquals(AdDetailActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("4", text.getStringExtra("text_id"));
    }

    @Test
    public void noBannersHideTheFlipper() throws Exception {
        home("<ads/>");
        assertEquals(View.GONE, main.findViewById(R.id.bannerFlipper).getVisibility());
    }

    // --- top stories

    @Test
    public void topStoriesShowFourHighestIdsWithDotsAndOpenTheArticle() throws Exception {
        String articles = "";
        for (int id = 1; id <= 6; id++) {
            // Articles 1–5 are top stories and 6 is not, so the pager must drop 6 as not top and 1
            // as below the four highest ids.
            articles += "<article id='" + id + "' title='Článek " + id + "' top_story='" + (id < 6 ? 1 : 0) + "'/>";
        }
        home("<articles>" + articles + "</articles>");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.layPaging);
        assertEquals(Arrays.asList("Článek 5", "Článek 4", "Článek 3", "Článek 2"), headlines(pager));
        assertEquals(4, dots.getChildCount());
        assertSelectedDot(dots, 0);

        pager.setCurrentItem(1);
        assertSelectedDot(dots, 1);
        // Pages carry the article id as their tag, so the tap lands on article 4's page, the one
        // shown after setCurrentItem(1).
        pager.findViewWithTag("4").performClick();
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, started()).setup().get();
        AppHost.settle();
        // Opened from the home pager, the detail takes the homepage title rather than the article
        // list's.
        assertEquals(main.getString(R.string.article_detail_title_homepage), detail.getTitle().toString());
        assertEquals("Článek 4", text(detail, R.id.tvHeadline));
    }

    // --- games

    @Test
    public void gamesSplitAtThreeHoursBeforeNow() throws Exception {
        // Game 2's detail is served as zapas so the btnMore tap below can show its team1_name.
        feed.put("zapas", "<game id='2' team1_name='HC Kometa' score1='3' score2='2'><game_stats>s</game_stats></game>");
        // Event 1 started 2.9 h ago, inside the three-hour split, and is current with its live
        // result 2:1 and period. Event 2, started 3.1 h ago, falls past the split and becomes the
        // last game with its 3:2 score.
        home(events(event(1, Feed.at(-2.9), "77", "", "2:1") + event(2, Feed.at(-3.1), "55", "", "")
                + event(3, Feed.at(-30), "", "", "")));
        assertEquals("KOM - T1 2:1", text(main, R.id.tvActualGameTeams));
        assertEquals("2. třetina", text(main, R.id.tvActualGameTimes));
        assertEquals(View.GONE, main.findViewById(R.id.btnBuyTicket).getVisibility());
        assertOpens(R.id.btnActualGameOnline, ONLAJNY + "77");

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals("KOM - T2 3:2", text(main, R.id.tvLastGameTeams));
        assertOpens(R.id.btnLastGameOnline, ONLAJNY + "55");
        main.findViewById(R.id.btnMore).performClick();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, started()).setup().get();
        AppHost.settle();
        assertEquals("HC Kometa", text(detail, R.id.tvTeam1Name));
    }

    @Test
    public void liveGameIsPolledEveryMinuteUntilThreeHoursAfterItsStart() throws Exception {
        // Started an hour ago, the game is live. The 1:0 from launch holds through 59 s and the
        // poll at 60 s picks up the 2:0 written to uvod.
        home(events(event(1, Feed.at(-1), "77", "", "1:0")));
        feed.put("uvod", events(event(1, Feed.at(-1), "77", "", "2:0")));
        pass(Duration.ofSeconds(59));
        assertEquals("KOM - T1 1:0", text(main, R.id.tvActualGameTeams));
        pass(Duration.ofSeconds(1));
        assertEquals("KOM - T1 2:0", text(main, R.id.tvActualGameTeams));

        // the game reaches 3 hours from its start in 6 s: the poll after that is the last
        feed.put("uvod", events(event(1, Feed.at(-3 + 6 / 3600.0), "77", "", "3:0")));
        pass(Duration.ofMinutes(1));
        assertEquals("KOM - T1 3:0", text(main, R.id.tvActualGameTeams));
        // The real sleep is needed because Feed.at fixed the start against the wall clock, not the
        // looper's clock. Once it has passed, the 4:0 written next stays unseen through five more
        // looper minutes.
        Thread.sleep(6000);
        pass(Duration.ofMinutes(1));
        feed.put("uvod", events(event(1, Feed.at(-1), "77", "", "4:0")));
        pass(Duration.ofMinutes(5));
        assertEquals("KOM - T1 3:0", text(main, R.id.tvActualGameTeams));
    }

    @Test
    public void pollEndingAfterHomeIsLeftIsDropped() throws Exception {
        home(events(event(1, Feed.at(-1), "77", "", "1:0")));
        CountDownLatch parsing = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        // The insert signals parsing and then blocks until the test has left home, forcing the
        // poll to finish only after the articles screen has replaced home.
        AppHost.replace(EventContentProvider.AUTHORITY, new BaseContentProvider("event") {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                parsing.countDown();
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.insert(uri, values);
            }
        });
        // Exceptions from any thread, the poll's included, are gathered in crashes; the handler is
        // reset in finally so later tests run with the default.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // One looper minute starts a poll, whose insert then blocks on another thread. The 30
            // s bound fails the test instead of hanging if no poll reaches insert.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertTrue(parsing.await(30, TimeUnit.SECONDS));
            ((ListView) main.findViewById(R.id.lvMenu)).performItemClick(null, 1, 1); // articles
            shadowOf(Looper.getMainLooper()).idle();
            // Releasing the insert only now makes the poll end after home is gone; settle lets it
            // run to completion.
            left.countDown();
            AppHost.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // The late poll must neither crash nor take the screen back, so the title stays the
        // article list's.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(main.getString(R.string.article_list_title), main.getTitle().toString());
    }

    @Test
    public void upcomingGameShowsDayAndTimeWithTicketButton() throws Exception {
        // A start two hours ahead makes an upcoming game; parsing the same string back gives the
        // expected text the same local time the app sees.
        String start = Feed.at(2);
        home(events(event(1, start, "77", "http://tickets.example/1", "")));
        Date day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start);
        assertEquals(new SimpleDateFormat("EEEE d. M. yyyy, HH:mm").format(day), text(main, R.id.tvActualGameTimes));
        assertEquals("KOM - T1", text(main, R.id.tvActualGameTeams));
        // Upcoming with a ticket URL: the online button is hidden and the ticket button opens the
        // URL.
        assertEquals(View.GONE, main.findViewById(R.id.btnActualGameOnline).getVisibility());
        assertOpens(R.id.btnBuyTicket, "http://tickets.example/1");
    }

    @Test
    public void upcomingGameWithoutTicketsOffersItsOnlineLink() throws Exception {
        // With an empty ticket_url the ticket button hides and the online link takes its place.
        home(events(event(1, Feed.at(2), "77", "", "")));
        assertEquals(View.GONE, main.findViewById(R.id.btnBuyTicket).getVisibility());
        assertOpens(R.id.btnActualGameOnline, ONLAJNY + "77");
    }

    // --- helpers

    private void home(String export) throws Exception {
        // uvod must be written before launch so the first load finds it.
        feed.put("uvod", export);
        main = AppHost.launch().get();
    }

    private static String ad(int id, String url, String idText) {
        return "<ad id='" + id + "' image_url='' url='" + url + "' id_text='" + idText + "'/>";
    }

    private static String events(String events) {
        return "<events>" + events + "</events>";
    }

    /** A game of KOM against T(id), with score 3:2 once played. */
    private static String event(int id, String start, String onlajnyId, String ticketUrl, String liveResult) {
        // The second team's short name is "T" plus the id, and online_period is always "2.
        // třetina". liveResult fills online_result, which the current-game panel shows in place of
        // the 3:2 score (e.g. "KOM - T1 2:1").
        return "<event id='" + id + "' start='" + start + "' onlajny_id='" + onlajnyId + "' ticket_url='" + ticketUrl
                + "' online_period='2. třetina' online_result='" + liveResult + "'>"
                + "<game team1_short_name='KOM' team2_short_name='T" + id + "' score1='3' score2='2'/></event>";
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppHost.settle();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Visibility is checked first because performClick would still fire on a hidden button.
     */
    private void assertOpens(int button, String url) {
        assertEquals(View.VISIBLE, main.findViewById(button).getVisibility());
        main.findViewById(button).performClick();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pages' headlines from left to right. */
    private static List<String> headlines(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // Pager children need not be in display order, so sorting by left edge gives the pages
        // left to right.
        pages.sort((a, b) -> a.getLeft() - b.getLeft());
        List<String> headlines = new ArrayList<>();
        for (View page : pages) {
            headlines.add(((TextView) page.findViewById(R.id.tvHeadline)).getText().toString());
        }
        return headlines;
    }

    private static void assertSelectedDot(ViewGroup dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Only the dot at the selected index may be created from ic_slider_sel; every other
            // dot must use ic_slider_unsel.
            assertEquals(i == selected ? R.drawable.ic_slider_sel : R.drawable.ic_slider_unsel,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }
}
