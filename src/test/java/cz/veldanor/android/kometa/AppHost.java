package cz.veldanor.android.kometa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cz.veldanor.android.kometa.providers.BaseContentProvider;

/**
 * The host's part that Android would play: it launches the app, runs the activities it starts for
 * a result until they finish and hands their result back, and creates the services it starts.
 */
public class AppHost {

    /**
     * Runs the main looper until it, the AsyncTask pool and the threads that the app starts itself
     * are quiet twice in a row: a task handed to the pool is not counted until its thread takes it.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("Thread-"); // as new Thread(runnable) names them
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Starts MainScreenActivity as Android's launcher does, then runs what it starts. */
    public static ActivityController<MainScreenActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
        runStarted(main.get());
        return main;
    }

    /** Runs each activity that activity started for a result, then each service started. */
    public static void runStarted(Activity activity) {
        settle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            Activity child = Robolectric.buildActivity(componentClass(started.intent).asSubclass(Activity.class), started.intent).setup().get();
            long end = System.currentTimeMillis() + 60000;
            while (!child.isFinishing() && System.currentTimeMillis() < end) {
                settle();
            }
            shadow.receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            settle();
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(componentClass(service).asSubclass(Service.class), service).create().startCommand(0, 1);
            settle();
        }
    }

    /** Puts provider in the place of the app's own at authority, started as Android starts it. */
    public static void replace(String authority, ContentProvider provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /** Replaces the provider over table at authority with one that keeps each cursor it hands out. */
    public static List<Cursor> trackCursors(String authority, String table) {
        final List<Cursor> cursors = new ArrayList<>();
        replace(authority, new BaseContentProvider(table) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
                cursors.add(cursor);
                return cursor;
            }
        });
        return cursors;
    }

    public static void assertAllClosed(List<Cursor> cursors) {
        assertFalse(cursors.isEmpty());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    private static Class<?> componentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
