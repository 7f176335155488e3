package com.melrovia.apps.QMoves;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.rss.News;
import com.melrovia.apps.rss.NewsListSingleton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static com.melrovia.apps.QMoves.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

/** J15: the News tile opens one tab per transport with its feed's items (stand-in feeds /news/0: 4 items, /news/2: 3 items). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // NewsListSingleton keeps the lists for the whole process: each test starts with none
        NewsListSingleton.getInstance().setNewsList(null, 0);
        NewsListSingleton.getInstance().setNewsList(null, 2);
    }

    @Test
    public void newsTileShowsEachFeedInItsTransportTab() throws Exception {
        final StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the home screen's title animations run on the clock, so it is moved on while waiting
        TestSupport.waitFor("welcome", 10000, () -> advance() && home.findViewById(R.id.welcome_button_ok) != null);
        home.findViewById(R.id.welcome_button_ok).performClick();
        TestSupport.waitFor("News tile", 20000, () -> advance() && home.findViewById(R.id.menuNewsLayout) != null);
        home.findViewById(R.id.menuNewsLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, next).setup().get();

        TestSupport.waitFor("tab titles", 20000, () -> Arrays.asList("Metro (4)", "Bus (3)").equals(titles(news)));
        ListView metro = list(news, 0);
        assertEquals(4, metro.getCount());
        assertEquals(Arrays.asList("WEEKEND TRACK WORK ON THE RED LINE",
                "Trains share one track between Union Station and Fort Totten from Saturday 6 am to Sunday close. Allow up to 20 extra minutes for your trip.",
                "Thu, 12 Jun 2025 09:15:00 -0400"), texts(metro.getChildAt(0)));
        ListView bus = list(news, 1);
        assertEquals(3, bus.getCount());
        assertEquals("DETOUR ON 14TH STREET NW", texts(bus.getChildAt(0)).get(0));

        metro.performItemClick(metro.getChildAt(0), 0, 0);
        Intent link = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:18089/news/0#red-line-track-work", link.getDataString());
    }

    /** A feed that fails (the stand-in answers 404 for news id 9) leaves its tab with the empty message; Refresh loads it again. */
    @Test
    public void failedFeedShowsEmptyMessageUntilRefresh() throws Exception {
        String metroUrl = AppConfigReader.GetConfigValue(RuntimeEnvironment.getApplication(), "news_url_0");
        // appconfig is read once into a static map, and no screen sets a feed URL: the test puts the failing one there
        Field field = AppConfigReader.class.getDeclaredField("mAppConfigValues");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) field.get(null);
        final NewsActivity news;
        config.put("news_url_0", "http://localhost:18089/news/9");
        try {
            news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        } finally {
            config.put("news_url_0", metroUrl);
        }
        TestSupport.waitFor("bus feed", 20000, () -> Arrays.asList("Metro", "Bus (3)").equals(titles(news)));
        View metroPage = (View) list(news, 0).getParent();
        assertEquals(View.GONE, list(news, 0).getVisibility());
        assertEquals(View.VISIBLE, metroPage.findViewById(R.id.newsEmptyMsgLayout).getVisibility());
        assertEquals(Arrays.asList(news.getString(R.string.news_empty_message)), texts(metroPage));

        news.onOptionsItemSelected(new ActionMenuItem(news, 0, 6900001, 0, 0, "Refresh data"));
        TestSupport.waitFor("refreshed titles", 20000, () -> Arrays.asList("Metro (4)", "Bus (3)").equals(titles(news)));
        assertEquals(4, list(news, 0).getCount());
        assertEquals(View.VISIBLE, list(news, 0).getVisibility());
    }

    /** A news item with empty content reads back from its stored form with every field. */
    @Test
    public void newsWithEmptyContentReadsBackFromItsStoredForm() {
        News item = new News();
        item.setHeadline("Headline");
        item.setLink("http://localhost:18089/news/2");
        item.setDateTime("Fri, 13 Jun 2025 08:05:00 -0400");
        item.setTransportId(2);
        item.setContent("");
        News back = News.Deserialize(item.Serialize());
        assertEquals(Arrays.asList("Headline", "http://localhost:18089/news/2", "Fri, 13 Jun 2025 08:05:00 -0400", "2", ""),
                Arrays.asList(back.headline, back.link, back.dateTime, "" + back.transportId, back.content));
    }

    private static boolean advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /** The tab titles the pager's title strip shows (first page current: its title and the next one's). */
    private static List<String> titles(NewsActivity news) {
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof PagerTitleStrip) return texts(pager.getChildAt(i));
        return null;
    }

    private static ListView list(NewsActivity news, int page) {
        return (ListView) news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                .getView().findViewById(R.id.newsListView);
    }

}
