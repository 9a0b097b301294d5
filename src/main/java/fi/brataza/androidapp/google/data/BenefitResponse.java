/*
 * Pairs a campaign id with a benefit order id and exposes neither through accessors.
 */
package fi.brataza.androidapp.google.data;

public class BenefitResponse {

    private int campaignId;
    private int benefitOrderId;

}
