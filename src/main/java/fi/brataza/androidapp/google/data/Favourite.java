package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

public class Favourite {
    @c_2("campaignid")
    private int campaignId = 0;
    private String title;

    public int getCampaignId() {
        return campaignId;
    }
}
