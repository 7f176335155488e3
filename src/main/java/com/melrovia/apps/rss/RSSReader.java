package com.melrovia.apps.rss;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Downloads an RSS 2.0 feed and reads its items. The feed is fetched on every parse() call,
 * bypassing any HTTP cache, so a refresh always gets the current content.
 */
public class RSSReader {

	private String mUrl;

	public RSSReader(Context _context, String _url) {
		mUrl = _url;
	}

	/**
	 * Returns one RSSItem per item element, in feed order, with title, link, description, guid
	 * and pubDate (as written in the feed) trimmed. Elements of other namespaces are skipped. A
	 * missing description is set to "", other missing fields stay null. Throws on any network or
	 * XML error.
	 */
	public List<RSSItem> parse() throws IOException, XmlPullParserException {
		List<RSSItem> items = new ArrayList<RSSItem>();

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		connection.setUseCaches(false);
		InputStream is = connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);

			RSSItem item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "".equals(parser.getNamespace())) {
					String name = parser.getName();
					if (name.equals("item")) {
						item = new RSSItem();
						item.setDescription("");
					}
					else if (item != null) {
						if (name.equals("title"))
							item.setTitle(parser.nextText().trim());
						else if (name.equals("link"))
							item.setLink(parser.nextText().trim());
						else if (name.equals("description"))
							item.setDescription(parser.nextText().trim());
						else if (name.equals("pubDate"))
							item.setDate(parser.nextText().trim());
						else if (name.equals("guid"))
							item.setGUID(parser.nextText().trim());
					}
				}
				else if (eventType == XmlPullParser.END_TAG && item != null
						&& "".equals(parser.getNamespace()) && parser.getName().equals("item")) {
					items.add(item);
					item = null;
				}
				eventType = parser.next();
			}
		} finally {
			is.close();
			connection.disconnect();
		}

		return items;
	}
}
