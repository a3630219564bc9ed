/*
 * Typed access to the saved search filters, one PrefsUtils key per filter. Every read has a
 * default, so an unset filter still gives a usable value: the int ranges their defaults, text
 * filters "", visibility true and coordinates an empty list. Each setter writes its value at once.
 * Every Filters object opens its own PrefsUtils, but the keys live in the shared store, so a value
 * set through one instance is seen by any other. MapsActivity uses this to hand over city and
 * coordinates.
 */
package com.torvevo.android.data;

import android.content.Context;

import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved search filters. Keys start with "filter_" so they never meet the EnumsUtils keys in
 * the shared Hawk store. Numbers are read back as Number and the coordinates are kept as a JSON
 * string, so what Gson does to stored values does not matter.
 */
public class Filters {
    PrefsUtils prefsUtils;

    public Filters(Context context) {
        prefsUtils = new PrefsUtils(context);
    }

    private int getInt(String key, int defaultValue) {
        // intValue drops any fraction, so a stored value that comes back as 30.0 reads as 30; for
        // an unset key the boxed default comes back instead.
        Number value = prefsUtils.getFromPrefsWithDefault("filter_" + key, (Number) defaultValue);
        return value.intValue();
    }

    /**
     * Stored as a boxed Integer and read back through Number in getInt.
     */
    private void setInt(String key, int value) {
        prefsUtils.saveToPrefs("filter_" + key, value);
    }

    private String getString(String key) {
        // An empty string means no filter is set for that field.
        return prefsUtils.getFromPrefsWithDefault("filter_" + key, "");
    }

    private void setString(String key, String value) {
        prefsUtils.saveToPrefs("filter_" + key, value);
    }

    public int getMinAge() {
        // Setters store values as given, so keeping minAge at most maxAge is up to the caller;
        // when unset, the range is 18 to 100.
        return getInt("minAge", 18);
    }

    public void setMinAge(int minAge) {
        setInt("minAge", minAge);
    }

    public int getMaxAge() {
        return getInt("maxAge", 100);
    }

    public void setMaxAge(int maxAge) {
        setInt("maxAge", maxAge);
    }

    public int getDistance() {
        return getInt("distance", 200);
    }

    public void setDistance(int distance) {
        setInt("distance", distance);
    }

    public int getWeightStart() {
        // Unset weight and height ranges read as 40 to 150 and 120 to 250.
        return getInt("weightStart", 40);
    }

    public void setWeightStart(int weightStart) {
        setInt("weightStart", weightStart);
    }

    public int getWeightEnd() {
        return getInt("weightEnd", 150);
    }

    public void setWeightEnd(int weightEnd) {
        setInt("weightEnd", weightEnd);
    }

    public int getHeightStart() {
        return getInt("heightStart", 120);
    }

    public void setHeightStart(int heightStart) {
        setInt("heightStart", heightStart);
    }

    public int getHeightEnd() {
        return getInt("heightEnd", 250);
    }

    public void setHeightEnd(int heightEnd) {
        setInt("heightEnd", heightEnd);
    }

    public boolean isVisibility() {
        // Visibility stays on until it is saved as false.
        return prefsUtils.getFromPrefsWithDefault("filter_visibility", true);
    }

    public void setVisibility(boolean visibility) {
        prefsUtils.saveToPrefs("filter_visibility", visibility);
    }

    /**
     * [lng, lat] of the chosen place; empty when none is chosen (e.g. "My current Location").
     */
    public List<Double> getCoordinates() {
        List<Double> coordinates = new ArrayList<>();
        try {
            // The "[]" default makes a never-saved value parse to an empty list; a stored
            // "[-0.1278,51.5074]" gives [-0.1278, 51.5074].
            JSONArray array = new JSONArray(prefsUtils.getFromPrefsWithDefault("filter_coordinates", "[]"));
            for (int i = 0; i < array.length(); i++) {
                coordinates.add(array.getDouble(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coordinates;
    }

    public void setCoordinates(ArrayList<Double> coordinates) {
        // Serialized to a JSON string such as "[-0.1278,51.5074]"; an empty list stores "[]",
        // which reads back as no chosen place.
        prefsUtils.saveToPrefs("filter_coordinates", new JSONArray(coordinates).toString());
    }

    public String getCity() {
        return getString("city");
    }

    public void setCity(String city) {
        // MapsActivity stores the capitalized place name here, the same string it uses as the key
        // in SearchedLocations.
        setString("city", city);
    }

    public String getSect() {
        return getString("sect");
    }

    public void setSect(String sect) {
        setString("sect", sect);
    }

    public String getEthnicity() {
        return getString("ethnicity");
    }

    public void setEthnicity(String ethnicity) {
        setString("ethnicity", ethnicity);
    }

    public String getWearsHijab() {
        return getString("wearsHijab");
    }

    public void setWearsHijab(String wearsHijab) {
        setString("wearsHijab", wearsHijab);
    }

    public String getPrayerLevel() {
        return getString("prayerLevel");
    }

    public void setPrayerLevel(String prayerLevel) {
        setString("prayerLevel", prayerLevel);
    }

    public String getReligiosity() {
        return getString("religiosity");
    }

    public void setReligiosity(String religiosity) {
        setString("religiosity", religiosity);
    }

    public String getMaritalStatus() {
        return getString("maritalStatus");
    }

    public void setMaritalStatus(String maritalStatus) {
        setString("maritalStatus", maritalStatus);
    }

    public String getProfession() {
        return getString("profession");
    }

    public void setProfession(String profession) {
        setString("profession", profession);
    }

    public String getEducation() {
        return getString("education");
    }

    public void setEducation(String education) {
        setString("education", education);
    }

    public String getChildren() {
        return getString("children");
    }

    public void setChildren(String children) {
        setString("children", children);
    }

    public String getBodyType() {
        return getString("bodyType");
    }

    public void setBodyType(String bodyType) {
        setString("bodyType", bodyType);
    }

    public String getMarriagePlan() {
        return getString("marriagePlan");
    }

    public void setMarriagePlan(String marriagePlan) {
        setString("marriagePlan", marriagePlan);
    }

    public String getSmokes() {
        return getString("smokes");
    }

    public void setSmokes(String smokes) {
        setString("smokes", smokes);
    }

    public String getDrinks() {
        return getString("drinks");
    }

    public void setDrinks(String drinks) {
        setString("drinks", drinks);
    }

    public String getFoodPreference() {
        return getString("foodPreference");
    }

    public void setFoodPreference(String foodPreference) {
        setString("foodPreference", foodPreference);
    }

    public String getProfileType() {
        return getString("profileType");
    }

    public void setProfileType(String profileType) {
        setString("profileType", profileType);
    }
}
