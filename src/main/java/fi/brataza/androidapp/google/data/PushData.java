package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

import java.io.Serializable;

public class PushData implements Serializable
{
    public static final String STARTING_DATA = "STARTING_DATA";
    public static final String CAMPAIGNID = "campaignid";

    @c_2("campaignid")
    private String campaignId = "";
    @c_2("campaigntype")
    private String campaignType;
    // "BENEFITGEOFENCE", "SIMPLENOTIFICATION", "TIMEDNOTIFICATION"..

    private String categories;
    @c_2("campaignheader")
    private String campaignHeader;
    @c_2("campaigntitle")
    private String campaignTitle;
    @c_2("campaignimage")
    private String campaignImage;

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
