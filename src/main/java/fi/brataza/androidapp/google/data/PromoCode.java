package fi.brataza.androidapp.google.data;

/**
 * Class for single promo code item that contain the name and the linked
 * product id.
 */
public class PromoCode {

    // The name of promo code.
    private String name;

    // The linked product id.
    private String product;

    /**
     * Default constructor for GSON
     */
    public PromoCode() { }

    /** Getters */

    public String getName() {
        // PromoCodes.findProduct compares this name ignoring case.
        return name;
    }

    public String getProduct() {
        return product;
    }
}
