/*
 * Exercises CampaignActivity against ApiStandIn. It covers opening a campaign from a MainActivity
 * card, load failure and retry, using benefits by coupon type, the favourite heart, sharing and
 * routing, and the list in FavouriteActivity. setUp resets the API and makes a fresh
 * SharedPrefManager, so each test sets up its own login and phone number. The open helpers build
 * the activity from an intent carrying CAMPAIGNID and wait until the benefit list has children,
 * because the campaign loads later. Tests that need more state wait on the ViewModel's LiveData,
 * on api.requests(), which records calls such as "GET /campaigns/99", or on api.analytics().
 */
package fi.brataza.androidapp.google.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import fi.brataza.androidapp.google.MainActivity;
import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.BenefitRequest;
import fi.brataza.androidapp.google.data.BenefitResponse;
import fi.brataza.androidapp.google.data.Favourites;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.google.GoogleMobileNumberSigninActivity;
import fi.brataza.androidapp.google.network.ApiRepository;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CampaignActivityTest {

    private ApiStandIn api;
    private SharedPrefManager prefs;

    @Before
    public void setUp() {
        api = ApiStandIn.start();
        api.reset();
        prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
    }

    /** Builds CampaignActivity for the campaign and waits until its benefits show. */
    private static CampaignActivity open(Intent intent) throws InterruptedException {
        CampaignActivity activity = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        // The supplier returns the list once it has a child and null before that, so await keeps
        // polling until the benefits are drawn.
        StartApp.await("the benefits", () -> {
            LinearLayout list = activity.findViewById(R.id.linearLayoutBenefits);
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        return activity;
    }

    private static CampaignActivity open(String id) throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class)
                .putExtra(CampaignActivity.CAMPAIGNID, id));
    }

    private static TextView useButton(CampaignActivity activity, int index) {
        LinearLayout list = activity.findViewById(R.id.linearLayoutBenefits);
        // The children of the benefits layout are the benefit cards in order; the Use button is
        // looked up inside the card at index.
        return list.getChildAt(index).findViewById(R.id.buttonBenefitsUse);
    }

    /**
     * A card tap opens the campaign, which shows its details, reports select_content and opens its web page;
     * a campaign that failed to load ignores share, heart and image taps, and is asked for again on "Try again".
     */
    @Test
    public void cardOpensCampaignDetails() throws Exception {
        MainActivity main = StartApp.startMain(null);
        RecyclerView list = main.findViewById(R.id.recyclerViewCampaigns);
        StartApp.cards(list);
        // Drops the activities started while MainActivity set up, so the next started activity is
        // the one opened by the card tap.
        shadowOf(main).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(CampaignActivity.CAMPAIGNID));

        CampaignActivity campaign = open(intent);
        assertEquals("Market Square Coffee Corner", campaign.getSupportActionBar().getTitle().toString());
        assertTrue(((TextView) campaign.findViewById(R.id.textViewDescription)).getText().toString()
                .startsWith("Finnish filter coffee and fresh cinnamon buns"));
        TextView url = campaign.findViewById(R.id.textViewUrl);
        assertEquals("example.org/market-coffee", url.getText().toString());
        // The select_content event for campaign 1 may be sent after the details show, so it is
        // polled for among the recorded analytics.
        StartApp.await("select_content", () -> api.analytics().stream().filter(e -> e.get("eventname").getAsString()
                .equals(campaign.getString(R.string.event_select_content))
                && e.getAsJsonObject("params").get("item_id").getAsString().equals("1")).findFirst().orElse(null));

        url.performClick();
        Intent web = shadowOf(campaign).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link shown without a scheme is opened with http added, the same rule as
        // Campaign.getWebUrl in DataRulesTest.
        assertEquals("http://example.org/market-coffee", web.getStringExtra("URL"));

        // Campaign 99 fails to load, and the snackbar's Try again action is waited for.
        CampaignActivity missing = Robolectric.buildActivity(CampaignActivity.class,
                new Intent(main, CampaignActivity.class).putExtra(CampaignActivity.CAMPAIGNID, "99")).setup().get();
        View tryAgain = StartApp.await("the Try again action", () -> missing.<View>findViewById(R.id.snackbar_action));
        // A saved phone number keeps the heart tap from opening the sign-in prompt, so the tap
        // reaches the case of having no campaign.
        prefs.putString(SharedPrefManager.PHONE_NUMBER, "+358401234567");
        for (int view : new int[]{R.id.imageViewShare, R.id.imageViewFavourites, R.id.imageViewMainImage}) {
            missing.findViewById(view).performClick(); // no campaign: nothing to share, favour or enlarge
        }
        tryAgain.performClick();
        // Two GETs for campaign 99 mean the first load plus the one made by Try again.
        StartApp.await("the campaign asked for again",
                () -> Collections.frequency(api.requests(), "GET /campaigns/99") == 2 ? true : null);
    }

    /**
     * No Use button logged out; logged in ALWAYS is requested (each use answered once), ONCE is redeemed
     * with a timer that stops with its view, and without one when refused; WEB opens the browser.
     */
    @Test
    public void benefitsAreUsed() throws Exception {
        // Logged out, the Use button of campaign 2's first benefit is gone.
        assertEquals(View.GONE, useButton(open("2"), 0).getVisibility());

        // Logged in with a purchase product, the Use buttons show.
        prefs.setLoggedIn();
        prefs.setPurchaseProduct("discover_helsinki_month");
        CampaignActivity activity = open("1");
        TextView always = useButton(activity, 0);
        assertEquals(View.VISIBLE, always.getVisibility());
        always.performClick();
        StartApp.await("the benefit request", () -> api.requests().contains("POST /benefits/request") ? true : null);
        StartApp.await("the toast", () -> activity.getString(R.string.benefits_used_succesfully)
                .equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        ShadowToast.reset();
        always.performClick(); // used again: only the answer to this request counts, once
        // Right after the click the answer hasn't come yet, so no toast is counted; exactly one
        // follows it.
        assertEquals(0, ShadowToast.shownToastCount());
        StartApp.await("the second answer", () -> ShadowToast.shownToastCount() > 0 ? true : null);
        assertEquals(1, ShadowToast.shownToastCount());

        useButton(activity, 1).performClick();
        // Runs the work posted by the click, so the redeem confirmation dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_redeem_benefit),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming redeems the ONCE benefit. Once the answer comes, the button shows the used
        // text and ApiStandIn reports isBenefitUsed(1, 2).
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.await("the used benefit", () -> activity.getString(R.string.benefits_used)
                .equals(useButton(activity, 1).getText().toString()) ? true : null);
        assertTrue(api.isBenefitUsed(1, 2));
        View once = ((LinearLayout) activity.findViewById(R.id.linearLayoutBenefits)).getChildAt(1);
        assertEquals(View.VISIBLE, once.findViewById(R.id.constrainLayoutBenefitTimer).getVisibility());
        TextView onceTimer = once.findViewById(R.id.textViewBenefitItemTimer);
        String timer = onceTimer.getText().toString();
        // Read just after the redeem, the five-minute timer shows 04:ss.
        assertTrue(timer, timer.matches("04:[0-5]\\d"));
        activity.refreshBenefits(); // the list is built anew: the countdown of the view that went stops
        // Three seconds of looper time would have changed the seconds of a running countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(timer, onceTimer.getText().toString());

        // a ONCE benefit that another device used meanwhile is refused: its timer doesn't start
        CampaignActivity refused = open("3");
        // Sent synchronously with execute before the UI click, so the use is already recorded when
        // the dialog's request arrives.
        new ApiRepository(refused).getApiService().submitBenefitRequest(new BenefitRequest(3, 3, 0, 0, 1)).execute();
        List<BenefitResponse> answers = new ArrayList<>();
        // observeForever needs no lifecycle owner; each benefit response goes into the list, and
        // the first one ends the wait below.
        new ViewModelProvider(refused).get(ApiViewModel.class).getBenefitResponse().observeForever(answers::add);
        useButton(refused, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.await("the refusal", () -> answers.isEmpty() ? null : true);
        // No timer is saved for the refused benefit.
        assertNull(prefs.findBenefitTimer(3, 1));

        CampaignActivity webCampaign = open("2");
        useButton(webCampaign, 0).performClick();
        Intent browser = shadowOf(webCampaign).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/suomenlinna-tour/book", browser.getDataString());
    }

    /** The heart asks for a phone number, then adds and removes the favourite, turning on the answers; FavouriteActivity lists the favourites. */
    @Test
    public void heartTogglesFavourite() throws Exception {
        CampaignActivity activity = open("1");
        ImageView heart = activity.findViewById(R.id.imageViewFavourites);
        // With no saved phone number, the heart opens the sign-in activity.
        heart.performClick();
        assertEquals(GoogleMobileNumberSigninActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.putString(SharedPrefManager.PHONE_NUMBER, "+358401234567");
        PorterDuffColorFilter pink = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.brataza_pink), PorterDuff.Mode.SRC_IN);
        PorterDuffColorFilter gray = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.brataza_gray), PorterDuff.Mode.SRC_IN);
        // The favourites LiveData, read through the ViewModel for this activity; the waits below
        // read its value to see the server's answer.
        LiveData<Favourites> shown = new ViewModelProvider(activity).get(ApiViewModel.class).getFavourites();
        // Grey means not a favourite; it is waited for because the favourites load after the
        // activity opens.
        StartApp.await("the grey heart", () -> gray.equals(heart.getColorFilter()) ? true : null);
        heart.performClick();
        assertEquals(gray, heart.getColorFilter()); // it turns on the server's answer
        StartApp.await("the added favourite", () -> Favourites.containsCampaign(shown.getValue(), 1) ? true : null);
        // The API lists favourite 3 first and the added 1 after it.
        assertEquals(Arrays.asList(3, 1), api.favourites());
        assertEquals(pink, heart.getColorFilter());
        heart.performClick();
        StartApp.await("the removed favourite", () -> Favourites.containsCampaign(shown.getValue(), 1) ? null : true);
        assertEquals(Arrays.asList(3), api.favourites());

        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = StartApp.await("the favourites", () -> {
            RecyclerView view = favourites.findViewById(R.id.recyclerViewFavourites);
            return view.getAdapter() != null && view.getAdapter().getItemCount() > 0 ? view : null;
        });
        // Only the remaining favourite, 3, is listed, and its card text starts with the store
        // name.
        List<String> cards = StartApp.cards(list);
        assertEquals(1, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("Design District Boutique | "));
    }

    /** Share sends the dynamic link; route opens geo: to the campaign, or for a chain to its nearest store. */
    @Test
    public void shareAndRoute() throws Exception {
        // Registers an activity that handles ACTION_VIEW for geo: URIs, so the routing intent has
        // somewhere to go.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);

        CampaignActivity activity = open("1");
        // Clears what opening the campaign started, so the next started activity comes from the
        // share tap.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.imageViewShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).contains(Uri.encode("https://example.org/campaign/1")));

        activity.findViewById(R.id.imageViewRouting).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The geo URI puts a pin at the campaign's own coordinates, labelled with its title in
        // brackets.
        assertEquals("geo:0,0?q=60.1675,24.9525(Market Square Coffee Corner)", route.getDataString());

        // A saved user position near Tapiola makes the chain's Tapiola store the nearest one.
        prefs.putString(SharedPrefManager.LAST_LOCATION, "{\"lat\":\"60.1760\",\"lng\":\"24.8040\"}");
        CampaignActivity chain = open("5");
        // Routing needs the chain's stores, so the test waits until getChain has a value.
        StartApp.await("the chain stores", () -> new ViewModelProvider(chain).get(ApiViewModel.class).getChain().getValue());
        shadowOf(chain).clearNextStartedActivities();
        chain.findViewById(R.id.imageViewRouting).performClick();
        // For a chain, the pin uses the nearest store's coordinates and name, not the campaign's.
        assertEquals("geo:0,0?q=60.1757,24.805(Kallio Burger Co. Tapiola)",
                shadowOf(chain).getNextStartedActivity().getDataString());
    }
}
