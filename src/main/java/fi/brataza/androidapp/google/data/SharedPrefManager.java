package fi.brataza.androidapp.google.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fi.brataza.androidapp.google.R;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wraps the private SETTINGS_PREFS file. Every write goes through one shared editor and is
 * committed synchronously before the method returns.
 */
public class SharedPrefManager {
    public static final String LAST_PURCHASE_EXPIRATION_DATE = "LAST_PURCHASE_EXPIRATION_DATE";
    public static final String DEFAULT_PURCHASE_PRODUCT = "DEFAULT_PURCHASE_PRODUCT";
    private static final String PURCHASE_PRODUCT = "PURCHASE_PRODUCT";
    public static final String SERVICE_PAGE = "SERVICE_PAGE";
    public static final String THIRD_PARTY_URL = "THIRD_PARTY_URL";
    public static final String INSTRUCTIONS_URL = "INSTRUCTIONS_URL";
    public static final String TAXI_NUMBER = "TAXI_NUMBER";
    public static final String CONTACT_URL = "CONTACT_URL";
    public static final String FEEDBACK_URL = "FEEDBACK_URL";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String USER_ID = "USER_ID";
    public static final String LAST_LOCATION = "LOCATION";
    private static final String SETTINGS_PREFS = "SETTINGS_PREFS";
    public static final String PRODUCT_CODE = "PRODUCT_CODE";
    public static final String FIRST_START = "FIRST_START";
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String PUSHTOKEN ="PUSHTOKEN";
    public static final String STARTED = "STARTED";
    public static final String PROMO_CODES = "PROMO_CODES";
    public static final String BENEFIT_TIMERS = "BENEFIT_TIMER";
    private static final String SEARCH_CONTENT = "SEARCH_CONTENT";


    private final Context context;
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    //List of used types
    private Type listOfBenefitTimers = new TypeToken<Set<BenefitTimer>>() {}.getType();
    /**
     * TypeToken keeps the generic element type, so Gson builds CampaignSearchContent objects
     * instead of untyped maps.
     */
    private Type listOfSearchContent = new TypeToken<List<CampaignSearchContent>>() {}.getType();
    private Type listOfPromoCodes = new TypeToken<PromoCodes>() {}.getType();

    /**
     * Get string setting
     *
     * @param key one of the data keys
     * @return data associated with key
     */
    public String getString(String key) {
        // A missing key reads as an empty string, not null. Gson turns that empty input into null,
        // which the JSON readers below must handle.
        return pref.getString(key, "");
    }

    /**
     * Find if benefit timer exists with given id's
     *
     * @param campaignId    given campaign id
     * @param benefitOrderId    given order id
     * @return benefit timer
     */
    public BenefitTimer findBenefitTimer(int campaignId, int benefitOrderId) {
        String json = getString(BENEFIT_TIMERS);
        Gson gson = new Gson();
        // Null when no timers have been stored yet.
        Set<BenefitTimer> benefitTimerSet = gson.fromJson(json, listOfBenefitTimers);

        if(benefitTimerSet == null) {
            return null;
        }

        for(BenefitTimer benefitTimer : benefitTimerSet) {

            // Expired timers never match, even though they stay stored until the next
            // saveBenefitTimer prunes them.
            if(benefitTimer.getCampaignId() == campaignId &&
                    benefitTimer.getBenefitOrderId() == benefitOrderId &&
                    !benefitTimer.isExpired()) {
                return benefitTimer;
            }
        }

        return null;
    }

    /**
     * Get boolean setting
     *
     * @param key String key
     * @return boolean value
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    /**
     * Get location object saved on SharedPreferences, or the default location if it cannot be read
     *
     * @return location object with latitude and longitude
     */
    public LocationData getLocationData() {
        LocationData locationData;
        try {
            Gson gson = new Gson();
            String json = getString(LAST_LOCATION);
            locationData = gson.fromJson(json, LocationData.class);
            // A missing value is thrown so that it takes the same fallback path as unreadable
            // JSON.
            if (locationData == null) throw new IllegalStateException("No location saved");
            return locationData;
        } catch (Exception e) {
            // Any read or parse failure falls back to the default coordinates in the string
            // resources.
            return new LocationData(context.getString(R.string.default_lat),
                    context.getString(R.string.default_lng));
        }
    }

