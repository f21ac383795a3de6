/*
 * Downloads the match export and stores each event as a row through the event provider. parse
 * fetches and opens the document, parseData finds events, readEvents inserts one row per event,
 * and read fills ContentValues from the event's attributes. A nested game element goes to
 * StatsApiParser.readGame with the same ContentValues, so what it puts there goes into the event's
 * row. Any exception gives ERR_UNKNOWN, and rows inserted earlier are kept. HomepageApiParser also
 * calls readEvents directly.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.EventContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/zapasy.php?hash=";
	
	public EventApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // The root must be export, or require throws and the result is ERR_UNKNOWN.
                parser.nextTag();
                
                parseData(parser);
            } finally {
                in.close();
            }
		} catch (Exception e) {
			result.code = ResultCode.ERR_UNKNOWN;
			return result;
		}
        
        result.code = ResultCode.OK;
    	return result;
	}
	
    protected void parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "export");
        
        // Children of export are read until its end tag, and anything but events is skipped with
        // all it holds.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("events")) {
            	readEvents(parser);
            } else {
                skip(parser);
            }
	    }
    }

    protected void readEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "events");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("event")) {
	            // A replacing insert keyed on _id rewrites the row whole, so columns this event
	            // does not supply become null.
	            context.getContentResolver().insert(EventContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
	    }
    }
    
    protected ContentValues read(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "event");
        
        ContentValues values = new ContentValues();
        values.put("_id", parser.getAttributeValue(ns, "id"));
        values.put("start", parser.getAttributeValue(ns, "start"));
        values.put("end", parser.getAttributeValue(ns, "end"));
        values.put("onlajny_id", parser.getAttributeValue(ns, "onlajny_id"));
        values.put("ticket_url", parser.getAttributeValue(ns, "ticket_url"));
        values.put("online_period", parser.getAttributeValue(ns, "online_period"));
        values.put("online_result", parser.getAttributeValue(ns, "online_result"));
        values.put("online_status", parser.getAttributeValue(ns, "online_status"));
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String tagName = parser.getName();
            // readGame gets the parser on game's start tag and must leave it on game's end tag for
            // this loop to stay in step.
            if (tagName.equals("game")) {
            	new StatsApiParser(context).readGame(parser, values);
            } else {
                skip(parser);
            }
        }
        
        return values;
    }
}
