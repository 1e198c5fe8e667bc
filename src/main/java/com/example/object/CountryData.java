/*
 * Holds one country or region entry with its name, ISO-style country code, dialing code, SIM name
 * and state name. equals matches phone codes by prefix and country codes exactly, so an entry can
 * be found by a shorter dialing code.
 */
package com.example.object;

public class CountryData {
    public String CountryName;
    public String CountryCode;
    public String PhoneCode;
    public String SimName;
    public String StateName;

    @Override
    public String toString() {
        return "CountryData{" +
                "PhoneCode='" + PhoneCode + '\'' +
                ", SimName='" + SimName + '\'' +
                ", StateName='" + StateName + '\'' +
                ", CountryName='" + CountryName + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        PhoneCode = phoneCode;
    }


    public String getSimName() {
        return SimName;
    }

    public void setSimName(String simName) {
        SimName = simName;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String stateName) {
        StateName = stateName;
    }

    @Override
    public boolean equals(Object obj) {
        // Worked case: this PhoneCode "1242" against the other's "1" passes startsWith. The result
        // then depends only on the two CountryCode values. Swap the two objects and
        // "1".startsWith("1242") fails, giving false. This object's PhoneCode and CountryCode must
        // be non-null.
        if (obj != null && obj instanceof CountryData) {
            // Phone code is matched by prefix, country code exactly
            if (getPhoneCode().startsWith(((CountryData) obj).getPhoneCode())) {
                return getCountryCode().equals(((CountryData) obj).getCountryCode());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
