/*
 * Gson target for sign-up user data with a status code and message. Only the user id and user
 * token have getters; the rest are read directly.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class SignUpData {

    /**
     * Top-level fields, so the user data sits at the root of the JSON beside msg and status_code.
     */
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("display_name")
    public String display_name;
    @SerializedName("profile_pic")
    public String profile_pic;

   @SerializedName("msg")
    public String msg;
    /**
     * Numeric status from the reply. Gson leaves it at 0 when the key is absent.
     */
    @SerializedName("status_code")
    public int status_code;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("phone")
    public String phone;
    @SerializedName("email")
    public String email;
    @SerializedName("gender")
    public String gender;
    @SerializedName("password")
    public String password;
    @SerializedName("device_token")
    public String device_token;
    @SerializedName("user_token")
    public String user_token;
    @SerializedName("country_code")
    public String country_code;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }
}