    /**
     * Get saved promo codes
     *
     * @return PromoCodes
     */
    public PromoCodes getPromoCodes() {
        String json = getString(PROMO_CODES);
        Gson gson = new Gson();
        // Returns null when nothing has been saved under PROMO_CODES.
        return gson.fromJson(json, listOfPromoCodes);
    }

    /**
     * Get content for search
     *
     * @return List<CampaignSearchContent> for search
     */
    public List<CampaignSearchContent> getSearchContent() {
        Gson gson = new Gson();
        String json = getString(SEARCH_CONTENT);
        // Returns null when nothing has been saved yet.
        return gson.fromJson(json, listOfSearchContent);
    }

    /**
     * Check if user is logged in application
     *
     * @return boolean value
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(LOGGED_IN, false);
    }

    /**
     * Check if user phone number is saved on prefs
     *
     * @return true if phone number is saved
     */
    public boolean hasPhoneNumber() {
        String phone = pref.getString(PHONE_NUMBER, "");
        // Values shorter than five characters count as no number; for example "1234" gives false.
        return phone.length() >= 5;
    }

    /**
     * Check if a purchase product id is saved
     *
     * @return true if purchase product id is found
     */
    public boolean hasPurchaseProduct() {
        // The null default makes an absent key false, while a stored empty string still counts as
        // present.
        return pref.getString(PURCHASE_PRODUCT, null) != null;
    }

    /**
     * Remove expired benefit timers through the given iterator.
     *
     * @param iterator current iterator
     */
    public final void removeExpiredBenefitTimers(Iterator iterator) {
        // Removing through the iterator lets elements be dropped during the walk without a
        // ConcurrentModificationException. Every element must be a BenefitTimer, or the cast
        // throws.
        while(iterator.hasNext()) {

            BenefitTimer timer = (BenefitTimer) iterator.next();
            if(timer.isExpired()) {
                iterator.remove();
            }
        }
    }

    /**
     * Constructor
     * @param context current context
     */
    public SharedPrefManager(Context context) {
        this.context = context;
        // One editor is kept for the manager's whole lifetime and is reused by every put method.
        pref = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Put key and string value into SharedPreferences
     *
     * @param key   data key
     * @param value data value
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit() writes to disk on the calling thread. Its success result is ignored.
        editor.commit();
    }

    /**
     * Save Benefit timer into SharedPreferences
     *
     * @param benefitTimer benefit timer
     */
    public void saveBenefitTimer(BenefitTimer benefitTimer) {
        //Get timers from prefs
        String json = getString(BENEFIT_TIMERS);
        Gson gson = new Gson();

        Set<BenefitTimer> benefitTimers = gson.fromJson(json, listOfBenefitTimers);
        // A missing or empty stored value starts a fresh set.
        if(benefitTimers == null){
            benefitTimers = new HashSet<>();
        }

        // Expired timers are pruned on every save, so the stored set does not grow without bound.
        removeExpiredBenefitTimers(benefitTimers.iterator());

        //Add new benefit timer to list
        benefitTimers.add(benefitTimer);

        //Store value
        putString(BENEFIT_TIMERS, gson.toJson(benefitTimers, listOfBenefitTimers));
    }

    /**
     * Add boolean with its key to shared preferences
     *
     * @param key   String key for value
     * @param value boolean value
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Save property to store user login state as logged in
     */
    public void setLoggedIn() {
        editor.putBoolean(LOGGED_IN, true);
        editor.commit();
    }

    /**
     * Save property to store user login state as logged out
     */
    public void setLoggedOut() {
        editor.putBoolean(LOGGED_IN, false);
        editor.commit();
    }

    /**
     * Clear purchase product id from sharedPreferences
     */
     public void clearPurchaseProduct() {
        // Putting null removes the key, so hasPurchaseProduct() returns false afterwards.
        editor.putString(PURCHASE_PRODUCT, null);
        editor.commit();
    }

    /**
     * Set purchase product to shared preferences
     *
     * @param productId String id
     */
    public void setPurchaseProduct(String productId) {
        editor.putString(PURCHASE_PRODUCT, productId);
        editor.commit();
    }

    /**
     * Save content for search to shared preferences
     *
     * @param campaignSearchContentList List of campaigns for search
     */
    public void saveSearchContent(List<CampaignSearchContent> campaignSearchContentList) {
        Gson gson = new Gson();
        String json = gson.toJson(campaignSearchContentList, listOfSearchContent);
        putString(SEARCH_CONTENT, json);
    }
}
