/*
 * Gson target for a reply that carries only a numeric status code and a message.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordInfo {

    @SerializedName("status_code")
    public int status_code;

    @SerializedName("msg")
    public String msg;

}
