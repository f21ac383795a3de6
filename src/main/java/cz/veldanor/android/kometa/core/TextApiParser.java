/*
 * Downloads the text feed and stores each html element found inside a text element as a row in
 * TextContentProvider. parseData walks the export root and hands each text element to readTxt,
 * which inserts one row per html child, built by readHtml from the child's id and name attributes
 * and its text content.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.TextContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/text.php?hash=";
	
	public TextApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// Reset per call; any exception below yields ERR_UNKNOWN, and rows already inserted stay.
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
            if (name.equals("text")) {
            	// A single text element may hold several html children, and each becomes its own
            	// row.
            	readTxt(parser);
            } else {
                skip(parser);
            }
	    }
    }
    
    protected void readTxt(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "text");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("html")) {
            	context.getContentResolver().insert(TextContentProvider.CONTENT_URI, readHtml(parser));
            } else {
                skip(parser);
            }
	    }
    }

    /**
     * No require here, since readTxt calls this only on an html start tag. id and name are read
     * first because readText moves the parser off the start tag, after which the attributes are no
     * longer available.
     */
    protected ContentValues readHtml(XmlPullParser parser) throws XmlPullParserException, IOException {
    	ContentValues cv = new ContentValues();
    	cv.put("_id", parser.getAttributeValue(ns, "id"));
        cv.put("name", parser.getAttributeValue(ns, "name"));
        // The readTxt loop continues from wherever readText leaves the parser, so it has to end on
        // the html end tag.
        cv.put("content", readText(parser, "html"));
        return cv;
    }
}
