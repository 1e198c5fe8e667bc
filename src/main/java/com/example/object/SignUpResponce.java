/*
 * Gson target for a sign-up reply. It carries a status code, a message, a new-user flag and a
 * nested info object holding the user's details and tokens.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class SignUpResponce {

    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("msg")
    public String msg;
    /**
     * A numeric flag read from is_new_user. It is 0 when the key is absent.
     */
    @SerializedName("is_new_user")
    public int isNewUser;
    /**
     * Filled from the info object. It is null if the reply has none.
     */
    @SerializedName("info")
    public InfoEntity info;

    /**
     * Declared static, so Gson can build it without any enclosing SignUpResponce instance.
     */
    public static class InfoEntity {

        @SerializedName("user_id")
        public String userId;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("phone")
        public String phone;
        @SerializedName("email")
        public String email;
        @SerializedName("gender")
        public String gender;
        @SerializedName("password")
        public String password;
        @SerializedName("device_token")
        public String deviceToken;
        @SerializedName("user_token")
        public String userToken;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("display_name")
        public String displayName;
        @SerializedName("profile_pic")
        public String profilePic;
    }


}
