/*
 * Downloads the statistics feed, whose export root holds three kinds of sections, and writes them
 * to three providers: skater rows from player_stats, goalie rows from goalies_stats and team
 * standings from standings. parseData dispatches each section to its reader, each reader walks its
 * children and inserts one row per child, and readPlayer, readGoalie and readTeam build a single
 * row from an element's attributes. Standings are replaced per type: readTeamStats deletes the
 * rows of its type before inserting new ones, whereas the player and goalie sections insert
 * without deleting first. readGame adds game_ prefixed columns from a game element to
 * ContentValues it is given. Any exception aborts the run with ERR_UNKNOWN and leaves the rows
 * written so far.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.GoalieStatsContentProvider;
import cz.veldanor.android.kometa.providers.PlayerStatsContentProvider;
import cz.veldanor.android.kometa.providers.TeamStatsContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatsApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/statistiky.php?hash=";
	
	public StatsApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// Reset per call so the returned code reflects only this run.
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);                
                // Puts the parser on the root start tag; parseData throws an
                // XmlPullParserException if that tag is not export.
                parser.nextTag();
                
                parseData(parser);                         
            } finally {
                // Closes the stream even when parsing throws.
                in.close();
            }
		} catch (Exception e) {
			// Besides network and XML errors, this also catches the NumberFormatException thrown
			// by readTeam for a rank that is not an integer.
			result.code = ResultCode.ERR_UNKNOWN;
			return result;
		}
        
        result.code = ResultCode.OK;
    	return result;
	}
	
    protected void parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "export");
        
        // Each section is consumed fully by its reader, so the next event seen here is a sibling
        // section or the END_TAG of export.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            
            if (name.equals("player_stats")) {
            	readPlayerStats(parser);
            } else if (name.equals("goalies_stats")) {
            	readGoalieStats(parser);
            } else if (name.equals("standings")) {
            	readTeamStats(parser);
            } else {
                skip(parser);
            }
            
            Log.d("name", "" + name);
	    }
    }
            
    protected void readTeamStats(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "standings");
        
        // The type attribute decides both which old rows are removed and which id offset the new
        // ones get, so several standings sections with different types each replace only their own
        // rows.
        String type = parser.getAttributeValue(ns, "type");
        // Deleting first means a repeated import replaces this type's standings instead of piling
        // them up; rows of other types are left alone.
        context.getContentResolver().delete(TeamStatsContentProvider.CONTENT_URI, "type = ?", new String[] {type});
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            String name = parser.getName();
            if (name.equals("team")) {
	            // The section type is passed down so each team row records it and gets the
	            // matching id offset.
	            context.getContentResolver().insert(TeamStatsContentProvider.CONTENT_URI, readTeam(parser, type));
            } else {
                skip(parser);
            }
            
            Log.d("name", "" + name);
	    }
    }

    protected void readGoalieStats(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "goalies_stats");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("player")) {
	            // No delete runs before these inserts, so how a repeated goalie id is handled
	            // depends on the provider.
	            context.getContentResolver().insert(GoalieStatsContentProvider.CONTENT_URI, readGoalie(parser));
            } else {
                skip(parser);
            }
            Log.d("name", "" + name);
	    }
    }

    protected void readPlayerStats(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "player_stats");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("player")) {
	            // As with goalies, player rows are inserted without removing earlier ones first.
	            context.getContentResolver().insert(PlayerStatsContentProvider.CONTENT_URI, readPlayer(parser));
            } else {
                skip(parser);
            }
            Log.d("name", "" + name);
	    }
    }
    
    protected ContentValues readTeam(XmlPullParser parser, String type) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "team");
        // _id is built from the rank and the standings type, not from a team id
        
        ContentValues values = new ContentValues();
        values.put("type", type);
        // Example: rank 3 in a home table gives _id 103, in an away table 203, and in any other
        // type 3; ids stay apart only while ranks stay below 100. A non-integer rank throws
        // NumberFormatException, which parse turns into ERR_UNKNOWN.
        values.put("_id", Integer.valueOf(parser.getAttributeValue(ns, "rank")) + getTeamIdDisplacement(type));
        values.put("name", parser.getAttributeValue(ns, "name"));
        values.put("short_name", parser.getAttributeValue(ns, "short_name"));
        // The rank is also stored as its own column, as the raw attribute string.
        values.put("rank", parser.getAttributeValue(ns, "rank"));
        values.put("games", parser.getAttributeValue(ns, "games"));
        values.put("w", parser.getAttributeValue(ns, "w"));
        values.put("otw", parser.getAttributeValue(ns, "otw"));
        values.put("d", parser.getAttributeValue(ns, "d"));
        values.put("l", parser.getAttributeValue(ns, "l"));
        values.put("otl", parser.getAttributeValue(ns, "otl"));
        values.put("sg", parser.getAttributeValue(ns, "sg"));
        values.put("ag", parser.getAttributeValue(ns, "ag"));
        values.put("p", parser.getAttributeValue(ns, "p"));
        
        // Every column was taken from attributes while still on the team start tag; child elements
        // are only skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            skip(parser);
        }
        
        return values;
    }
    
    // Offset keeping home and away standings ids apart from the overall ones
    private static final int getTeamIdDisplacement(String type) {
    	// Matching is exact and case-sensitive, so any type other than home or away, including the
    	// overall table, gets offset 0.
    	return type.equals("home") ? 100 : type.equals("away") ? 200 : 0;
    }
    
    protected ContentValues readGoalie(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Same element name as in readPlayer; which of the two runs is decided by the enclosing
        // section.
        parser.require(XmlPullParser.START_TAG, ns, "player");
        
        ContentValues values = new ContentValues();
        values.put("_id", parser.getAttributeValue(ns, "id"));
        values.put("name", parser.getAttributeValue(ns, "name"));
        values.put("surname", parser.getAttributeValue(ns, "surname"));
        values.put("position", parser.getAttributeValue(ns, "position"));
        values.put("jersey", parser.getAttributeValue(ns, "jersey"));
        values.put("games", parser.getAttributeValue(ns, "games"));
        // The attribute lookups use the feed's spellings asists and avarage, and the column names
        // follow them.
        values.put("asists", parser.getAttributeValue(ns, "asists"));
        values.put("pen", parser.getAttributeValue(ns, "pen"));
        values.put("minutes", parser.getAttributeValue(ns, "minutes"));
        values.put("saves_pct", parser.getAttributeValue(ns, "saves_pct"));
        values.put("avarage", parser.getAttributeValue(ns, "avarage"));
        
        // As in readTeam, attributes are all read before this loop moves the parser off the start
        // tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            skip(parser);
        }
        
        return values;
    }
    
    protected ContentValues readPlayer(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "player");
        
        ContentValues values = new ContentValues();
        values.put("_id", parser.getAttributeValue(ns, "id"));
        values.put("name", parser.getAttributeValue(ns, "name"));
        values.put("surname", parser.getAttributeValue(ns, "surname"));
        values.put("position", parser.getAttributeValue(ns, "position"));
        values.put("jersey", parser.getAttributeValue(ns, "jersey"));
        values.put("games", parser.getAttributeValue(ns, "games"));
        values.put("goals", parser.getAttributeValue(ns, "goals"));
        values.put("asists", parser.getAttributeValue(ns, "asists"));
        values.put("pen", parser.getAttributeValue(ns, "pen"));
        values.put("plus", parser.getAttributeValue(ns, "plus"));
        values.put("gph", parser.getAttributeValue(ns, "gph"));
        values.put("gos", parser.getAttributeValue(ns, "gos"));
        values.put("gvi", parser.getAttributeValue(ns, "gvi"));
        values.put("str", parser.getAttributeValue(ns, "str"));
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            skip(parser);
        }
        
        return values;
    }

    /**
     * Adds to the caller's ContentValues instead of returning new ones, prefixing every column
     * with game_, e.g. team1 becomes game_team1 and score2 becomes game_score2; the attributes are
     * read before the loop for the same reason as in the other readers.
     */
    protected void readGame(XmlPullParser parser, ContentValues values) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "game");
        values.put("game_team1", parser.getAttributeValue(ns, "team1"));
        values.put("game_team1_name", parser.getAttributeValue(ns, "team1_name"));
        values.put("game_team1_short_name", parser.getAttributeValue(ns, "team1_short_name"));
        values.put("game_team2", parser.getAttributeValue(ns, "team2"));
        values.put("game_team2_name", parser.getAttributeValue(ns, "team2_name"));
        values.put("game_team2_short_name", parser.getAttributeValue(ns, "team2_short_name"));
        values.put("game_score1", parser.getAttributeValue(ns, "score1"));
        values.put("game_score2", parser.getAttributeValue(ns, "score2"));
        values.put("game_periods", parser.getAttributeValue(ns, "periods"));
        values.put("game_status", parser.getAttributeValue(ns, "status"));
        values.put("game_label", parser.getAttributeValue(ns, "label"));
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String tagName = parser.getName();
            // Longer content comes from child elements read as text: game_stats keeps its name,
            // team_1 and team_2 go to game_team1_players and game_team2_players, report goes to
            // game_report, and any other child is skipped.
            if (tagName.equals("game_stats")) {
        		values.put("game_stats", readText(parser, "game_stats"));
            } else if (tagName.equals("team_1")) {
            	values.put("game_team1_players", readText(parser, "team_1"));
            } else if (tagName.equals("team_2")) {
            	values.put("game_team2_players", readText(parser, "team_2"));
            } else if (tagName.equals("report")) {
            	values.put("game_report", readText(parser, "report"));
            } else {
                skip(parser);
            }
        }
        
    }
}
