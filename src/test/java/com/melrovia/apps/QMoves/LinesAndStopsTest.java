/*
 * Robolectric tests that follow the user's path from a transport's line list to a line's stops,
 * their map and a stop's detail with real-time minutes, plus a few adapters and parsers on their
 * own. openLine and openStop tap through the screens as a user would, and start builds each
 * started intent into its activity and drains the main looper. Real-time checks read the local
 * server twice, once before and once after the app's request, through serverMinutes, and
 * assertAsServer accepts either reading. Most view lookups go through the recursive views helper,
 * and tests that stop the server restart it in a finally block.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.LineTransferInfo;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportStopFactory;
import com.melrovia.apps.utils.InternetUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melrovia.apps.QMoves.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: lines of a transport, stops of a line (list and map), stop detail with real-time arrivals. */
@RunWith(RobolectricTestRunner.class)
public class LinesAndStopsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, since the detail screens ask this server for minutes.
        TestSupport.startServer();
    }

    @Test
    public void lineListFilterNarrowsTheTilesAndATileOpensItsStops() throws Exception {
        // The transport type is passed as the enum's name string.
        LineListActivity lines = startLines("BUS");
        assertEquals("Bus", lines.getSupportActionBar().getTitle().toString());
        View list = lines.findViewById(R.id.busListView);
        // texts gives each tile's number and then its name, in tile order.
        assertEquals(Arrays.asList("42", "Mount Pleasant - Gallery Place", "70", "Silver Spring - Archives"), texts(list));

        ((EditText) lines.findViewById(R.id.lineListFilterText)).setText("SILVER");
        // The filter applies through posted work, so the looper is drained before reading;
        // "SILVER" still matches "Silver Spring", so matching ignores case.
        idle();
        assertEquals(Arrays.asList("70", "Silver Spring - Archives"), texts(list));

        // tile returns the number's parent, which is the clickable tile.
        tile(list, "70").performClick();
        Intent next = shadowOf(lines).getNextStartedActivity();
        // The line number and transport type travel as extras under StopListActivity's keys.
        assertEquals(StopListActivity.class.getName() + " 70 BUS", next.getComponent().getClassName() + " "
                + next.getIntExtra(StopListActivity.KEY_STOPLIST_LINENUMBER, 0) + " " + next.getStringExtra(StopListActivity.KEY_STOPLIST_TRANSPORTTYPE));
    }

    @Test
    public void stopListShowsStopsTransfersStarsAndChangesDirection() throws Exception {
        StopListActivity stops = openLine("SUBWAY", "RD");
        // The title joins the line number and the line's name with two spaces.
        assertEquals("1004  Shady Grove - Glenmont", stops.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) stops.findViewById(R.id.ListViewStopList);
        // "OR" is a transfer label inside Metro Center's row, so six stops give seven texts.
        assertEquals(Arrays.asList("Dupont Circle", "Farragut North", "Metro Center", "OR", "Gallery Place-Chinatown",
                "Judiciary Square", "Union Station"), texts(list));

        // Child 2 is Metro Center; getChildAt counts visible children, which match positions only
        // while the list is at its top.
        list.getChildAt(2).findViewById(R.id.listFavoriteStarButton).performClick();
        // The stored favourite code is compared whole.
        assertFavourites("Added to favorites", "1004:A01:true:SUBWAY");
        list.getChildAt(2).findViewById(R.id.listFavoriteStarButton).performClick();
        // A second tap removes it, leaving no stored favourites at all.
        assertFavourites("Removed from favorites");

        // The test expects selecting this menu id to reverse the stop order.
        stops.onOptionsItemSelected(menuItem(98000010));
        TestSupport.waitFor("the other direction", 10000, () -> texts(list).get(0).equals("Union Station"));
        // Reversed, the texts run Union Station, Judiciary Square, Gallery Place-Chinatown, Metro
        // Center, OR, Farragut North, Dupont Circle, so index 6 is Dupont Circle.
        assertEquals("Dupont Circle", texts(list).get(6));

        // Position 3 of the reversed list is Metro Center, A01, and the detail intent carries
        // towards false for this direction.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent next = shadowOf(stops).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName() + " A01 false", next.getComponent().getClassName() + " "
                + next.getStringExtra("com.melrovia.apps.QMoves.StopNumber") + " " + next.getBooleanExtra("com.melrovia.apps.QMoves.towards", true));
    }

    @Test
    public void stopDetailShowsRealTimeMinutesRefreshesAndTogglesTheFavourite() throws Exception {
        // The minutes below are expected only with a connection, and this checks that Robolectric
        // provides one by default.
        assertTrue("Robolectric's default network is connected", InternetUtils.isDeviceConnected(app()));
        StopListActivity stops = openLine("SUBWAY", "RD");
        // First reading, taken before the app's request; the keys are LineName/DestinationCode
        // pairs.
        List<String> before = serverMinutes("metro/predictions/A01", "RD/B11", "OR/D13", "OR/K08");
        // Row 2 is Metro Center.
        StopDetailActivity detail = openStop(stops, 2);
        assertEquals("Metro Center", detail.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) detail.findViewById(R.id.ListViewTransferLines);
        // Waits until three minutes are shown with the real-time icon.
        TestSupport.waitFor("real-time minutes", 20000, () -> realTimeMinutes(list).size() == 3);
        // One transfer row per line and direction, so the second name appears twice.
        assertEquals(Arrays.asList("Shady Grove - Glenmont", "Vienna - New Carrollton", "Vienna - New Carrollton"),
                textsOf(list, R.id.LblLineInfo));
        // Second reading, taken after the app's request; the shown minutes must equal one of the
        // two readings.
        assertAsServer(realTimeMinutes(list), before, serverMinutes("metro/predictions/A01", "RD/B11", "OR/D13", "OR/K08"));

        // Keeps the current adapter so the wait can tell a refresh apart from the first answer.
        Object shown = list.getAdapter();
        detail.onOptionsItemSelected(menuItem(99000030));
        // The refresh is done once a new adapter is set and it again shows three real-time
        // minutes.
        TestSupport.waitFor("refreshed minutes", 20000, () -> list.getAdapter() != shown && realTimeMinutes(list).size() == 3);

        // The same favourite toggle as on the stop list, here from the detail menu; the stored
        // code matches the one the list wrote.
        detail.onOptionsItemSelected(menuItem(99000032));
        assertFavourites("Added to favorites", "1004:A01:true:SUBWAY");
        detail.onOptionsItemSelected(menuItem(99000032));
        assertFavourites("Removed from favorites");
    }

    @Test
    public void mapTabsDrawTheLineAndHighlightTheStop() throws Exception {
        StopListActivity stops = openLine("SUBWAY", "RD");
        GoogleMap lineMap = mapOf(stops);
        // The polyline has one point per stop, six in all.
        assertEquals(6, lineMap.getPolylines().get(0).getOptions().getPoints().size());
        String codes = "";
        // Marker titles are colon-separated, with the stop code in field 1, and the markers come
        // in line order.
        for (Marker marker : lineMap.getMarkers())
            codes += marker.getTitle().split(":")[1] + " ";
        assertEquals("A03 A02 A01 B01 B02 B03 ", codes);

        // Marker 2 is A01, Metro Center.
        lineMap.getOnInfoWindowClickListener().onInfoWindowClick(lineMap.getMarkers().get(2));
        Intent next = shadowOf(stops).getNextStartedActivity();
        assertEquals("A01", next.getStringExtra("com.melrovia.apps.QMoves.StopNumber"));
        // The detail screen has its own map page, where marker 2 is A01 with its info window open.
        GoogleMap stopMap = mapOf(start(StopDetailActivity.class, next));
        assertTrue(stopMap.getMarkers().get(2).getTitle().startsWith("STOPINFO:A01:") && stopMap.getMarkers().get(2).isInfoWindowShown());
        // The camera's target longitude must match the stop's to within 1e-5.
        assertEquals(-77.028099, stopMap.getCameraTarget().longitude, 1e-5);
    }

    /** After a rotation each screen is built again: its list and map pages show the line's stops. */
    @Test
    public void stopListAndStopDetailShowTheirStopsAgainAfterRotation() throws Exception {
        // Reuses the intent that a user's path produced, so the controller can recreate the
        // activity.
        ActivityController<StopListActivity> stops = Robolectric.buildActivity(StopListActivity.class, openLine("SUBWAY", "RD").getIntent()).setup();
        TestSupport.waitFor("the stops", 10000, () -> !texts(stops.get().findViewById(R.id.ListViewStopList)).isEmpty());
        // recreate rebuilds the activity as a rotation would; the list fills again in the
        // background, hence the second wait.
        stops.recreate();
        TestSupport.waitFor("the stops after rotation", 10000, () -> !texts(stops.get().findViewById(R.id.ListViewStopList)).isEmpty());
        assertEquals("Dupont Circle", texts(stops.get().findViewById(R.id.ListViewStopList)).get(0));
        // Six markers, one per stop.
        assertEquals(6, mapOf(stops.get()).getMarkers().size());

        ActivityController<StopDetailActivity> detail = Robolectric.buildActivity(StopDetailActivity.class, openStop(stops.get(), 2).getIntent()).setup();
        detail.recreate();
        // Runs the rebuilt activity's posted work before the transfer names are read.
        idle();
        assertEquals(Arrays.asList("Shady Grove - Glenmont", "Vienna - New Carrollton", "Vienna - New Carrollton"),
                textsOf(detail.get().findViewById(R.id.ListViewTransferLines), R.id.LblLineInfo));
        assertEquals(6, mapOf(detail.get()).getMarkers().size());
    }

    /** A transport whose network data is missing: the screen says there are no stops instead of loading for ever. */
    @Test
    public void stopListWithoutDataSaysThereAreNoStops() throws Exception {
        start(StopListActivity.class, new Intent(app(), StopListActivity.class)
                .putExtra(StopListActivity.KEY_STOPLIST_LINENUMBER, 1).putExtra(StopListActivity.KEY_STOPLIST_TRANSPORTTYPE, "TRAM"));
        // Polls until any alert dialog exists, then checks its message.
        TestSupport.waitFor("the no-stops message", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("There are no stops to show", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Rows the adapters build: every match of the filter highlighted, every transfer line kept without times. */
    @Test
    public void rowAdaptersHighlightEveryMatchAndKeepEveryTransferLine() throws Exception {
        ListView list = (ListView) openLine("SUBWAY", "RD").findViewById(R.id.ListViewStopList);
        // Cast to the concrete adapter so highlighting can be switched on directly.
        StopListAdapter stops = (StopListAdapter) list.getAdapter();
        stops.enableTextHighlighting("a");
        // Position 3 is Gallery Place-Chinatown, with its view built fresh.
        Spanned name = (Spanned) ((TextView) stops.getView(3, null, list).findViewById(R.id.LblItemStopListName)).getText();
        List<Integer> starts = new ArrayList<Integer>();
        // getSpans has no set order, so the starts are sorted before comparing.
        for (CharacterStyle span : name.getSpans(0, name.length(), CharacterStyle.class))
            starts.add(name.getSpanStart(span));
        Collections.sort(starts);
        // "a" occurs at 1, 10 and 18 in "Gallery Place-Chinatown"; each start appears twice, so
        // each match carries two spans.
        assertEquals("Gallery Place-Chinatown " + Arrays.asList(1, 1, 10, 10, 18, 18), name + " " + starts);

        ITransportMng subway = TransportMngFactory.getTransportMng(TransportMngFactory.TransportType.SUBWAY, app());
        ArrayList<ILine> lines = subway.GetAllLineListOptimized(false, subway.getLinesFileResId(false));
        // Four lines: one main row plus the other three in pairs, 2 rows for 2 + 1, give the count
        // of 3 below.
        assertEquals(4, lines.size());
        // no next-arrival info: the main line, then the other three in pairs
        assertEquals(3, new StopDetailTransferAdapter(app(), R.layout.stopdetail_transfer_single_item, lines,
                new ArrayList<LineTransferInfo>(), true, false, true).getCount());
    }

    /** With the server down, and with the device offline: the lines, no minutes, the offline notice. */
    @Test
    public void stopDetailWithoutServerOrNetworkShowsTheLinesWithoutMinutes() throws Exception {
        // Bus 42's stops; row 5 is 7th St & H St NW.
        StopListActivity stops = openLine("BUS", "42");
        // Stopped only after the stop list has loaded, so only the detail's request fails.
        TestSupport.stopServer();
        try {
            StopDetailActivity down = openStop(stops, 5);
            ListView rows = (ListView) down.findViewById(R.id.ListViewTransferLines);
            // A hidden progress bar marks the end of the request.
            TestSupport.waitFor("the failed request", 20000, () -> !rows.findViewById(R.id.layoutProgressBar).isShown());
            assertEquals(Arrays.asList("-", "-", "-"), textsOf(rows, R.id.LblTimeNextBusText));
            assertTrue(realTimeMinutes(rows).isEmpty());
        } finally {
            // Restarted even if an assertion fails, so later tests still have the server.
            TestSupport.startServer();
        }

        // A null active network makes the device report that it is offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(InternetUtils.isDeviceConnected(app()));

        // No wait is used: offline, the placeholders and the notice are expected right after
        // start.
        StopDetailActivity detail = openStop(stops, 5);
        ListView list = (ListView) detail.findViewById(R.id.ListViewTransferLines);
        assertEquals(Arrays.asList("-", "-", "-"), textsOf(list, R.id.LblTimeNextBusText));
        assertTrue(list.findViewById(R.id.relativeLayoutOfflineTimeDisclaimer).isShown());
    }

    /** Bus predictions are matched by route (the line's short name): both directions of 70 get its minutes. */
    @Test
    public void busStopDetailMatchesPredictionsByRoute() throws Exception {
        StopListActivity stops = openLine("BUS", "42");
        // Keys are RouteIDs, and 70 appears twice, once for each direction's row; the map keeps
        // one value per RouteID, the last one read.
        List<String> before = serverMinutes("bus/predictions?StopID=1001007", "42", "70", "70");
        StopDetailActivity detail = openStop(stops, 5);
        assertEquals("7th St & H St NW", detail.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) detail.findViewById(R.id.ListViewTransferLines);
        TestSupport.waitFor("real-time minutes", 20000, () -> realTimeMinutes(list).size() == 3);
        assertAsServer(realTimeMinutes(list), before, serverMinutes("bus/predictions?StopID=1001007", "42", "70", "70"));
    }

    /** A stop's transfer numbers keep a line whose number is part of one listed before it (14, then 4). */
    @Test
    public void transferNumbersKeepALineWhoseNumberIsPartOfAnEarlierOne() {
        IStop stop = TransportStopFactory.getTransportStop(TransportMngFactory.TransportType.BUS);
        // 14 is taken first and 4 is still kept, though it is part of 14; each number is followed
        // by a space.
        assertEquals("14 4 ", stop.getTransferNumbersFromTransfersCodeList("I14 V14 I4 V4"));
    }

    private static LineListActivity startLines(String type) {
        // The transport type extra that the line list reads.
        return start(LineListActivity.class, new Intent(app(), LineListActivity.class)
                .putExtra("com.melrovia.apps.QMoves.LineListActivity.transportType", type));
    }

    /** As the user: the home tile's intent, then a tap on the line's tile. */
    private static StopListActivity openLine(String type, String shortName) throws Exception {
        LineListActivity lines = startLines(type);
        // busListView is the line list's view id for subway lines too, as openLine("SUBWAY", ...)
        // relies on.
        tile(lines.findViewById(R.id.busListView), shortName).performClick();
        StopListActivity stops = start(StopListActivity.class, shadowOf(lines).getNextStartedActivity());
        // Stops load in the background, so this waits until the list shows any text.
        TestSupport.waitFor("the stops", 10000, () -> !texts(stops.findViewById(R.id.ListViewStopList)).isEmpty());
        return stops;
    }

    private static StopDetailActivity openStop(StopListActivity stops, int row) {
        ListView list = (ListView) stops.findViewById(R.id.ListViewStopList);
        // The child index equals the row only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(row), row, row);
        return start(StopDetailActivity.class, shadowOf(stops).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through creation to resume, and idle then runs its posted work.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    private static View tile(View lineList, String shortName) {
        // Matches the exact line-number text; returns null if none matches, and the caller's click
        // then throws.
        for (View number : views(lineList, R.id.textViewLineListLineNumber))
            if (((TextView) number).getText().toString().equals(shortName)) return (View) number.getParent();
        return null;
    }

    private static GoogleMap mapOf(FragmentActivity activity) {
        // The first StopListMapFragment among the activity's fragments, where both screens host
        // their map; null if there is none.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof StopListMapFragment)
                return ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        return null;
    }

    /** Minutes the stand-in server answers now, per key: a train's "LineName/DestinationCode" or a bus "RouteID". */
    private static List<String> serverMinutes(String path, String... keys) throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        JSONObject answer = new JSONObject(new Scanner(new URL("http://localhost:18089/" + path).openStream(), "UTF-8").useDelimiter("\\A").next());
        Map<String, String> minutes = new HashMap<String, String>();
        // Metro answers carry Trains and bus answers carry Predictions; the missing one is null
        // and its loop is skipped.
        JSONArray trains = answer.optJSONArray("Trains"), buses = answer.optJSONArray("Predictions");
        for (int i = 0; trains != null && i < trains.length(); i++) {
            JSONObject train = trains.getJSONObject(i);
            // Whole minutes by integer division, so 125 seconds gives "2".
            minutes.put(train.getString("LineName") + "/" + train.getString("DestinationCode"), "" + train.getInt("SecondsToNextVehicle") / 60);
        }
        for (int i = 0; buses != null && i < buses.length(); i++)
            minutes.put(buses.getJSONObject(i).getString("RouteID"), "" + buses.getJSONObject(i).getInt("Minutes"));
        List<String> out = new ArrayList<String>();
        for (String key : keys)
            out.add(minutes.get(key));
        return out;
    }

    /** The app asked between the two server readings; a minute can turn over only once in that time. */
    private static void assertAsServer(List<String> shown, List<String> before, List<String> after) {
        assertTrue(shown + " not " + before + " nor " + after, shown.equals(before) || shown.equals(after));
    }

    private static ActionMenuItem menuItem(int id) {
        // Only the item id is set, with an empty title.
        return new ActionMenuItem(app(), 0, id, 0, 0, "");
    }

    private static void assertFavourites(String toast, String... codes) {
        // Only the latest toast is checked.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A fresh instance, loaded the same way the tests load it before adding favourites.
        FavoritesStops favorites = new FavoritesStops(app());
        favorites.LoadListOfFavoritesStops(false);
        List<String> stored = new ArrayList<String>();
        for (Favorite favorite : favorites.GetListOfFavorites())
            stored.add(favorite.favoriteCode);
        assertEquals(Arrays.asList(codes), stored);
    }

    /** Minutes shown with the real-time icon. */
    private static List<String> realTimeMinutes(View list) {
        List<String> out = new ArrayList<String>();
        for (View icon : views(list, R.id.stopdetailRealtimeIcon))
            if (icon.isShown())
                out.add(((TextView) ((View) icon.getParent()).findViewById(R.id.LblTimeNextBusText)).getText().toString());
        return out;
    }

    private static List<String> textsOf(View root, int id) {
        List<String> out = new ArrayList<String>();
        for (View view : views(root, id))
            out.add(((TextView) view).getText().toString());
        return out;
    }

    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<View>();
        // The root itself is included, and matches are returned depth-first in child order.
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
