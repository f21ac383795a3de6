/*
 * Exposes the team_stats table through BaseContentProvider at this authority, with team_stats as
 * the URI path.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class TeamStatsContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.TeamStatsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "team_stats");

    public TeamStatsContentProvider() {
        super("team_stats");
    }
}
