package cz.veldanor.android.kometa;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import feed.FeedServer;

/**
 * The feed stand-in on 127.0.0.1:80, serving the documents that a test writes.
 */
public class Feed extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private FeedServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = FeedServer.start(folder.getRoot());
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Serves export as the endpoint name.php, e.g. put("uvod", "<ads>…</ads>"). */
    public Feed put(String name, String export) throws IOException {
        return serve(name, "<?xml version=\"1.0\" encoding=\"utf-8\"?><export>" + export + "</export>");
    }

    /** Serves body as it is as name.php; null takes the document away. */
    public Feed serve(String name, String body) throws IOException {
        File file = new File(folder.getRoot(), name + ".xml");
        if (body == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    /** The feed's date form of now plus the given hours. */
    public static String at(double hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + (long) (hours * 3600000)));
    }
}
