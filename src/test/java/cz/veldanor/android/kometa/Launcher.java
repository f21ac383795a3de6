package cz.veldanor.android.kometa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import feed.FeedServer;

/**
 * The start: serves the sample feed, launches the app under Robolectric, prints what the main
 * screen shows and writes its screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // the native graphics runtime finds its classes here, on the main thread, before the
        // app's image threads need it: found first on one of those, it may abort the JVM
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        FeedServer feed = FeedServer.start(new File("stubs/feed"));
        try {
            MainScreenActivity main = AppHost.launch().get();
            View screen = main.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            visibleTexts(screen, texts);
            System.out.println("Main screen:\n" + texts + "  (banners flipping: "
                    + ((ViewGroup) main.findViewById(R.id.bannerFlipper)).getChildCount() + ")\n");

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());

            // the second tab, as a tap on it shows it
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            texts.setLength(0);
            visibleTexts(main.findViewById(R.id.tabLastGame), texts);
            System.out.println("Last game tab:\n" + texts);
        } finally {
            feed.stop();
        }
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
