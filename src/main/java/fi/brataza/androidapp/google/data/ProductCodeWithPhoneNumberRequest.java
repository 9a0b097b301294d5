package fi.brataza.androidapp.google.data;

import e.f.c.u.c_2;

public class ProductCodeWithPhoneNumberRequest {

    private String lat;
    private String lng;
    @c_2("phonenumber")
    private String phoneNumber;
    @c_2("productcode")
    private String productCode;

    public ProductCodeWithPhoneNumberRequest(LocationData locationData, String phoneNumber, String productCode) {
        this.lat = locationData.getLat();
        this.lng = locationData.getLng();
        this.phoneNumber = phoneNumber;
        this.productCode = productCode;
    }

    public ProductCodeWithPhoneNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
