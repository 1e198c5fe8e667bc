package com.example.util;

/**
 * Server addresses and keys, Base64-encoded (read through AppUtils.decode).
 * They default to the stand-in server of stubs/ on this machine (port 8077).
 */
public class ApiConstants {
    // http://localhost:8077/location
    public static String LOCATION_URL = "aHR0cDovL2xvY2FsaG9zdDo4MDc3L2xvY2F0aW9u";
    // http://localhost:8077/search
    public static String SEARCH_URL = "aHR0cDovL2xvY2FsaG9zdDo4MDc3L3NlYXJjaA==";
    /**
     * These are stored encoded like the URLs. Read them only through AppUtils.decode.
     */
    public static String BEARER_TOKEN = "bG9jYXRvci1iZWFyZXItdG9rZW4=";
    public static String PRIMARY_ACCESS_KEY = "b3vgKTKqNAHxlO6yQKb=";
    public static String PUBLIC_ACCESS_KEY = "cHAoxFyzFMLnGUSpoC0lBCr=";
}
