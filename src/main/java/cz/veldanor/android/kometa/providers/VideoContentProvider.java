/*
 * Exposes the video table through BaseContentProvider at this authority, with video as the URI
 * path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class VideoContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.VideoContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "video");

    public VideoContentProvider() {
        super("video");
    }
}
