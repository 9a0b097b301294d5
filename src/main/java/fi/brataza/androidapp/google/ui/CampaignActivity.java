/*
 * Shows one campaign's details and lets the user share it, get a route to it, mark it as a
 * favourite, enlarge its image and start the buy, login or free-code flows tied to product codes.
 * onCreate wires every view listener, then attaches observers to ApiViewModel's LiveData before
 * calling the matching fetch methods. The campaign, favourites, chain vendors and product-code
 * answers therefore arrive through callbacks that fill mCampaign, mFavourites and mChain, which
 * the click handlers read. Dialog fragments report back through the listener interfaces this
 * activity implements, and phone verification returns through onActivityResult to resume the
 * action that needed it. When a favourite changed, going back returns a CHANGED flag to the
 * caller.
 */
package fi.brataza.androidapp.google.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import fi.brataza.androidapp.google.MainActivity;
import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.AnalyticsData;
import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.Favourites;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.data.Vendor;
import fi.brataza.androidapp.google.data.Vendors;
import fi.brataza.androidapp.google.google.GoogleMobileNumberSigninActivity;
import fi.brataza.androidapp.google.google.GoogleSubscriptionManager;
import fi.brataza.androidapp.google.helper.UiHelper;
import fi.brataza.androidapp.google.ui.fragment.BenefitsFragment;
import fi.brataza.androidapp.google.ui.fragment.FreeCodeDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.GenericBuyLoginDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PhoneNumberLoginDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PromoCodeDialogFragment;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback target for four dialog fragments and the benefits fragment; each one calls
 * back into this activity to open the next dialog, start a purchase or hide the loading bar.
 */
