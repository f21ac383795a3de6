/*
 * Creates the single SQLite file that the providers open and builds all its tables on first open
 * from the TABLES definitions. onCreate puts CREATE TABLE before each entry, so each string is a
 * table name followed by its column list. The version is 1 and onUpgrade does nothing, so raising
 * the version alone leaves existing tables as they are.
 */
package cz.veldanor.android.kometa.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kometa.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when a stored file has a lower version than this.
     */
    private static final int DATABASE_VERSION = 1;

    // Columns sorted or computed by number are numeric, the rest are kept as the feed gives them.
    private static final String[] TABLES = {
        "text (_id INTEGER PRIMARY KEY, name TEXT, content TEXT)",
        "ad (_id INTEGER PRIMARY KEY, image_url TEXT, url TEXT, id_text TEXT)",
        "article (_id INTEGER PRIMARY KEY, title TEXT, photo_url TEXT, perex TEXT, full_text TEXT, top_story INTEGER, published TEXT)",
        "event (_id INTEGER PRIMARY KEY, start TEXT, end TEXT, onlajny_id TEXT, ticket_url TEXT, online_period TEXT, online_result TEXT, online_status TEXT, "
            + "game_team1 TEXT, game_team1_name TEXT, game_team1_short_name TEXT, game_team2 TEXT, game_team2_name TEXT, game_team2_short_name TEXT, "
            + "game_score1 TEXT, game_score2 TEXT, game_periods TEXT, game_status TEXT, game_label TEXT, "
            + "game_stats TEXT, game_team1_players TEXT, game_team2_players TEXT, game_report TEXT)",
        "image (_id INTEGER PRIMARY KEY, url TEXT, photo_gallery_id INTEGER)",
        "photo_gallery (_id INTEGER PRIMARY KEY, date TEXT, name TEXT, files TEXT, game_id TEXT, photo_url TEXT)",
        "player (_id INTEGER PRIMARY KEY, name TEXT, surname TEXT, born TEXT, position TEXT, height TEXT, weight TEXT, stick TEXT, nationality TEXT, jersey TEXT, photo_url TEXT, profile TEXT)",
        "player_stats (_id INTEGER PRIMARY KEY, name TEXT, surname TEXT, position TEXT, jersey TEXT, games INTEGER, goals INTEGER, asists INTEGER, pen INTEGER, plus INTEGER, gph INTEGER, gos INTEGER, gvi INTEGER, str INTEGER)",
        "goalie_stats (_id INTEGER PRIMARY KEY, name TEXT, surname TEXT, position TEXT, jersey TEXT, games INTEGER, asists INTEGER, pen INTEGER, minutes TEXT, saves_pct NUMERIC, avarage TEXT)",
        "team_stats (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, short_name TEXT, rank INTEGER, games INTEGER, w INTEGER, otw INTEGER, d INTEGER, l INTEGER, otl INTEGER, sg INTEGER, ag INTEGER, p INTEGER)",
        "video (_id INTEGER PRIMARY KEY, date TEXT, name TEXT, game_id TEXT, type TEXT, url TEXT, photo_url TEXT)"
    };

    /**
     * Opening is lazy: the file and its tables are made on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has _id INTEGER PRIMARY KEY, the key that the providers' replacing insert
        // works on. A failing statement throws, and SQLiteOpenHelper rolls back the whole
        // creation.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
