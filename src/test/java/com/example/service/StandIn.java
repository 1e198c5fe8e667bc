package com.example.service;

import android.util.Base64;

import com.example.standin.CallerIdServer;
import com.example.util.ApiConstants;
import com.example.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/** Starts the stand-in server of stubs/ on a free port, answering from stubs/directory.csv, and points the app at it. */
class StandIn {

    static CallerIdServer start() throws Exception {
        // Port 0 lets the system pick a free port. The keys are decoded from the app's own
        // constants, so the server accepts what the app sends.
        CallerIdServer server = new CallerIdServer(Paths.get("stubs/directory.csv"), 0,
                AppUtils.decode(ApiConstants.PRIMARY_ACCESS_KEY), AppUtils.decode(ApiConstants.PUBLIC_ACCESS_KEY));
        // Overwrites the static URLs for all later requests, Base64 with no line breaks, as the
        // app keeps these constants encoded.
        ApiConstants.LOCATION_URL = encode("http://localhost:" + server.getPort() + "/location");
        ApiConstants.SEARCH_URL = encode("http://localhost:" + server.getPort() + "/search");
        return server;
    }

    private static String encode(String url) {
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
