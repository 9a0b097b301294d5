package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

public class BenefitRequest {
    @c_2("campaignid")
    private int campaignId;
    @c_2("storeid")
    private int storeId;
    private double lat;
    private double lng;
    @c_2("benefitorderid")
    private int benefitOrderId;

    public BenefitRequest(int campaignId, int storeId, double lat, double lng, int benefitOrderId) {
        this.campaignId = campaignId;
        this.storeId = storeId;
        this.lat = lat;
        this.lng = lng;
        this.benefitOrderId = benefitOrderId;
    }
}
