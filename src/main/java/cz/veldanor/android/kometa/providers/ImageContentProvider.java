/*
 * Exposes the image table through BaseContentProvider at this authority, with image as the URI
 * path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class ImageContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.ImageContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "image");

    public ImageContentProvider() {
        super("image");
    }
}
