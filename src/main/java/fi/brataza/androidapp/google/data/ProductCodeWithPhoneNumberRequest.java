/*
 * Request body pairing a phone number with a product code and the user's coordinates, which Gson
 * writes under the lowercase keys given.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

public class ProductCodeWithPhoneNumberRequest {

    private String lat;
    private String lng;
    @SerializedName("phonenumber")
    private String phoneNumber;
    @SerializedName("productcode")
    private String productCode;

    public ProductCodeWithPhoneNumberRequest(LocationData locationData, String phoneNumber, String productCode) {
        this.lat = locationData.getLat();
        this.lng = locationData.getLng();
        this.phoneNumber = phoneNumber;
        this.productCode = productCode;
    }

    /**
     * Leaves lat, lng and productCode null, and Gson omits null fields from its output by default.
     */
    public ProductCodeWithPhoneNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
