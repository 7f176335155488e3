/*
 * Fetches the news for one transport in the background and hands the resulting list to a listener
 * when it finishes. doInBackground reads the single AsyncNewsParam, keeps its weak listener
 * reference in a field, and chooses RSS parsing or HTML scraping by transport id. Either path
 * returns a list of News, or null if any exception occurs. onPostExecute reads the listener field
 * back, so it relies on doInBackground having set it, and delivers the result once before clearing
 * the reference.
 */
package com.melrovia.apps.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.melrovia.apps.internet.DiskURLContentCache;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsyncNewsCollector extends AsyncTask<AsyncNewsParam, String, List<News>> {

    private static final String LOG_TAG = "AsyncNewsCollector";
    /**
     * Limit passed to Tools.stringEllipsize for each raw RSS description; it is applied before
     * HTML is stripped, so markup counts toward it.
     */
    private static final int MAX_NEWS_CONTENT_SIZE = 165;

    /**
     * Weak so the task does not keep the listener alive; null until doInBackground copies it from
     * the parameter.
     */
    private WeakReference<INewsListener> mNewsListener = null;
    private Context mContext = null;

    public AsyncNewsCollector(Context _context) {
        super();
        this.mContext = _context;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(List<News> result) {
        // Null here means doInBackground left the field unset.
        if( this.mNewsListener == null ) {
            Log.e(LOG_TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
        }
        else {
            INewsListener listener = this.mNewsListener.get();
            if (listener != null) {
                Log.d(LOG_TAG, "onPostExecute: Number of news returned: " + (result != null ? result.size() : "null"));
                // The result may be null after a network or parse failure, and listeners receive
                // it as is.
                listener.onNewsListReceived(result);
                // Emptying the reference after delivery means the listener is notified at most
                // once through it.
                mNewsListener.clear();
            } else {
                Log.e(LOG_TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Object[])
     */
    @Override
    protected void onProgressUpdate(String... text) {

    }


    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected List<News> doInBackground(AsyncNewsParam... _params) {

        List<News> retList = null;

        // Only the first parameter is read; any further ones passed to execute are ignored.
        this.mNewsListener = _params[0].newsListener;
        int transportId = _params[0].transportId;
        String rssURL = _params[0].rssURL;
        Log.d(LOG_TAG, "doInBackground: Reading feeds from " + rssURL);

        // Transport ids 0 and 2 publish RSS feeds, the rest are scraped from HTML
        if(transportId == 0
                || transportId == 2) {
            retList = getRssNews(rssURL, transportId);
        }
        else {
            retList = getHTMLNews(rssURL, transportId);
        }

        return retList;
    }

    private List<News> getRssNews(String _url, int _transportId) {

        List<News> retList = null;

        try {
            // Any exception from fetching or parsing, or from a null description below, jumps to
            // the catch and turns the whole result into null rather than a partial list.
            RSSReader rssReader = new RSSReader(this.mContext, _url);
            List<RSSItem> notifList = rssReader.parse();
            retList = new ArrayList<News>();

            Log.d(LOG_TAG, "getRssNews: Starting transforming RSSNews from " + _url);
            int i = 0;
            for (RSSItem rssItem : notifList) {
                News itemNews = new News();
                itemNews.setDateTime(rssItem.getDate());
                itemNews.setLink(rssItem.getLink());
                itemNews.setHeadline(rssItem.getTitle());
                itemNews.setTransportId(_transportId);

                Log.d(LOG_TAG, "getRssNews: Processing news piece #" + Integer.toString(i) + " len: " + Integer.toString(rssItem.getDescription().length()));
                // Truncation runs on the raw description before Html.fromHtml strips the markup,
                // so the plain content can come out shorter than the limit.
                String contentTruncated = Tools.stringEllipsize(rssItem.getDescription(), MAX_NEWS_CONTENT_SIZE);
                itemNews.setContent(Html.fromHtml(contentTruncated).toString());

                retList.add(itemNews);
                ++i;
            }
            Log.d(LOG_TAG, "getRssNews: Finish the transforming RSSNews from " + _url);
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRssNews: " + e.toString());
            Log.e(LOG_TAG, "getRssNews: No RSS source available!");
            retList = null;
        }

        return retList;
    }

    private List<News> getHTMLNews(String _url, int _transportId) {
        List<News> retList;
        try {
            // A non-null stream from the disk cache is parsed directly; only when it is null does
            // Jsoup download the page itself.
            InputStream is = DiskURLContentCache.GetURLContent(this.mContext, _url);
            Document doc = null;
            if(is != null) {
                // A null charset lets Jsoup detect the encoding, and passing _url as the base URI
                // is what lets abs:href below resolve relative links.
                doc = Jsoup.parse(is, null, _url);
            }
            else { // Download from URL and get the content
                doc = Jsoup.connect(_url).get();
            }

            doc.select("a[href]");

            retList = new ArrayList<News>();

            // Each title block creates one News, so the headline count fixes the list length;
            // content and links are then matched to headlines purely by position.
            Elements notifTramTitles = doc.select("div.views-field-title");
            for(Element notifTitle: notifTramTitles) {
                News itemNews = new News();
                itemNews.setTransportId(_transportId);
                itemNews.setDateTime("");
                itemNews.setHeadline(notifTitle.text());
                retList.add(itemNews);
            }

            int i = 0;
            Elements notifTramContent = doc.select("div.views-field-field-entradilla-value");
            for(Element notifContent: notifTramContent) {
                // Extra content blocks beyond the headline count are dropped, and fewer blocks
                // leave the trailing items with null content. E.g. with 3 titles and 4 blocks,
                // indexes 0 to 2 get content and the fourth block hits this check and ends the
                // loop.
                if(i >= retList.size()) {
                    Log.e(LOG_TAG, "getHTMLNews: More contents than headlines!!!");
                    break;
                }

                News itemNews = retList.get(i);
                itemNews.setContent(Html.fromHtml(notifContent.text()).toString());
                ++i;
            }

            i = 0;
            Elements notifTramLinks = doc.select("div.views-field-view-node");
            for(Element notif: notifTramLinks) {
                if(i >= retList.size()) {
                    Log.e(LOG_TAG, "getHTMLNews: More links than headlines!!!");
                    break;
                }

                News itemNews = retList.get(i);
                Elements linkNews = notif.select("a[href]");
                // attr on an Elements set reads the first matching anchor's href made absolute,
                // and gives an empty string when the block has no anchor.
                itemNews.setLink(linkNews.attr("abs:href"));
                ++i;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getHTMLNews: " + e.toString());
            Log.e(LOG_TAG, "getHTMLNews: No HTML valid source or error while parsing!");
            retList = null;
        }

        return retList;
    }

}
