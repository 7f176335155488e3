/*
 * Robolectric tests that drive the favourites feature across screens: adding stops from a stop
 * list and from a stop's detail menu, listing them with real-time minutes served by the server
 * TestSupport starts, removing them, showing rows offline, ending loads when requests fail, and
 * migrating and reloading the stored preference value. The helpers find views by their visible
 * text, climb to clickable rows, and build each next activity from the intent the previous one
 * recorded. Rows and minutes appear only after later looper turns, so the tests poll conditions
 * while the main looper's clock advances.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; startServer is also called on every poll of the local waitFor, so
        // it must do nothing when the server is already up.
        TestSupport.startServer();
    }

    /** J9 + J10: a stop list star and the stop detail menu add two favourites; both are listed with minutes; one is removed; a new start keeps the other. */
    @Test
    public void addTwoListBothRemoveOneStartAgain() throws Exception {
        StartActivity home = startHome();
        StopListActivity busStops = openLine(home, R.id.menuBusLayout, "Mount Pleasant - Gallery Place", "G St & 11th St NW");
        // The star on the stop's row adds the favourite; the toast text is the only confirmation
        // checked at this point.
        row(busStops, "G St & 11th St NW").findViewById(R.id.listFavoriteStarButton).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        StopListActivity metroStops = openLine(home, R.id.menuSubwayLayout, "Shady Grove - Glenmont", "Metro Center");
        View metroCenter = row(metroStops, "Metro Center");
        ListView stopList = (ListView) metroCenter.getParent();
        stopList.performItemClick(metroCenter, stopList.getPositionForView(metroCenter), 0);
        // Under Robolectric a click only records the started intent, so the detail screen is built
        // from that intent by hand.
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, shadowOf(metroStops).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(detail).clickMenuItem(99000032));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        final FavoritesActivity favorites = openFavorites(home);
        final ListView list = (ListView) favorites.findViewById(R.id.ListViewFavorites);
        // Rows are checked by position, so this waits until both exist and both show live minutes
        // before the order is asserted: the bus stop first, then Metro Center.
        waitFor("live minutes", () -> list.getChildCount() == 2 && isLive(list.getChildAt(0)) && isLive(list.getChildAt(1)));
        assertRow(list.getChildAt(0), "G St & 11th St NW", "Mount Pleasant - Gallery Place");
        assertRow(list.getChildAt(1), "Metro Center", "Shady Grove - Glenmont");

        // On the favourites screen the star asks for confirmation before it removes anything.
        list.getChildAt(1).findViewById(R.id.listFavoriteStarButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this stop from your favorites?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("one row", () -> list.getChildCount() == 1);
        // The removal must reach the stored preference, not only the list; "A01" is the stop code
        // the other tests give Metro Center.
        assertFalse(favorites.getSharedPreferences("FavoritesStopsPref", 0).getString("FavoritesStops", "").contains("A01"));

        final StartActivity again = startHome();
        // The user stands at Metro Center (0 m), nearer than G St & 11th St NW (~97 m), but the favourite comes first.
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8983);
        fix.setLongitude(-77.0281);
        // The location is sent again on every poll, so a listener registered after an earlier poll
        // still receives it; the row at adapter position 3 must be the bus favourite even though
        // Metro Center is nearer.
        waitFor("favourite first", () -> {
            shadowOf((LocationManager) again.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            ListView around = (ListView) again.findViewById(R.id.aroundMeListView);
            return "G St & 11th St NW".equals(text(around.getAdapter().getView(3, null, around), R.id.aroundme_stopName));
        });
        // The new home screen opens a new favourites screen that reads the store again, so it
        // lists only the surviving bus favourite.
        final ListView listAgain = (ListView) openFavorites(again).findViewById(R.id.ListViewFavorites);
        waitFor("live minutes", () -> listAgain.getChildCount() == 1 && isLive(listAgain.getChildAt(0)));
        assertRow(listAgain.getChildAt(0), "G St & 11th St NW", "Mount Pleasant - Gallery Place");
    }

    /** J10 branches: no favourites, offline, Refresh, a row's tap into the stop, and removal there. */
    @Test
    public void favouritesScreenEmptyOfflineRefreshAndRowTap() throws Exception {
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = controller.get();
        // With an empty store the screen shows the empty-list text.
        assertNotNull(find(favorites.getWindow().getDecorView(), "There are no stops to show"));

        // Stored behind the screen (towards = false: Metro Center on the Red line to Shady Grove), shown on Refresh.
        new FavoritesStops(favorites).AddStopToFavorites(1004, "A01", false, TransportType.SUBWAY);
        ConnectivityManager connectivity = (ConnectivityManager) favorites.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, InternetUtils.isDeviceConnected reports no connection; the
        // original NetworkInfo is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(shadowOf(favorites).clickMenuItem(9900001));
        final ListView list = (ListView) favorites.findViewById(R.id.ListViewFavorites);
        waitFor("offline row", () -> list.getChildCount() == 1);
        // Offline, the row shows "-" with the static time mark and the offline disclaimer instead
        // of real-time minutes.
        assertEquals("-", text(list.getChildAt(0), R.id.LblTimeNextBusFavorite));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.favorite_item_time_type_realtime).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.favorite_item_time_type_static).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textViewFavOffLineTimeDisclaimer).getVisibility());

        // With the network restored, a second refresh switches the same row to live minutes.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(shadowOf(favorites).clickMenuItem(9900001));
        waitFor("live minutes", () -> list.getChildCount() == 1 && isLive(list.getChildAt(0)));
        assertRow(list.getChildAt(0), "Metro Center", "Shady Grove - Glenmont");

        // A tap on the row starts the stop detail with the stop code, the line number and the
        // stored direction as extras; the favourite was stored with towards = false, so the
        // default of true makes the last check fail if the extra is missing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals("A01", intent.getStringExtra("com.melrovia.apps.QMoves.StopNumber"));
        assertEquals(1004, intent.getIntExtra("com.melrovia.apps.QMoves.linenumber", 0));
        assertFalse(intent.getBooleanExtra("com.melrovia.apps.QMoves.towards", true));
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get();
        assertEquals("Metro Center", detail.getSupportActionBar().getTitle());
        assertTrue(shadowOf(detail).clickMenuItem(99000032));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());

        // The removal happened on the detail screen; after pause and resume the list must show the
        // empty text again.
        controller.pause().resume();
        assertNotNull(find(favorites.getWindow().getDecorView(), "There are no stops to show"));
    }

    /** Loading ends and Refresh returns whatever the answers: no line of the favourite at its stop, no arrivals at the stop, a failed request. */
    @Test
    public void loadingEndsWhenTheAnswersBringNoMinutesOrFail() throws Exception {
        // Both favourites are stored before the activity is built, so its first load covers them.
        FavoritesStops stored = new FavoritesStops(RuntimeEnvironment.getApplication());
        stored.AddStopToFavorites(70, "1001005", true, TransportType.BUS); // line 70 does not stop there: the answer has line 42 only
        stored.AddStopToFavorites(42, "1001099", true, TransportType.BUS); // a stop the answer has no arrivals for
        final FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // refreshShown is true only while no load is running, so this waits for the first load to
        // end even though neither favourite gets minutes.
        waitFor("the end of loading", () -> refreshShown(favorites));

        // With the server down the click must start a load, which hides Refresh, and that load
        // must still end once its requests fail; TestSupport.waitFor is called directly because
        // the local waitFor would restart the server on every poll.
        TestSupport.stopServer();
        try {
            assertTrue(shadowOf(favorites).clickMenuItem(9900001));
            assertFalse(refreshShown(favorites));
            TestSupport.waitFor("the failed requests", 20000, () -> refreshShown(favorites));
        } finally {
            // Restarted in finally, so the later tests find the server even when an assertion
            // above fails.
            TestSupport.startServer();
        }
    }

    /** FavoritesStops: the legacy "LINE:STOP," value is migrated; alias (or none) and direction survive the JSON store; an unknown version is wiped. */
    @Test
    public void storedFavouritesMigrateRoundTripAndUnknownVersion() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("FavoritesStopsPref", 0);
        // A value in the older "LINE:STOP," form, with a trailing comma, which loading must
        // convert.
        preferences.edit().putString("FavoritesStops", "42:1001006,70:1001011,").commit();
        FavoritesStops favorites = new FavoritesStops(context);
        favorites.LoadListOfFavoritesStops(false);
        assertEquals(2, favorites.GetListOfFavorites().size());
        // Migrated entries are found with towards = true and carry the stop names for their codes.
        assertEquals("G St & 11th St NW", favorites.getFavorite(42, "1001006", true, TransportType.BUS).stopName);
        assertEquals("Silver Spring Station", favorites.getFavorite(70, "1001011", true, TransportType.BUS).stopName);
        // After the migration the store holds the versioned JSON form.
        assertTrue(preferences.getString("FavoritesStops", "").startsWith("{\"version\":\"1\""));

        favorites.AddStopToFavorites(1004, "A01", false, TransportType.SUBWAY);
        favorites.setStopAlias(1004, "A01", false, TransportType.SUBWAY, "Work");
        // A second instance reads from the store, so the alias and the direction must have been
        // written out, not only kept in memory.
        FavoritesStops reloaded = new FavoritesStops(context);
        reloaded.LoadListOfFavoritesStops(false);
        assertEquals("Work", reloaded.getFavorite(1004, "A01", false, TransportType.SUBWAY).aliasName);
        // The direction is part of the key: the same line and stop with towards = true is not
        // found.
        assertNull(reloaded.getFavorite(1004, "A01", true, TransportType.SUBWAY));
        // A null alias keeps the entry, and calling LoadListOfFavoritesStops again on the same
        // instance reads the store afresh.
        favorites.setStopAlias(1004, "A01", false, TransportType.SUBWAY, null);
        reloaded.LoadListOfFavoritesStops(false);
        assertEquals("Metro Center", reloaded.getFavorite(1004, "A01", false, TransportType.SUBWAY).stopName);

        // A version the loader does not know empties both the list and the stored value.
        preferences.edit().putString("FavoritesStops", "{\"version\":\"2\",\"items\":[]}").commit();
        reloaded.LoadListOfFavoritesStops(false);
        assertTrue(reloaded.GetListOfFavorites().isEmpty());
        assertEquals("", preferences.getString("FavoritesStops", null));
    }

    private static StartActivity startHome() throws Exception {
        final StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The welcome view is not always there; when it is, OK is tapped before the test waits for
        // the home tiles.
        if (home.findViewById(R.id.welcome_button_ok) != null) home.findViewById(R.id.welcome_button_ok).performClick();
        waitFor("home tiles", () -> home.findViewById(R.id.menuFavoritesLayout) != null);
        return home;
    }

    private static StopListActivity openLine(StartActivity home, int tile, String lineName, final String stopName) throws Exception {
        home.findViewById(tile).performClick();
        Activity lines = Robolectric.buildActivity(LineListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The text view holding the line name has no click listener, so the walk climbs to the
        // nearest ancestor that has one; it throws if the name is not on screen.
        View line = find(lines.getWindow().getDecorView(), lineName);
        while (!line.hasOnClickListeners()) line = (View) line.getParent();
        line.performClick();
        final StopListActivity stops = Robolectric.buildActivity(StopListActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
        // The stops appear after the activity starts, so their presence is polled for.
        waitFor(stopName, () -> find(stops.getWindow().getDecorView(), stopName) != null);
        return stops;
    }

    private static FavoritesActivity openFavorites(StartActivity home) {
        home.findViewById(R.id.menuFavoritesLayout).performClick();
        return Robolectric.buildActivity(FavoritesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The Refresh item is in the menu, that is, no load is running. */
    private static boolean refreshShown(FavoritesActivity favorites) {
        // A new MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the count
        // reflects the activity's state at this moment.
        MenuBuilder menu = new MenuBuilder(favorites);
        favorites.onCreateOptionsMenu(menu);
        return menu.size() == 1;
    }

    /** The row's minutes are shown, with the real-time mark. */
    private static boolean isLive(View row) {
        return row.findViewById(R.id.LblTimeNextFavoriteLayout).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.favorite_item_time_type_realtime).getVisibility() == View.VISIBLE;
    }

    private static void assertRow(View row, String stop, String line) {
        assertEquals(stop, text(row, R.id.LblTituloFavorite));
        assertEquals(line, text(row, R.id.LblLineInfo));
        // parseInt throws on "-" or empty text, so a row without numeric minutes fails here as
        // well as outside the 0 to 15 range.
        int minutes = Integer.parseInt(text(row, R.id.LblTimeNextBusFavorite));
        assertTrue("minutes " + minutes, minutes >= 0 && minutes <= 15);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so text in GONE or INVISIBLE views never matches; the first
        // match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * As TestSupport.waitFor, letting the main looper's clock run too (the home screen's title animation), and starting
     * the stand-in server here if another test JVM that held the port has ended.
     */
    private static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(what, 20000, () -> {
            // On every poll the server is started if it is down and the clock advances 200 ms,
            // both before the condition is checked.
            TestSupport.startServer();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }
}
