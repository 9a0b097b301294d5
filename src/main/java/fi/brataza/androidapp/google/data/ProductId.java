package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

public class ProductId {

    @c_2("productid")
    private String productId;

    public ProductId(String code) {
        this.productId = code;
    }
}
