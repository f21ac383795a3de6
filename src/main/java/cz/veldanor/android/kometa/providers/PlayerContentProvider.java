/*
 * Exposes the player table through BaseContentProvider at this authority, with player as the URI
 * path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class PlayerContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.PlayerContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "player");

    public PlayerContentProvider() {
        super("player");
    }
}
