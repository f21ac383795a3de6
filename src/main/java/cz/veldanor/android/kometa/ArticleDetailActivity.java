/*
 * Shows one article, looked up by the "id" extra in ArticleContentProvider. The screen has a
 * headline, a photo, an HTML body built from the perex and full text, and Previous/Next buttons
 * that lead to the neighbouring articles. If the stored row has no perex yet, ArticleUpdateTask
 * shows the loading layout and runs ArticleApiParser off the UI thread, then re-queries and fills
 * the screen. Otherwise onCreate fills the screen at once. Both paths read the row through
 * getCursor, and initGui stores the neighbour ids that onClick uses to replace this activity with
 * a new instance.
 */
package cz.veldanor.android.kometa;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import cz.veldanor.android.kometa.core.ArticleApiParser;
import cz.veldanor.android.kometa.providers.ArticleContentProvider;

public class ArticleDetailActivity extends SherlockActivity implements View.OnClickListener {
    String id;
    /**
     * Ids of the articles just before and after this one in initGui's ordering. Each stays null
     * when there is no such neighbour, and onClick then ignores that button.
     */
    String prevId = null;
    String nextId = null;
    TextView tvHeadline;
    WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("source_homepage")) {
            setTitle(R.string.article_detail_title_homepage);

        }
        id = getIntent().getStringExtra("id");
        Cursor cursor = getCursor();

        // getCursor has already moved to the single matching row or thrown. A null perex here is
        // the cue to fetch the article feed before showing anything.
        String perex = cursor.getString(cursor.getColumnIndex("perex"));
        if (perex == null) {
            new ArticleUpdateTask().execute();
        } else {
            initGui(cursor);
        }
        // Closed in both branches. initGui opens and closes its own second cursor, and the task
        // re-reads the row through getCursor, so nothing else holds this one.
        cursor.close();


    }

    /**
     * Returns a cursor positioned on the row whose _id equals the id field, and the caller must
     * close it. With no such row it closes the cursor and throws IllegalStateException, which
     * propagates out of onCreate or onPostExecute because neither of them catches it.
     */
    private Cursor getCursor() {
        Uri URI = ArticleContentProvider.CONTENT_URI;
        String[] projection = {"_id", "title", "photo_url", "perex", "full_text"};
        String selection = "_id = ?";
        String[] selectionArgs = {id};
        Cursor cursor = getContentResolver().query(URI, projection, selection, selectionArgs, null);
        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            cursor.close();
            throw new IllegalStateException("Article not found");
        }
        return cursor;
    }

    protected void initGui(Cursor cursor) {

        tvHeadline = (TextView) findViewById(R.id.tvHeadline);
        tvHeadline.setText(cursor.getString(cursor.getColumnIndex("title")));
        AQuery aq = new AQuery(this);
        aq.id(R.id.imgPicture).image(cursor.getString(cursor.getColumnIndex("photo_url")));
        // The perex and full text are appended directly after the margin-stripping style block.
        // Loading with a null base URL renders the whole string as UTF-8 HTML.
        String wvData = BaseActivity.NO_CSS_MARGIN + cursor.getString(cursor.getColumnIndex("perex")) + cursor.getString(cursor.getColumnIndex("full_text"));
        wvContent = (WebView) findViewById(R.id.wvContent);
        wvContent.loadDataWithBaseURL(null, wvData, "text/html", "utf-8", null);

        // Get Next / Previous articles ID
        Uri URI = ArticleContentProvider.CONTENT_URI;
        String[] projection = {"_id", "title", "photo_url"};
        String sortOrder = "top_story DESC,published DESC";
        // Only the local parameter is reassigned to the new query over all articles, so the
        // caller's cursor is untouched and is still closed by the caller.
        cursor = getContentResolver().query(URI, projection, null, null, sortOrder); // select all articles

        cursor.moveToFirst(); // select first article
        // Linear scan to the current article, using the same ordering as the list: top stories
        // first, then the newest. Example: with ordered ids 7, 3, 9 and id 3, the scan stops at
        // position 1, which gives prevId 7 and nextId 9.
        while (!cursor.isAfterLast() && !(cursor.getString(cursor.getColumnIndex("_id")).equals(id))) {
            cursor.moveToNext();
        } // move to requested

        // The scan runs past the end only when the id is missing from the full query, so there are
        // no neighbours to offer.
        if (cursor.isAfterLast()) {
            aq.id(R.id.layPrevNext).gone(); // hide the layout with next/prev buttons
        } else {

            aq.id(R.id.btnPrev).clicked(this); // register for click
            aq.id(R.id.btnNext).clicked(this);


            if (!cursor.isFirst()) { // now find if there is any article before this one. if not, hide prev button
                cursor.moveToPrevious();// one article back
                prevId = cursor.getString(cursor.getColumnIndex("_id"));
                // Stepping forward again returns the cursor to the current row, so the isLast
                // check below is measured from it.
                cursor.moveToNext(); // and back there again
                aq.id(R.id.btnPrev).visible();
            } else aq.id(R.id.btnPrev).gone();

            if (!cursor.isLast()) { // now find if there is any article after this one. if not, hide next button
                cursor.moveToNext();// one article ahead
                nextId = cursor.getString(cursor.getColumnIndex("_id"));
                cursor.moveToPrevious(); // and back there again
                aq.id(R.id.btnNext).visible();
                Log.d("next",  ""+nextId);
            } else aq.id(R.id.btnNext).gone();

        }
        cursor.close();
        aq.id(R.id.layLoading).gone();
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                if (nextId != null) {
                    // Each tap starts a fresh ArticleDetailActivity for the neighbour and finishes
                    // this one, so Back leaves the article view instead of stepping through every
                    // article visited. The flag and overridePendingTransition(0, 0) suppress the
                    // switch animation.
                    Intent intNext = new Intent(this, ArticleDetailActivity.class);
                    intNext.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // no animation
                    intNext.putExtra("id", nextId);
                    startActivity(intNext);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.btnPrev:
                if (prevId != null) {
                    Intent intPrev = new Intent(this, ArticleDetailActivity.class);
                    intPrev.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // no animation
                    intPrev.putExtra("id", prevId);
                    startActivity(intPrev);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Used only when the stored article has no perex. If the parse still leaves no row for the id,
     * getCursor throws in onPostExecute.
     */
    class ArticleUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            new AQuery(ArticleDetailActivity.this).id(R.id.layLoading).visible();
            Log.d("loading", "articles");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArticleApiParser dp = new ArticleApiParser(ArticleDetailActivity.this);
            dp.parse();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Cursor cursor = getCursor();
            initGui(cursor);
            cursor.close();

        }
    }
}
