/*
 * Wraps a mutable campaign list and reorders it in place, either by plain title or by distance
 * from the user after each distance is recomputed. For a campaign in a chain, the distance and
 * vendor come from that chain's nearest vendor when one is found. filterFavourites builds a new
 * list of the campaigns whose id appears among the favourites.
 */
package fi.brataza.androidapp.google.data;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Campaigns {
    private List<Campaign> campaigns;

    public Campaigns() {
        this.setCampaigns(new ArrayList<Campaign>());
    }

        public Campaigns(List<Campaign> campaigns) {
        this.setCampaigns(campaigns);
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public List<Campaign> sortByTitle() {
        // Sorts regardless of case by comparing upper-cased plain titles; the list is sorted in
        // place and the same list is returned.
        Collections.sort(campaigns, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign campaign1, Campaign campaign2) {
                return campaign1.getPlainTitle().toUpperCase().compareTo(campaign2.getPlainTitle().toUpperCase());
            }
        });

        return campaigns;
    }

    public void setCampaigns(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }


    public List<Campaign> updateDistances(Vendors vendors, Location userLocation) {

        // A one-element array reused for each campaign, because distanceBetween writes the
        // distance in meters into index 0.
        float[] distanceArray = new float[1];
        for (Campaign campaign : getCampaigns()) {
            Location.distanceBetween(
                    campaign.getLatitude(),
                    campaign.getLongitude(),
                    userLocation.getLatitude(),
                    userLocation.getLongitude(),
                    distanceArray);
            // Rounds to whole meters, so 1234.6 becomes 1235.
            campaign.setDistance(Math.round(distanceArray[0]));

            if (campaign.getChainId() != 0) {
                Vendor nearestVendor = vendors.findNearestVendor(userLocation, campaign.getChainId());
                if (nearestVendor != null) {
                    campaign.setDistance(nearestVendor.getDistance());
                    campaign.setVendor(nearestVendor);
                }
            }
        }

        // Sort campaigns to distance order.
        Collections.sort(campaigns, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign campaign, Campaign campaign2) {
                return campaign.getDistance() - campaign2.getDistance();
            }
        });

        return getCampaigns();
    }

    public static List<Campaign> filterFavourites(Campaigns campaigns, Favourites favourites) {
        List<Campaign> result = new ArrayList<Campaign>();
        // A campaign matched by several favourites with the same id is added once for each match.
        for (Campaign c : campaigns.getCampaigns()) {
            for (Favourite f : favourites.getFavourites()) {
                if (c.getId() == f.getCampaignId()) {
                    result.add(c);
                }
            }
        }
        return result;
    }
}
