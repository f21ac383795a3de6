/*
 * Refreshes one match's game data. parse(String) stores the id and runs parse, which downloads the
 * detail document for that id. For each game element under export, it collects the fields through
 * StatsApiParser.readGame and updates the event row with that id. The id has to be set through
 * parse(String) before parse() runs.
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

public class EventDetailApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/zapas.php?hash=";
	
	private String id;
	
	public EventDetailApiParser(Context context) {
		super(context);
	}
	
	public ApiResult parse(String id) {
		this.id = id;
		return parse();
	}
	
	@Override
	public ApiResult parse() {
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH&id=" + id);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parser.nextTag();
                
                parseData(parser);
            } finally {
                in.close();
            }
		} catch (Exception e) {
			// Any error, including a failed download, ends as ERR_UNKNOWN, and an update already
			// made stays.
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
            if (name.equals("game")) {
            	// An update, so that start, tickets and the rest of the row stay
            	ContentValues values = new ContentValues();
            	new StatsApiParser(context).readGame(parser, values);
            	// If no event row has this id, the update changes nothing and no row is created.
            	context.getContentResolver().update(EventContentProvider.CONTENT_URI, values, "_id = ?", new String[] {id});
            } else {
                skip(parser);
            }
	    }
    }
}