public class CampaignActivity extends AppCompatActivity implements FreeCodeDialogFragment.OnFreeCodeSuccessListener,
        PhoneNumberLoginDialogFragment.OnPhoneNumberCheckSuccessListener,
        PromoCodeDialogFragment.OnPromoCodeSuccessListener,
        GenericBuyLoginDialogFragment.OnGenericDialogSelectedListener,
        BenefitsFragment.HideProgressBarLoading {

    private static final String TAG = CampaignActivity.class.getSimpleName();

    // Request codes
    private static final int REQUEST_PHONE_VERIFICATION_WITH_BUY = 1001;
    /**
     * With the buy code above, tells onActivityResult which action to resume after
     * GoogleMobileNumberSigninActivity returns: 1001 reopens the buy-or-login choice and 1002
     * repeats the favourite click.
     */
    private static final int REQUEST_PHONE_VERIFICATION_FAVOURITES = 1002;

    // Intent extra string fields
    public static final String CAMPAIGNID = "CAMPAIGNID";
    /**
     * CAMPAIGNID carries the id passed to fetchCampaign, both at start and on retry; DIRECT_START
     * marks a launch where going back should also open MainActivity.
     */
    public static final String DIRECT_START = "DIRECT_START";

    private ConstraintLayout mConstrainLayoutImage;
    private ProgressBar mProgressBarLoading;
    private TextView mBuyOrLogin;
    private ImageView mCampaignImage;
    private ImageView mImageViewEnlargener;
    /**
     * True while the image is enlarged; toggleImageEnlarge flips it on every tap of either the
     * image or the enlarge icon.
     */
    private boolean mImageOpened;
    private ImageView mRouting;
    private ImageView mButtonFavourites;
    private ImageView mSharing;
    private ApiViewModel mApiViewModel;
    private SharedPrefManager mSharedPrefManager;
    private GoogleSubscriptionManager mSubscriptionManager;
    /**
     * Pixel height used for the enlarged image, set from the loaded drawable's intrinsic height
     * plus 200; it stays 0 until the image has loaded.
     */
    private int mImageHeight;
    private boolean mDirectStart;
    /**
     * Set when any add or remove favourite request succeeds and never reset afterwards;
     * onBackPressed uses it to decide whether to return a CHANGED result.
     */
    private boolean mFavouriteChanged;
    /**
     * Null until the campaign LiveData delivers a value, and null again if it delivers null; the
     * share, favourite and image handlers return early while it is null.
     */
    private Campaign mCampaign;
    /**
     * Vendors of the campaign's chain, filled by startObservingChain; while it is null, the route
     * button uses the campaign's own coordinates.
     */
    private Vendors mChain;
    /**
     * Latest favourites list from the server; the favourite button checks it to choose between
     * removing and adding.
     */
    private Favourites mFavourites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_campaign);
        Toolbar toolbar = findViewById(R.id.toolbarMain);

        // Find views
        mProgressBarLoading = findViewById(R.id.progressBarLoading);
        mConstrainLayoutImage = findViewById(R.id.constraintLayoutCampaignImage);
        mBuyOrLogin = findViewById(R.id.textViewBuyOrLogin);
        mCampaignImage = findViewById(R.id.imageViewMainImage);
        mCampaignImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImageEnlarge();
            }
        });
        mImageViewEnlargener = findViewById(R.id.imageViewEnlargener);
        mImageViewEnlargener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImageEnlarge();
            }
        });

        // Share button implementation
        mSharing = findViewById(R.id.imageViewShare);
        mSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the campaign has loaded
                if (mCampaign == null) {
                    return;
                }
                // The long link is the share_campaign string with the campaign id appended
                // directly after it, and Firebase Dynamic Links shortens it asynchronously.
                DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                dynamicLinkBuilder.setLink(Uri.parse(getString(R.string.share_campaign)
                        + mCampaign.getId()));
                dynamicLinkBuilder.setDomainUriPrefix("https://share.example");
                dynamicLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());
                dynamicLinkBuilder.setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build());
                Task<ShortDynamicLink> shortDynamicLink = dynamicLinkBuilder.buildShortDynamicLink();
                // The listener is bound to this activity, so it is removed if the activity stops
                // before the short link is ready; a failed task shows nothing to the user.
                shortDynamicLink.addOnCompleteListener(CampaignActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // The shared text is the share_app_description string followed by the
                            // short link, offered through a chooser so the user picks the target
                            // app.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_description)
                                    + task.getResult().getShortLink());
                            startActivity(Intent.createChooser(sendIntent,
                                    getString(R.string.share_chooser_title)));
                        }
                    }
                });
            }
        });

        // Routing button implementation
        mRouting = findViewById(R.id.imageViewRouting);
        mRouting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the URI, for example while mCampaign is still null,
                // lands in the catch and shows the not-supported toast. The geo URI keeps 0,0 as
                // the map centre and puts the target in the q parameter with a label in
                // parentheses, e.g. geo:0,0?q=10.5,20.25(Title).
                try {
                    // Without a chain route to the campaign location, otherwise to the nearest vendor
                    String longLatString = "";
                    if (mChain == null) {
                        longLatString = "geo:0,0?q="
                                + mCampaign.getLatitude()
                                + ","
                                + mCampaign.getLongitude()
                                + "(" + mCampaign.getTitle() + ")";
                    } else {
                        // findNearestVendor gets the stored location and the campaign's chain id,
                        // and the vendor it returns supplies the coordinates and the label name.
                        Vendor vendor = mChain.findNearestVendor(
                                mSharedPrefManager.getLocationData().toLocation(),
                                mCampaign.getChainId()
                        );
                        longLatString = "geo:0,0?q=" + vendor.getLatitude() + "," + vendor.getLongitude()
                                + "(" + vendor.getName() +")";
                    }
                    Uri geoLocation = Uri.parse(longLatString);
                    // launchUri only starts the intent when some app resolves it, so with no map
                    // app nothing happens and no toast appears.
                    launchUri(geoLocation);
                } catch (Exception exception) {
                    try {
                        // The toast has its own try so that a failure while showing it cannot
                        // escape the click handler.
                        Toast.makeText(CampaignActivity.this, R.string.feature_not_supported_on_this_phone,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // noop
                    }
                }
            }
        });

        // Favourite button
        mButtonFavourites = findViewById(R.id.imageViewFavourites);
        mButtonFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting needs a stored phone number; without one, the sign-in activity is
                // started and onActivityResult clicks this button again if it returns OK.
                if (mSharedPrefManager.hasPhoneNumber()) {
                    // Nothing to favour until the campaign has loaded
                    if (mCampaign == null) {
                        return;
                    }
                    // Whether the last received favourites contain the campaign decides the
                    // action: a favoured campaign is removed and the icon turns gray, otherwise it
                    // is added and the icon turns pink.
                    if (Favourites.containsCampaign(mFavourites, mCampaign.getId())) {
                        // The observer is registered before the remove request goes out, so it is
                        // in place when the answer arrives.
                        ApiViewModel.observeNextAnswer(mApiViewModel.getFavourites(), CampaignActivity.this,
                                new Observer<Favourites>() {
                            @Override
                            public void onChanged(Favourites favourites) {
                                // A failed request changes nothing
                                if (favourites == null) {
                                    return;
                                }
                                // Records the change for onBackPressed and keeps the new list, so
                                // the next tap picks the right action.
                                mFavouriteChanged = true;
                                mFavourites = favourites;
                                mButtonFavourites
                                        .setColorFilter(ContextCompat.getColor(CampaignActivity.this, R.color.brataza_gray),
                                                PorterDuff.Mode.SRC_IN);
                            }
                        });
                        mApiViewModel.removeFavourite(mCampaign.getId());
                    } else {
                        ApiViewModel.observeNextAnswer(mApiViewModel.getFavourites(), CampaignActivity.this,
                                new Observer<Favourites>() {
                                    @Override
                                    public void onChanged(Favourites favourites) {
                                        // A failed request changes nothing
                                        if (favourites == null) {
                                            return;
                                        }
                                        mFavouriteChanged = true;
                                        mFavourites = favourites;
                                        mButtonFavourites
                                                .setColorFilter(ContextCompat.getColor(CampaignActivity.this, R.color.brataza_pink),
                                                        PorterDuff.Mode.SRC_IN);
                                    }
                                });
                        // Same order as the remove branch: the observer is registered first, then
                        // the add request is sent.
                        mApiViewModel.addFavourite(mCampaign.getId());
                    }
                } else {
                    startActivityForResult(new Intent(CampaignActivity.this, GoogleMobileNumberSigninActivity.class),
                            REQUEST_PHONE_VERIFICATION_FAVOURITES);
                }
            }
        });
        // These flags only make the buttons visible; a false flag leaves the views with the
        // visibility they already have.
        if (getResources().getBoolean(R.bool.favourite)) {
            mButtonFavourites.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.share_campaign)) {
            mSharing.setVisibility(View.VISIBLE);
        }

        // Set the properties of the actionbar (Toolbar)
        setSupportActionBar(toolbar);
        // Must come after setSupportActionBar, because the action bar used here is the toolbar
        // that call installs.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPrefManager = new SharedPrefManager(this);

        // Init the view model and fetch the favourites
        mApiViewModel = new ViewModelProvider(this)
                .get(ApiViewModel.class);
        // initRepository runs before any fetch on the view model. Favourites are requested early
        // so the list can already be there when the campaign arrives.
        mApiViewModel.initRepository();
        mApiViewModel.fetchFavourites();

        // Show loading until the campaign arrives
        mProgressBarLoading.setVisibility(View.VISIBLE);

        // If we use product codes, we start to check already in the beginning if user already logged in and has bought product
        // If so, don't want to show the button
        if (getResources().getBoolean(R.bool.product_code)) {
            // Three outcomes: when not logged in, the buy-or-login button is shown and billing is
            // connected; when logged in without a stored purchase, the server is asked for the
            // product code tied to the stored PHONE_NUMBER; when logged in with a purchase,
            // nothing more is done.
            if (!mSharedPrefManager.isLoggedIn()) {
                // Not logged in: show the buy or login button and prepare the subscriptions
                animateBuyOrLoginButton();
                initSubscriptionManager();
            } else if (!mSharedPrefManager.hasPurchaseProduct()) {
                // The observer is attached before requestProductCode is called, so it receives the
                // answer to this request.
                mApiViewModel.getProductCodeWithPhoneNumberResponse().observe(this,
                        new Observer<ProductCodeWithPhoneNumberResponse>() {
                            @Override
                            public void onChanged(ProductCodeWithPhoneNumberResponse phoneNumberWithProductCode) {
                                // A non-null answer confirms the login and stores its product
                                // code. A null answer logs the user out, empties PRODUCT_CODE and
                                // shows the button so they can buy or log in again.
                                if (phoneNumberWithProductCode != null) {
                                    // Logged in
                                    mSharedPrefManager
                                            .putString("PRODUCT_CODE",
                                                    phoneNumberWithProductCode.getProductCode());
                                    // The product code and phone number are stored
                                    mSharedPrefManager.setLoggedIn();
                                } else {
                                    // No product code, we get empty response from server
                                    mSharedPrefManager.setLoggedOut();
                                    mSharedPrefManager.putString("PRODUCT_CODE", "");
                                    animateBuyOrLoginButton();
                                }
                            }
                        });
                mApiViewModel.requestProductCode(mSharedPrefManager.getString("PHONE_NUMBER"));
            }
        }

        // Every delivered campaign, null or not, replaces mCampaign and attaches a favourites
        // observer that recolours the favourite icon from the latest list.
        mApiViewModel.getCampaign().observe(this, new Observer<Campaign>() {
            @Override
            public void onChanged(Campaign campaign) {
                mCampaign = campaign;
                mApiViewModel.getFavourites().observe(CampaignActivity.this, new Observer<Favourites>() {
                    @Override
                    public void onChanged(final Favourites favouritesRemote) {
                        mFavourites = favouritesRemote;
                        // The try covers mCampaign being null at that moment; the icon then keeps
                        // its current colour.
                        try {
                            if (Favourites.containsCampaign(favouritesRemote, mCampaign.getId())) {
                                mButtonFavourites
                                        .setColorFilter(ContextCompat.getColor(CampaignActivity.this, R.color.brataza_pink),
                                                PorterDuff.Mode.SRC_IN);
                            } else {
                                mButtonFavourites
                                        .setColorFilter(ContextCompat.getColor(CampaignActivity.this, R.color.brataza_gray),
                                                PorterDuff.Mode.SRC_IN);
                            }
                        } catch (Exception exception) {
                            // do nothing
                        }
                    }
                });
                // A loaded campaign fills the page, starts loading its chain's vendors for routing
                // and adds the benefits fragment. A null campaign means the fetch failed, and a
                // retry snackbar is shown.
                if (campaign != null) {
                    CampaignActivity.this.startObservingChain(String.valueOf(campaign.getChainId()));
                    ((TextView) findViewById(R.id.textViewDescription)).setText(mCampaign.getDescription());
                    ((TextView)findViewById(R.id.textViewUrl)).setText(mCampaign.getWeb());
                    findViewById(R.id.textViewUrl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent webView = new Intent(CampaignActivity.this, WebViewActivity.class);
                            // The visible link text comes from getWeb, but the address opened in
                            // WebViewActivity comes from getWebUrl.
                            webView.putExtra("URL", campaign.getWebUrl());
                            webView.putExtra("LOADING_TEXT", getString(R.string.webview_loading_text));
                            webView.putExtra("HEADER_TEXT", mCampaign.getTitle());
                            startActivity(webView);
                        }
                    });
                    // Loads into a custom target rather than straight into the view, so the
                    // drawable's intrinsic height can be recorded for the enlarged state.
                    Glide.with(CampaignActivity.this)
                            .load(campaign.getImage())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable,
                                              @Nullable Transition<? super Drawable> transition) {
                                    mCampaignImage.setImageDrawable(drawable);
                                    final int h = drawable.getIntrinsicHeight();
                                    Log.d(TAG, "Height: " + h);
                                    // Adds 200 pixels to the image's own height: a drawable 600
                                    // pixels tall gives an enlarged height of 800.
                                    mImageHeight = h + 200;
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // no op
                                }
                            });
                    CampaignActivity.this.getSupportActionBar().setTitle(campaign.getTitle());

                    // Track analytics
                    HashMap<String, String> params = new HashMap<>();
                    // Parameter keys come from string resources; the campaign id and vendor id are
                    // sent as strings with the select-content event.
                    params.put(getString(R.string.param_item_id), String.valueOf(mCampaign.getId()));
                    params.put(getString(R.string.param_vendor_id), String.valueOf(mCampaign.getVendorId()));
                    trackAnalytics(getString(R.string.event_select_content), params);

                    // Load campaign specific benefits
                    addBenefitsFragment();
                } else {
                    // Only on failure is the loading bar hidden here; after a successful load it
                    // stays visible until the benefits fragment calls hideProgressBar.
                    mProgressBarLoading.setVisibility(View.GONE);

                    // Show snackbar if no campaigns available
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main),
                            R.string.campaigns_not_fetched, Snackbar.LENGTH_INDEFINITE);
                    // The retry calls fetchCampaign again with the same intent id. Its result
                    // reaches this same observer, so a success fills the page and another failure
                    // shows a new snackbar.
                    snackbar.setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mApiViewModel.fetchCampaign(getIntent().getStringExtra(CAMPAIGNID));
                            Toast.makeText(CampaignActivity.this, R.string.vendors_loading,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    snackbar.show();
                }
            }
        });
        // Fetching starts only after every observer above is attached; DIRECT_START defaults to
        // false when the extra is missing.
        mApiViewModel.fetchCampaign(getIntent().getStringExtra(CAMPAIGNID));
        mDirectStart = getIntent().getBooleanExtra(DIRECT_START, false);
    }

    /**
     * Each call attaches another chain observer and then fetches; the latest Vendors value simply
     * overwrites mChain, which the route button reads.
     */
    public final void startObservingChain(String chainId) {
        mApiViewModel.getChain().observe(this, new Observer<Vendors>() {
            @Override
            public void onChanged(Vendors vendors) {
                mChain = vendors;
            }
        });
        mApiViewModel.fetchChainVendors(chainId);
    }

    /**
     * Adds the benefits fragment when none is attached under its class-name tag, and otherwise
     * delegates to that fragment's removeFragment.
     */
    public final void refreshBenefits() {
        if (getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getSimpleName()) == null) {
            addBenefitsFragment();
        } else {
            ((BenefitsFragment) getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getSimpleName())).removeFragment();
        }
    }

    /**
     * Any exception while building or sending the analytics data is swallowed, so tracking never
     * interrupts the page.
     */
    public final void trackAnalytics(String event, HashMap<String, String> values) {
        try {
            AnalyticsData analyticsData = new AnalyticsData(CampaignActivity.this, event, values);
            mApiViewModel.sendAnalytics(analyticsData);
        } catch (Exception e) {
            // Analytics failures are ignored
        }
    }

    @Override
    public void onBackPressed() {
        // With DIRECT_START, MainActivity is started first, so going back from a directly opened
        // campaign lands on the main screen.
        if (mDirectStart) {
            startActivity(new Intent(CampaignActivity.this, MainActivity.class));
        }
        // If changes happened, we want to refresh the main ui
        if (mFavouriteChanged) {
            // RESULT_OK and the CHANGED extra are set before finishing, so an activity that
            // started this one for a result can see that favourites changed.
            Intent intent = new Intent();
            intent.putExtra("CHANGED", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button, including the
        // direct-start and result handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes the button visible, then animates translationY over 500 ms so it ends 60 dp above its
     * layout position. Each call sets the click listener again.
     */
    public final void animateBuyOrLoginButton() {
        // Show the button with a slide-in animation
        mBuyOrLogin.setVisibility(View.VISIBLE);
        ObjectAnimator animation = ObjectAnimator.ofFloat(mBuyOrLogin, "translationY",
                -UiHelper.dpToPx(this, 60));
        animation.setDuration(500);
        animation.start();
        // Click listener for adding either directly login or free coupon
        mBuyOrLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do we have phone details
                if (!mSharedPrefManager.hasPhoneNumber()) {
                    // No phone number, we have to do the phone number verification
                    startActivityForResult(
                            new Intent(CampaignActivity.this, GoogleMobileNumberSigninActivity.class),
                            REQUEST_PHONE_VERIFICATION_WITH_BUY);
                } else {
                    // We have the phone details, we can now continue to the buy or login selection
                    showGenericBuyLoginFragment();
                }
            }
        });
    }

    /**
     * resolveActivity returns null when no installed app handles the URI; in that case this method
     * does nothing.
     */
    public final void launchUri(Uri geoLocation) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(geoLocation);
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Enlarging hides the enlarge icon, applies the stored height and reloads the image with
     * fitCenter. Collapsing restores the preview dimension, switches back to centre crop and shows
     * the icon again.
     */
    public final void toggleImageEnlarge() {
        // No image until the campaign has loaded
        if (mCampaign == null) {
            return;
        }
        mImageOpened = !mImageOpened;
        if (mImageOpened) {
            mImageViewEnlargener.setVisibility(View.GONE);
            mCampaignImage.getLayoutParams().height = mImageHeight;
            Glide.with(CampaignActivity.this)
                    .load(mCampaign.getImage())
                    .fitCenter()
                    .into(mCampaignImage);
            // requestLayout is needed because changing LayoutParams.height in place does not by
            // itself start a new layout pass.
            mCampaignImage.requestLayout();
        } else {
            // getDimension returns pixels as a float, which is cut to an int for the layout
            // height.
            mCampaignImage.getLayoutParams().height = (int) getResources()
                    .getDimension(R.dimen.campaign_image_preview);
            mCampaignImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViewEnlargener.setVisibility(View.VISIBLE);
            mCampaignImage.requestLayout();
        }
    }

    // We add the benefits Fragment
    public final void addBenefitsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The class-name tag lets refreshBenefits find this fragment later, and replace removes
        // any fragment already in the container.
        transaction.replace(R.id.constraintLayoutBenefits, BenefitsFragment.newInstance(), BenefitsFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * A non-null code is passed on as a purchase. mSubscriptionManager is only created by
     * initSubscriptionManager, so this path depends on onCreate's not-logged-in branch having run.
     */
    @Override
    public void onFreeCodeSuccess(String freeCode) {
        // If we have subscriptions, this is not null
        if (freeCode != null) {
            mSubscriptionManager.purchaseWithCode(freeCode);
        } else {
            // Signal that activation with free code was successful
            Snackbar.make(findViewById(R.id.main),
                    R.string.signin_success, Snackbar.LENGTH_LONG).show();
            // Check if logged in, only then we hide button!
            if (mSharedPrefManager.isLoggedIn()) {
                // We hide the button that leads to the free code dialog, we have now visited!
                mBuyOrLogin.setVisibility(View.GONE);
            }
            refreshBenefits();
        }
    }

    /**
     * The phone number goes to the dialog's factory; onDialogSelected supplies the stored
     * PHONE_NUMBER preference.
     */
    public final void showFreeCodeDialog(String phoneNumber) {
        FragmentManager fm = getSupportFragmentManager();
        FreeCodeDialogFragment.newInstance(phoneNumber).show(fm, FreeCodeDialogFragment.class.getSimpleName());
    }

    public final void showGenericBuyLoginFragment() {
        FragmentManager fm = getSupportFragmentManager();
        GenericBuyLoginDialogFragment.newInstance().show(fm, GenericBuyLoginDialogFragment.class.getSimpleName());
    }

    /**
     * Creates the manager, sets its listener before connecting, then connects. Purchases started
     * through purchaseWithCode report back through onPurchaseUpdated.
     */
    public final void initSubscriptionManager() {
        mSubscriptionManager = new GoogleSubscriptionManager(this);
        // Init the purchase manager link
        mSubscriptionManager.setListener(new GoogleSubscriptionManager.SubscriptionManagerListener() {
            @Override
            public void onPurchaseUpdated(@NonNull BillingResult billingResult, @Nullable Purchase purchase) {
                // On an OK result, the first SKU of the purchase is stored as the purchased
                // product, the user is marked logged in and the activity closes; any other
                // response code is ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // We have made purchase, now we log in and save the purchase
                    mSharedPrefManager.setPurchaseProduct(purchase.getSkus().get(0));
                    // Now we finally know that activation was a success!
                    mSharedPrefManager.setLoggedIn();
                    finish();
                }
            }

            @Override
            public void onPurchasesQueried(@NonNull List<Purchase> purchases) {
                // Not needed here
            }
        });
        mSubscriptionManager.connect();
    }

    public final void showPhoneNumberLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PhoneNumberLoginDialogFragment.newInstance().show(fm, PhoneNumberLoginDialogFragment.class.getSimpleName());
    }

    public final void showPromoCodeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PromoCodeDialogFragment.newInstance().show(fm, PromoCodeDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDialogSelected(final GenericBuyLoginDialogFragment.DialogSelection dialogSelection) {
        if (dialogSelection == GenericBuyLoginDialogFragment.DialogSelection.BUY) {
            // Show the fragment dialog for adding promocode, if this is a success, we will initiate the purchase
            showPromoCodeDialog();
        } else if (dialogSelection == GenericBuyLoginDialogFragment.DialogSelection.LOGIN) {
            // Show the fragment dialog for login directly with code
            showPhoneNumberLoginDialog();
        } else {
            // Show the fragment dialog for free coupon
            showFreeCodeDialog(mSharedPrefManager.getString("PHONE_NUMBER"));
        }
    }

    /**
     * Follows the null-code branch of onFreeCodeSuccess: a success snackbar, the button hidden
     * only if the user is now logged in, then a benefits refresh.
     */
    @Override
    public void onPhoneNumberCheckSuccess() {
        // Signal that activation was successful
        Snackbar.make(findViewById(R.id.main),
                R.string.signin_success, Snackbar.LENGTH_LONG).show();
        // Check if logged in, only then we hide button!
        if (mSharedPrefManager.isLoggedIn()) {
            // We hide the button that leads to the free code dialog, we have now visited!
            mBuyOrLogin.setVisibility(View.GONE);
        }
        // Refresh benefits
        refreshBenefits();
    }

    /**
     * A null promo code is ignored. A non-null code starts a purchase through the subscription
     * manager, and its outcome arrives in onPurchaseUpdated.
     */
    @Override
    public void onPromoCodeSelected(@Nullable String promoCode) {
        if (promoCode != null) {
            // We can now try the promo code validation!
            mSubscriptionManager.purchaseWithCode(promoCode);
        }
    }

    /**
     * Called by BenefitsFragment; after a successful campaign load, this is the only place the
     * loading bar is hidden.
     */
    @Override
    public void hideProgressBar() {
        mProgressBarLoading.setVisibility(View.GONE);
    }

    /**
     * Both requests resume only on RESULT_OK; a cancelled verification leaves the screen as it
     * was.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful phone verification, continue with the action that required it
        if (requestCode == REQUEST_PHONE_VERIFICATION_WITH_BUY) {
            if (resultCode == RESULT_OK) {
                showGenericBuyLoginFragment();
            }
        }
        if (requestCode == REQUEST_PHONE_VERIFICATION_FAVOURITES) {
            if (resultCode == RESULT_OK) {
                // performClick runs the favourite listener again: it goes ahead if a phone number
                // is now stored, and otherwise starts verification again.
                mButtonFavourites.performClick();
            }
        }
    }
}
