/*
 * Robolectric tests that drive StartActivity, the home screen, through its welcome, its location
 * lookup, and the list and map of nearby stops, then its menu and tiles. Most tests build the
 * activity through start(fix), which turns the GPS provider on or off. They then poll with waitFor
 * until the background lookup shows a result, and when a fix is given it is resent on every poll.
 * rows reads stop rows from adapter position 3 onwards, tapRow adds the same offset, and most
 * assertions compare those rows' joined texts. setUp starts the local server before each test, and
 * a test that stops it restarts it in a finally block.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.config.ConfigItemsIDs;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (StartActivity): welcome, stops around the user as list and map, menu, tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Intent extra key under which the home screen passes a stop code to StopDetailActivity; tests
     * read it back from each started intent.
     */
    private static final String STOP = "com.melrovia.apps.QMoves.StopNumber";
    /**
     * Toast text the tests wait for as the sign that a lookup finished without a fix.
     */
    private static final String NO_LOCATION = "Your location is not available right now";

    private Context mApp;
    private LocationManager mLocation;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The shadow of this manager is how tests switch the GPS provider and feed fixes to the
        // app.
        mLocation = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Started before every test because real-time rows and several waits depend on its
        // answers.
        TestSupport.startServer();
    }

    @Test
    public void welcomeShowsOnceThenTheList() throws Exception {
        // Provider off and no stored version code, so this launch shows the welcome and its lookup
        // ends without a fix.
        shadowOf(mLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs pending main-looper work so the welcome is in the content layout before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.join(" ", TestSupport.texts(a.findViewById(R.id.contentfragmentLayout))).contains("Welcome to QMoves!"));

        // Dismissing the welcome lets the lookup finish; with no fix it toasts NO_LOCATION and
        // falls back to the city centre, whose first stop, Metro Center, is 0 m away.
        a.findViewById(R.id.welcome_button_ok).performClick();
        waitFor(null, () -> ShadowToast.showedToast(NO_LOCATION));
        assertEquals("Metro Center 0 m", rows(a).get(0));

        // A second launch must skip the welcome, so its OK button is absent from the new activity.
        StartActivity next = start(null);
        assertNull(next.findViewById(R.id.welcome_button_ok));
        assertEquals("Metro Center 0 m", rows(next).get(0));
    }

    @Test
    public void withoutLocationTheCityCentreStopsFavouritesFirst() throws Exception {
        FavoritesStops favs = new FavoritesStops(mApp);
        favs.LoadListOfFavoritesStops(false);
        favs.AddStopToFavorites(1003, "A01", true, TransportType.SUBWAY);
        favs.setStopAlias(1003, "A01", true, TransportType.SUBWAY, "Work");
        favs.AddStopToFavorites(42, "1001005", true, TransportType.BUS);
        // Without a fix the stops are those around the city centre, and favourites are listed
        // ahead of the nearest plain stops.
        StartActivity a = start(null);

        // the bus stop at 216 m comes before the one at 97 m; the metro and the bus answers both keep their minutes
        waitFor(null, () -> rows(a).get(0).matches("1003 - Vienna - New Carrollton.* Work \\d+ min")
                && rows(a).get(1).matches("42 - Mount Pleasant - Gallery Place.* H St & 13th St NW \\d+ min"));
        // After the two favourites, row 2 is the nearest plain stop, and its text holds only a
        // name and a distance.
        assertEquals("G St & 11th St NW 97 m", rows(a).get(2));

        Intent detail = tapRow(a, 0); // the favourite's line, not the stop's first one (1004)
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A01", detail.getStringExtra(STOP));
        // The line extra must be the favourite's line, 1003, not another line serving the stop.
        assertEquals(1003, detail.getIntExtra("com.melrovia.apps.QMoves.linenumber", 0));
    }

    @Test
    public void twoFavouriteStationsOfOneLineKeepTheirOwnMinutes() throws Exception {
        FavoritesStops favs = new FavoritesStops(mApp);
        favs.LoadListOfFavoritesStops(false);
        favs.AddStopToFavorites(1003, "C03", true, TransportType.SUBWAY);
        favs.AddStopToFavorites(1003, "C02", true, TransportType.SUBWAY);
        StartActivity a = start(fix(38.9013, -77.0367)); // between Farragut West and McPherson Square

        // both stations' real-time answer (one request) has come in: a train reaches McPherson Square 2 minutes after Farragut West
        waitFor(null, () -> ((StopLineMonitor) list(a).getAdapter().getItem(0)).timeUpdated && ((StopLineMonitor) list(a).getAdapter().getItem(1)).timeUpdated);
        // minutes throws an AssertionError if a station has no row at all.
        int farragut = minutes(a, "Farragut West"), mcPherson = minutes(a, "McPherson Square");
        // The difference is taken modulo 12, so a wrap still counts: Farragut West at 11 and
        // McPherson Square at 1 give (1 - 11 + 12) % 12 = 2.
        assertEquals(farragut + " / " + mcPherson, 2, (mcPherson - farragut + 12) % 12);
    }

    @Test
    public void aRecycledFavouriteRowShowsNoTimeOrLineOfTheStopBefore() throws Exception {
        FavoritesStops favs = new FavoritesStops(mApp);
        favs.LoadListOfFavoritesStops(false);
        favs.AddStopToFavorites(1003, "C03", true, TransportType.SUBWAY);
        favs.AddStopToFavorites(1004, "C02", true, TransportType.SUBWAY); // the Red line does not stop at McPherson Square
        TestSupport.stopServer(); // no real-time answer gives McPherson Square a time
        try {
            StartActivity a = start(fix(38.9013, -77.0367));
            // rows index 0 is adapter position 3. If the first stop row is Farragut West it sits
            // at 3 and McPherson Square at 4; otherwise the positions are swapped.
            int farragut = rows(a).get(0).contains("Farragut West") ? 3 : 4;
            // Builds Farragut West's row from scratch, so the next call receives a view already
            // filled with its line and time.
            View recycled = list(a).getAdapter().getView(farragut, null, list(a));
            recycled = list(a).getAdapter().getView(7 - farragut, recycled, list(a)); // McPherson Square in Farragut West's row view, as the list reuses it
            // Only the station name may remain; any minutes or line text left over from Farragut
            // West would add entries to this list.
            assertEquals(Arrays.asList("McPherson Square"), TestSupport.texts(recycled));
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void withALocationNearDupontCircleItsStopsAndRefreshRunsAgain() throws Exception {
        StartActivity a = start(fix(38.9096, -77.0434));
        // With a fix by Dupont Circle, the list holds exactly these two stops, sorted by distance.
        assertEquals(Arrays.asList("Dupont Circle 21 m", "Connecticut Ave & Dupont Circle NW 136 m"), rows(a));

        Intent detail = tapRow(a, 0);
        assertEquals("A03", detail.getStringExtra(STOP));
        assertEquals(1004, detail.getIntExtra("com.melrovia.apps.QMoves.linenumber", 0));
        // The transport type travels as the enum's name string.
        assertEquals("SUBWAY", detail.getStringExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype"));

        // Refresh is invoked directly, with an item taken from a freshly built menu.
        a.onOptionsItemSelected(menuItem(a, "Refresh data"));
        // waitFor resends a fix at Metro Center on every poll, so the repeated lookup gets it
        // whenever it starts listening; the Metro Center row proves the lookup ran again.
        waitFor(fix(38.8983, -77.0281), () -> rows(a).contains("Metro Center 0 m"));
    }

    @Test
    public void theMapShowsTheRadiusAndTheStopsAndBackReturnsToTheList() throws Exception {
        StartActivity a = start(null);
        // Adapter position 2 is the map row; tapping its selector replaces the list fragment with
        // the map fragment.
        list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.stopmap_selectorLayout).performClick();
        // Lets the fragment change commit before the title and the map are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Around me (300m)", a.getSupportActionBar().getTitle());
        Fragment fragment = shown(a);
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // The circle's radius matches the 300 in the title, and its centre latitude is the city
        // centre used when there is no fix.
        assertEquals(300, map.getCircles().get(0).getOptions().getRadius(), 0);
        assertEquals(38.8983, map.getCircles().get(0).getOptions().getCenter().latitude, 1e-4);
        TreeSet<String> stops = new TreeSet<String>();
        // Only markers whose title starts with STOPINFO: are stops, and the second colon-separated
        // field is the stop code. The TreeSet sorts and removes duplicates, so marker order does
        // not matter.
        for (Marker marker : map.getMarkers())
            if (marker.getTitle().startsWith("STOPINFO:")) stops.add(marker.getTitle().split(":")[1]);
        assertEquals("[1001005, 1001006, A01]", stops.toString());

        // Marker 0 is expected to be A01's marker.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
        assertEquals("A01", shadowOf(a).getNextStartedActivity().getStringExtra(STOP));

        // A full back press, key down then key up, is dispatched; the wait then requires the list
        // fragment and its rows to return.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(null, () -> shown(a) instanceof AroundMeFragmentList && rows(a).contains("Metro Center 0 m"));
        assertEquals("QMoves", a.getSupportActionBar().getTitle());
    }

    @Test
    public void theMenuSharesContactsAndOpensAboutWhoseButtonsStartTheirIntents() throws Exception {
        StartActivity a = start(null);
        // The share item carries a ShareActionProvider, and selecting it must still start an
        // ACTION_SEND intent whose text holds a store link.
        assertTrue(menuItem(a, "Share app").getActionProvider() instanceof ShareActionProvider);
        a.onOptionsItemSelected(menuItem(a, "Share app"));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        a.onOptionsItemSelected(menuItem(a, "Contact us"));
        // Contact us starts a chooser, and the mail intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@example.com", mail.getDataString());

        a.onOptionsItemSelected(menuItem(a, "About"));
        // The started intent is built into a new AboutActivity so its own buttons can be tested.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        List<String> started = new ArrayList<String>();
        // buttons walks the content view depth-first, so the expected list follows layout order.
        for (View button : buttons(about.findViewById(R.id.contentLayoutView), new ArrayList<View>())) {
            button.performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            // Records each action without its android.intent.action. prefix, plus the host of its
            // data when it has any.
            started.add(intent.getAction().replace("android.intent.action.", "") + (intent.getData() != null ? " " + intent.getData().getHost() : ""));
        }
        assertEquals(Arrays.asList("VIEW www.example.com", "SEND", "CHOOSER", "VIEW market.android.com", "VIEW www.facebook.com",
                "VIEW twitter.com"), started);
    }

    @Test
    public void theHomeTilesStartTheirScreens() throws Exception {
        StartActivity a = start(null);
        // Adapter position 0 is the tiles row.
        View tiles = list(a).getAdapter().getView(0, null, list(a));
        List<String> started = new ArrayList<String>();
        for (int id : new int[] {R.id.menuBusLayout, R.id.menuSubwayLayout, R.id.menuFavoritesLayout, R.id.menuNewsLayout,
                R.id.menuGoHomeLayout, R.id.menuGoWorkLayout, R.id.menuGoToLayout}) {
            tiles.findViewById(id).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            // Records the class's short name without its leading dot and, when there are extras,
            // the value of the first key; the expected list assumes at most one extra per intent.
            started.add(intent.getComponent().getShortClassName().substring(1) + (intent.getExtras() == null ? ""
                    : " " + intent.getExtras().get(intent.getExtras().keySet().iterator().next())));
        }
        assertEquals(Arrays.asList("LineListActivity BUS", "LineListActivity SUBWAY", "FavoritesActivity", "NewsActivity",
                "SearchMapActivity 1", "SearchMapActivity 2", "SearchMapActivity 3"), started);
    }

    @Test
    public void withoutAFixTheStoredLocationAndAFixOutsideTheMapGivesTheCityCentre() throws Exception {
        // A stored last location near Dupont Circle, as JSON holding time, latitude, longitude and
        // accuracy.
        new ConfigManager(mApp).setConfigString(ConfigItemsIDs.LAST_KNOWN_LOCATION,
                "{\"time\":1,\"latitude\":38.9096,\"longitude\":-77.0434,\"accuracy\":10}");
        new ConfigManager(mApp).setConfigInt(ConfigItemsIDs.CURRENT_APP_VERSION_CODE, 1);
        // With the provider off, only the stored location can put Dupont Circle first.
        shadowOf(mLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("Dupont Circle 21 m", rows(Robolectric.buildActivity(StartActivity.class).setup().get()).get(0));

        // New York is outside the suburban range of the map data
        assertEquals("Metro Center 0 m", rows(start(fix(40.7580, -73.9855))).get(0));
    }

    @Test
    public void aFixThatCameBeforeLeavingWhileTheLookupWaitsIsShownOnReturn() throws Exception {
        // The version code is set so the welcome is skipped and the lookup starts at once.
        new ConfigManager(mApp).setConfigInt(ConfigItemsIDs.CURRENT_APP_VERSION_CODE, 1);
        shadowOf(mLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        // the lookup waits (up to 30 s) for a second fix; one comes, then the user leaves and comes back
        waitFor(null, () -> !shadowOf(mLocation).getLocationUpdateListeners().isEmpty());
        // simulateLocation reaches only registered listeners, hence the wait above for the lookup
        // to register one.
        shadowOf(mLocation).simulateLocation(fix(38.9096, -77.0434));
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves and returns while the lookup may still be waiting for its second fix.
        home.pause().stop().start().resume();
        // The 45000 limit exceeds the lookup's 30 s wait, so the rows may appear as late as the
        // end of that wait.
        TestSupport.waitFor("the stops around the fix", 45000, () -> rows(home.get()).contains("Dupont Circle 21 m"));
    }

    @Test
    public void mapImageCacheKeysHashEveryByteOfANonAsciiKey() {
        // A fixed expected digest for a string with a non-ASCII character pins exactly which bytes
        // Tools.md5 hashes for it.
        assertEquals("4655bd14eebfaf444e5b33d6851dbbd0", Tools.md5("Caf\u00e9"));
    }

    /** Starts the home screen past the welcome; with a fix the device location is on and sends it, else it is off. */
    private StartActivity start(Location fix) throws Exception {
        // Storing version code 1 before the build is what keeps this launch past the welcome.
        new ConfigManager(mApp).setConfigInt(ConfigItemsIDs.CURRENT_APP_VERSION_CODE, 1);
        // Only the provider state is set here; waitFor sends the fix itself later.
        shadowOf(mLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
        // Clears earlier toasts, so the NO_LOCATION check sees only this launch's toast.
        ShadowToast.reset();
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The fragment shown right after setup; with a fix, the lookup is done once another
        // fragment replaces it.
        Fragment quickFill = shown(a);
        // the background lookup has shown its result (without a fix it says so)
        waitFor(fix, () -> fix == null ? ShadowToast.showedToast(NO_LOCATION) : shown(a) != quickFill);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // title animation
        return a;
    }

    /**
     * Polls through TestSupport.waitFor with a 15000 limit. Each poll first resends the fix, if
     * there is one, so a listener registered late still gets it, and then evaluates the condition.
     */
    private void waitFor(Location fix, Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor("the home screen", 15000, () -> {
            if (fix != null) shadowOf(mLocation).simulateLocation(fix);
            return condition.call();
        });
    }

    private static Location fix(double lat, double lng) {
        // Only latitude and longitude are set, with no time or accuracy.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static Fragment shown(StartActivity a) {
        // The fragment currently in the content container, either list or map.
        return a.getSupportFragmentManager().findFragmentById(R.id.contentfragmentLayout);
    }

    private static ListView list(StartActivity a) {
        // Null while no view with this id is in the layout; rows checks for that.
        return (ListView) a.findViewById(R.id.aroundMeListView);
    }

    /** The stop rows (after the tiles, header and map rows), each as its texts joined. */
    private static List<String> rows(StartActivity a) {
        List<String> rows = new ArrayList<String>();
        // Starts at position 3 and re-reads list(a) on each pass, giving an empty list while no
        // list view is present.
        for (int i = 3; list(a) != null && i < list(a).getAdapter().getCount(); i++)
            rows.add(String.join(" ", TestSupport.texts(list(a).getAdapter().getView(i, null, list(a)))));
        return rows;
    }

    /** The minutes on the row of the stop. */
    private static int minutes(StartActivity a, String stop) {
        for (String row : rows(a))
            if (row.contains(stop)) return Integer.parseInt(row.replaceAll(".* (\\d+) min$", "$1"));
        throw new AssertionError("no row " + stop + " in " + rows(a));
    }

    private static Intent tapRow(StartActivity a, int stop) {
        // Position stop + 3 skips the tiles, header and map rows; with a null view, only the
        // list's item-click handling runs.
        list(a).performItemClick(null, stop + 3, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private static MenuItem menuItem(StartActivity a, String title) {
        // A new menu is built on each call so the items reflect the activity's current state; the
        // first item with exactly this title wins.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle())) return menu.getItem(i);
        throw new AssertionError("no menu item " + title);
    }

    private static List<View> buttons(View view, List<View> found) {
        // Adds the root itself if it is a Button, then recurses depth-first in child order into
        // the shared list, which is returned.
        if (view instanceof Button) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            buttons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
