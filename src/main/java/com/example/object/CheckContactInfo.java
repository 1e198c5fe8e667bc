/*
 * Gson target for a contact-check reply. It holds a status code, a message, a timezone string and
 * a nested user record whose fields are filled from the snake_case keys in the annotations.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class CheckContactInfo {
    @SerializedName("status_code")
    public int status_code;

    @SerializedName("msg")
    public String msg;

    /**
     * Filled from the nested user_info object. If the reply has no such key, Gson leaves this
     * field null.
     */
    @SerializedName("user_info")
    public UserInfo userInfo;

    @SerializedName("timezone")
    public String timezone;

    /**
     * User record from the reply. The password and both tokens are plain Strings as received.
     */
    public class UserInfo {
        @SerializedName("user_id")
        public String user_id;

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("first_name")
        public String first_name;

        @SerializedName("last_name")
        public String last_name;
        @SerializedName("email")
        public String email;
        @SerializedName("phone")
        public String phone;
        @SerializedName("password")
        public String password;
        @SerializedName("device_token")
        public String device_token;
        @SerializedName("user_token")
        public String user_token;
        @SerializedName("country_code")
        public String country_code;
        @SerializedName("profile_pic")
        public String profile_pic;

    }
}
