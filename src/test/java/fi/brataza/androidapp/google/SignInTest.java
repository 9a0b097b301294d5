/*
 * Drives the drawer of MainActivity through the phone-number, activation-code and promo-code
 * flows. It checks what each flow leaves in SharedPrefManager, in toasts and in which drawer items
 * show. setUp resets the API and clears the recorded billing queries, so each test starts with no
 * sign-in and no SKUs. The BillingSkus shadow copies the SKU list of every billing query built,
 * which is how the tests see which product a code led to. Dialog fragments are found by their
 * simple class name as tag. Results that arrive later are polled for with StartApp.await, whose
 * suppliers return null for "not yet".
 */
package fi.brataza.androidapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.navigation.NavigationView;

import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.google.GoogleMobileNumberSigninActivity;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;
import fi.brataza.androidapp.google.ui.fragment.FreeCodeDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PhoneNumberLoginDialogFragment;
import fi.brataza.androidapp.google.ui.fragment.PromoCodeDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Signing in with a phone number, activation codes and buying through the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.BillingSkus.class)
public class SignInTest {

    /**
     * Used for the check that fails. The other tests save it as the phone number so the drawer
     * items open their dialogs instead of the sign-in activity.
     */
    private static final String UNREGISTERED = "+358409999999";
    private SharedPrefManager prefs;

    @Before
    public void setUp() {
        ApiStandIn.start().reset();
        // The list is static and shared by every builder, so without clearing it, SKUs from an
        // earlier test would leak into this one.
        BillingSkus.skus.clear();
        prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
    }

