/*
 * Exposes the event table through BaseContentProvider. The event parsers insert and update rows at
 * its CONTENT_URI.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class EventContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.EventContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "event");

    public EventContentProvider() {
        super("event");
    }
}
