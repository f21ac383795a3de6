/*
 * Exposes the ad table through BaseContentProvider at this authority, with ad as the URI path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class AdContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.AdContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "ad");

    public AdContentProvider() {
        super("ad");
    }
}
