package cz.veldanor.android.kometa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ThreadPoolExecutor;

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

    private static Class<?> componentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
