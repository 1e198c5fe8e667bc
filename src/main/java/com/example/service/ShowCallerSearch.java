/*
 * Runs a caller lookup as an asynchronous POST of country code, phone and key, and reports to the
 * one listener, which must be set before lookup because the callbacks use it without a check. Any
 * failure with the primary key retries once with the public key. Each request takes a new search
 * id that is passed on success. onLookupFinished follows only public-key attempts and is posted on
 * the main looper a second later.
 */
package com.example.service;

import android.os.Handler;
import android.os.Looper;

import com.example.util.ApiConstants;
import com.example.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Looks a number up in the app's own caller search (primary key); a number it does not know (HTTP 404), or a failed
 * search, is asked again of the public caller-ID API (public key), which allows one request a second.
 */
public class ShowCallerSearch {
    public String primaryAccessKey = AppUtils.decode(ApiConstants.PRIMARY_ACCESS_KEY);
    private String publicAccessKey = AppUtils.decode(ApiConstants.PUBLIC_ACCESS_KEY);
    private AsyncHttpClient client = new AsyncHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());
    private LookupListener listener;
    /**
     * Incremented once per request, so a retry gets a different id from its first attempt.
     */
    private int apiSearchId;

    public interface LookupListener {
        void onLookupFinished(int index);

        void onLookupSuccess(int apiSearchId, Header[] headers, byte[] body, String countryCode, String phoneNumber, int index, String accessKey);

        void onLookupFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int index);
    }

    public void setListener(LookupListener listener) {
        this.listener = listener;
    }

    public void lookup(String countryCode, String phoneNumber, int index) {
        search(countryCode, phoneNumber, index, primaryAccessKey);
    }

    private void search(final String countryCode, final String phoneNumber, final int index, final String accessKey) {
        // Copied into a final local so the callback reports this request's id even after later
        // searches raise the counter.
        final int searchId = ++apiSearchId;
        RequestParams params = new RequestParams();
        params.put("country_code", countryCode);
        params.put("phone", phoneNumber);
        params.put("key", accessKey);
        client.post(AppUtils.decode(ApiConstants.SEARCH_URL), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onLookupSuccess(searchId, headers, responseBody, countryCode, phoneNumber, index, accessKey);
                // A primary-key success does not trigger onLookupFinished; only public-key results
                // schedule it.
                if (accessKey.equals(publicAccessKey)) {
                    finishLater(index);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure status with the primary key, 404 or another, retries with the public
                // key. A public-key failure is final.
                if (accessKey.equals(primaryAccessKey)) {
                    search(countryCode, phoneNumber, index, publicAccessKey);
                } else {
                    listener.onLookupFailure(statusCode, headers, responseBody, error, index);
                    finishLater(index);
                }
            }
        });
    }

    /**
     * The 1000 ms delay means a caller that starts its next lookup from onLookupFinished sends at
     * most one public request a second.
     */
    private void finishLater(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onLookupFinished(index);
            }
        }, 1000);
    }
}
