/*
 * Exposes the player_stats table through BaseContentProvider at this authority, with player_stats
 * as the URI path and the table.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class PlayerStatsContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.PlayerStatsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "player_stats");

    public PlayerStatsContentProvider() {
        super("player_stats");
    }
}
