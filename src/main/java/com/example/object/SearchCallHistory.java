/*
 * Holds one entry of search history: a name, a number, a date, the contact and country codes, the
 * raw API reply and a search count. It is Serializable for transfer between components. equals
 * uses the same number-plus-optional-country-code rule as ContactData.
 */
package com.example.object;

import java.io.Serializable;
import java.util.Date;

public class SearchCallHistory implements Serializable {

    public String Name;
    public String Phonenumber;
    /**
     * A java.util.Date, so it is serialized together with the object.
     */
    public Date CallDate;
    public String ContactID;
    public String CountryCode;
    /**
     * The raw reply text, kept as received.
     */
    public String ApiResponce;
    /**
     * The count is held as a String. Callers parse it before any arithmetic.
     */
    public String NumberOfTimesSearched;

    @Override
    public String toString() {
        return "SearchCallHistory{" +
                "Name='" + Name + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", CallDate=" + CallDate +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", ApiResponce='" + ApiResponce + '\'' +
                ", NumberOfTimesSearched='" + NumberOfTimesSearched + '\'' +
                '}';
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getContactID() {
        return ContactID;
    }

    public void setContactID(String contactID) {
        ContactID = contactID;
    }

    public String getPhonenumber() {
        return Phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        Phonenumber = phonenumber;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getApiResponce() {
        return ApiResponce;
    }

    public void setApiResponce(String apiResponce) {
        ApiResponce = apiResponce;
    }

    public String getNumberOfTimesSearched() {
        return NumberOfTimesSearched;
    }

    public void setNumberOfTimesSearched(String numberOfTimesSearched) {
        NumberOfTimesSearched = numberOfTimesSearched;
    }

    public Date getCallDate() {
        return CallDate;
    }

    public void setCallDate(Date callDate) {
        CallDate = callDate;
    }

    @Override
    public boolean equals(Object obj) {
        // If this CountryCode is "", only the numbers are compared. Otherwise both the number and
        // the code must match. Example: this "5551234"/"" equals other "5551234"/"44". Reversed,
        // the codes differ and the result is false. This object's Phonenumber and CountryCode must
        // be non-null.
        if (obj != null && obj instanceof SearchCallHistory) {
            if (getCountryCode().equals("")) {
                return getPhonenumber().equals(((SearchCallHistory)obj).getPhonenumber());
            } else {
                return getPhonenumber().equals(((SearchCallHistory)obj).getPhonenumber()) && getCountryCode().equals(((SearchCallHistory)obj).getCountryCode());
            }
        } else {
            return false;
        }
    }
}
