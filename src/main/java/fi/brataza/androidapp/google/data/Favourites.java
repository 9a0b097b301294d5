/*
 * Holds the favourites list read from the "favorites" key. containsCampaign returns false for a
 * null holder and otherwise scans the list for a matching campaign id.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Favourites {

    public static boolean containsCampaign(Favourites favourites, int campaignId) {
        if (favourites == null) {
            return false;
        }

        for (Favourite f : favourites.getFavourites()) {
            if (f.getCampaignId() == campaignId) {
                return true;
            }
        }

        return false;
    }

    @SerializedName("favorites")
    private List<Favourite> favourites;

    public List<Favourite> getFavourites() {
        return favourites;
    }

}
