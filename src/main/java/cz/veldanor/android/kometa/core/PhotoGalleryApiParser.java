/*
 * Downloads the photo gallery XML feed and copies it into two content providers: folder rows go to
 * PhotoGalleryContentProvider and image rows to ImageContentProvider. parse opens the stream and
 * puts a pull parser on the root element, parseData walks the children of export, readFolders
 * handles one folder element and read handles one image inside it. Images are inserted while their
 * folder is still being read, so each image row is written before the row of its folder and
 * carries the folder id as photo_gallery_id. Any exception ends the run with ERR_UNKNOWN, and rows
 * already inserted stay.
 */
package cz.veldanor.android.kometa.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cz.veldanor.android.kometa.providers.ImageContentProvider;
import cz.veldanor.android.kometa.providers.PhotoGalleryContentProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoGalleryApiParser extends BaseApiParser {
	
	private static final String ns = "";
	private static final String API_URL = "http://php.feed.example/xml_mobile/fotografie.php?hash=";
	
	public PhotoGalleryApiParser(Context context) {
		super(context);
	}
	
	@Override
	public ApiResult parse() {
		// A fresh ApiResult on every call, so a code from an earlier run cannot carry over into
		// this one.
		result = new ApiResult();
		
		try {
			InputStream in = getInputStream(API_URL + "YOUR_API_HASH");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser take the encoding from the XML declaration or
                // detect it from the stream.
                parser.setInput(in, null);                
                // Moves past the prolog and whitespace to the root start tag, which parseData then
                // requires to be export.
                parser.nextTag();
                
                parseData(parser);                         
            } finally {
                // Runs whether parsing succeeded or threw, so the stream is closed in both cases;
                // an exception from close itself is caught below as well.
                in.close();
            }
		} catch (Exception e) {
			// Network, XML and provider errors all end up as this one code.
			result.code = ResultCode.ERR_UNKNOWN;
			return result;
		}
        
        result.code = ResultCode.OK;
    	return result;
	}
	
    protected void parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "export");
        
        // Stops at the END_TAG of export, which holds only if skip consumes an unwanted element up
        // to and including its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            String name = parser.getName();
            
            if (name.equals("folder")) {
            	context.getContentResolver().insert(PhotoGalleryContentProvider.CONTENT_URI, readFolders(parser));
            } else {
                skip(parser);
            }
            
            Log.d("name", "" + name);
	    }
    }
    
    protected ContentValues readFolders(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "folder");
        // Attributes are read before the loop because they are only available while the parser
        // sits on the folder start tag; a missing attribute gives null in the row.
        String id = parser.getAttributeValue(ns, "id");
        String date = parser.getAttributeValue(ns, "date");
        String name = parser.getAttributeValue(ns, "name");
        String files = parser.getAttributeValue(ns, "files");
        String game_id = parser.getAttributeValue(ns, "game_id");
        String cover_url = parser.getAttributeValue(ns, "cover_url");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String tagName = parser.getName();

            if (tagName.equals("image")) {
            	// The folder id is passed down so each image row links back to its folder.
            	context.getContentResolver().insert(ImageContentProvider.CONTENT_URI, read(parser, id));
            } else {
                skip(parser);
            }
        }
        
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("date", date);
        values.put("name", name);
        values.put("files", files);
        values.put("game_id", game_id);
        // The feed attribute cover_url is stored under the column photo_url.
        values.put("photo_url", cover_url);
        
        return values;
    }
    
    protected ContentValues read(XmlPullParser parser, String photo_gallery_id) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "image");
        String id = parser.getAttributeValue(ns, "id");
        String url = parser.getAttributeValue(ns, "url");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            skip(parser);
        }
        
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("url", url);
        values.put("photo_gallery_id", photo_gallery_id);
        
        return values;
    }
}
