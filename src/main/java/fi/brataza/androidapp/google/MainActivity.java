/*
 * Runs the app's main screen: it builds the toolbar, drawer and landing page, asks for location
 * permission, and loads categories, campaigns and vendors through ApiViewModel LiveData, showing
 * CampaignsFragment once all three are present. Location callbacks from GoogleLocationManager
 * store the latest position, save it as JSON in SharedPrefManager, upload it with the push token
 * and recompute campaign distances. Sign-in state is kept in two places that are changed together:
 * the visibility of the buy, activation-code and sign-in drawer items, and the logged-in flag in
 * SharedPrefManager. The billing listener, the product-code lookup, the code dialogs and the
 * phone-verification results all end in hideSignInMenuItems or showSignInMenuItems. Phone
 * verification is started with a request code, and onActivityResult uses that code to continue
 * with the step the user first asked for.
 */
package fi.brataza.androidapp.google;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingResult;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.CampaignSearchContent;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.PromoCodes;
import fi.brataza.androidapp.google.data.PushData;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.data.Vendors;
import fi.brataza.androidapp.google.google.GoogleLocationManager;
import fi.brataza.androidapp.google.google.GoogleMobileNumberSigninActivity;
import fi.brataza.androidapp.google.google.GoogleSubscriptionManager;
import fi.brataza.androidapp.google.ui.FavouriteActivity;
import fi.brataza.androidapp.google.ui.VendorListActivity;
import fi.brataza.androidapp.google.ui.WebViewActivity;
import fi.brataza.androidapp.google.ui.fragment.CampaignsFragment;
import fi.brataza.androidapp.google.ui.fragment.FreeCodeDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PhoneNumberLoginDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PromoCodeDialogFragment;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides being the activity, it receives the callbacks of the location manager, the three code
 * and login dialogs, and the navigation drawer, so each of those flows ends up calling back into
 * this class.
 */
