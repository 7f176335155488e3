/*
 * Drives the route search screens through Robolectric and checks what they show. A shadow replaces
 * Android's Geocoder so that address lookups give fixed answers. Each test opens SearchMapActivity
 * with a destination type. The tests show that 3 gives "Go to…", 2 asks for the work address, and
 * 1 gives "Go home". Taps on the map, typing in the address dialog and settings rows feed the
 * search. The helpers then follow each started intent into the next activity and wait for the
 * route result.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.dialog.DialogFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route search (issue 10): pick From/To on the map screen, address dialog, settings, route result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteSearchTest.GeocoderAnswers.class)
public class RouteSearchTest {

    /**
     * Answers of Android's Geocoder service, which Robolectric does not run: a point gives its own coordinates as
     * its address line, a place name two DC addresses; a point on the Potomac and a name with no match get null, as
     * Geocoder may answer for no match. (Robolectric's ShadowGeocoder keeps its answers per Geocoder object, and the
     * app makes a new one for each lookup.)
     */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Answering true lets any check of Geocoder.isPresent() see the service as available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Any longitude strictly between -77.06 and -77.05 gets no answer. For example, the
            // tap at 38.8800, -77.0550 in the no-address test falls in this band.
            if (lng > -77.06 && lng < -77.05) return null;
            // The address line is the two doubles joined by a comma, so the tap at 38.9100,
            // -77.0440 reads "38.91, -77.044", as the result screen's first row expects.
            return Arrays.asList(address(lat + ", " + lng, lat, lng));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            if (name.contains("Nowhere")) return null;
            // Every name without "Nowhere" gets the same two suggestions in this order, whatever
            // it is and whatever max is. Row 0 is always 1st St NE and row 1 is 7th St SW.
            return Arrays.asList(address("1st St NE", 38.8975, -77.0065), address("7th St SW", 38.8880, -77.0285));
        }

        /**
         * Builds a US-locale Address with the line at index 0 and the given coordinates.
         */
        private static Address address(String line, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    @Test
    public void goToSearchBetweenMapPointsShowsTheRouteWithOneLineAndWithAChange() throws Exception {
        SearchMapActivity search = openSearch(3);
        assertEquals("Go to…", search.getSupportActionBar().getTitle());
        tapOnMap(search, R.id.fromLayout, 38.9100, -77.0440);
        tapOnMap(search, R.id.toLayout, 38.8975, -77.0065);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchActionLayout).getVisibility());

        // The first search has a single Metro line between the two points, so the map is expected
        // to draw one polyline.
        SearchResultActivity result = searchRoute(search);
        assertEquals("Go to…", result.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("38.91, -77.044", "Walk to Metro: Dupont Circle 64 m",
                "Get on Metro RD.\n5 stops, get off at Union Station 3.9 km", "Walk to your destination 32 m",
                "38.8975, -77.0065"), rows(result, R.id.ListViewSearchSteps));
        // one row view reused as the list recycles it on scrolling: each step shows its own distance
        ListView stepList = (ListView) result.findViewById(R.id.ListViewSearchSteps);
        List<String> reused = new ArrayList<String>();
        View row = null;
        // Each call hands back the row view from the previous call. The order 2, 1, 4, 3
        // alternates ride, walk and address rows, so a field left over from the last step would
        // show in the wrong row.
        for (int position : new int[] {2, 1, 4, 3}) {
            row = stepList.getAdapter().getView(position, row, stepList);
            reused.add(String.join(" ", TestSupport.texts(row)));
        }
        assertEquals(Arrays.asList("Get on Metro RD.\n5 stops, get off at Union Station 3.9 km", "Walk to Metro: Dupont Circle 64 m",
                "38.8975, -77.0065", "Walk to your destination 32 m"), reused);
        GoogleMap map = resultMap(result);
        // Marker titles carry a trailing space, as the address texts on the map screen do.
        assertEquals("38.91, -77.044 ", map.getMarkers().get(0).getTitle());
        assertEquals("38.8975, -77.0065 ", map.getMarkers().get(1).getTitle());
        assertEquals(1, map.getPolylines().size());

        // Only To is moved, to 7th St SW, on the same search screen. This route needs a change at
        // Metro Center, so there are seven steps and two polylines.
        tapOnMap(search, R.id.toLayout, 38.8880, -77.0285);
        result = searchRoute(search);
        List<String> steps = rows(result, R.id.ListViewSearchSteps);
        assertEquals(7, steps.size());
        assertEquals("Get on Metro RD.\n2 stops, get off at Metro Center 1.9 km", steps.get(2));
        assertEquals("Walk to Metro Center 0 m", steps.get(3));
        assertEquals("Get on Metro OR.\n2 stops, get off at Smithsonian 1.1 km", steps.get(4));
        assertEquals(2, resultMap(result).getPolylines().size());

        result.onOptionsItemSelected(new ActionMenuItem(result, 0, 48000001, 0, 0, "Share"));
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is expected to number the Orange line ride 4, while it sits at row index
        // 4 of the step list.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("4. Get on Metro OR.\n2 stops, get off at Smithsonian"));
    }

    @Test
    public void goToWorkAsksTheWorkAddressWithSuggestionsAndKeepsIt() throws Exception {
        SearchMapActivity search = openSearch(2);
        DialogFragmentActivity dialog = follow(search, DialogFragmentActivity.class);
        TextView edit = (TextView) dialog.findViewById(R.id.addressEditText);
        assertEquals("Enter your work address", edit.getHint().toString());
        ListView suggestions = (ListView) dialog.findViewById(R.id.selectionList);
        // The test expects a single character to show no suggestion list yet, while "7th" does.
        type(edit, "7");
        assertNull(suggestions.getAdapter());
        type(edit, "7th");
        assertEquals(Arrays.asList("1st St NE", "7th St SW"), rows(dialog, R.id.selectionList));
        shadowOf(suggestions).performItemClick(1);
        // The dialog finishes with a result, which the caller must receive before its To side
        // shows the picked address.
        returnResult(search, dialog);

        assertEquals("7th St SW ", addressText(search, R.id.toLayout));
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchActionLayout).getVisibility());
        // A second screen with the same type shows the saved work address and starts no dialog.
        SearchMapActivity again = openSearch(2);
        assertEquals("7th St SW ", addressText(again, R.id.toLayout));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aPointWithNoAddressIsStillTakenAndANameWithNoMatchGivesNoSuggestions() throws Exception {
        SearchMapActivity search = openSearch(3);
        // This lookup returns null, yet the point is still taken and the search button appears.
        tapOnMap(search, R.id.toLayout, 38.8800, -77.0550);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchActionLayout).getVisibility());

        DialogFragmentActivity dialog = follow(openSearch(2), DialogFragmentActivity.class);
        // "Nowhere" makes the lookup return null, so the list gets no adapter.
        type((TextView) dialog.findViewById(R.id.addressEditText), "Nowhere");
        assertNull(((ListView) dialog.findViewById(R.id.selectionList)).getAdapter());
    }

    @Test
    public void settingsSavesTheHomeAddressThatGoHomeUses() throws Exception {
        SearchMapActivity search = openSearch(3);
        search.onOptionsItemSelected(new ActionMenuItem(search, 0, 94800001, 0, 0, "Settings"));
        SettingsActivity settings = follow(search, SettingsActivity.class);
        // Row 0 is the home address and row 1 the work address. Both read "Not set" before
        // anything is saved.
        assertEquals(Arrays.asList("Home address Not set", "Work address Not set"), rows(settings, R.id.ListViewSettings));

        shadowOf((ListView) settings.findViewById(R.id.ListViewSettings)).performItemClick(0);
        DialogFragmentActivity dialog = follow(settings, DialogFragmentActivity.class);
        type((TextView) dialog.findViewById(R.id.addressEditText), "1st");
        shadowOf((ListView) dialog.findViewById(R.id.selectionList)).performItemClick(0);
        returnResult(settings, dialog);
        assertEquals(Arrays.asList("Home address 1st St NE", "Work address Not set"), rows(settings, R.id.ListViewSettings));

        // Type 1 uses the home address saved through settings, with no dialog.
        SearchMapActivity goHome = openSearch(1);
        assertEquals("Go home", goHome.getSupportActionBar().getTitle());
        assertEquals("1st St NE ", addressText(goHome, R.id.toLayout));
        assertEquals(View.VISIBLE, goHome.findViewById(R.id.searchActionLayout).getVisibility());
        assertNull(shadowOf(goHome).getNextStartedActivity());
    }

    @Test
    public void searchToAPointFarFromAllStopsShowsTheErrorPanel() throws Exception {
        SearchMapActivity search = openSearch(3);
        // no position fix: From is the city centre
        assertEquals("38.8983, -77.0281 ", addressText(search, R.id.fromLayout));
        // This point is far from every stop, so the search is expected to end with the error panel
        // and a hidden pager.
        tapOnMap(search, R.id.toLayout, 38.72, -77.30);

        SearchResultActivity result = searchRoute(search);
        assertEquals("No route found. Try other points.", ((TextView) result.findViewById(R.id.searchResult_infoText)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.searchResultPager).getVisibility());
    }

    @Test
    public void routeCalculatorGivesUpWhenTheStartIsOutOfReachOfAllStops() {
        Context context = RuntimeEnvironment.getApplication();
        MultiTransportRouteCalculator calculator = new MultiTransportRouteCalculator(new WeakReference<Context>(context));
        // GeoPoint takes microdegrees, so 38720000 and -77300000 are 38.72 and -77.30, the same
        // far point as in the test above, and the start here. The expected result is null.
        assertNull(calculator.calculateSearchCombinations(new GeoPoint(38720000, -77300000), new GeoPoint(38897500, -77006500), false, true));
    }

    private static SearchMapActivity openSearch(int typeOfDestination) {
        Intent intent = new Intent().putExtra(SearchMapActivity.KEY_SEARCH_TYPEOFDESTINATION, typeOfDestination);
        return Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start. A null later means nothing else was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The side's map-point button, then a tap on the map. */
    private static void tapOnMap(SearchMapActivity search, int side, double lat, double lng) {
        // Both sides hold views with the same ids, so the button is looked up inside the side's
        // own layout. The map click listener is then called directly with the point.
        search.findViewById(side).findViewById(R.id.pointmap_button).performClick();
        GoogleMap map = ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        map.getOnMapClickListener().onMapClick(new LatLng(lat, lng));
    }

    private static SearchResultActivity searchRoute(SearchMapActivity search) throws Exception {
        search.findViewById(R.id.searchActionLayout).performClick();
        final SearchResultActivity result = follow(search, SearchResultActivity.class);
        // Waits for either outcome: the progress layout gone after a route, or the info text
        // starting with "No route" after a failed search.
        TestSupport.waitFor("the route search", 20000, () -> result.findViewById(R.id.searchResult_progressLayout).getVisibility() == View.GONE
                || ((TextView) result.findViewById(R.id.searchResult_infoText)).getText().toString().startsWith("No route"));
        return result;
    }

    private static GoogleMap resultMap(SearchResultActivity result) {
        // Tab 1 holds the map. Idling the main looper lets the tab's fragment be attached before
        // the fragments are searched.
        result.getSupportActionBar().selectTab(result.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : result.getSupportFragmentManager().getFragments())
            if (f instanceof SearchResultMapFragment)
                return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // Gives null if no map fragment has been attached.
        return null;
    }

    /** Types the text and lets the dialog's one-second pause pass. */
    private static void type(TextView edit, String text) {
        edit.setText(text);
        // 1100 ms is just over the one-second pause, so the lookup for the typed text has run when
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void returnResult(Activity caller, DialogFragmentActivity dialog) {
        // Only a finishing dialog has its result code and data final.
        assertTrue(dialog.isFinishing());
        // Robolectric does not hand results back by itself. The dialog's own intent is passed as
        // the request so the caller can match it to the start it made.
        shadowOf(caller).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private static String addressText(SearchMapActivity search, int side) {
        return ((TextView) search.findViewById(side).findViewById(R.id.addressText)).getText().toString();
    }

    /** The text of each row of the list, its visible text views joined by spaces. */
    private static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(" ", TestSupport.texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }
}
