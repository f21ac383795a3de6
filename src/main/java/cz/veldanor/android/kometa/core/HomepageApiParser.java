/*
 * Reads the homepage export in one pass and routes each section to the parser that owns its table.
 * Ads go to readAds here, articles to ArticleApiParser.readArticles and events to
 * EventApiParser.readEvents, each through a new parser on the same context and the same pull
 * parser. Banners are deleted and reinserted as a set. Articles and events are replaced row by row
 * by _id, so those missing from this export stay stored. Any exception gives ERR_UNKNOWN, and what
 * was written so far is kept.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.AdContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads what the home screen shows: banners, top-story articles and the events with their live
 * fields.
 */
public class HomepageApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/uvod.php?hash=";
	
	public HomepageApiParser(Context context) {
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
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("ads")) {
            	readAds(parser);
            } else if (name.equals("articles")) {
            	// The helper consumes articles up to its end tag, which leaves this loop on the
            	// right event.
            	new ArticleApiParser(context).readArticles(parser);
            } else if (name.equals("events")) {
            	new EventApiParser(context).readEvents(parser);
            } else {
                skip(parser);
            }
	    }
    }
    
    protected void readAds(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ads");
        // The homepage's banners replace the previous set
        context.getContentResolver().delete(AdContentProvider.CONTENT_URI, null, null);
        
        // The delete above runs before any ad is read, so a failure inside the list leaves only
        // the banners inserted so far.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("ad")) {
	            context.getContentResolver().insert(AdContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
	    }
    }
    
    protected ContentValues read(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ad");
        
        ContentValues values = new ContentValues();
        // getAttributeValue gives null for a missing attribute, and that is stored as a null
        // column.
        values.put("_id", parser.getAttributeValue(ns, "id"));
        values.put("image_url", parser.getAttributeValue(ns, "image_url"));
        values.put("url", parser.getAttributeValue(ns, "url"));
        values.put("id_text", parser.getAttributeValue(ns, "id_text"));
        
        // Children of an ad carry nothing that is stored. Each is skipped, so the loop ends on the
        // ad's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            skip(parser);
        }
        
        return values;
    }
}
