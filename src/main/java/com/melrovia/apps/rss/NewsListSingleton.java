/*
 * Keeps the latest news list for each transport id in a process-wide map and starts background
 * tasks that refill it. reloadNewsTypeAsync resolves the news URL for a transport and wraps the
 * given listener, or the singleton itself when none is given, in a weak reference. It then runs an
 * inner getNewsAsync task. That task chooses RSS parsing or HTML scraping using transport ids read
 * from app configuration and hands its list to the listener. When the listener is the singleton,
 * onNewsListReceived stores the list under the transport id of its first item, and getNewsList and
 * getNewsListSize read it from there.
 */
package com.melrovia.apps.rss;

import android.content.Context;
import android.text.Html;

import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.internet.DiskURLContentCache;
import com.melrovia.apps.utils.AsyncTaskThread;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsListSingleton implements INewsListener {

    private static String LOG_TAG = "NewsListSingleton";

    /**
     * Created eagerly when the class loads and held by this static field, so a weak reference to
     * it never clears.
     */
    private static NewsListSingleton mInstance = new NewsListSingleton();
    /**
     * Static and shared by every caller: one list per transport id, replaced whole on each store.
     */
    private static HashMap<Integer, List<News>> mNewsMap = new HashMap<Integer, List<News>>();

    public static NewsListSingleton getInstance() {
        return mInstance;
    }

    public void setNewsList(List<News> _list, int _transportId) {
        // Replaces any earlier list for this id; a null list is stored as given.
        NewsListSingleton.mNewsMap.put(_transportId, _list);
    }

    public List<News> getNewsList(int _transportId) {
        // Null when no list has been stored for this id yet.
        List<News> newsList =   NewsListSingleton.mNewsMap.get(_transportId);
        return newsList;
    }

    public int getNewsListSize(int _transportId) {
        int retSize = 0;
        List<News> newsList =   NewsListSingleton.mNewsMap.get(_transportId);
        if(newsList != null)
            retSize = newsList.size();
        return retSize;
    }


    /**
     * Start collecting news for a specific transport type in asynchronous way. When the content if ready,
     * the listener passed in parameter will be called to notify the end of the task. If listener NULL, it will be posted to
     * onNewsListReceived function at this class.
     *
     * @param _listener
     * @param _newsType
     */
    public void reloadNewsTypeAsync(Context _context, INewsListener _listener, int _newsType) {

        // Start AsyncTask
        AsyncNewsParam param = new AsyncNewsParam();
        param.transportId = _newsType;
        // Empty when the factory has no manager for this id.
        param.rssURL = News.getURLNewsForNewsType(_context, param.transportId);
        // With an outside listener the result goes only to that listener, and this task does not
        // update the map here.
        if(_listener != null)
            param.newsListener = new WeakReference<INewsListener>(_listener);
        else
            param.newsListener = new WeakReference<INewsListener>(this);

        // A new task object on every call, since each one carries its own listener and transport
        // id.
        new getNewsAsync(_context).execute(param);

    }

    public void reloadAllNews(Context _context, INewsListener _listener) {
        ArrayList<Integer> transportsList= TransportMngFactory.getListOfAvailableTransportTypes(_context);
        // Starts one independent task per available transport, all reporting to the same listener,
        // which gets one callback from each task that delivers.
        for(int i=0;i<transportsList.size();++i)
            this.reloadNewsTypeAsync(_context, _listener, transportsList.get(i));
    }


    @Override
    public void onNewsListReceived(List<News> _list) {
        // Null or empty results are ignored, so a failed or empty fetch leaves the previous list
        // for that transport in place. The id comes from the first item because the callback
        // carries no id.
        if(_list != null) {
            if(!_list.isEmpty()) {
                int tranportId = _list.get(0).transportId;
                this.setNewsList(_list, tranportId);
            }
        }
    }

    private class getNewsAsync extends AsyncTaskThread<AsyncNewsParam, Void, List<News>> {

        /**
         * Length limit for the raw RSS description, applied before HTML is stripped.
         */
        private static final int MAX_NEWS_CONTENT_SIZE = 165;

        private WeakReference<INewsListener> mNewsListener = null;
        private Context mContext = null;

        /**
         * Stays -1 when the config key is missing, so that transport falls through to the HTML
         * path unless the requested id is itself -1.
         */
        private int SUBWAY_TRANSPORT_ID = -1;
        private int BUS_TRANSPORT_ID = -1;
        private int TRAM_TRANSPORT_ID = -1;
        private int TRAIN_TRANSPORT_ID = -1;

        public getNewsAsync(Context _context) {
            super(_context);
            this.mContext = _context;

            String configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_SUBWAY);
            // A value that is present but not an integer makes parseInt throw from the
            // constructor.
            if(configIdStr != null)
                SUBWAY_TRANSPORT_ID= Integer.parseInt(configIdStr);
            configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_BUS);
            if(configIdStr != null)
                BUS_TRANSPORT_ID= Integer.parseInt(configIdStr);
            configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAM);
            if(configIdStr != null)
                TRAM_TRANSPORT_ID= Integer.parseInt(configIdStr);
            configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAIN);
            if(configIdStr != null)
                TRAIN_TRANSPORT_ID= Integer.parseInt(configIdStr);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(List<News> _newsList) {
            // Null means doInBackground left the field unset.
            if( this.mNewsListener == null ) {
                Log.e(LOG_TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
            }
            else {
                INewsListener listener = this.mNewsListener.get();
                if (listener != null) {
                    Log.d(LOG_TAG, "onPostExecute: Number of news returned: " + (_newsList != null ? _newsList.size() : "null"));
                    // The list may be null after a failure; the singleton's own handler ignores
                    // null.
                    listener.onNewsListReceived(_newsList);
                    // Emptied after one delivery so the reference is not used again.
                    mNewsListener.clear();
                } else {
                    Log.e(LOG_TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected List<News> doInBackground(AsyncNewsParam... _params) {

            List<News> retList = null;

            // Only the first parameter is used; the listener is kept in a field for onPostExecute.
            this.mNewsListener = _params[0].newsListener;
            int transportId = _params[0].transportId;
            String rssURL = _params[0].rssURL;
            Log.d(LOG_TAG, "doInBackground: Reading feeds from " + rssURL);

            // Subway, bus and train publish RSS feeds, the rest are scraped from HTML
            if(transportId == SUBWAY_TRANSPORT_ID
                    || transportId == BUS_TRANSPORT_ID
                    || transportId == TRAIN_TRANSPORT_ID) {
                // E.g. with subway 1, bus 2 and train 4 read from configuration, id 2 takes this
                // path and id 3 goes to HTML scraping.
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
                // Any exception during fetching or parsing, or from reading a null description,
                // discards everything built so far and returns null.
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
                    // The limit counts the raw markup, so the plain text left after Html.fromHtml
                    // may be shorter.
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
                // A cached stream is parsed directly; only a null from the cache makes Jsoup fetch
                // the page.
                InputStream is = DiskURLContentCache.GetURLContent(this.mContext, _url);
                Document doc = null;
                if(is != null) {
                    // A null charset lets Jsoup detect the encoding, and using the URL as the base
                    // URI makes abs:href resolve relative links.
                    doc = Jsoup.parse(is, null, _url);
                }
                else { // Download from URL and get the content
                    doc = Jsoup.connect(_url).get();
                }

                doc.select("a[href]");

                retList = new ArrayList<News>();

                // One News per title block sets the list length; content and links are attached
                // afterwards by position index.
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
                    // Surplus content blocks are dropped, and with fewer blocks than titles the
                    // trailing items keep null content. E.g. with 2 titles and 3 blocks, items 0
                    // and 1 are filled and the third block ends the loop.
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
                    // Same positional matching as the content loop; with fewer links than titles,
                    // the trailing items keep a null link.
                    if(i >= retList.size()) {
                        Log.e(LOG_TAG, "getHTMLNews: More links than headlines!!!");
                        break;
                    }

                    News itemNews = retList.get(i);
                    Elements linkNews = notif.select("a[href]");
                    // Reads the first anchor's href made absolute, or an empty string when the
                    // block has no anchor.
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
}