public class MainActivity extends AppCompatActivity
        implements GoogleLocationManager.LocationUpdate, FreeCodeDialogFragment.OnFreeCodeSuccessListener, PromoCodeDialogFragment.OnPromoCodeSuccessListener, PhoneNumberLoginDialogFragment.OnPhoneNumberCheckSuccessListener, NavigationView.OnNavigationItemSelectedListener {
    //Request codes
    private final static int PERMISSION_LOCATION = 2000;
    private final static int REQUEST_PHONE_VERIFICATION_WITH_FAVOURITES = 1000;
    /**
     * Request codes for starting GoogleMobileNumberSigninActivity; onActivityResult uses them to
     * decide whether to open the free-code dialog, the promo-code dialog, or query purchases
     * again.
     */
    private final static int REQUEST_PHONE_VERIFICATION_WITH_BUY = 1001;
    private final static int REQUEST_PHONE_VERIFICATION_WITH_PROMO_CODE = 1002;
    private final static int REQUEST_PHONE_VERIFICATION_WITH_PURCHASED = 1003;
    /**
     * Shares its onActivityResult branch with REQUEST_PHONE_VERIFICATION_WITH_PURCHASED, which
     * falls through into it, so both end by trying to show the campaigns.
     */
    private final static int REQUEST_DIRECT_START = 3000;
    private static final String TAG = MainActivity.class.getSimpleName();
    //Data query
    private Vendors mVendors;
    /**
     * Together with mVendors and mCategories, this is one of the three results that must all be
     * non-null before the campaigns fragment is shown and before distances are recomputed.
     */
    private Campaigns mCampaigns;
    private Categories mCategories;
    //PromoCodes;
    private PromoCodes mPromoCodes;
    //Data inputs
    private Location mLocation;
    private SharedPrefManager mSharedPrefManager;
    private FirebaseUser mUser;
    private FirebaseAnalytics mFirebaseAnalytics;
    private PushData mPushData;
    /**
     * Overwritten from the "PUSHTOKEN" preference in uploadLocationData before it is read.
     */
    private String mToken = "  ";
    //Location resources
    private GoogleLocationManager mGoogleLocationManager;
    //UI components
    private DrawerLayout mDrawer;
    private ProgressBar mProgressBarLoading;
    private ImageView mImageViewServicePage;
    private ConstraintLayout mLandingPage;
    private Menu mDrawerMenu;
    //ViewModel
    private ApiViewModel mApiViewModel;
    private GoogleSubscriptionManager mSubscriptionManager;
    //Fetched configuration data
    private static int mReTryAmount;
    /**
     * Read once in onCreate from the "SERVICE_PAGE" preference; when true the action bar is hidden
     * and the service image is shown instead.
     */
    private boolean mServicePage;
    private String mTaxiNumber;
    private String mThirdPartyUrl;
    private String mInstructionsUrl;
    private String mContactUrl;
    private String mFeedbackUrl;
    /**
     * Set by onLocationReceived; false when the new fix is within 100 m of the stored one, in
     * which case uploadLocationData skips the server update but still reorders benefits.
     */
    private boolean mDistanceEnoughToUpdate = true;
    /**
     * The intent that launched this instance, kept so the retry action can restart the activity
     * with the same extras.
     */
    private Intent mStarterIntent;

    /**
     * Static accessors that take the activity as an argument; the anonymous listeners in this
     * class use them to reach private state and methods.
     */
    public static ConstraintLayout getLandingPage(MainActivity mainActivity) {
        return mainActivity.mLandingPage;
    }

    public static SharedPrefManager getSharedPrefManager(MainActivity mainActivity) {
        return mainActivity.mSharedPrefManager;
    }

    public static String getTag() {
        return TAG;
    }

    public static ApiViewModel getApiViewModel(MainActivity mainActivity) {
        return mainActivity.mApiViewModel;
    }

    public static void hideSignInItems(MainActivity mainActivity) {
        mainActivity.hideSignInMenuItems();
    }

    public static void showSignInItems(MainActivity mainActivity) {
        mainActivity.showSignInMenuItems();
    }

    /**
     * Returns its argument unchanged so a caller can store and use the vendors in one expression.
     */
    public static Vendors setVendors(MainActivity mainActivity, Vendors vendors) {
        mainActivity.mVendors = vendors;
        return vendors;
    }

    public static void showCampaignsFragmentIfReady(MainActivity mainActivity) {
        mainActivity.showCampaignsFragment();
    }

    public static Categories setCategories(MainActivity mainActivity, Categories categories) {
        mainActivity.mCategories = categories;
        return categories;
    }

    public static Intent getStarterIntent(MainActivity mainActivity) {
        return mainActivity.mStarterIntent;
    }

    /**
     * Runs when campaigns are loaded
     */
    private void onCampaignsLoaded(Campaigns cmp) {
        // Observer for the campaigns LiveData; a null result is treated as a failed load and goes
        // to the retry path.
        if (cmp != null && cmp.getCampaigns().size() >= 0) {
            mProgressBarLoading.setVisibility(View.GONE);
            try {
                // get(0) throws on an empty list, which is why this debug log is wrapped in a try
                // that ignores errors.
                Log.d(TAG, "Tuli Campaigns " + cmp.getCampaigns().get(0).getDistance());
            } catch (Exception ignore) {
            }
            mCampaigns = cmp;
            // Builds one CampaignSearchContent per campaign, in list order, and saves the whole
            // list through SharedPrefManager, replacing what the last load saved.
            List<CampaignSearchContent> searchContents = new ArrayList<>();
            for (Campaign campaign : mCampaigns.getCampaigns()) {
                searchContents.add(new CampaignSearchContent(campaign));
            }
            mSharedPrefManager.saveSearchContent(searchContents);
            // The fragment appears only if categories and vendors have already arrived; otherwise
            // their observers call showCampaignsFragment later.
            showCampaignsFragment();
        } else {
            // Trace from a fresh process: failures one to four raise mReTryAmount from 0 to 4 and
            // each shows the retry Snackbar; on the fifth failure 4 > 3 holds, so the service page
            // image replaces the content.
            if (mReTryAmount > 3) {
                getSupportActionBar().hide();
                mImageViewServicePage.setVisibility(View.VISIBLE);
                mProgressBarLoading.setVisibility(View.GONE);
            } else {
                mReTryAmount += 1;
                Snackbar bar = Snackbar.make(findViewById(R.id.main), R.string.loading_failed_message,
                        Snackbar.LENGTH_INDEFINITE);
                bar.setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing first and then starting the saved starter intent creates a new
                        // instance whose onCreate fetches all three datasets again.
                        finish();
                        startActivity(getStarterIntent(MainActivity.this));
                    }
                });
                bar.show();
            }

        }
    }

    @Override
    public void onPromoCodeSelected(String code) {
        // A null code from the dialog is ignored, so no purchase is attempted.
        if (code != null) {
            mSubscriptionManager.purchaseWithCode(code);
        }
    }

    /**
     * Needs mDrawerMenu, which onCreate assigns, so it must not run before onCreate has finished;
     * it also sets the logged-in flag in preferences.
     */
    public final void hideSignInMenuItems() {
        mDrawerMenu.findItem(R.id.nav_buy).setVisible(false);
        mDrawerMenu.findItem(R.id.nav_activation_code).setVisible(false);
        mDrawerMenu.findItem(R.id.nav_signin).setVisible(false);
        mSharedPrefManager.setLoggedIn();
    }

    /**
     * Besides showing the items again, it clears the stored product code and purchase product, so
     * a later checkProductCode or purchase query starts from an empty state.
     */
    public final void showSignInMenuItems() {
        mDrawerMenu.findItem(R.id.nav_buy).setVisible(true);
        mDrawerMenu.findItem(R.id.nav_activation_code).setVisible(true);
        mDrawerMenu.findItem(R.id.nav_signin).setVisible(true);
        mSharedPrefManager.setLoggedOut();
        mSharedPrefManager.putString("PRODUCT_CODE", "");
        mSharedPrefManager.clearPurchaseProduct();

    }

    /**
     * Request permissions
     */
    public final void requestLocationPermission() {

        //If permission granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is already granted, so location updates start at once without any dialog.
            startLocationUpdates();
        } else {
            //Check if we should explain
            if (shouldShowRequestPermissionRationale(Manifest.permission
                    .ACCESS_FINE_LOCATION)) {
                //Ask again but explain
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                // The user has denied the permission before, so an explanation dialog is shown
                // first and the system request is made only if they agree.
                builder.setTitle(getString(R.string.dialog_location_request_title))
                        .setMessage(getString(R.string.dialog_location_request_message))
                        .setPositiveButton(R.string.dialog_location_request_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The system request's answer arrives in
                                // onRequestPermissionsResult with PERMISSION_LOCATION.
                                requestPermissions(new String[]{Manifest.permission
                                        .ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                            }
                        })
                        .setNegativeButton(R.string.dialog_location_request_cancel, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only shows a Snackbar; no location updates are
                                // started.
                                Snackbar.make(findViewById(R.id.main),
                                        R.string.location_request_default_selected,
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }).show();
            } else {
                // First request, or a case where the system advises against showing a rationale;
                // asks directly.
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
            }


        }
    }

    @Override
    public void onPhoneNumberCheckSuccess() {
        // The phone login dialog succeeded, so the UI switches to the signed-in state and confirms
        // it with a Snackbar.
        hideSignInMenuItems();
        Snackbar.make(findViewById(R.id.main), R.string.signin_success, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Show campaigns if data is fetched
     */
    public final void showCampaignsFragment() {
        // Called from each of the three data observers and from onActivityResult; it acts only
        // once campaigns, categories and vendors are all non-null.
        if (mCampaigns != null && mCategories != null && mVendors != null) {
            // Looking up by tag stops repeated calls from creating a second fragment; once added,
            // the same fragment stays in place.
            Fragment campaignsFragment = getSupportFragmentManager().findFragmentByTag(CampaignsFragment.class.getSimpleName());
            if (campaignsFragment == null) {
                CampaignsFragment fragment = CampaignsFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Uses replace without addToBackStack, so onBackPressed sees a back stack count of
                // zero and can return to the landing page.
                transaction.replace(R.id.mainContainer,
                        fragment, CampaignsFragment.class.getSimpleName());
                transaction.commit();
            }
        }
    }

    public final void showFreeCodeDialog(String phonenumber) {
        FragmentManager fm = getSupportFragmentManager();
        // The phone number is passed to the dialog; its success comes back through
        // onFreeCodeSuccess.
        FreeCodeDialogFragment.newInstance(phonenumber).show(fm, FreeCodeDialogFragment.class.getSimpleName());
    }

    /**
     * Initializes subscription manager
     * Handles updated purchases
     */
    public final void initSubscriptionManager() {
        // The listener is set before connect so that no purchase callback can arrive without it.
        mSubscriptionManager = new GoogleSubscriptionManager(this);
        mSubscriptionManager.setListener(new GoogleSubscriptionManager.SubscriptionManagerListener() {
            @Override
            public void onPurchasesQueried(List<Purchase> purchases) {
                // Runs when the billing client returns the user's purchases; a non-empty list
                // means the user is treated as signed in.
                if (purchases != null && purchases.size() > 0) {
                    // Verification is started but this method keeps going; on RESULT_OK,
                    // onActivityResult queries purchases again.
                    if (!mSharedPrefManager.hasPhoneNumber()) {
                        startActivityForResult(new Intent(MainActivity.this, GoogleMobileNumberSigninActivity.class), REQUEST_PHONE_VERIFICATION_WITH_PURCHASED);
                    }
                    try {
                        // Only the first purchase and its first SKU are used; that SKU is stored
                        // as the purchase product.
                        final Purchase purchase = purchases.get(0);

                        mSharedPrefManager.setPurchaseProduct(purchase.getSkus().get(0));
                        // Purchase time is the key: when it differs from the stored
                        // "LAST_PURCHASE_EXPIRATION_DATE", the benefits are marked as used for
                        // that time and the new value is stored when the ViewModel reports back.
                        // For example, if "1234" is stored and the purchase time is 5678, the call
                        // runs once; after that the values match and it is skipped.
                        if (!mSharedPrefManager.getString("LAST_PURCHASE_EXPIRATION_DATE").equalsIgnoreCase(String.valueOf(purchase.getPurchaseTime()))) {
                            mApiViewModel.getUsedBenefitsCLeared().observe(MainActivity.this, new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean aBoolean) {
                                    Log.d(TAG, "");
                                    mSharedPrefManager.putString("LAST_PURCHASE_EXPIRATION_DATE", String.valueOf(purchase.getPurchaseTime()));
                                }
                            });
                            mApiViewModel.markBenefitUsed(String.valueOf(purchase.getPurchaseTime()));
                        }


                        Log.d(TAG, purchases.get(0).getOriginalJson());
                        Snackbar.make(findViewById(R.id.main), R.string.signin_success, Snackbar.LENGTH_LONG).show();
                        hideSignInItems(MainActivity.this);
                    } catch (Exception ignored) {
                        showSignInItems(MainActivity.this);
                    }
                } else if (mSharedPrefManager.hasPurchaseProduct()) {
                    showSignInItems(MainActivity.this);
                }
            }

            @Override
            public void onPurchaseUpdated(BillingResult billingResult, Purchase purchase) {
                // A response code of 0 is the billing library's OK; any other result leaves the
                // stored product and menu unchanged.
                if (billingResult.getResponseCode() == 0) {
                    mSharedPrefManager.setPurchaseProduct(purchase.getSkus().get(0));
                    hideSignInItems(MainActivity.this);
                }
            }
        });
        // Connecting is expected to trigger the purchase query that reaches onPurchasesQueried.
        mSubscriptionManager.connect();
    }

    /**
     * Start location updates
     */
    public final void startLocationUpdates() {
        // Asks for the last known location first and then for continuous updates from
        // GoogleLocationManager.
        mGoogleLocationManager.requestLastLocation();
        mGoogleLocationManager.startLocationUpdates();
    }

    /**
     * Shows dialog for phone number login
     */
    public final void showPhoneNumberLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PhoneNumberLoginDialogFragment.newInstance().show(fm, PhoneNumberLoginDialogFragment.class.getSimpleName());
    }

    /**
     * Shows dialog for promo code
     */
    public final void showPromoCodeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PromoCodeDialogFragment.newInstance().show(fm, PromoCodeDialogFragment.class.getSimpleName());
    }

    /**
     * Updates order of the benefits by called from location update
     */
    public final void updateBenefitsOrder() {
        // Runs only when all three datasets are loaded, because distances need both the campaigns
        // and the vendor locations.
        if (mCampaigns != null && mVendors != null && mCategories != null) {
            // The same campaign list is wrapped in a new Campaigns object, so mCampaigns now
            // refers to an object other than the one the ViewModel last emitted.
            Campaigns modifiedCampaigns = new Campaigns();
            modifiedCampaigns.setCampaigns(mCampaigns.getCampaigns());
            mCampaigns = modifiedCampaigns;
            //Loop through mCampaigns and update distances
            mCampaigns.updateDistances(mVendors, mLocation);
            //Save the updated campaigns to ViewModel
            mApiViewModel.setCampaigns(mCampaigns);
            try {
                // Debug log of the first title; the try covers an empty list, where get(0) throws.
                Log.d(TAG, "upDateBenefitsOrder: " + mCampaigns.getCampaigns().get(0).getTitle());
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Uploads the current location data and updates the benefits order
     */
    public final void uploadLocationData() {
        // The token is read fresh from preferences on every call, so a token saved after startup
        // is used on the next location fix.
        mToken = mSharedPrefManager.getString("PUSHTOKEN");
        // If there is no token or no location yet, nothing is uploaded and the benefits are not
        // reordered either.
        if (mToken.length() > 0 && mLocation != null) {
            LocationData data = new LocationData();
            data.setDeviceToken(mToken);
            data.setLat(String.valueOf(mLocation.getLatitude()));
            data.setLng(String.valueOf(mLocation.getLongitude()));
            // The server update is skipped for moves of 100 m or less, but the local reorder below
            // still runs on every call.
            if (mDistanceEnoughToUpdate) {
                mApiViewModel.updateLocation(data);
            }
            updateBenefitsOrder();
            Log.d(TAG, "locationUpdated: " + mToken + " loc: " + mLocation.getLatitude() + ":" + mLocation.getLongitude());
        }
    }

    /**
     * Each landing-page handler takes a View so it can serve as a click callback; all but the
     * second open a web page from string resources.
     */
    public void OnClickLandingPage1(View view) {
        openWebViewFromResources(R.string.landingpage1_url, R.string.webview_loading_text, R.string.nav_events);
    }

    public void OnClickLandingPage2(View view) {
        // Fades the landing page out over 500 ms and then sets it to GONE; onBackPressed and the
        // toolbar title check for GONE to bring it back.
        mLandingPage.animate().setDuration(500).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getLandingPage(MainActivity.this).setVisibility(View.GONE);
            }
        });
    }

    public void OnClickLandingPage3(View view) {
        openWebViewFromResources(R.string.landingpage3_url, R.string.webview_loading_text, R.string.nav_souvenirs);
    }

    public void OnClickLandingPage4(View view) {
        openWebViewFromResources(R.string.landingpage4_url, R.string.webview_loading_text, R.string.nav_book_a_tour);
    }

    public void OnClickLandingPage5(View view) {
        openWebViewFromResources(R.string.landingpage5_url, R.string.webview_loading_text, R.string.nav_map);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Always returns true, so the selected item is shown as chosen no matter which branch
        // runs.
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {

            case R.id.nav_order_taxi:
                // ACTION_DIAL opens the dialer with the number filled in from the "TAXI_NUMBER"
                // preference; it does not place the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                        "tel:" + mTaxiNumber));
                startActivity(intent);
                break;
            case R.id.nav_favourites:
                intent = new Intent(this, FavouriteActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_good_to_know:
                openWebViewFromResources(R.string.nav_good_to_know_url, R.string.webview_loading_text, R.string.nav_good_to_know);
                break;
            case R.id.nav_getting_around:
                openWebViewFromResources(R.string.nav_getting_around_url, R.string.webview_loading_text, R.string.nav_getting_around);
                break;
            case R.id.nav_journey_planner:
                openWebViewFromResources(R.string.nav_journey_planner_url, R.string.webview_loading_text, R.string.nav_journey_planner);
                break;
            case R.id.nav_restaurants_and_bars:
                openWebViewFromResources(R.string.nav_restaurants_and_bars_url, R.string.webview_loading_text, R.string.nav_restaurants_and_bars);
                break;
            case R.id.nav_activities:
                openWebViewFromResources(R.string.nav_activities_url, R.string.webview_loading_text, R.string.nav_activities);
                break;
            case R.id.nav_arts_and_culture:
                openWebViewFromResources(R.string.nav_arts_and_culture_url, R.string.webview_loading_text, R.string.nav_arts_and_culture);
                break;
            case R.id.nav_sightseeing:
                openWebViewFromResources(R.string.nav_sightseeing_url, R.string.webview_loading_text, R.string.nav_sightseeing);
                break;
            case R.id.nav_contact:
                // These four URLs come from preferences read in onCreate rather than from
                // resources, so they use openWebView with a ready string.
                openWebView(mContactUrl, R.string.webview_loading_text, R.string.nav_contact);
                break;
            case R.id.nav_feedback:
                openWebView(mFeedbackUrl, R.string.webview_loading_text, R.string.nav_feedback);
                break;
            case R.id.nav_thirdparty:
                openWebView(mThirdPartyUrl, R.string.webview_loading_text, R.string.nav_thirdparty);
                break;
            case R.id.nav_instructions:
                openWebView(mInstructionsUrl, R.string.webview_loading_text, R.string.nav_instructions);
                break;
            // Buying needs a verified phone number; without one, verification runs first and
            // onActivityResult then opens the promo-code dialog.
            case R.id.nav_buy:
                if (mSharedPrefManager.hasPhoneNumber()) {
                    showPromoCodeDialog();
                } else {
                    startActivityForResult(new Intent(MainActivity.this, GoogleMobileNumberSigninActivity.class), REQUEST_PHONE_VERIFICATION_WITH_PROMO_CODE);
                }
                break;
            case R.id.nav_signin:
                showPhoneNumberLoginDialog();
                break;
            // Activation also needs a phone number; the verification result uses
            // REQUEST_PHONE_VERIFICATION_WITH_BUY, which opens the free-code dialog with the
            // stored "PHONE_NUMBER".
            case R.id.nav_activation_code:
                if (mSharedPrefManager.hasPhoneNumber()) {
                    showFreeCodeDialog(mSharedPrefManager.getString("PHONE_NUMBER"));
                } else {
                    startActivityForResult(new Intent(MainActivity.this, GoogleMobileNumberSigninActivity.class), REQUEST_PHONE_VERIFICATION_WITH_BUY);
                }
                break;
            case R.id.nav_share:
                // The shared text is the description string followed directly by the link string;
                // any exception from building or starting the chooser is ignored.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
                    String shareText = getString(R.string.share_app_description);
                    shareText = shareText + getString(R.string.share_app_link);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resolves all three resource ids to strings and passes them to WebViewActivity under the keys
     * "URL", "LOADING_TEXT" and "HEADER_TEXT".
     */
    public final void openWebViewFromResources(int url, int loadingText, int headText) {
        Intent intent;
        intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", getString(url));
        intent.putExtra("LOADING_TEXT", getString(loadingText));
        intent.putExtra("HEADER_TEXT", getString(headText));
        startActivity(intent);
    }

    /**
     * Same extras as openWebViewFromResources, but the URL is passed as given, so it carries
     * whatever value was read from preferences.
     */
    public final void openWebView(String url, int loadingText, int headText) {
        Intent intent;
        intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("LOADING_TEXT", getString(loadingText));
        intent.putExtra("HEADER_TEXT", getString(headText));
        startActivity(intent);
    }


    @Override
    public void onLocationReceived(Location location) {
        Log.d(TAG, "sendLocation");
        // distanceTo is in metres. The stored location changes only on a move of more than 100 m,
        // so small moves add up: two 60 m steps leave the second fix 120 m from the stored one,
        // and it is accepted.
        if (mLocation == null || mLocation.distanceTo(location) > 100f) {
            mLocation = location;
            mDistanceEnoughToUpdate = true;
        } else {
            mDistanceEnoughToUpdate = false;
        }

        //Save location to preferences
        LocationData data = new LocationData(location);
        mSharedPrefManager.putString("LOCATION", new Gson().toJson(data, LocationData.class));
        //Upload location data
        if (mSharedPrefManager.getString("PUSHTOKEN") != null) {
            uploadLocationData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code from startActivityForResult; each verification code goes
        // on with the flow that needed the phone number.
        switch (requestCode) {
            case REQUEST_PHONE_VERIFICATION_WITH_BUY:
                if (resultCode == RESULT_OK) {
                    showFreeCodeDialog(mSharedPrefManager.getString("PHONE_NUMBER"));
                }
                break;
            case REQUEST_PHONE_VERIFICATION_WITH_PROMO_CODE:
                if (resultCode == RESULT_OK) {
                    showPromoCodeDialog();
                }
                break;
            case REQUEST_PHONE_VERIFICATION_WITH_PURCHASED:
                if (resultCode == RESULT_OK) {
                    // A successful verification queries purchases again, which reruns
                    // onPurchasesQueried now that a phone number exists.
                    mSubscriptionManager.queryPurchases();
                } else {
                    Toast.makeText(this, R.string.purchased_not_phonenumber_verified, Toast.LENGTH_LONG).show();
                }
                //Falls through to show the campaigns
            case REQUEST_DIRECT_START:

                showCampaignsFragment();


        }

    }

    @Override
    public void onBackPressed() {
        // Applies the stored logged-in flag to the menu first, on every back press.
        if (mSharedPrefManager.isLoggedIn()) {
            hideSignInMenuItems();
        }
        // Order matters: an open drawer closes first; next, if the landing page feature is on, the
        // page is hidden and no fragment is on the back stack, the page comes back; only otherwise
        // does the default back action run.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else if (getResources().getBoolean(R.bool.landing_page) && mLandingPage.getVisibility() == View.GONE && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mLandingPage.setVisibility(View.VISIBLE);
            // Alpha was left at 0 by the fade-out, so it is animated back to 1 after the page is
            // made visible.
            mLandingPage.animate().setDuration(500).alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    getLandingPage(MainActivity.this).setVisibility(View.VISIBLE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Saved before anything else, so a later retry can relaunch with this exact intent.
        mStarterIntent = getIntent();
        // Created before any other setup, because nearly every later step reads or writes
        // preferences through it.
        mSharedPrefManager = new SharedPrefManager(this);
        mImageViewServicePage = (ImageView) findViewById(R.id.imageViewServicePage);

        mProgressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        if (getResources().getBoolean(R.bool.landing_page)) {
            // With the landing page feature on, tapping the toolbar title while the page is hidden
            // acts like Back, which brings the page back.
            findViewById(R.id.toolbarTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getLandingPage(MainActivity.this).getVisibility() == View.GONE) {
                        onBackPressed();
                    }
                }
            });
        }
        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);


        // Configuration values are read from preferences here only once, so changes saved later
        // apply on the next launch.
        mServicePage = mSharedPrefManager.getBoolean("SERVICE_PAGE");
        mTaxiNumber = mSharedPrefManager.getString("TAXI_NUMBER");
        mThirdPartyUrl = mSharedPrefManager.getString("THIRD_PARTY_URL");
        mInstructionsUrl = mSharedPrefManager.getString("INSTRUCTIONS_URL");
        mContactUrl = mSharedPrefManager.getString("CONTACT_URL");
        mFeedbackUrl = mSharedPrefManager.getString("FEEDBACK_URL");


        if (mServicePage) {
            getSupportActionBar().hide();
            mImageViewServicePage.setVisibility(View.VISIBLE);
        }
        mLandingPage = findViewById(R.id.constraintLayoutLandingPage);
        if (getResources().getBoolean(R.bool.landing_page)) {
            mLandingPage.setVisibility(View.VISIBLE);
        } else {
            mLandingPage.setVisibility(View.GONE);
        }
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each click sends onLocationReceived a made-up fix one degree of latitude further north
        // than the last, starting at 60, 24. Fixes one degree apart are far more than 100 m from
        // each other, so each click is accepted and uploaded.
        findViewById(R.id.buttonLocation).setOnClickListener(new View.OnClickListener() {
            private int clicks = 0;

            @Override
            public void onClick(View view) {
                Location location = new Location("DUMMY");
                location.setLatitude(60 + clicks);
                location.setLongitude(24);
                onLocationReceived(location);
                clicks += 1;
            }
        });
        // The toggle links the toolbar's home icon to the drawer; syncState sets the icon to match
        // whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        toggle.getDrawerArrowDrawable().setColor(Color.WHITE);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer menu is kept so the sign-in items can be shown and hidden later.
        mDrawerMenu = navigationView.getMenu();
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must exist before requestLocationPermission, which calls startLocationUpdates right away
        // when permission is already granted.
        mGoogleLocationManager = new GoogleLocationManager(this);

        requestLocationPermission();
        // The ViewModel is created and its repository initialised before checkProductCode and the
        // three loads, which all use it.
        mApiViewModel = new ViewModelProvider(this).get(ApiViewModel.class);
        mApiViewModel.initRepository();
        // The product-code lookup runs only when the feature flag is on and the user is logged in
        // without a stored purchase product.
        if (getResources().getBoolean(R.bool.product_code)) {
            if (mSharedPrefManager.isLoggedIn() && !mSharedPrefManager.hasPurchaseProduct()) {
                checkProductCode();
            }
        }
        mSharedPrefManager.getLocationData().applyLocation(mLocation);


        // Each load registers its observer and then fetches; the order does not matter because
        // showCampaignsFragment waits for all three.
        loadCategories();
        loadCampaigns();
        loadVendors();

        // Set up last, because its purchase callbacks use mApiViewModel and the drawer menu.
        initSubscriptionManager();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);


        return true;
    }

    @Override
    public void onDestroy() {


        // Stops location delivery before the activity is destroyed.
        mGoogleLocationManager.removeLocationUpdate();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent intent;
        switch (id) {
            case R.id.action_settings:
                intent = new Intent(this, VendorListActivity.class);
                startActivity(intent);
                return true;
            // The home item is consumed here with only a log, so the superclass does not handle
            // it.
            case android.R.id.home:
                Log.d(TAG, "");
                return true;
            case R.id.action_favorites:
                intent = new Intent(this, FavouriteActivity.class);
                startActivity(intent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION:
                // An empty result array means the request was interrupted, which is handled the
                // same way as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    //Show dialog explaining that the default location is used
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    // On denial only this explanation dialog and a Snackbar appear; no location
                    // updates start.
                    builder.setTitle(getString(R.string.dialog_location_request_title))
                            .setMessage(getString(R.string.dialog_location_request_message_explanation))
                            .setPositiveButton(R.string.dialog_location_request_ok, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Snackbar.make(findViewById(R.id.main),
                                            R.string.location_request_default_selected,
                                            Snackbar.LENGTH_LONG).show();
                                }
                            }).show();

                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the stored state to the menu each time the activity comes to the foreground.
        if (mSharedPrefManager.isLoggedIn() && !mSharedPrefManager.hasPurchaseProduct()) {
            hideSignInMenuItems();
        }
        if (mGoogleLocationManager != null) {
            // Only the last known location is requested on resume; onStop ends continuous updates
            // and this method does not restart them.
            mGoogleLocationManager.requestLastLocation();
        }
        // With this flag on, the logged-in preference is set on every resume; the menu items
        // change the next time hideSignInMenuItems runs.
        if (getResources().getBoolean(R.bool.always_logged_in)) {
            mSharedPrefManager.setLoggedIn();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the drawer at once, without animation, so it is closed when the user comes back.
        mDrawer.closeDrawer(Gravity.START, false);
        if (mGoogleLocationManager != null) {
            mGoogleLocationManager.stopLocationUpdates();
        }
    }

    @Override
    public void onFreeCodeSuccess(String code) {
        // A non-null code starts a purchase with that code; null means the dialog finished on its
        // own, so the signed-in state is shown directly.
        if (code != null) {
            mSubscriptionManager.purchaseWithCode(code);
        } else {
            hideSignInMenuItems();
        }
    }

    public final void checkProductCode() {
        // Needs a stored phone number; without one nothing is requested and the menu stays as it
        // is.
        if (mSharedPrefManager.hasPhoneNumber()) {
            mApiViewModel.getProductCodeWithPhoneNumberResponse().observe(this, new Observer<ProductCodeWithPhoneNumberResponse>() {
                @Override
                public void onChanged(ProductCodeWithPhoneNumberResponse productCodeWithPhoneNumberResponse) {
                    // A non-null response marks the user signed in and stores its product code;
                    // null returns to the signed-out state, which also clears "PRODUCT_CODE".
                    if (productCodeWithPhoneNumberResponse != null) {
                        hideSignInItems(MainActivity.this);
                        Snackbar.make(findViewById(R.id.main), R.string.signin_success, Snackbar.LENGTH_LONG).show();
                        mSharedPrefManager.putString("PRODUCT_CODE", productCodeWithPhoneNumberResponse.getProductCode());
                    } else {
                        showSignInItems(MainActivity.this);
                    }
                }
            });
            mApiViewModel.requestProductCode(mSharedPrefManager.getString("PHONE_NUMBER"));
        }
    }

    /**
     * Sets observer and callbacks to load the campaigns from the ViewModel
     */
    public final void loadCampaigns() {
        // The observer is registered first and the fetch started afterwards; each result,
        // including null, goes to onCampaignsLoaded.
        mApiViewModel.getCampaigns().observe(this, (Campaigns cmp) -> onCampaignsLoaded(cmp));
        mApiViewModel.fetchCampaigns();
    }

    /**
     * Loads the categories and shows the campaigns when ready
     */
    public final void loadCategories() {
        //Set observer
        mApiViewModel.getCategories().observe(this, new Observer<Categories>() {
            @Override
            public void onChanged(Categories categories) {
                // Categories are stored even when null, which keeps the fragment check in
                // showCampaignsFragment closed until a real result arrives.
                setCategories(MainActivity.this, categories);
                showCampaignsFragmentIfReady(MainActivity.this);
            }
        });
        mApiViewModel.fetchCategories();
    }

    /**
     * Loads the vendors
     */
    public final void loadVendors() {
        //Set observer
        mApiViewModel.getVendors().observe(this, new Observer<Vendors>() {
            @Override
            public void onChanged(Vendors vendors) {
                // Unlike categories, a null vendors result is ignored, so the last good vendors
                // list stays in place.
                if (vendors != null) {
                    setVendors(MainActivity.this, vendors);
                    showCampaignsFragmentIfReady(MainActivity.this);
                }
            }
        });
        mApiViewModel.fetchVendors();
    }

}
