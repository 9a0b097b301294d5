/*
 * Request body naming one campaign by its id.
 */
package fi.brataza.androidapp.google.data;

public class FavouriteRequest {

    private int campaignId;

    public FavouriteRequest(int id) {
        this.campaignId = id;
    }
}
