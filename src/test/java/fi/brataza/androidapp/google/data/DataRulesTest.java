/*
 * Checks the rules of the data classes. Objects are parsed from JSON with Gson, and
 * SharedPrefManager reads and writes run in a Robolectric context. The tests cover benefit texts
 * and flags, benefit timers, campaign distance and web texts, and category image lookup. They also
 * cover search by text and category, promo codes, favourites, the nearest store, and the location
 * and phone-number preferences. The helpers write JSON with single quotes, which json turns into
 * double quotes before parsing. Finders that read saved data need it written through the same
 * prefs first, so the order of put and find calls matters.
 */
package fi.brataza.androidapp.google.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules in the data classes that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPrefManager prefs = new SharedPrefManager(ctx);

    private static <T> T json(String s, Class<T> c) {
        // Every single quote becomes a double quote, so test JSON can't carry an apostrophe inside
        // a value.
        return new Gson().fromJson(s.replace('\'', '"'), c);
    }

    private static Benefit benefit(String type, String extra) {
        // The extra part is spliced in after couponType and must start with a comma. Each benefit
        // gets the same bold text, and the display text's toString drops the b tags, for example
        // "Once: 10 % off".
        return json("{'benefittext':'<b>10 %</b> off','couponType':'" + type + "'" + extra + "}", Benefit.class);
    }

    private static Location at(double lat, double lng) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Benefit card: texts and button per coupon type, kind flags, web link and validity dates. */
    @Test
    public void benefitRules() {
        String[][] cases = {{"ALWAYS", "Always: 10 % off", "Use"}, {"ONCE", "Once: 10 % off", "Use once"},
                {"WEB", "Online: 10 % off", "Open"}, {"TABLERESERVATION", "Table reservation: 10 % off", "Reserve a table"},
                {"OTHER", "10 % off", ""}};
        // Each row holds a coupon type, its display text and its button text. OTHER gets no prefix
        // and an empty button text. The type is passed as the message, so a failing flag names its
        // row.
        for (String[] c : cases) {
            Benefit b = benefit(c[0], "");
            assertEquals(c[1], b.getDisplayText(ctx).toString());
            assertEquals(c[2], b.getButtonText(ctx));
            assertEquals(c[0], c[0].equals("ALWAYS"), b.isAlways());
            assertEquals(c[0], c[0].equals("ONCE"), b.isOnce());
            assertEquals(c[0], c[0].equals("WEB"), b.isWeb());
        }
        assertTrue(benefit("ONCE", ",'used':1").isUsed());
        assertFalse(benefit("ONCE", ",'used':0").isUsed());
        // A url without a scheme gets https, while one that already starts with http is kept as
        // is.
        assertEquals("https://example.org/book", benefit("WEB", ",'url':'example.org/book'").getFullUrl());
        assertEquals("http://example.org/book", benefit("WEB", ",'url':'http://example.org/book'").getFullUrl());
        assertTrue(benefit("ALWAYS", ",'from':'2024-01-01','to':'2099-12-31'").hasValidDates());
        // An end date that can't be parsed makes the dates invalid.
        assertFalse(benefit("ALWAYS", ",'from':'2024-01-01','to':'soon'").hasValidDates());
    }

    /** Coupon timer: a started timer runs 5 minutes, is found again for its benefit only, and expires. */
    @Test
    public void benefitTimerRules() {
        // The timer is made for ids 2 and 1 and is found by the same pair; (2, 2) finds nothing.
        BenefitTimer timer = new BenefitTimer(ctx, 2, 1);
        assertFalse(timer.isExpired());
        // A fresh timer has just under 300 000 ms left; the 10 s margin allows for time passing
        // during the test.
        assertTrue(timer.getTimeLeft() > 290_000 && timer.getTimeLeft() <= 300_000);
        // Writes the timer under BENEFIT_TIMERS, the key that findBenefitTimer reads.
        timer.persist();
        assertNotNull(prefs.findBenefitTimer(2, 1));
        assertNull(prefs.findBenefitTimer(2, 2));

        // A timer started 1000 ms after the epoch ran out long ago. It isn't found, and its time
        // left is held at 0 instead of going negative.
        String old = "{'startTime':1000,'campaignId':3,'benefitOrderId':1}".replace('\'', '"');
        prefs.putString(SharedPrefManager.BENEFIT_TIMERS, "[" + old + "]");
        assertNull(prefs.findBenefitTimer(3, 1));
        assertEquals(0, new Gson().fromJson(old, BenefitTimer.class).getTimeLeft());
    }

    /** Campaign list and details: distance text, web link and category image url. */
    @Test
    public void campaignTextsAndCategoryUrl() {
        Locale saved = Locale.getDefault();
        // The US locale fixes the decimal point, so 1234 m reads "1.2 km"; finally puts the old
        // default back for the other tests.
        Locale.setDefault(Locale.US);
        try {
            // Zero gives "-", 850 stays in metres, 1234 keeps one decimal as 1.2 km, and 12600 is
            // rounded to a whole 13 km.
            String[][] cases = {{"0", "-"}, {"850", "850 m"}, {"1234", "1.2 km"}, {"12600", "13 km"}};
            for (String[] c : cases) {
                assertEquals(c[1], json("{'distance':" + c[0] + "}", Campaign.class).getDistanceText());
            }
        } finally {
            Locale.setDefault(saved);
        }
        // Unlike Benefit.getFullUrl, a campaign web address without a scheme gets http.
        assertEquals("http://example.org", json("{'web':'example.org'}", Campaign.class).getWebUrl());
        assertEquals("https://example.org", json("{'web':'https://example.org'}", Campaign.class).getWebUrl());

        Categories cats = json("{'categories':[{'id':1,'url':'u1'},{'id':3,'url':'u3'}]}", Categories.class);
        // An empty or unknown id falls back to the first category's url. For "3,1" the first
        // listed id decides, so u3 wins although category 1 comes first in the list.
        assertEquals("u1", cats.getUrlFor(""));
        assertEquals("u3", cats.getUrlFor("3,1"));
        assertEquals("u1", cats.getUrlFor("9"));
    }

    /** Search and category filter: ids parsed, selected filters, text and filter search over saved content. */
    @Test
    public void searchRules() {
        assertEquals(Arrays.asList(1, 3), CampaignSearchContent.parseIds("1,3"));
        assertEquals(Collections.singletonList(2), CampaignSearchContent.parseIds("2"));
        // Input that isn't a number gives an empty list instead of an exception.
        assertTrue(CampaignSearchContent.parseIds("x").isEmpty());
        HashMap<Integer, Boolean> filters = new HashMap<>();
        filters.put(1, false);
        filters.put(2, true);
        filters.put(4, true);
        // Only ticked entries count, so id 1, which is present but false, is left out.
        assertEquals(Arrays.asList(2, 4), CampaignSearchContent.selectedIds(filters));

        Campaigns campaigns = json("{'campaigns':[{'id':1,'title':'Coffee Corner','description':'Buns','categories':'1'},"
                + "{'id':2,'title':'Boat Tour','description':'Sea fortress','categories':'3,4'},"
                + "{'id':4,'title':'Harbour Sauna','description':'Sea view','categories':'1'}]}", Campaigns.class);
        List<CampaignSearchContent> content = new java.util.ArrayList<>();
        for (Campaign c : campaigns.getCampaigns()) content.add(new CampaignSearchContent(c));
        // The finders below read the saved content, not this local list, so it must be saved
        // first.
        prefs.saveSearchContent(content);

        // "sea" matches the capitalised "Sea" in the descriptions of campaigns 2 and 4, so case is
        // ignored; campaign 1 has no such text.
        assertEquals(Arrays.asList(2, 4), CampaignSearchContent.findIdsByText(ctx, "sea"));
        // Text and filter combine: with 2 and 4 ticked, campaign 4 (category 1) drops out, and
        // campaign 2 (categories 3 and 4) passes both.
        assertEquals(Collections.singletonList(2), CampaignSearchContent.findIdsByFilter(ctx, filters, "sea"));
        filters.put(1, true);
        filters.put(3, true); // campaign 2 is in both ticked categories 3 and 4, and is listed once
        // Empty text means the filter alone decides.
        List<Integer> found = CampaignSearchContent.findIdsByFilter(ctx, filters, "");
        // Sorted because only the members are asserted, not the order.
        Collections.sort(found);
        assertEquals(Arrays.asList(1, 2, 4), found);
    }

    /** Promo code, favourites and nearest-store: lookups, distance order and favourite filtering. */
    @Test
    public void lookupsAndDistances() {
        PromoCodes codes = json("{'promocodes':[{'name':'HELSINKI2026','product':'discover_helsinki_week'}]}", PromoCodes.class);
        // The lookup ignores case: the lower-case code finds the upper-case name.
        assertEquals("discover_helsinki_week", codes.findProduct("helsinki2026"));
        assertNull(codes.findProduct("NOPE"));

        Favourites favs = json("{'favorites':[{'campaignid':3}]}", Favourites.class);
        // A null Favourites counts as holding no campaign.
        assertFalse(Favourites.containsCampaign(null, 3));
        assertTrue(Favourites.containsCampaign(favs, 3));
        assertFalse(Favourites.containsCampaign(favs, 1));

        Location user = at(60.1699, 24.9384);
        Vendors vendors = json("{'stores':[{'id':201,'name':'Kallio','chainId':10,'latitude':60.1841,'longitude':24.9500},"
                + "{'id':202,'name':'Kamppi','chainId':10,'latitude':60.1690,'longitude':24.9320},"
                + "{'id':204,'name':'Tapiola','chainId':10,'latitude':60.1750,'longitude':24.8050}]}", Vendors.class);
        // For chain 10, Kamppi is about 0.4 km from the user, Kallio about 1.7 km and Tapiola
        // about 7.4 km. Chain 99 has no stores, so the result is null.
        Vendor nearest = vendors.findNearestVendor(user, 10);
        assertEquals("Kamppi", nearest.getName());
        assertNull(vendors.findNearestVendor(user, 99));

        Campaigns campaigns = json("{'campaigns':[{'id':3,'latitude':60.1675,'longitude':24.9525},"
                + "{'id':5,'chainId':10,'latitude':60.2100,'longitude':25.0800}]}", Campaigns.class);
        // A campaign with a chain takes the distance of that chain's nearest store, not of its own
        // point. Campaign 5 lies about 9 km off but gets Kamppi's 0.4 km, so it sorts before
        // campaign 3 at about 0.8 km.
        List<Campaign> sorted = campaigns.updateDistances(vendors, user);
        assertEquals(5, sorted.get(0).getId());
        assertEquals(nearest.getDistance(), sorted.get(0).getDistance());
        assertTrue(sorted.get(0).getDistance() < 1000 && sorted.get(0).getDistance() > 0);
        assertTrue(sorted.get(1).getDistance() > sorted.get(0).getDistance());

        // Keeps only the campaigns whose id is in the favourites: 3 stays, 5 goes.
        List<Campaign> favourites = Campaigns.filterFavourites(campaigns, favs);
        assertEquals(1, favourites.size());
        assertEquals(3, favourites.get(0).getId());
    }

    /** Location and login: default or saved location, phone number needs 5+ characters. */
    @Test
    public void locationAndPhonePrefs() {
        // With no saved location, the lat and lng strings come from the app resources.
        LocationData def = prefs.getLocationData();
        assertEquals(ctx.getString(fi.brataza.androidapp.google.R.string.default_lat), def.getLat());
        assertEquals(ctx.getString(fi.brataza.androidapp.google.R.string.default_lng), def.getLng());
        // LAST_LOCATION holds JSON with lat and lng as strings; the value getters parse them into
        // doubles.
        prefs.putString(SharedPrefManager.LAST_LOCATION, "{\"lat\":\"60.2055\",\"lng\":\"24.6559\"}");
        assertEquals(60.2055, prefs.getLocationData().getLatValue(), 1e-9);
        assertEquals(24.6559, prefs.getLocationData().getLngValue(), 1e-9);

        // "1234" has four characters and is refused; "+3584" has five and is accepted.
        assertFalse(prefs.hasPhoneNumber());
        prefs.putString(SharedPrefManager.PHONE_NUMBER, "1234");
        assertFalse(prefs.hasPhoneNumber());
        prefs.putString(SharedPrefManager.PHONE_NUMBER, "+3584");
        assertTrue(prefs.hasPhoneNumber());
    }
}
