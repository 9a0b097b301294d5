/*
 * Robolectric tests that start MainActivity through StartApp with campaign data served by
 * ApiStandIn, then read the campaign list as "title | distance" strings from StartApp.cards. They
 * cover the list before and after a location, search, the category filter, and the pages opened
 * from the drawer, landing page and options menu. Several steps idle the main looper or poll with
 * StartApp.await, because the list and panel visibility change only after posted work has run.
 */
package fi.brataza.androidapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;
import fi.brataza.androidapp.google.ui.FavouriteActivity;
import fi.brataza.androidapp.google.ui.VendorListActivity;
import fi.brataza.androidapp.google.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The titles in the order the list shows them before any location; the tests pick expected
     * results by index, and indexes 1 and 5 are what both the "Guided" search and the Culture
     * filter must leave.
     */
    private static final List<String> TITLES = Arrays.asList("Market Square Coffee Corner",
            "Suomenlinna Sea Fortress Boat Tour", "Design District Boutique", "Hietalahti Harbour Sauna",
            "Kallio Burger Co.", "Ateneum Art Walk");

    private ApiStandIn api;

    /**
     * The location test reads the first entry of api.locations(), so reset has to leave no uploads
     * from an earlier test.
     */
    @Before
    public void setUp() {
        api = ApiStandIn.start();
        api.reset();
    }

    /** The list shows the server's campaigns, with "-" as distance before any location. */
    @Test
    public void showsServerCampaigns() throws Exception {
        List<String> expected = new ArrayList<>();
        // Without a location every card shows "-" for distance, and the order is exactly the
        // server's.
        TITLES.forEach(title -> expected.add(title + " | -"));
        assertEquals(expected, StartApp.cards(list(StartApp.startMain(null))));
    }

    /**
     * A location is saved, sent with the push token and sorts the list by distance (chain: nearest store),
     * on a phone-sized screen whose cards were laid out before the click.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-port")
    public void locationIsSavedSentAndSortsList() throws Exception {
        // The token is stored before the activity starts so the upload carries it, checked below
        // as "gcm:tok123".
        new SharedPrefManager(RuntimeEnvironment.getApplication()).putString("PUSHTOKEN", "tok123");
        MainActivity main = StartApp.startMain(null);
        // The first card still has no distance, so the sorting checked later is caused by the
        // click.
        assertEquals(TITLES.get(0) + " | -", StartApp.cards(list(main)).get(0));
        main.findViewById(R.id.buttonLocation).performClick();
        // The supplier yields null until the server has recorded an upload, and await keeps
        // polling until then.
        JsonObject sent = StartApp.await("location upload", () -> api.locations().isEmpty() ? null : api.locations().get(0));
        // Coordinates arrive as strings holding the double's text form, so 60 appears as "60.0".
        assertEquals("60.0", sent.get("lat").getAsString());
        assertEquals("24.0", sent.get("lng").getAsString());
        assertEquals("gcm:tok123", sent.get("devicetoken").getAsString());
        // The saved location must round trip through SharedPrefManager to the same coordinates
        // within 1e-9.
        Location saved = new SharedPrefManager(main).getLocationData().toLocation();
        assertEquals(60.0, saved.getLatitude(), 1e-9);
        assertEquals(24.0, saved.getLongitude(), 1e-9);

        // Running the queued main thread work lets the re-sorted list be bound before its cards
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cards = StartApp.cards(list(main));
        // Kallio Burger Co. takes its nearest store (Tapiola), not its own coordinates
        float nearest = Math.min(Math.min(km(60.18420, 24.95030), km(60.16900, 24.93200)),
                Math.min(km(60.21050, 25.08100), km(60.17570, 24.80500)));
        // Requiring the nearest store to be over 1 km closer than the campaign's own point keeps
        // both rounding to the same text, so the next check shows which one the list used.
        assertTrue(nearest < km(60.18420, 24.95030) - 1);
        assertEquals("Kallio Burger Co. | " + Math.round(nearest) + " km", cards.get(0));
        int previous = 0;
        for (String card : cards) {
            // The regex keeps only the number before " km"; a card still showing "-" would not
            // match, and parseInt would then fail, so every card must have a distance.
            int distance = Integer.parseInt(card.replaceAll(".* \\| (\\d+) km", "$1"));
            // Distances must not decrease down the list; the whole card list is the failure
            // message.
            assertTrue(cards.toString(), distance >= previous);
            previous = distance;
        }
    }

    /** A query of three or more letters filters the list, two letters don't, close restores it. */
    @Test
    public void searchFiltersList() throws Exception {
        MainActivity main = StartApp.startMain(null);
        SearchView search = main.findViewById(R.id.searchViewCampaign);
        // Passing true submits the query; two letters leave all 6 cards.
        search.setQuery("gu", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, StartApp.cards(list(main)).size());
        search.setQuery("Guided", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither expected title contains "Guided", so the match comes from other campaign fields
        // sent by the server.
        assertEquals(Arrays.asList(TITLES.get(1) + " | -", TITLES.get(5) + " | -"), StartApp.cards(list(main)));
        // The close button must both clear the query text and bring back all 6 cards.
        search.findViewById(R.id.search_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, StartApp.cards(list(main)).size());
        assertEquals("", search.getQuery().toString());
    }

    /**
     * The filter button shows the categories; ticking one filters the list to its campaigns; a recycled row
     * shows the tick of its own category.
     */
    @Test
    public void categoryFilter() throws Exception {
        MainActivity main = StartApp.startMain(null);
        main.findViewById(R.id.imageViewFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View layout = main.findViewById(R.id.constrainLayoutCategories);
        assertEquals(View.VISIBLE, layout.getVisibility());
        RecyclerView categories = main.findViewById(R.id.recyclerViewCategories);
        // Laying out the RecyclerView creates the view holders that
        // findViewHolderForAdapterPosition returns; before that it can return null.
        StartApp.layOut(categories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            names.add(((TextView) categories.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.textViewCategoryName)).getText().toString());
        }
        assertEquals(Arrays.asList("Food & Drink", "Shopping", "Culture", "Activities"), names);
        // Position 2 is Culture in the name order checked just above.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick(); // Culture
        StartApp.await("categories hidden", () -> layout.getVisibility() == View.GONE ? true : null);
        assertEquals(Arrays.asList(TITLES.get(1) + " | -", TITLES.get(5) + " | -"), StartApp.cards(list(main)));
        RecyclerView.ViewHolder row = categories.findViewHolderForAdapterPosition(2);
        // Rebinding the Culture row for position 0 checks that the tick follows the bound category
        // and is not left over from the row's previous use.
        categories.getAdapter().bindViewHolder(row, 0); // Culture's row recycled for Food & Drink
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.imageViewCategoryTick).getVisibility());
    }

    /** Drawer items, landing page buttons and options menu open their pages; button 2 hides the landing page. */
    @Test
    public void drawerLandingPageAndOptionsMenu() throws Exception {
        MainActivity main = StartApp.startMain(null);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each action is checked right after it, because getNextStartedActivity takes the oldest
        // started intent off the queue; reordering the checks would pair intents with the wrong
        // action.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_good_to_know));
        assertWebPage(main, R.string.nav_good_to_know_url, R.string.nav_good_to_know);
        main.onNavigationItemSelected(menu.findItem(R.id.nav_order_taxi));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+358100100", dial.getDataString());
        main.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The description and link are joined with no separator.
        assertEquals(main.getString(R.string.share_app_description) + main.getString(R.string.share_app_link),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Each row holds a button id, the URL resource it must open and the header resource;
        // button 2 is absent because it hides the landing page instead of opening one.
        int[][] pages = {{R.id.buttonLandingPage1, R.string.landingpage1_url, R.string.nav_events},
                {R.id.buttonLandingPage3, R.string.landingpage3_url, R.string.nav_souvenirs},
                {R.id.buttonLandingPage4, R.string.landingpage4_url, R.string.nav_book_a_tour},
                {R.id.buttonLandingPage5, R.string.landingpage5_url, R.string.nav_map}};
        for (int[] page : pages) {
            main.findViewById(page[0]).performClick();
            assertWebPage(main, page[1], page[2]);
        }
        View landing = main.findViewById(R.id.constraintLayoutLandingPage);
        assertEquals(View.VISIBLE, landing.getVisibility());
        main.findViewById(R.id.buttonLandingPage2).performClick();
        StartApp.await("landing page hidden", () -> landing.getVisibility() == View.GONE ? true : null);

        // Action_settings opens VendorListActivity.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(VendorListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        assertEquals(FavouriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the next started intent and checks it targets WebViewActivity with "URL" and
     * "HEADER_TEXT", the values of WebViewActivity.URL and HEADER_TEXT.
     */
    private static void assertWebPage(MainActivity main, int url, int header) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(url), intent.getStringExtra("URL"));
        assertEquals(main.getString(header), intent.getStringExtra("HEADER_TEXT"));
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerViewCampaigns);
    }

    /** Distance in km from the fixed location 60,24 given by the first click of the location button. */
    private static float km(double lat, double lng) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres from the given point to 60,24 into
        // result[0].
        Location.distanceBetween(lat, lng, 60, 24, result);
        return result[0] / 1000f;
    }
}
