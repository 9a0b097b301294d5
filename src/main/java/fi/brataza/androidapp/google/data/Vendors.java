/*
 * Wraps the store list read from the JSON name "stores" and, for one chain, picks the store
 * closest to a given location.
 */
package fi.brataza.androidapp.google.data;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Vendors {
    @SerializedName("stores")
    private List<Vendor> vendors;



    /**
     * Returns null when no store has the chain id; otherwise it overwrites the distance of each
     * matching store before choosing.
     */
    public Vendor findNearestVendor(Location userLocation, int vendorChainId){
        List<Vendor> filteredStoreList = new ArrayList<Vendor>();
        for (Vendor vendor : vendors){
            if (vendor.getChainId() == vendorChainId){
                filteredStoreList.add(vendor);
            }
        }

        if (filteredStoreList.size() == 0){
            return null;
        }

        // One-element buffer that distanceBetween fills with metres, reused for every store.
        float[] results = new float[1];
        for (Vendor vendor : filteredStoreList){
            Location.distanceBetween(vendor.getLatitude(), vendor.getLongitude(), userLocation.getLatitude(), userLocation.getLongitude(), results);
            int distance = Math.round(results[0]);
            vendor.setDistance(distance);
        }

        // Ascending by distance, so the head is nearest; stores at 120 and 45 metres sort as 45,
        // 120.
        Collections.sort(filteredStoreList, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor, Vendor vendor2) {
                return vendor.getDistance() - vendor2.getDistance();
            }
        });

        return filteredStoreList.get(0);
    }
}
