/*
 * Carries the campaign fields of a push notification, read from the JSON keys given by
 * SerializedName or filled through setters. It implements Serializable so that the whole object
 * can be passed as one value. STARTING_DATA and CAMPAIGNID are public key names, and CAMPAIGNID
 * equals the JSON key of campaignId.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushData implements Serializable
{
    public static final String STARTING_DATA = "STARTING_DATA";
    public static final String CAMPAIGNID = "campaignid";

    /**
     * Starts as an empty string, while type, categories, header, title and image start as null.
     */
    @SerializedName("campaignid")
    private String campaignId = "";
    @SerializedName("campaigntype")
    private String campaignType;
    // "BENEFITGEOFENCE", "SIMPLENOTIFICATION", "TIMEDNOTIFICATION"..

    private String categories;
    @SerializedName("campaignheader")
    private String campaignHeader;
    @SerializedName("campaigntitle")
    private String campaignTitle;
    @SerializedName("campaignimage")
    private String campaignImage;

    /**
     * Its constant names match the campaignType values noted above; valueOf on any other string
     * throws IllegalArgumentException.
     */
    public enum PushType
    {
        BENEFITGEOFENCE, SIMPLENOTIFICATION, TIMEDNOTIFICATION;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public PushData() {

    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public String getCampaignHeader() {
        return campaignHeader;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }


    public void setCampaignHeader(String campaignHeader) {
        this.campaignHeader = campaignHeader;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setCampaignImage(String campaignImage) {
        this.campaignImage = campaignImage;
    }

    public void setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
    }
}
