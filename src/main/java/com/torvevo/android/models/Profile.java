/*
 * Copies a profile JSON object into fields and preferences, and reads profile values, location,
 * album and settings back from preferences. The JSON constructor runs saveProfile. That fills the
 * fields, stores the whole object under "profile", stores the location and picture arrays under
 * their own keys, and saves the clamped salam counts. The context-only constructor stores nothing.
 * getProfileId, getName, getDob and getAccountType read the stored profile and fall back to this
 * instance's fields only when that read fails. Setting flags and counts go straight to
 * preferences, which every is/get method reads.
 */
package com.torvevo.android.models;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {

    /**
     * Set only by the JSON constructor; the getters ignore it and read preferences instead.
     */
    JSONObject profile;
    Context context;
    int supersalamCount,
    salamCount, height, totalSupersalam, totalSalams, boost, boostLeft;



    String type , accountType, profilePicURL, name, dob, onbehalf, maritalStatus,
    drinks, foods, country, prays, bodyType, complexion, ethnicity, ethnicityFlag,
            waliEmail, religion, socketID, aboutMe, selfieURL, countryFlag, thumbnailURL,
            profileType, gender, _id;



    boolean blocked, wali;
    boolean privacy, messages, newMatch, superSalams, vibration, Sounds;

    JSONObject picture;
    JSONArray album, location, pendingAlbum;

    int complete;

    /**
     * Can throw from saveProfile, for example when "boostLeft" is present but not a number,
     * "location" is not an array, or "picture" lacks an "album" or "pendingAlbum" array.
     */
    public Profile(JSONObject profile, Context context)throws Exception{
        this.profile=profile;
        this.context=context;
        Log.e("Profile model", profile.toString());
        saveProfile(profile);

    }

    public Profile(Context context){
        this.context=context;
    }

    private void saveProfile(JSONObject profile)throws Exception{
        // optString gives "" for a missing key, so absent text fields become empty strings. The
        // keys guarded by has() below (country, socketID, aboutMe, maritalStatus) stay null on a
        // new instance when missing.
        _id = profile.optString("_id");
        profileType = profile.optString("profileType");
        profilePicURL= profile.optString("profilePicURL");
        name = profile.optString("name");
        religion = profile.optString("religion");
        dob = profile.optString("dob");

        accountType = profile.optString("accountType");
        gender = profile.optString("gender");
        onbehalf = profile.optString("onbehalf");
        if (profile.has("country"))
        country= profile.optString("country");
        countryFlag=profile.optString("countryFlag");
        if (profile.has("socketID")) {
            Log.e("SID", profile.optString("socketID"));
            socketID = profile.optString("socketID");
        }
        if (profile.has("aboutMe"))
        aboutMe = profile.optString("aboutMe");
        if (profile.has("maritalStatus"))
        maritalStatus = profile.optString("maritalStatus");
        drinks = profile.optString("drinks");
        foods = profile.optString("foods");
        prays = profile.optString("prays");
        bodyType = profile.optString("bodyType");
        complexion = profile.optString("complexion");
        ethnicity = profile.optString("ethnicity");
        ethnicityFlag = profile.optString("ethnicityFlag");
        // optInt gives 0 for a missing or non-numeric key.
        height = profile.optInt("height");
        totalSupersalam = profile.optInt("totalSupersalam");
        totalSalams = profile.optInt("totalSalams");
        waliEmail = profile.optString("waliEmail");
        wali = profile.optBoolean("wali");
        boost = profile.optInt("boost");
        // Unlike the optInt reads, getInt throws when "boostLeft" is present but cannot be read as
        // an int.
        if (profile.has("boostLeft"))
        boostLeft = profile.getInt("boostLeft");
        supersalamCount = profile.optInt("supersalamCount");
        // setSupersalamCount also writes the count to preferences, storing 0 for a missing or
        // negative value: -3 is saved as 0, 4 as 4.
        setSupersalamCount(profile.optInt("supersalamCount" , 0));
        salamCount = profile.optInt("salamCount");
        setSalamCount(profile.optInt("salamCount" , 0));
        complete = profile.optInt("complete");
        blocked = profile.optBoolean("blocked");
        type = profile.optString("type");

        // Only a present location is saved, so an older "userLoc" value remains when the key is
        // absent.
        if (profile.has("location"))
        saveLocation(profile.getJSONArray("location"));
        // optJSONObject gives null when "picture" is absent; the has() check below keeps
        // savePicture from running in that case.
        picture = profile.optJSONObject("picture");
        // The profile is stored before the picture is handled, so if savePicture throws, "profile"
        // is still saved while "album" and "pendingAlbum" keep their earlier values.
        new PrefsUtils(context).saveToPrefs("profile", profile);
        if (profile.has("picture"))
            savePicture(picture);


    }

    public void saveLocation(JSONArray loc){
        new PrefsUtils(context).saveToPrefs("userLoc",loc);
    }

    /**
     * Stored under "userLocation", a different key from the JSON array that saveLocation keeps
     * under "userLoc".
     */
    public void saveLocLoc(LatLng loc){
        new PrefsUtils(context).saveToPrefs("userLocation",loc);
    }

    public LatLng getLocLoc(){
        // Passes (0.0, 0.0) as the default for when no coordinates were saved by saveLocLoc.
        return  new PrefsUtils(context).getFromPrefsWithDefault("userLocation", new LatLng(0.0,0.0));
    }

    /**
     * Throws JSONException when "album" or "pendingAlbum" is missing or not an array. This happens
     * after selfieURL and thumbnailURL are set but before either array is saved.
     */
    public void savePicture(JSONObject picture)throws Exception{
        selfieURL = picture.optString("selfieURL");
        thumbnailURL= picture.optString("thumbnailURL");
        album = picture.getJSONArray("album");
        pendingAlbum = picture.getJSONArray("pendingAlbum");
        new PrefsUtils(context).saveToPrefs("album",album);
        new PrefsUtils(context).saveToPrefs("pendingAlbum",pendingAlbum);
    }

    public JSONObject getProfile(){
        return (JSONObject) new PrefsUtils(context).getFromPrefs("profile");
    }

    public JSONArray getAlbum(){
        try {
            return (JSONArray) new PrefsUtils(context).getFromPrefs("album");

        }catch (NullPointerException e){
            return null;
        }
    }

    public JSONArray getPendingAlbum(){
        return (JSONArray) new PrefsUtils(context).getFromPrefs("pendingAlbum");
    }

    public String getProfileId(){
        try {
            // Reads through a fresh context-only Profile, so the value comes from preferences, not
            // from this instance. When no profile is stored (NullPointerException) or it has no
            // "_id" (JSONException), the _id field is returned, which is null unless saveProfile
            // ran on this instance.
            return new Profile(context).getProfile().getString("_id");
        }catch (NullPointerException e){
            return _id;
        }catch (JSONException e){
            e.printStackTrace();
            return _id;
        }
    }

    public String getName(){

        try {
            return new Profile(context).getProfile().getString("name");
        }catch (Exception e){
            return name;
        }
    }

    public String getDob(){
        try {
            return new Profile(context).getProfile().getString("dob");
        }catch (NullPointerException e){
            return dob;
        }catch (JSONException e){
            e.printStackTrace();
            return dob;
        }
    }

    public String getAccountType(){
        try {
            return new Profile(context).getProfile().getString("accountType");
        }catch (JSONException e){
            e.printStackTrace();
            return accountType;
        }catch (NullPointerException e){
            return accountType;
        }

    }


    public JSONArray getLocation(){
        JSONArray loc;
        try{
            loc = (JSONArray)
                    new PrefsUtils(context).getFromPrefs("userLoc");
        }catch (Throwable e){
            Log.e("loc mod thr", e.getLocalizedMessage());
            loc = new JSONArray();
            loc.put(30);
            loc.put(30);
        }

        return loc;
    }

    /**
     * Clamps to zero: a count at or below 0 is stored as 0, so -2 becomes 0 and 5 stays 5. The
     * field and preferences always agree.
     */
    public void setSupersalamCount(int sCount){
        if (sCount > 0) {
            this.supersalamCount = sCount;
            new PrefsUtils(context).saveToPrefs("supersalamCount",sCount);
        }else {
            this.supersalamCount = 0;
            new PrefsUtils(context).saveToPrefs("supersalamCount", 0);
        }
    }

    /**
     * Same clamp as setSupersalamCount, applied to the salam count.
     */
    public void setSalamCount(int sCount){
        if (sCount > 0) {
            this.salamCount = sCount;
            new PrefsUtils(context).saveToPrefs("salamCount", sCount);
        }else {
            this.salamCount = 0;
            new PrefsUtils(context).saveToPrefs("salamCount",0);
        }
    }

    public int getSupersalamCount(){
        return new PrefsUtils(context).getFromPrefsWithDefault("supersalamCount", 0);
    }
    public int getSalamCount(){
        return new PrefsUtils(context).getFromPrefsWithDefault("salamCount", 0);
    }

    /**
     * Each of these setting flags defaults to true when never saved. The setters also keep a field
     * copy, but the getters read only preferences.
     */
    public boolean isPrivacy() {
        return new PrefsUtils(context).getFromPrefsWithDefault("privacy", true);
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
        new PrefsUtils(context).saveToPrefs("privacy", privacy);
    }

    public boolean isNewMatch() {
        return new PrefsUtils(context).getFromPrefsWithDefault("newMatch", true);
    }

    public void setNewMatch(boolean newMatch) {
        this.newMatch = newMatch;
        new PrefsUtils(context).saveToPrefs("newMatch",newMatch);
    }

    public boolean isMessages() {
        return new PrefsUtils(context).getFromPrefsWithDefault("messages", true);
    }

    public void setMessages(boolean messages) {
        this.messages = messages;
        new PrefsUtils(context).saveToPrefs("messages", messages);
    }

    public boolean isSuperSalams() {
        return new PrefsUtils(context).getFromPrefsWithDefault("superSalams", true);
    }

    public void setSuperSalams(boolean superSalams) {
        this.superSalams = superSalams;
        new PrefsUtils(context).saveToPrefs("superSalams", superSalams);
    }

    public boolean isVibration() {
        return new PrefsUtils(context).getFromPrefsWithDefault("vibration", true);
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
        new PrefsUtils(context).saveToPrefs("vibration", vibration);
    }

    public boolean isSounds() {
        // Uses the lowercase key "sounds", which is the same key setSounds writes.
        return new PrefsUtils(context).getFromPrefsWithDefault("sounds", true);
    }

    public void setSounds(boolean sounds) {
        Sounds = sounds;
        new PrefsUtils(context).saveToPrefs("sounds", sounds);
    }
}
