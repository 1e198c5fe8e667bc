/*
 * Describes one contact with its phone number, place, country and position. It is
 * Java-Serializable, so it can be passed whole between components, and the transient profile Uri
 * is dropped on the way. equals matches on the phone number, and also on the country code when
 * this object has one. That rule decides which entries count as duplicates in collections.
 */
package com.example.object;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable: every non-transient instance field, including the two label strings, is written
 * out.
 */
public class ContactData implements Serializable {

    public String Name;
    public String Location;
    public String Time;
    public String Simname;
    public String Phonenumber;
    public String state;
    public String ContactID;
    public String CountryCode;
    public String PhotoId;
    public String Country;
    /**
     * Time as a long count of milliseconds, stored alongside the display String Time.
     */
    public long TimeMilisecond;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has a null
     * ProfilePic.
     */
    public transient Uri ProfilePic;
    public String Email;
    public double lat;
    public double longi;
    /**
     * Label values held per instance with fixed starting values. Because they are not transient,
     * they are serialized too.
     */
    public String CONTACT_BOOK_CONTACT = "contact_book";
    public String API_SEARCHED_CONTACT = "searched_contact";
    public int type;
    public String flag;
    /**
     * A second number field kept beside Phonenumber. equals never reads it.
     */
    public String originalNumber;

    @Override
    public String toString() {
        // Includes TimeMilisecond and originalNumber. It omits flag and the two label fields.
        return "ContactData{" +
                "Name='" + Name + '\'' +
                ", Location='" + Location + '\'' +
                ", Time='" + Time + '\'' +
                ", Simname='" + Simname + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", state='" + state + '\'' +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", PhotoId='" + PhotoId + '\'' +
                ", Country='" + Country + '\'' +
                ", TimeMilisecond=" + TimeMilisecond +
                ", ProfilePic=" + ProfilePic +
                ", Email='" + Email + '\'' +
                ", lat=" + lat +
                ", longi=" + longi +
                ", originalNumber='" + originalNumber + '\'' +
                ", type=" + type +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    public long getTimeMilisecond() {
        return TimeMilisecond;
    }

    public void setTimeMilisecond(long timeMilisecond) {
        TimeMilisecond = timeMilisecond;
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

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        PhotoId = photoId;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object obj) {
        // Only this object's CountryCode picks the branch. If this has "" and the other has "91",
        // only the numbers are compared, so they can be equal. Called the other way round, both
        // fields are compared and the result is false. Phonenumber and CountryCode must be
        // non-null on this object.
        if (obj != null && obj instanceof ContactData) {
            // Without a country code only the phone number is compared
            if (getCountryCode().equals("")) {
                return getPhonenumber().equals(((ContactData) obj).getPhonenumber());
            } else {
                // Both the number and the country code must match exactly.
                return getPhonenumber().equals(((ContactData) obj).getPhonenumber()) && getCountryCode().equals(((ContactData) obj).getCountryCode());
            }
        } else {
            return false;
        }

    }
}
