/*
 * Gson target for a reply that describes one person's location. It carries the name, the photo,
 * the coordinates and address parts, the region and country names, and the operator, all as
 * Strings next to a status code and message.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class DialogueLocationInfo {
    @SerializedName("status_code")
    public int status_code;

    @SerializedName("msg")
    public String msg;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("profile_pic")
    public String profile_pic;
    /**
     * Coordinates arrive and stay as Strings. Callers must parse them before doing any arithmetic.
     */
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
  public String longitude;
    @SerializedName("address")
  public String address;
    @SerializedName("city")
  public String city;
    @SerializedName("circle")
  public String circle;
    @SerializedName("country")
  public String country;
    @SerializedName("country_name")
  public String country_name;
    @SerializedName("operator")
  public String operator;



}
