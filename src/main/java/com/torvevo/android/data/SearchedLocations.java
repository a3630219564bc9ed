package com.torvevo.android.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Places the user picked on the map, by name, each with its [lng, lat]. Stored as one JSON string
 * in the shared Hawk store (PrefsUtils, built by the constructor).
 */
public class SearchedLocations {
    private static final String KEY = "searched_locations";
    PrefsUtils prefsUtils;

    public SearchedLocations(Context context) {
        prefsUtils = new PrefsUtils(context);
    }

    private static JSONObject stored() throws JSONException {
        return new JSONObject(Hawk.get(KEY, "{}"));
    }

    /**
     * Saves a place, replacing one of the same name.
     */
    public void add(String name, double lng, double lat) {
        try {
            JSONObject locations = stored();
            locations.put(name, new JSONArray().put(lng).put(lat));
            prefsUtils.saveToPrefs(KEY, locations.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * name -> ArrayList<Double> [lng, lat] for every saved place, in the order they were added.
     * Needs Hawk built, i.e. a PrefsUtils made before.
     */
    public static JSONObject getSearchedLocations() {
        JSONObject locations = new JSONObject();
        try {
            JSONObject saved = stored();
            Iterator<String> names = saved.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray pair = saved.getJSONArray(name);
                ArrayList<Double> coordinates = new ArrayList<>();
                for (int i = 0; i < pair.length(); i++) {
                    coordinates.add(pair.getDouble(i));
                }
                locations.put(name, coordinates);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    @Override
    public String toString() {
        return Hawk.get(KEY, "{}");
    }
}
