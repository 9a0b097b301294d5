/*
 * Holds one store's chain id, name and coordinates; distance is the only field with a setter,
 * written in whole metres by Vendors when it ranks stores by nearness.
 */
package fi.brataza.androidapp.google.data;

public class Vendor {
    private int id;
    private String telephone;
    private String name;
    private int chainId;
    private int distance;
    private double latitude;
    private double longitude;

    public int getChainId(){
        return chainId;
    }
    public int getDistance(){
        return distance;
    }
    public double getLatitude(){
        return this.latitude;
    }
    public double getLongitude(){
        return this.longitude;
    }
    public String getName() {
        return this.name;
    }

    public void setDistance(int distance){
        this.distance = distance;
    }

}
