package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

public class ProductCodeWithPhoneNumberResponse {

    @c_2("inappcode")
    private String inAppCode = "";
    @c_2("productcode")
    private String productCode = "";
    @c_2("phonenumber")
    private String phoneNumber = "";

    public String getInAppCode() {
        return inAppCode;
    }

    public String getProductCode() {
        return productCode;
    }

}
