/*
 * Holds one call-log row as plain public fields with bean-style accessors. Equality depends only
 * on Id, so list lookups and removals match on that one field. toString prints most fields for
 * logging, but leaves out flag and the two label fields.
 */
package com.example.object;

import android.net.Uri;

public class CallLogData {

    public String Name;
    public String Location;
    public String Time;
    public String Simname;
    public String Phonenumber;
    public String state;
    public String CallType;
    public String Duration;
    public String ContactID;
    public String CountryCode;
    public String PhotoId;
    public String Country;
    /**
     * Kept as an android.net.Uri rather than a String, unlike PhotoId.
     */
    public Uri ProfilePic;
    public String Email;
    /**
     * Latitude and longitude are primitive doubles, so a record whose position was never set reads
     * 0.0 for both, not null.
     */
    public double lat;
    public double longi;
    /**
     * These two label strings are instance fields, not static constants, so every object carries
     * its own copy with these fixed starting values.
     */
    public String CONTACT_BOOK_CONTACT = "contact_book";
    public String API_SEARCHED_CONTACT = "searched_contact";
    /**
     * A numeric kind kept apart from the String CallType.
     */
    public int type;
    public String calldate;
    public String ApiResponce;
    public String searchBy;
    public String Id;
    public String flag;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @Override
    public String toString() {
        // Includes lat, longi and type as raw numbers. It omits flag, CONTACT_BOOK_CONTACT and
        // API_SEARCHED_CONTACT.
        return "CallLogData{" +
                "Name='" + Name + '\'' +
                ", Location='" + Location + '\'' +
                ", Time='" + Time + '\'' +
                ", Simname='" + Simname + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", state='" + state + '\'' +
                ", Duration='" + Duration + '\'' +
                ", CallType='" + CallType + '\'' +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", PhotoId='" + PhotoId + '\'' +
                ", Country='" + Country + '\'' +
                ", ProfilePic=" + ProfilePic +
                ", Email='" + Email + '\'' +
                ", lat=" + lat +
                ", longi=" + longi +
                ", type=" + type +
                ", calldate='" + calldate + '\'' +
                ", ApiResponce='" + ApiResponce + '\'' +
                ", searchBy='" + searchBy + '\'' +
                ", Id='" + Id + '\'' +
                '}';
    }

    public String getCalldate() {
        return calldate;
    }

    public void setCalldate(String calldate) {
        this.calldate = calldate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContactID() {
        return ContactID;
    }

    public void setContactID(String contactID) {
        ContactID = contactID;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        PhotoId = photoId;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public Uri getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(Uri profilePic) {
        ProfilePic = profilePic;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        CallType = callType;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getSimname() {
        return Simname;
    }

    public void setSimname(String simname) {
        Simname = simname;
    }

    public String getApiResponce() {
        return ApiResponce;
    }

    public void setApiResponce(String apiResponce) {
        ApiResponce = apiResponce;
    }

    public String getSearchBy() {
        return searchBy;
    }

    public void setSearchBy(String searchBy) {
        this.searchBy = searchBy;
    }

    @Override
    public boolean equals(Object obj) {
        // Only Id is compared. For example, two records with Id "7" and different phone numbers
        // are equal. This object's Id must be non-null, or getId().equals throws
        // NullPointerException. If only the other object's Id is null, the result is false.
        if (obj != null && obj instanceof CallLogData) {
            return getId().equals(((CallLogData) obj).getId());
        } else {
            return false;
        }

    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
