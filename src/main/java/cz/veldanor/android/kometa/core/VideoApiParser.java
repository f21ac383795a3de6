/*
 * Downloads the video feed and inserts one VideoContentProvider row per video element under the
 * root export. parse prepares the pull parser and reports OK or ERR_UNKNOWN, parseData picks out
 * video elements and skips the other children, and read builds a row from the attributes of one
 * video. Only attributes are stored; nothing is taken from a video's child content.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.ArticleContentProvider;
import cz.veldanor.android.kometa.providers.VideoContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/videa.php?hash=";
	
	public VideoApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// Reset per call, so a failed run cannot report the OK of an earlier one.
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding leaves detection of the encoding to the parser.
                parser.setInput(in, null);                
                parser.nextTag();
                
                parseData(parser);                         
            } finally {
                // Runs on success and on failure, so the stream is closed either way.
                in.close();
            }
		} catch (Exception e) {
			// Covers network, XML and provider errors alike.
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
            // Each video is inserted as soon as it is read, so a failure later in the feed leaves
            // the earlier videos stored.
            if (name.equals("video")) {
            	context.getContentResolver().insert(VideoContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
            
            Log.d("name", "" + name);
	    }
    }

    protected void readArticles(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "articles");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("article")) {
	            context.getContentResolver().insert(ArticleContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
	    }
    }
    
    protected ContentValues read(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "video");
        
        // All fields are attributes, read before the parser advances; a missing one gives null in
        // its column.
        String id = parser.getAttributeValue(ns, "id");
        String date = parser.getAttributeValue(ns, "date");
        String name = parser.getAttributeValue(ns, "name");
        String game_id = parser.getAttributeValue(ns, "game_id");
        String type = parser.getAttributeValue(ns, "type");
        String url = parser.getAttributeValue(ns, "url");
        // The feed spells this attribute coverurl, without the underscore of cover_url in the
        // photo feed, and it is stored as photo_url.
        String photo_url = parser.getAttributeValue(ns, "coverurl");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("date", date);
        values.put("name", name);
        values.put("game_id", game_id);
        values.put("type", type);
        values.put("url", url);
        values.put("photo_url", photo_url);
        
        Log.d("name", name);
        return values;
    }
}
