/*
 * Stores a login response in preferences: the "user" object, a loggedIn flag, the optional token,
 * four boolean flags and, when present, enums handed to EnumsUtils. The JSON constructor does this
 * at once. The context-only constructor only prepares PrefsUtils and reads back what an earlier
 * save stored. Each is getter reloads its flag from preferences, so it sees values set through
 * another User instance. saveProfile and getProfile pass through to Profile.
 */
package com.torvevo.android.models;

import android.content.Context;
import android.util.Log;

import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    boolean blocked, selfieVerification, smsVerification, isAdmin;

    JSONObject user, image;
    PrefsUtils prefsUtils;
    Context context;

    String  id, name, accountType, profilePicURL,thumbnailURL,
            username, email, accountStatus;
    long verificationCode;


    JSONArray album, connections;

    public User(Context c)
    {
        this.context=c;
        prefsUtils = new PrefsUtils(c);
    }

    /**
     * source is only logged. Throws JSONException when the response has no readable "user" object
     * or when "enums" is present but not an object.
     */
    public User(JSONObject user,  Context context, String source) throws JSONException {
        this.user= user;
        this.context= context;
        prefsUtils = new PrefsUtils(context);
        Log.e("usersource", source);
        saveUserAttrs(user);

    }

    /**
     * "user" is stored and loggedIn is set to true before the flags are read. Every flag is read
     * with optBoolean, so a value it cannot read is saved as false and does not stop the rest.
     */
    private void saveUserAttrs(JSONObject response)throws JSONException{

        // Throws before anything is saved when "user" is missing or not an object.
        prefsUtils.saveToPrefs("user", response.getJSONObject("user"));
        Log.e("USER", response.getJSONObject("user").toString());
        prefsUtils.saveToPrefs("loggedIn", true);

        if (response.has("token"))
            prefsUtils.saveToPrefs("token", response.getString("token"));


        // A missing or unreadable flag is saved as false, so an earlier value under the same key
        // does not remain.
        if (response.getJSONObject("user").has("selfieVerification")) {
            Log.e("Sav selfie", String.valueOf(response.getJSONObject("user").optBoolean("selfieVerification")));
            this.setSelfieVerification(response.getJSONObject("user").optBoolean("selfieVerification"));
        }
        else
            this.setSelfieVerification(false);

        if (response.getJSONObject("user").has("smsVerification")) {
            Log.e("Sav sms", String.valueOf(response.getJSONObject("user").optBoolean("smsVerification")));
            this.setSmsVerification(response.getJSONObject("user").optBoolean("smsVerification"));
        }
        else
            this.setSmsVerification(false);

        if (response.getJSONObject("user").has("isAdmin")) {
            Log.e("Sav admin", String.valueOf(response.getJSONObject("user").optBoolean("isAdmin")));
            this.setAdmin(response.getJSONObject("user").optBoolean("isAdmin"));
        }
        else
            this.setAdmin(false);

        if (response.getJSONObject("user").has("blocked")) {
            this.setBlocked(response.getJSONObject("user").optBoolean("blocked"));
        }else
            this.setBlocked(false);

        if (response.has ("enums")){

            // The EnumsUtils instance is not kept; only its construction with the enums object and
            // the context runs.
            new EnumsUtils(response.getJSONObject("enums"), context, "user");
        }


        user = new JSONObject();
        // Reloaded from preferences, so the field ends up holding the stored "user" object rather
        // than the whole response the constructor assigned.
        user = (JSONObject)prefsUtils.getFromPrefs("user");

        Log.e("BABYS USER", user.toString());
    }


    public void saveProfile(JSONObject profile)throws Exception{

        // Expects the profile wrapped under "profile" and throws if that key is missing; Profile's
        // constructor then saves it.
        new Profile(profile.getJSONObject("profile"), context);
    }


    public JSONObject getUser(){

        return (JSONObject) prefsUtils.getFromPrefs("user");
    }

    public JSONObject getProfile(){
        return new Profile(context).getProfile();
    }




    public boolean isBlocked() {
        // Unboxing needs a stored value. saveUserAttrs writes all four flags, so they exist once
        // any login response has been saved.
        blocked = (Boolean)prefsUtils.getFromPrefs("blocked");
        Log.e("return blocked", String.valueOf(blocked));
        return blocked;
    }

    /**
     * Writes preferences before the field, so isBlocked on any instance returns the new value.
     */
    public void setBlocked(boolean blocked) {
        prefsUtils.saveToPrefs("blocked", blocked);
        this.blocked = blocked;
    }

    public boolean isSelfieVerification() {
        // Reads preferences rather than the field, so a value saved by another instance is
        // returned.
        selfieVerification = (Boolean)prefsUtils.getFromPrefs("selfieVerification");
        Log.e("return selfie", String.valueOf(selfieVerification));
        return selfieVerification;
    }

    public void setSelfieVerification(boolean selfieVerification) {
        prefsUtils.saveToPrefs("selfieVerification",selfieVerification);
        this.selfieVerification = selfieVerification;
    }

    public boolean isSmsVerification() {
        // Like isSelfieVerification, reloads the flag from preferences on each call.
        smsVerification = (Boolean)prefsUtils.getFromPrefs("smsVerification");
        Log.e("return sms", String.valueOf(smsVerification));
        return smsVerification;
    }

    public void setSmsVerification(boolean smsVerification) {
        prefsUtils.saveToPrefs("smsVerification",smsVerification);
        this.smsVerification = smsVerification;
    }

    public boolean isAdmin() {
        // Like the other flag getters, reloads the value from preferences on each call and
        // overwrites the field.
        isAdmin =(Boolean)prefsUtils.getFromPrefs("isAdmin");
        Log.e("return admin", String.valueOf(isAdmin));
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        prefsUtils.saveToPrefs("isAdmin",admin);
        isAdmin = admin;
    }
}
