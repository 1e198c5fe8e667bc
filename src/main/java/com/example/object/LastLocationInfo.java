/*
 * Gson target for a list of last-known locations. Each element copies the shape of a contact
 * record, and the reply also carries a message and status code.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastLocationInfo {

    /**
     * Filled from the last_locations array. If the key is missing, it stays null.
     */
    @SerializedName("last_locations")
    public ArrayList<last_locations> listLastLocation;


    @SerializedName("msg")
    public String msg;

    @SerializedName("status_code")
    public int status_code;


    /**
     * One location entry. The JSON keys here are mostly capitalized, matching the contact field
     * names rather than snake_case.
     */
    public class last_locations {

        @SerializedName("Name")
        public String Name;
        @SerializedName("CountryCode")
        public String CountryCode;
        @SerializedName("ContactID")
        public String ContactID;
        @SerializedName("Time")
        public String Time;
        @SerializedName("Simname")
        public String Simname;
        @SerializedName("PhotoId")
        public String PhotoId;
        @SerializedName("Phonenumber")
        public String Phonenumber;
        @SerializedName("state")
        public String state;
        @SerializedName("Country")
        public String Country;
        @SerializedName("Email")
        public String Email;
        @SerializedName("originalNumber")
        public String originalNumber;
        /**
         * Latitude is a String here, while the contact classes hold it as a double.
         */
        @SerializedName("lat")
        public String lat;
        /**
         * The JSON key "long" is a Java keyword, so it is mapped onto a field named longitude.
         */
        @SerializedName("long")
        public String longitude;
        @SerializedName("location")
        public String Location;

    }

}
