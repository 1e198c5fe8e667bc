/*
 * Gson maps a reply holding a message, a status code and a list of app entries onto these fields.
 * Each field takes its value from the snake_case key named in its annotation.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppData {

    @SerializedName("msg")
    public String msg;

    @SerializedName("status_code")
    public int status_code;

    @SerializedName("app_data")
    public List<AppDataInfo> app_datas;

    /**
     * One element of the app_data array. Every value is kept as the String it arrived as,
     * including the created time and the active flag.
     */
    public class AppDataInfo {
        @SerializedName("app_id")
        public String app_id;

        @SerializedName("app_name")
        public String app_name;

        @SerializedName("app_icon")
        public String app_icon;

        @SerializedName("app_package_name")
        public String app_package_name;

        @SerializedName("app_created")
        public String app_created;

        @SerializedName("app_is_active")
        public String app_is_active;

        @SerializedName("app_group_id")
        public String app_group_id;

    }

}
