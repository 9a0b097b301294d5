/*
 * Reply carrying an in-app code, a product code and a phone number. Each starts as an empty
 * string, so a key absent from the JSON reads as "" and not as null.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

public class ProductCodeWithPhoneNumberResponse {

    @SerializedName("inappcode")
    private String inAppCode = "";
    @SerializedName("productcode")
    private String productCode = "";
    @SerializedName("phonenumber")
    private String phoneNumber = "";

    public String getInAppCode() {
        return inAppCode;
    }

    public String getProductCode() {
        return productCode;
    }

}
