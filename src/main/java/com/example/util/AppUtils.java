/*
 * Base64-decodes a string with Android's default flags and reads the bytes as UTF-8.
 */
package com.example.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class AppUtils {

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
