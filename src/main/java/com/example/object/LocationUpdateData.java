/*
 * Gson target for the reply to a location update. It holds a message, a status code and one nested
 * location record whose fields use the lh_ key prefix.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class LocationUpdateData {


    @SerializedName("msg")
    public String msg;

    @SerializedName("status_code")
    public int status_code;

    /**
     * Filled from the location object. It stays null if the reply has none.
     */
    @SerializedName("location")
    public LocationUpdate locationUpdate;

    /**
     * Every value in this record, including the coordinates, is kept as a String.
     */
    public class LocationUpdate{

        @SerializedName("lh_user_id")
        public String lh_user_id;

        @SerializedName("lh_phone")
        public String lh_phone;

        @SerializedName("lh_state")
        public String lh_state;

        @SerializedName("lh_country")
        public String lh_country;

        @SerializedName("lh_country_code")
        public String lh_country_code;

        @SerializedName("lh_latitude")
        public String lh_latitude;

        @SerializedName("lh_longitude")
        public String lh_longitude;

        @SerializedName("lh_address")
        public String lh_address;

        @SerializedName("lh_city")
        public String lh_city;
    }

}
