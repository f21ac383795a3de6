/*
 * Builds the home screen from local content providers: a rotating banner strip of ads, a pager of
 * top-story articles with dot indicators, and two tabs for the current or next game and the most
 * recent past game. onCreateView inflates the layout and calls initGUI, which wires the pager and
 * tabs and opens the banner cursor, then updateGUI fills each section. initGUI must run first
 * because updateBanner requeries the cursor it opens. Two runnables share one Handler: mFlip
 * advances the banner and mGameUpdate re-parses the homepage feed and redraws the current-game
 * tab. onDestroyView removes both callbacks and closes every cursor held in a field.
 */
package cz.veldanor.android.kometa.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;

import cz.veldanor.android.kometa.AdDetailActivity;
import cz.veldanor.android.kometa.ArticleDetailActivity;
import cz.veldanor.android.kometa.BaseActivity;
import cz.veldanor.android.kometa.GameDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.ArticlePagerAdapter;
import cz.veldanor.android.kometa.core.ArticleApiParser;
import cz.veldanor.android.kometa.core.EventApiParser;
import cz.veldanor.android.kometa.core.HomepageApiParser;
import cz.veldanor.android.kometa.core.PhotoGalleryApiParser;
import cz.veldanor.android.kometa.core.PlayerApiParser;
import cz.veldanor.android.kometa.core.StatsApiParser;
import cz.veldanor.android.kometa.core.VideoApiParser;
import cz.veldanor.android.kometa.providers.AdContentProvider;
import cz.veldanor.android.kometa.providers.ArticleContentProvider;
import cz.veldanor.android.kometa.providers.EventContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainScreenFragment extends Fragment implements OnClickListener, OnPageChangeListener {

    /**
     * Kept from onCreateView so that updateBanner and initPager can inflate banner items and page
     * dots later.
     */
    private LayoutInflater inflater;
    ViewFlipper bannerFlipper;
    private LinearLayout layPaging;
    private ViewPager pager;
    /**
     * Top-story rows backing the pager adapter; updateArticles closes the previous cursor before
     * replacing it, and onDestroyView closes the last one.
     */
    private Cursor articleCursor;
    /**
     * Reopened on every updateActualGame call, which closes the previous cursor first, so at most
     * one is open at a time.
     */
    Cursor actualGameCursor;
    /**
     * Opened once in initGUI and requeried on each updateBanner call; it stays null when the
     * layout has no imgBanner.
     */
    Cursor bannerCursor;
    ImageView imgBanner;
    /**
     * Opened by a tap on imgBanner; the empty string means the tap only starts the background
     * refresh.
     */
    String bannerUrl = "";

    AQuery aq;

    /**
     * Banner rotation period in milliseconds.
     */
    private static final int FLIP_INTERVAL = 3000;
    /**
     * Poll period for a running game in milliseconds, one minute.
     */
    private static final int GAME_UPDATE_INTERVAL = 60000;
    private static final String ONLAJNY_BASE = "http://m.onlajny.com/match/index/id/";

    /**
     * Both mFlip and mGameUpdate are posted to this handler, so the single removeCallbacks pair in
     * onDestroyView stops them.
     */
    private Handler mHandler = new Handler();
    /**
     * Shows the next banner and posts itself again, so one post from updateBanner keeps the banner
     * cycling every FLIP_INTERVAL until the callback is removed.
     */
    private Runnable mFlip = new Runnable() {
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    bannerFlipper.showNext();
                    mHandler.postDelayed(mFlip, FLIP_INTERVAL);
                }
            });
        }
    };

    /**
     * Parsing runs on a plain thread, and only the view refresh returns to the UI thread.
     * updateActualGame decides whether to post this again, so polling stops once the game has been
     * running for more than 3 hours. If the view is gone by the time the parse ends, the refresh and
     * the polling end with it.
     */
    private Runnable mGameUpdate = new Runnable() {
        public void run() {
            // Taken on the handler thread before the worker starts, because the worker needs it
            // both to build the parser and to get back to the UI thread.
            final Activity activity = getActivity();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Log.d("updating", "online game");
                    // The parse blocks this worker thread; the UI refresh is queued only after it
                    // returns.
                    new HomepageApiParser(activity).parse();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (getView() != null)
                                updateActualGame();
                        }
                    });
                }
            });
            t.start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_screen, container, false);
        this.inflater = inflater;
        aq = new AQuery(view);
        initGUI(view);
        // Must follow initGUI, which sets pager, layPaging, imgBanner and bannerCursor that the
        // update methods read.
        updateGUI();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks are removed before the cursors are closed, so no pending flip or game
        // refresh runs against the destroyed view.
        mHandler.removeCallbacks(mFlip);
        mHandler.removeCallbacks(mGameUpdate);
        // Each cursor is checked for null because a section may never have opened one, such as
        // bannerCursor when there is no imgBanner.
        if (actualGameCursor != null && !actualGameCursor.isClosed())
            actualGameCursor.close();
        if (bannerCursor != null && !bannerCursor.isClosed())
            bannerCursor.close();
        if (articleCursor != null && !articleCursor.isClosed())
            articleCursor.close();
    }

    public void onClick(View v) {
        // A banner tap starts a full background refresh and also opens bannerUrl, if one is set.
        if (v.getId() == R.id.imgBanner) {
            new UpdateTask().execute();
            if (!bannerUrl.equals("")) {
                Intent intGoBanner = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                startActivity(intGoBanner);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initGUI(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        layPaging = (LinearLayout) view.findViewById(R.id.layPaging);
        TabHost mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is found by id rather than hosted by
        // a TabActivity.
        mTabHost.setup();
        TabSpec tabActualGame = mTabHost.newTabSpec("actual");
        tabActualGame.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.main_actual_game)));
        tabActualGame.setContent(R.id.tabActualGame);
        mTabHost.addTab(tabActualGame);
        TabSpec tabLastGame = mTabHost.newTabSpec("last");
        tabLastGame.setIndicator(BaseActivity.getTab(getActivity(), getString(R.string.main_last_game)));
        tabLastGame.setContent(R.id.tabLastGame);
        mTabHost.addTab(tabLastGame);
        // Change tab background
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View tabLayout = mTabHost.getTabWidget().getChildAt(i);
            tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_kometaactionbartheme));
        }

        bannerFlipper = (ViewFlipper) view.findViewById(R.id.bannerFlipper);
        imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        // The banner section is optional; updateBanner checks the same imgBanner condition before
        // touching bannerCursor.
        if (imgBanner != null) {
            imgBanner.setOnClickListener(this);

            String bannerProjection[] = { "_id", "image_url", "url", "id_text" };

            // Ordering by _id sets the order in which banners are added to the flipper and shown.
            bannerCursor = getActivity().getContentResolver().query(AdContentProvider.CONTENT_URI, bannerProjection, null, null, "_id");
            bannerCursor.moveToFirst();
        }
    }

    /**
     * Fills the four sections in turn; each reads its own provider query, so one empty section
     * does not hide the others.
     */
    public void updateGUI() {
        updateBanner();
        updateArticles();
        updateActualGame();
        updateLastGame();
    }

    private void updateBanner() {
        if (imgBanner != null) {
            // requery runs the query from initGUI again, so ads stored since then are picked up.
            bannerCursor.requery();
            bannerCursor.moveToFirst();
            // After moveToFirst on an empty cursor, both checks report true, while a cursor with
            // rows reports neither, so this test means no banner rows.
            if (bannerCursor.isBeforeFirst() && bannerCursor.isAfterLast()) {
                Log.d("NO DATA", "no data");
                // we don't have data, hide view
                aq.id(R.id.bannerFlipper).gone();
            } else {
                // show view and add data
                aq.id(R.id.bannerFlipper).visible();

                // clear flipper
                bannerFlipper.removeAllViews();

                // Walks the cursor from the first row to past the last, adding one banner view per
                // row.
                for (int i = 0; !bannerCursor.isAfterLast(); i++) {
                    // add item to flipper
                    View banner = inflater.inflate(R.layout.item_banner, null);
                    banner.setTag("tag");

                    // Copied into finals now because the click listener runs later, after the
                    // cursor has moved on.
                    final String adUrl = bannerCursor.getString(bannerCursor.getColumnIndex("url"));
                    final String adText = bannerCursor.getString(bannerCursor.getColumnIndex("id_text"));

                    AQuery aqb = new AQuery(banner);

                    // AQuery loads the image at image_url into the banner view and attaches the
                    // click listener in the same chain.
                    aqb.id(banner).image(bannerCursor.getString(bannerCursor.getColumnIndex("image_url")))
                            .clicked(new OnClickListener() {

                                // A non-empty url opens with ACTION_VIEW; otherwise a non-empty
                                // id_text opens AdDetailActivity with it as text_id; with both
                                // empty, only the log line runs.
                                public void onClick(View v) {
                                    if (!adUrl.equals("")) {
                                        // we have url
                                        Intent intGoUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                                        startActivity(intGoUrl);
                                    } else if (!adText.equals("")) {
                                        // we have text id to open
                                        Intent intGoText = new Intent(getActivity(), AdDetailActivity.class);
                                        intGoText.putExtra("text_id", adText);
                                        startActivity(intGoText);
                                    }
                                    Log.d("item", "clicked");
                                }

                            });
                    bannerFlipper.addView(banner);
                    bannerCursor.moveToNext();
                }
                // The loop leaves the cursor past the last row, so it is rewound here.
                bannerCursor.moveToFirst();
                // Starts the rotation; from here mFlip reposts itself.
                mHandler.postDelayed(mFlip, FLIP_INTERVAL);
            }
        }
    }

    /**
     * Picks the earliest event whose start is later than now minus three hours, so a game that
     * began up to three hours ago still counts as current, then draws either the started or the
     * upcoming layout and schedules the next refresh.
     */
    private void updateActualGame() {
        // Clears any pending refresh first, so each call leaves at most the single post it
        // schedules below.
        mHandler.removeCallbacks(mGameUpdate);
        // The zero-padded fields run from year down to second, so comparing these strings in the
        // where clause orders them the same way as the times they hold.
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Now minus 3 hours: at 19:30 the cutoff is 16:30.
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.HOUR, -3);

        String[] eventProjection = { "_id",
                "end",
                "game_team1_short_name",
                "game_team2_short_name",
                "game_score1",
                "game_score2",
                "onlajny_id",
                "start",
                "ticket_url",
                "online_period",
                "online_result",
                "online_status" };

        if (actualGameCursor != null && !actualGameCursor.isClosed())
            actualGameCursor.close();
        // Sorted ascending, so the first row is the running game or, if none, the next one.
        actualGameCursor = getActivity().getContentResolver().query(EventContentProvider.CONTENT_URI, eventProjection, "start > ?", new String[] { dbFormat.format(cutoff.getTime()) }, "start ASC");

        actualGameCursor.moveToFirst();

        // With no matching event the tab keeps its layout content and no refresh is scheduled.
        if (!actualGameCursor.isAfterLast()) {
            Date start = new Date();
            try {
                // If parsing fails, start keeps the instant it was created, which is before the
                // later new Date() below unless both fall in the same millisecond, so the started
                // branch is taken.
                start = dbFormat.parse(actualGameCursor.getString(actualGameCursor.getColumnIndex("start")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Started layout: teams with online_result, ticket button hidden, online button linked
            // to ONLAJNY_BASE plus onlajny_id, and online_period as the time text.
            if (start.before(new Date())) {
                // game started
                    aq.id(R.id.tvActualGameTeams).text(
                        actualGameCursor.getString(actualGameCursor.getColumnIndex("game_team1_short_name")) + " - "
                        + actualGameCursor.getString(actualGameCursor.getColumnIndex("game_team2_short_name"))
                        + " " + actualGameCursor.getString(actualGameCursor.getColumnIndex("online_result")));

                aq.id(R.id.btnBuyTicket).gone();
                aq.id(R.id.btnActualGameOnline).visible();

                final String url = ONLAJNY_BASE + actualGameCursor.getString(actualGameCursor.getColumnIndex("onlajny_id"));
                aq.id(R.id.btnActualGameOnline).clicked(new OnClickListener() {

                    public void onClick(View v) {
                        Intent intOnlajny = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intOnlajny);
                    }
                });

                aq.id(R.id.tvActualGameTimes).text(actualGameCursor.getString(actualGameCursor.getColumnIndex("online_period")));

                // keep updating while within 3 hours of game start
                Calendar time3h = Calendar.getInstance();
                time3h.setTime(start);
                // Example: a game starting at 18:00 gives 21:00, so a check at 20:59 posts another
                // poll and one at 21:01 posts none.
                time3h.add(Calendar.HOUR, 3);
                Log.d("time3h", dbFormat.format(time3h.getTime()));
                Log.d("now", dbFormat.format(new Date()));
                if (time3h.getTime().after(new Date())) {
                    mHandler.postDelayed(mGameUpdate, GAME_UPDATE_INTERVAL);
                }
            } else {
                // game not started
                    aq.id(R.id.tvActualGameTeams).text(
                        actualGameCursor.getString(actualGameCursor.getColumnIndex("game_team1_short_name")) + " - "
                        + actualGameCursor.getString(actualGameCursor.getColumnIndex("game_team2_short_name")));
                // The online button is hidden first and shown again below only when there is no
                // ticket URL but there is an onlajny_id.
                aq.id(R.id.btnActualGameOnline).gone();

                String ticket_url = actualGameCursor.getString(actualGameCursor.getColumnIndex("ticket_url"));
                // A null or empty ticket_url hides the ticket button and falls back to the online
                // link.
                if (ticket_url == null || ticket_url.equals("")) {
                    aq.id(R.id.btnBuyTicket).gone();
                    // button doesn't have ticket url
                    String onlajny_id = actualGameCursor.getString(actualGameCursor.getColumnIndex("onlajny_id"));
                    if (!onlajny_id.equals("")) {
                        // button has onlajny ID
                        aq.id(R.id.btnActualGameOnline).visible();
                        final String url = ONLAJNY_BASE + onlajny_id;
                        aq.id(R.id.btnActualGameOnline).clicked(new OnClickListener() {
                            public void onClick(View v) {
                                Intent intOnlajny = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intOnlajny);
                            }
                        });
                    }
                } else {
                    // button has ticket URL
                    aq.id(R.id.btnBuyTicket).visible().tag(ticket_url)
                            .clicked(new OnClickListener() {

                                public void onClick(View v) {
                                    String url = (String) v.getTag();
                                    Intent intOnlajny = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intOnlajny);
                                }
                            });
                }

                // set update for game start time if game not started
                mHandler.postDelayed(mGameUpdate, start.getTime() - (new Date()).getTime());

                // Shows the full weekday, day, month, year and 24-hour time of the start, using
                // the default locale.
                SimpleDateFormat nextGameFormat = new SimpleDateFormat("EEEE d. M. yyyy, HH:mm");
                aq.id(R.id.tvActualGameTimes).text(nextGameFormat.format(start));
            }
        }

    }

    /**
     * Shows the most recent event that started more than three hours ago; its cutoff mirrors
     * updateActualGame, so an event after the cutoff appears only in the current tab and one
     * before it only here.
     */
    private void updateLastGame() {
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.HOUR, -3);

        String[] eventProjection = { "_id",
                "end",
                "game_team1_short_name",
                "game_team2_short_name",
                "game_score1",
                "game_score2",
                "onlajny_id" };
        // Sorted descending, so the first row is the latest past game.
        Cursor cursor = getActivity().getContentResolver().query(EventContentProvider.CONTENT_URI, eventProjection, "start < ?", new String[] { dbFormat.format(cutoff.getTime()) }, "start DESC");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            aq.id(R.id.tvLastGameTeams).text(
                    cursor.getString(cursor.getColumnIndex("game_team1_short_name")) + " - "
                            + cursor.getString(cursor.getColumnIndex("game_team2_short_name"))
                            + " " + cursor.getString(cursor.getColumnIndex("game_score1")) + ":"
                            + cursor.getString(cursor.getColumnIndex("game_score2")));

            final String url = ONLAJNY_BASE + cursor.getString(cursor.getColumnIndex("onlajny_id"));
            aq.id(R.id.btnLastGameOnline).clicked(new OnClickListener() {

                public void onClick(View v) {
                    Intent intOnlajny = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intOnlajny);
                }
            });

            // btnMore opens GameDetailActivity with this event's _id and the source_home flag.
            final String id = cursor.getString(cursor.getColumnIndex("_id"));
            aq.id(R.id.btnMore).clicked(new OnClickListener() {

                public void onClick(View v) {
                    Intent intDetail = new Intent(getActivity(), GameDetailActivity.class);
                    intDetail.putExtra("id", id);
                    intDetail.putExtra("source_home", true);
                    startActivity(intDetail);
                }
            });
        }
        // Closed here because every value needed later has already been copied into text views or
        // final strings.
        cursor.close();
    }

    /**
     * Loads top stories, newest _id first, with LIMIT 4 appended to the sort string, into the
     * pager and builds one dot per row.
     */
    private void updateArticles() {
        if (articleCursor != null && !articleCursor.isClosed())
            articleCursor.close();
        articleCursor = getActivity().getContentResolver().query(ArticleContentProvider.CONTENT_URI,
                new String[] { "_id", "title", "photo_url" }, "top_story = ?", new String[] { "1" }, "_id DESC  LIMIT 4");

        ArticlePagerAdapter articleAdapter = new ArticlePagerAdapter(articleCursor, new OnClickListener() {
            public void onClick(View v) {
                // The article id is read from the tapped page view's tag.
                String id = (String) v.getTag();
                articleCursor.moveToPosition(pager.getCurrentItem());
                Intent intShowArticle = new Intent(getActivity(), ArticleDetailActivity.class);
                intShowArticle.putExtra("id", id);
                intShowArticle.putExtra("source_homepage", true);
                startActivity(intShowArticle);
            }
        });
        pager.setAdapter(articleAdapter);
        // Keeps up to six pages on each side of the current one alive, more than the four rows the
        // query asks for.
        pager.setOffscreenPageLimit(6);
        pager.setCurrentItem(0);
        initPager(articleCursor.getCount());
    }

    /**
     * Replaces the dot row with one dot per page; with zero pages the row stays empty and setPage
     * is skipped.
     */
    private void initPager(int pages) {
        layPaging.removeAllViews();
        for (int i = 0; i < pages; i++) {
            ImageView dot = (ImageView) inflater.inflate(R.layout.item_pager, null);
            layPaging.addView(dot, i);
        }
        if (pages > 0) {
            setPage(0);
        }

    }

    /**
     * Marks only the dot at page as selected; for page 2 of 4, dots 0, 1 and 3 are unselected, and
     * a page outside the range leaves all unselected.
     */
    private void setPage(int page) {
        for (int i = 0; i < layPaging.getChildCount(); i++) {
            ImageView dot = (ImageView) layPaging.getChildAt(i);
            if (i == page) {
                dot.setImageResource(R.drawable.ic_slider_sel);
            } else {
                dot.setImageResource(R.drawable.ic_slider_unsel);
            }
        }
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the dot row in step with swipes.
     */
    public void onPageSelected(int position) {
        Log.d("page", "" + position);
        setPage(position);
    }

    /**
     * Runs the seven feed parsers one after another on the AsyncTask background thread; it has no
     * onPostExecute, so finishing does not redraw this screen.
     */
    class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("parse", "homepage");
            new HomepageApiParser(getActivity()).parse();
            Log.d("parse", "stats");
            new StatsApiParser(getActivity()).parse();
            Log.d("parse", "articles");
            new ArticleApiParser(getActivity()).parse();
            Log.d("parse", "event");
            new EventApiParser(getActivity()).parse();
            Log.d("parse", "video");
            new VideoApiParser(getActivity()).parse();
            Log.d("parse", "player");
            new PlayerApiParser(getActivity()).parse();
            Log.d("parse", "photo");
            new PhotoGalleryApiParser(getActivity()).parse();
            return null;
        }

    }
}