    /** The phone number is asked before buying or using a code, then the login dialog checks it, each check once. */
    @Test
    public void phoneNumberSignIn() throws Exception {
        MainActivity main = StartApp.startMain(null);
        // With no phone number saved, both the buy item and the activation-code item start the
        // sign-in activity for a result instead of showing their dialogs.
        for (int item : new int[]{R.id.nav_buy, R.id.nav_activation_code}) {
            main.onNavigationItemSelected(menu(main).findItem(item));
            assertEquals(new ComponentName(main, GoogleMobileNumberSigninActivity.class),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        }
        // The failing number goes first, so the second pass checks that a fresh dialog signs in
        // and that the earlier failure toast isn't shown again.
        for (String phone : new String[]{UNREGISTERED, "+358401234567"}) {
            View dialog = dialog(main, R.id.nav_signin, PhoneNumberLoginDialogFragment.class);
            // Resetting here means the toast count at the end counts only toasts from the last
            // pass.
            ShadowToast.reset();
            dialog.findViewById(R.id.textViewDialogEnterPhoneNumber).performClick();
            // The same intent is passed to receiveResult below, so the dialog that asked gets the
            // answer.
            Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity signin = Robolectric.buildActivity(GoogleMobileNumberSigninActivity.class, ask).setup().get();
            EditText field = signin.findViewById(R.id.editTextPhoneNumber);
            String saved = prefs.getString(SharedPrefManager.PHONE_NUMBER);
            // Four characters are refused: the field shows an error, the activity stays open and
            // the saved number is left as it was.
            field.setText("1234");
            signin.findViewById(R.id.buttonPhoneNumberSave).performClick();
            assertNotNull(field.getError());
            assertFalse(signin.isFinishing());
            assertEquals(saved, prefs.getString(SharedPrefManager.PHONE_NUMBER));
            field.setText(phone);
            signin.findViewById(R.id.buttonPhoneNumberSave).performClick();
            assertTrue(signin.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
            assertEquals(phone, prefs.getString(SharedPrefManager.PHONE_NUMBER));
            // Delivers RESULT_OK for that request to MainActivity, which fills the dialog's text
            // view with the number just saved.
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
            assertEquals(phone, ((TextView) dialog.findViewById(R.id.textViewDialogEnterPhoneNumber)).getText().toString());
            dialog.findViewById(R.id.buttonDialogCheckPhoneNumber).performClick();
            if (phone.equals(UNREGISTERED)) {
                awaitToast(main, R.string.signin_not_success_phone_check_failure);
                assertFalse(prefs.isLoggedIn());
                assertSignInItemsVisible(main, true);
                ShadowDialog.getLatestDialog().cancel(); // closed; the next check is made in a new dialog
                // Lets the cancel finish before the next pass opens a new dialog from the drawer.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The login comes with the answer to the check, which arrives later, so it is polled for.
        StartApp.await("the sign-in", () -> prefs.isLoggedIn() ? true : null);
        assertEquals(0, ShadowToast.shownToastCount()); // the earlier failure isn't shown again
        // The product code saved on login is taken from the answer to the successful check.
        assertEquals("PC-HKI-7F3A21", prefs.getString(SharedPrefManager.PRODUCT_CODE));
        assertSignInItemsVisible(main, false);
    }

    /**
     * Activation codes, each answered once: a wrong one, one for a purchase (which billing leaves unpaid)
     * and a product code.
     */
    @Test
    public void activationCodes() throws Exception {
        // A saved phone number makes the activation-code item show its dialog directly.
        prefs.putString(SharedPrefManager.PHONE_NUMBER, UNREGISTERED);
        MainActivity main = StartApp.startMain(null);
        View dialog = dialog(main, R.id.nav_activation_code, FreeCodeDialogFragment.class);
        useCode(dialog, "NOSUCHCODE");
        awaitToast(main, R.string.dialog_free_code_not_accepted);
        assertFalse(prefs.isLoggedIn());

        useCode(dialog, "SUMMERPASS"); // typed again in the same dialog
        // The purchase code leads to a billing query; waiting until a SKU is recorded shows that
        // the purchase path was taken.
        StartApp.await("the purchase", () -> BillingSkus.skus.isEmpty() ? null : true);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one SKU is recorded: the wrong code before it made no billing query.
        assertEquals(Arrays.asList("discover_helsinki_summer_pass"), BillingSkus.skus);
        assertFalse(prefs.isLoggedIn());
        // Billing leaves the purchase unpaid, so the user stays logged out and all three sign-in
        // items stay visible.
        assertSignInItemsVisible(main, true);

        useCode(dialog(main, R.id.nav_activation_code, FreeCodeDialogFragment.class), "HELSINKI2024");
        StartApp.await("the sign-in", () -> prefs.isLoggedIn() ? true : null);
        assertEquals("PC-HKI-FREE30", prefs.getString(SharedPrefManager.PRODUCT_CODE));
        assertEquals(main.getString(R.string.dialog_free_code_accepted), ShadowToast.getTextOfLatestToast());
        assertSignInItemsVisible(main, false);
    }

    /** A promo code's product, else the default product, goes to billing, which leaves it unpaid. */
    @Test
    public void promoCodePurchase() throws Exception {
        prefs.putString(SharedPrefManager.PHONE_NUMBER, UNREGISTERED);
        MainActivity main = StartApp.startMain(null);
        // The known code comes first and the unknown one second, so the recorded SKUs are that
        // code's product and then the default purchase product, in that order.
        for (String code : new String[]{"HELSINKI2026", "NOSUCHPROMO"}) {
            View dialog = dialog(main, R.id.nav_buy, PromoCodeDialogFragment.class);
            ((EditText) dialog.findViewById(R.id.editTextDialogPromoCode)).setText(code);
            dialog.findViewById(R.id.buttonDialogUsePromoCode).performClick();
            // Runs the work queued by the click, so the billing query for this code is built
            // before the next dialog opens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // HELSINKI2026 maps to the week product, as in the promo codes asserted in
        // MainApplicationTest. NOSUCHPROMO finds no product and falls back to the default purchase
        // product, the month product.
        assertEquals(Arrays.asList("discover_helsinki_week", "discover_helsinki_month"), BillingSkus.skus);
        assertFalse(prefs.isLoggedIn());
        assertSignInItemsVisible(main, true);
    }

    /** Types the code in the activation code dialog and uses it. */
    private static void useCode(View dialog, String code) {
        ((EditText) dialog.findViewById(R.id.editTextDialogBuyCode)).setText(code);
        dialog.findViewById(R.id.buttonDialogUseCode).performClick();
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Selects the drawer item and returns the view of the dialog fragment it shows. */
    private static View dialog(MainActivity main, int item, Class<? extends Fragment> type) {
        // Showing a dialog fragment only queues its transaction; idling the main looper commits
        // it, so the fragment and its view exist before the lookup.
        main.onNavigationItemSelected(menu(main).findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        assertNotNull(type.getSimpleName(), fragment);
        return fragment.getView();
    }

    private static void awaitToast(Activity activity, int text) throws InterruptedException {
        // Compares only the latest toast, and the supplier gives null until the text matches, so
        // await keeps polling.
        StartApp.await(activity.getString(text), () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    private static void assertSignInItemsVisible(MainActivity main, boolean visible) {
        // The three items share one state: all shown while logged out, all hidden once logged in.
        for (int item : new int[]{R.id.nav_signin, R.id.nav_buy, R.id.nav_activation_code}) {
            assertEquals(visible, menu(main).findItem(item).isVisible());
        }
    }

    /** Records the subscriptions asked from the Play Billing client (the query it gets is built here). */
    @Implements(className = "com.android.billingclient.api.SkuDetailsParams$Builder", isInAndroidSdk = false)
    public static class BillingSkus {
        /**
         * Static because Robolectric makes a shadow for each builder; one list collects the SKUs
         * of all of them, and setUp clears it.
         */
        static final List<String> skus = new ArrayList<>();
        /**
         * The real builder instance behind this shadow, injected by Robolectric.
         */
        @RealObject private Object builder;

        @Implementation
        protected SkuDetailsParams build() {
            // Runs the builder's own build through the reflector, so the real params are made and
            // returned; the shadow only copies their SKU list.
            SkuDetailsParams params = reflector(Builder.class, builder).build();
            skus.addAll(params.getSkusList());
            return params;
        }

        @ForType(className = "com.android.billingclient.api.SkuDetailsParams$Builder")
        interface Builder {
            @Direct
            SkuDetailsParams build();
        }
    }
}
