/*
 * Groups a list of CountryData entries under one country name. equals compares only that name, so
 * a list of StateData can be searched by country.
 */
package com.example.object;

import java.util.ArrayList;

public class StateData {
    public String Country;
    /**
     * An ArrayList of per-state entries. toString prints each entry through CountryData.toString.
     */
    public ArrayList<CountryData> sLocationDatas;

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public ArrayList<CountryData> getsLocationDatas() {
        return sLocationDatas;
    }

    public void setsLocationDatas(ArrayList<CountryData> sLocationDatas) {
        this.sLocationDatas = sLocationDatas;
    }

    @Override
    public String toString() {
        return "StateData{" +
                "Country='" + Country + '\'' +
                ", sLocationDatas=" + sLocationDatas +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof StateData) {
            // Only Country is compared, so groups with the same name and different entries are
            // equal. This object's Country must be non-null.
            return getCountry().equals(((StateData) obj).getCountry());
        } else {
            return false;
        }
    }
}
