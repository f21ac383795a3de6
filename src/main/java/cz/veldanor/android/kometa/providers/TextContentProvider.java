/*
 * Exposes the text table through BaseContentProvider at this authority, with text as the URI path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class TextContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.TextContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "text");

    public TextContentProvider() {
        super("text");
    }
}
