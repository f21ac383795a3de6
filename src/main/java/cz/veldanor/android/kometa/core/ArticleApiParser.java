/*
 * Downloads the article export and stores each article as a row through the article provider.
 * parse fetches the whole document, opens a pull parser without namespaces and walks export, then
 * articles, then each article. For each article, read turns the element into ContentValues and
 * readArticles inserts it at once. Unknown elements at each level are skipped whole. Any exception
 * ends in ERR_UNKNOWN, but rows inserted before the failure remain, and OK comes only after a
 * complete walk. HomepageApiParser also calls readArticles directly on its own parser.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.ArticleContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArticleApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/clanky.php?hash=";
	
	public ArticleApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// A new result on each call, so the shared field never carries an earlier code.
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Moves to the first start tag, the document's root, which parseData requires to
                // be export.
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
        
        // Runs until the END_TAG of export. Each child's own end tag is consumed by readArticles
        // or skip, so the next END_TAG seen here is the root's.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();
            if (name.equals("articles")) {
            	readArticles(parser);
            } else {
                skip(parser);
            }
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
	            // The provider's insert replaces a row with the same _id, so a repeated download
	            // rewrites articles instead of duplicating them.
	            context.getContentResolver().insert(ArticleContentProvider.CONTENT_URI, read(parser));
            } else {
                skip(parser);
            }
	    }
    }
    
    protected ContentValues read(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "article");
        
        ContentValues values = new ContentValues();
        // Attribute values are stored as strings, and a missing attribute gives null for that
        // column.
        values.put("_id", parser.getAttributeValue(ns, "id"));
        values.put("title", parser.getAttributeValue(ns, "title"));
        values.put("photo_url", parser.getAttributeValue(ns, "photo_url"));
        values.put("top_story", parser.getAttributeValue(ns, "top_story"));
        values.put("published", parser.getAttributeValue(ns, "published"));
        
        // The homepage's articles come without texts, leaving perex null
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String tagName = parser.getName();
            if (tagName.equals("perex")) {
            	values.put("perex", readText(parser, "perex"));
            } else if (tagName.equals("full_text")) {
            	values.put("full_text", readText(parser, "full_text"));
            } else {
                skip(parser);
            }
        }
        
        return values;
    }
}
