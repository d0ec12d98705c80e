/* Stand-in for the HERE SDK class com.here.android.mpa.search.Address, written from the app's callers. */
package com.here.android.mpa.search;

public class Address {
    private final String text;
    private final String street;
    private final String houseNumber;
    private final String postalCode;
    private final String city;
    private final String countryCode;

    Address(String text, String street, String houseNumber, String postalCode, String city, String countryCode) {
        this.text = text;
        this.street = street;
        this.houseNumber = houseNumber;
        this.postalCode = postalCode;
        this.city = city;
        this.countryCode = countryCode;
    }

    public String getText() {
        return text;
    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
