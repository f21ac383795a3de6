/*
 * Runs a background refresh loop. On creation it parses the homepage feed right away on the
 * calling thread, then posts updateTask to a Handler. Each run of updateTask starts an AsyncTask
 * that calls eight API parsers in turn, and then reposts itself every INTERVAL. The Handler chain
 * drives the scheduling; the Timer is only created and cancelled.
 */
package cz.veldanor.android.kometa.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cz.veldanor.android.kometa.core.ArticleApiParser;
import cz.veldanor.android.kometa.core.EventApiParser;
import cz.veldanor.android.kometa.core.HomepageApiParser;
import cz.veldanor.android.kometa.core.PhotoGalleryApiParser;
import cz.veldanor.android.kometa.core.PlayerApiParser;
import cz.veldanor.android.kometa.core.StatsApiParser;
import cz.veldanor.android.kometa.core.TextApiParser;
import cz.veldanor.android.kometa.core.VideoApiParser;

import java.util.Timer;

public class HourlyDownloadService extends Service {

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, so a download starts every 30 minutes.
     */
    private static final long INTERVAL = 1000 * 60 * 30; // 30 minutes
    private static final String TAG = HourlyDownloadService.class.getSimpleName();
    /**
     * Bound to the looper of the thread that creates the service, so posted tasks run there.
     */
    private Handler updateHandler = new Handler();
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gets no interface, so the service works only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service is creating");
        timer = new Timer("HourlyUpdateTimer");

        // parse homepage on create
        new HomepageApiParser(getApplicationContext()).parse();

        // Removing any pending copy before posting keeps at most one chain of updateTask. A delay
        // of 0 runs the first download on the handler's next loop pass.
        updateHandler.removeCallbacks(updateTask);
        updateHandler.postDelayed(updateTask, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroing");
        // Stops the reposting chain and the timer's thread; a DownloadTask already running is not
        // cancelled.
        updateHandler.removeCallbacks(updateTask);
        timer.cancel();
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // A new AsyncTask starts on each run even if the previous download is still going.
            new DownloadTask().execute();
            // reschedule the next download
            updateHandler.postDelayed(updateTask, INTERVAL);
        }
    };

    class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("timer task", "running");
            Context context = getApplicationContext();
            Log.d("parse", "homepage");
            new HomepageApiParser(context).parse();
            Log.d("parse", "stats");
            new StatsApiParser(context).parse();
            Log.d("parse", "articles");
            new ArticleApiParser(context).parse();
            Log.d("parse", "event");
            new EventApiParser(context).parse();
            Log.d("parse", "video");
            new VideoApiParser(context).parse();
            Log.d("parse", "player");
            new PlayerApiParser(context).parse();
            Log.d("parse", "text");
            new TextApiParser(context).parse();
            Log.d("parse", "photo");
            new PhotoGalleryApiParser(context).parse();

            return null;
        }

    }
}
