/*
 * Request body for a benefit of one campaign at one store, carrying the user's coordinates. Gson
 * writes the id fields under the lowercase keys given by SerializedName and writes lat and lng
 * under their field names.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

public class BenefitRequest {
    @SerializedName("campaignid")
    private int campaignId;
    @SerializedName("storeid")
    private int storeId;
    private double lat;
    private double lng;
    @SerializedName("benefitorderid")
    private int benefitOrderId;

    public BenefitRequest(int campaignId, int storeId, double lat, double lng, int benefitOrderId) {
        this.campaignId = campaignId;
        this.storeId = storeId;
        this.lat = lat;
        this.lng = lng;
        this.benefitOrderId = benefitOrderId;
    }
}
