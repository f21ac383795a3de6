/*
 * Exposes the goalie_stats table through BaseContentProvider at this authority, with goalie_stats
 * as both the URI path and the table.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class GoalieStatsContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.GoalieStatsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "goalie_stats");

    public GoalieStatsContentProvider() {
        super("goalie_stats");
    }
}
