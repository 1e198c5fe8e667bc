/*
 * Holds one search-history entry with a name, a number, an image string and a country code,
 * Serializable for passing between components. With no equals override, two entries are equal only
 * when they are the same object.
 */
package com.example.object;

import java.io.Serializable;

public class SearchHistory implements Serializable {

    public String Name;
    public String Number;
    /**
     * The image is kept as a String, not a Uri.
     */
    public String image;
    public String CountryCode;

    @Override
    public String toString() {
        return "SearchHistory{" +
                "Name='" + Name + '\'' +
                ", Number='" + Number + '\'' +
                ", image='" + image + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }
}
