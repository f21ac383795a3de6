/*
 * Downloads the player roster feed and inserts one PlayerContentProvider row per player element
 * under the root export. parse sets up the pull parser and maps any exception to ERR_UNKNOWN,
 * parseData picks out player elements and skips the rest, and read turns one player into
 * ContentValues. Attributes hold the basic data, while the photo URL and the profile come from
 * child elements read as text.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.PlayerContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayerApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/hraci.php?hash=";
	
	public PlayerApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// Reset per call, so the returned code reflects only this run.
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, and every require and attribute lookup in this
                // class passes the empty ns.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);                
                parser.nextTag();
                
                parseData(parser);                         
            } finally {
                in.close();
            }
		} catch (Exception e) {
			// Also covers a failure after some players were already inserted; those rows stay.
			result.code = ResultCode.ERR_UNKNOWN;
			return result;
		}
        
        result.code = ResultCode.OK;
    	return result;
	}
	
    protected void parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "export");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            // Other top-level elements are skipped whole; the loop relies on skip leaving the
            // parser on the skipped element's end tag.
            if (name.equals("player")) {
            	context.getContentResolver().insert(PlayerContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
            
            // Logged for every start tag, handled or skipped.
            Log.d("name", "" + name);
	    }
    }

    protected ContentValues read(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "player");
        
        // Read before any call to next, since attributes are only reachable while positioned on
        // the player start tag; absent attributes come back as null.
        String id = parser.getAttributeValue(ns, "id");
        String name = parser.getAttributeValue(ns, "name");
        String surname = parser.getAttributeValue(ns, "surname");
        String born = parser.getAttributeValue(ns, "born");
        String position = parser.getAttributeValue(ns, "position");
        String height = parser.getAttributeValue(ns, "height");
        String weight = parser.getAttributeValue(ns, "weight");
        String stick = parser.getAttributeValue(ns, "stick");
        String nationality = parser.getAttributeValue(ns, "nationality");
        String jersey = parser.getAttributeValue(ns, "jersey");
        // Start as empty strings so a player without foto_url or profile children stores "" rather
        // than null, unlike the attribute columns.
        String foto_url = "";
        String profile = "";
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String tagName = parser.getName();
            if (tagName.equals("foto_url")) {
            	// The loop continues from wherever readText leaves the parser, so readText must
            	// end on this child's end tag or the player loop would stop early.
            	foto_url = readText(parser,"foto_url");
            } else if (tagName.equals("profile")) {
            	profile = readText(parser,"profile");
            } else {
            	skip(parser);
            }
        }
        
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("surname", surname);
        values.put("born", born);
        values.put("position", position);
        values.put("height", height);
        values.put("weight", weight);
        values.put("stick", stick);
        values.put("nationality", nationality);
        values.put("jersey", jersey);
        // The feed's foto_url child is stored under the column photo_url.
        values.put("photo_url", foto_url);
        values.put("profile", profile);
        
        Log.d("name", name);
        return values;
    }
}
