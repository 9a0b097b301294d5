/*
 * Models one campaign read from JSON and derives display values from it: a plain-text title with
 * the HTML removed, a web link with a scheme, and a distance label. The distance is held in meters
 * and replaced through setDistance, as Campaigns.updateDistances does using the user's location.
 */
package fi.brataza.androidapp.google.data;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;

public class Campaign {

    private static final int KILOMETER = 1000;
    private static final int TEN_KILOMETERS = 10 * KILOMETER;

    private int id;
    private String title;
    private String description;
    private String image;

    private int vendorId;

    private String feedback;
    private int distance;

    private double latitude;
    private double longitude;

    private String web;

    private String categories;
    private int firstCategory;
    private Vendor vendor;

    private String vendorName;
    private String notificationTitle;

    private String otherVendors;
    private int chainId;
    private String openPeriods;
    private String tags;
    private String fromDate;
    private String toDate;
    private String fromTime;
    private String toTime;
    private String couponUsed;

    private int coupon;
    private int group;
    private int routing;
    private int displayOrder;
    private String campaignType;


    /**
     * Gives these string fields non-null defaults; Gson uses this no-arg constructor, so fields
     * absent from the JSON keep them, and search text built from the notification title gets ""
     * instead of "null".
     */
    public Campaign() {
        this.couponUsed = "";
        this.displayOrder = 0;
        this.tags = "";
        this.notificationTitle = "";
    }

    public int getId() {
        return id;
    }

    public String getCategories() {
        return categories;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parses the title as HTML and keeps only the text, so "<b>Cafe</b>" becomes "Cafe"; Campaigns
     * sorts by this value.
     */
    public String getPlainTitle() {
        String plain;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plain = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT).toString();
        } else {
            plain = Html.fromHtml(title).toString();
        }
        return plain;
    }

    public String getWebUrl() {
        String url = "";
        // A web value that contains "http" is kept as it is; otherwise plain http is prepended,
        // unlike Benefit.getFullUrl, which prepends https.
        if (!web.contains("http")) {
            url = "http://" + web;
        } else {
            url = web;
        }
        return url;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getChainId() {
        return chainId;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public String getWeb() {
        return web;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     * Distances below 1000 m print as whole meters, below 10000 m as kilometers with one decimal,
     * and above that as rounded kilometers: 850 gives "850 m", 2345 gives "2.3 km" (in the default
     * locale's decimal style), and 12600 gives "13 km". A distance of 0 shows "-".
     */
    @SuppressLint("DefaultLocale")
    public String getDistanceText() {
        String distanceText = "";

        if (distance == 0) {
            distanceText = "-";
        } else if (distance < KILOMETER) {
            distanceText = distance + " m";
        } else if (distance < TEN_KILOMETERS) {
            distanceText = String.format("%.1f", distance / (float) KILOMETER) + " km";
        } else {
            distanceText = Math.round(distance / (float) KILOMETER) + " km";
        }

        return distanceText;
    }
}
