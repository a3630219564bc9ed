/*
 * Splits a JSON object into four arrays read from the keys user, profile, picture and report;
 * getJSONArray throws JSONException if any key is missing or not an array.
 */
package com.torvevo.android.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminReportsReceived {
    public JSONArray user;
    public JSONArray profiles;
    public JSONArray pictures;
    public JSONArray reports;
    public AdminReportsReceived(JSONObject object) throws JSONException {
        user=object.getJSONArray("user");
        profiles=object.getJSONArray("profile");
        pictures=object.getJSONArray("picture");
        reports=object.getJSONArray("report");
    }
}
