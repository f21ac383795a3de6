/*
 * Shows the first-run layout while a background task runs three steps in order. It downloads the
 * homepage feed through HomepageApiParser, seeds the text provider with six bundled strings under
 * _id 1 to 6, and starts HourlyDownloadService. The activity finishes itself once all three steps
 * have returned.
 */
package cz.veldanor.android.kometa;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import cz.veldanor.android.kometa.core.HomepageApiParser;
import cz.veldanor.android.kometa.providers.TextContentProvider;
import cz.veldanor.android.kometa.service.HourlyDownloadService;

public class FirstRunActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_first_time);
        new InitTask().execute();
    }

    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HomepageApiParser hp = new HomepageApiParser(getApplicationContext());
            hp.parse();
            initTexts();
            // The service is started from the worker thread only after parsing and seeding, so it
            // begins once the initial data has been written.
            startService(new Intent(FirstRunActivity.this, HourlyDownloadService.class));
            return null;
        }

        protected void initTexts() {

            // One ContentValues object is reused. Each pair of put calls overwrites both keys, so
            // every insert sends one row with the new _id and content. No name column is set for
            // these rows.
            ContentValues cv = new ContentValues();

            cv.put("_id", 1);
            cv.put("content", getString(R.string.text1));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

            cv.put("_id", 2);
            cv.put("content", getString(R.string.text2));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

            cv.put("_id", 3);
            cv.put("content", getString(R.string.text3));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

            cv.put("_id", 4);
            cv.put("content", getString(R.string.text4));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

            cv.put("_id", 5);
            cv.put("content", getString(R.string.text5));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

            cv.put("_id", 6);
            cv.put("content", getString(R.string.text6));
            getContentResolver().insert(TextContentProvider.CONTENT_URI, cv);

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns and closes the screen. Nothing
            // from the task is passed back.
            finish();
        }
    }
}
