package cz.veldanor.android.kometa.core;

import android.content.Context;

import cz.veldanor.android.kometa.Downloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the feed parsers: each downloads one export document and writes it into its providers.
 */
public abstract class BaseApiParser {
	
	private static final String ns = "";
	private static final String RESIZE_URL = "http://php.feed.example/xml_mobile/nahled.php?hash=YOUR_API_HASH&width=";
	
	protected Context context;
	protected ApiResult result;
	
	public BaseApiParser(Context context) {
		this.context = context;
	}
	
	public abstract ApiResult parse();
	
	// The whole body is downloaded first; a failed download throws
	protected InputStream getInputStream(String url) throws IOException {
		return new ByteArrayInputStream(Downloader.getTextFromUrl(url, "UTF-8").getBytes("UTF-8"));
	}
	
	// Passes over the current element and all that it holds
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	// Text of the element, escaped or CDATA
	protected String readText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String text = "";
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return text;
	}
	
	// Address of the image scaled to width by the feed server
	public static String getResizeUrl(String url, int width) {
		if (url == null || url.equals("")) {
			return url;
		}
		try {
			return RESIZE_URL + width + "&url=" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}
}
