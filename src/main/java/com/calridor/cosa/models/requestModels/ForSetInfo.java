/*
 * Collects seven strings: name, email, phoneNumber, city, district, address and timeZone.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetInfo {
    private String name;
    private String email;
    private String phoneNumber;
    private String city;
    private String district;
    private String address;
    private String timeZone;

    /**
     * All seven parameters are Strings, so swapping two arguments still compiles. Keep calls in
     * this exact order.
     */
    public ForSetInfo(String name, String email, String phoneNumber, String city, String district, String address, String timeZone) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.city = city;
        this.district = district;
        this.address = address;
        this.timeZone = timeZone;
    }
}
