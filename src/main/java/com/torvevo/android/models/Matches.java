/*
 * Wraps a match as its JSON object plus a Context. The constructor assigns only those two, and
 * this class leaves the other fields, many named as in Profile, at their Java defaults.
 */
package com.torvevo.android.models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class Matches {

    Context context;
    JSONObject matches;

    String type , accountType, profilePicURL, name, dob, onbehalf, maritalStatus,
            drinks, foods, country, prays, bodyType, complexion, ethnicity, ethnicityFlag,
            waliEmail, religion, socketID, aboutMe, selfieURL, countryFlag, gender, _id;

    boolean blocked, wali;
    int supersalamCount,
            salamCount, height, totalSupersalam, totalSalams, boost, boostLeft;


    public Matches(JSONObject matches, Context context){
        this.matches=matches;
        this.context= context;
    }
    JSONObject picture;
    JSONArray album, location;

    int complete;
}
