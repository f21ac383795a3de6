/*
 * Exposes the photo_gallery table through BaseContentProvider at this authority, with
 * photo_gallery as the URI path and the table.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class PhotoGalleryContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.PhotoGalleryContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "photo_gallery");

    public PhotoGalleryContentProvider() {
        super("photo_gallery");
    }
}
