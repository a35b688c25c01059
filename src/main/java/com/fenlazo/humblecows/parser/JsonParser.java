/*
 * Parses JSON object text and returns its "message" string; JSONException propagates on malformed
 * text or a missing key.
 */
package com.fenlazo.humblecows.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static String SimpleParser(final String jsonString) throws JSONException{
        JSONObject object = new JSONObject(jsonString);
        return object.getString("message");
    }
}
