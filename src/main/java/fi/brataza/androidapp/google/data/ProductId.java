/*
 * Request body sending one code under the "productid" key.
 */
package fi.brataza.androidapp.google.data;

import com.google.gson.annotations.SerializedName;

public class ProductId {

    @SerializedName("productid")
    private String productId;

    public ProductId(String code) {
        this.productId = code;
    }
}
