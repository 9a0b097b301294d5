package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for list promo codes values.
 */
public class PromoCodes {

    @SerializedName("promocodes")
    private List<PromoCode> promoCodes = new ArrayList<>();

    public PromoCodes() { }

    /**
     * Try to find the product id that requested promo code name.
     *
     * @param name - The promo code name as {@link String}.
     * @return {@link String}
     */
    public String findProduct(String name) {
        // The list starts empty, but parsed data can set it to null.
        if (promoCodes == null) {
            return null;
        }

        // Returns the product of the first case-insensitive match, e.g. "summer" matches "SUMMER".
        // Returns null when nothing matches.
        for (PromoCode p : promoCodes) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p.getProduct();
            }
        }

        return null;
    }
}
