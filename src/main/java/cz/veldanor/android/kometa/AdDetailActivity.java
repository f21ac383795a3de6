package cz.veldanor.android.kometa;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import cz.veldanor.android.kometa.core.TextApiParser;
import cz.veldanor.android.kometa.providers.TextContentProvider;

/**
 * Shows one stored text, picked by the EXTRA_TEXT_ID extra, as HTML in a WebView. If the text is
 * not in the provider yet, it fetches the feed and tries again.
 */
public class AdDetailActivity extends SherlockActivity {

    String id;
    boolean downloaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);


        if (!getIntent().hasExtra(BaseActivity.EXTRA_TEXT_ID)) {
            finish();
        }

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        id = getIntent().getStringExtra(BaseActivity.EXTRA_TEXT_ID);
        initData(id);

    }

    /**
     * Reads content and name for the id from TextContentProvider. With a row, it sets the title,
     * loads the WebView and hides the loading layout. With no row, it closes the cursor and starts
     * AdApiUpdater, which calls this method again once parsing is done. If the feed had no such
     * text either, the screen closes.
     */
    private void initData(String id) {
        Cursor ad = getContentResolver().query(TextContentProvider.CONTENT_URI, new String[]{"content", "name"}, "_id = ?", new String[]{id}, "");

        ad.moveToFirst();

        if (ad.getCount() == 0) { // text not stored yet, fetch texts from the feed

            ad.close();
            if (downloaded) {
                finish();
            } else {
                new AdApiUpdater().execute();
            }
        } else {

            setTitle(ad.getString(ad.getColumnIndex("name")));

            // NO_CSS_MARGIN is put first so the HTML renders without default margins or padding.
            String data = BaseActivity.NO_CSS_MARGIN + ad.getString(ad.getColumnIndex("content"));
            WebView wvContent = (WebView) findViewById(R.id.wvContent);
            wvContent.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            ad.close();
            new AQuery(this).id(R.id.layLoading).gone();
        }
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

    /**
     * Shows the loading layout, runs TextApiParser off the UI thread, then re-reads the text on
     * the UI thread in onPostExecute.
     */
    class AdApiUpdater extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            new AQuery(AdDetailActivity.this).id(R.id.layLoading).visible();

        }

        @Override
        protected Void doInBackground(Void... params) {
            TextApiParser dp = new TextApiParser(AdDetailActivity.this);
            dp.parse();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            downloaded = true;
            initData(id);

        }
    }
}
