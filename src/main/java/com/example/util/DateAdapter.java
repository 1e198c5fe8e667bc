/*
 * A Gson deserializer that turns a JSON number of epoch milliseconds into a Date. A non-numeric
 * value makes getAsLong throw, and the exception leaves deserialize.
 */
package com.example.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/** Reads dates stored as epoch milliseconds; other input throws. */
public class DateAdapter implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Date(json.getAsLong());
    }
}
