/*
 * Bundles a billing response code, its debug message and a list of SkuDetails into one holder with
 * final fields, which the getters return unchanged.
 */
package app.billing.sku;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public final class SkuDetailsResult{
    public final int responseCode;
    public final String debugMessage;
    public final List<SkuDetails> skuDetailsList;
    /**
     * Stores the references as passed, with no null checks or copying, so later changes to the
     * caller's list show through getSkuDetailsList.
     */
    public SkuDetailsResult(int responseCode, String debugMessage, List<SkuDetails> skuDetailsList) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.skuDetailsList = skuDetailsList;
    }
    public final List<SkuDetails> getSkuDetailsList() {
        return this.skuDetailsList;
    }
    public final int getResponseCode() {
        return this.responseCode;
    }
    public final String getDebugMessage() {
        return this.debugMessage;
    }
}
