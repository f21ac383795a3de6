/*
 * Fetches the body of a URL as a String through a blocking Apache HttpClient GET, so callers run
 * it off the UI thread.
 */
package cz.veldanor.android.kometa;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Downloader {
    /**
     * On IOException null comes back in place of the body.
     */
    public static String DownloadText(String URL, String encoding) {

        // ClientProtocolException is a subclass of IOException, so protocol errors also turn into
        // a null result here.
        try {

            return getTextFromUrl(URL, encoding);

        } catch (IOException e) {
            return null;

        }


    }

    public static String DownloadText(String URL) {
        // An empty encoding makes getTextFromUrl let EntityUtils take the charset from the
        // response headers or fall back to its default.
        return DownloadText(URL, "");
    }

    public static String getTextFromUrl(String url, String encoding)
            throws ClientProtocolException, IOException {

        String content;

        HttpGet httpGet = new HttpGet(url);

        // A new client is made for each call. The body is read whatever the status code is, so an
        // HTTP error page comes back as ordinary text.
        HttpClient httpclient = new DefaultHttpClient();

        // Execute HTTP Get Request
        HttpResponse response = httpclient.execute(httpGet);

        if ("".equals(encoding)) {
            content = EntityUtils.toString(response.getEntity());
        } else {
            content = EntityUtils.toString(response.getEntity(), encoding);
        }

        return content;
    }

}
