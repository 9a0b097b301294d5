/*
 * One favourite entry; the campaign id is read from the "campaignid" key and defaults to 0.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

public class Favourite {
    @SerializedName("campaignid")
    private int campaignId = 0;
    private String title;

    public int getCampaignId() {
        return campaignId;
    }
}
