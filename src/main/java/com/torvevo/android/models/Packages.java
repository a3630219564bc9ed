/*
 * Saves a package list from a JSON array under "packages". It then picks the package whose "_id"
 * equals the stored profile's "type" and saves it as "currentPackage". The selection reads the
 * profile through Profile, so that profile should already be in preferences. The context-only
 * constructor saves nothing and only reads what a prior save left.
 */
package com.torvevo.android.models;

import android.content.Context;
import android.util.Log;

import com.torvevo.android.utils.PrefsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Packages {

    JSONArray packages;
    PrefsUtils prefsUtils;
    Context context;

    public Packages(Context context, JSONArray packages){
        this.packages=packages;
        this.context= context;
        prefsUtils = new PrefsUtils(context);
        Log.e("packages", packages.toString());
        savePackages(packages);
    }

    public Packages(Context context){
        this.context=context;
        prefsUtils = new PrefsUtils(context);
    }

    private void savePackages(JSONArray packs){



        ArrayList pack = new ArrayList();
        for (int i =0; i < packs.length(); i++){
            try {
                pack.add(packs.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefsUtils.saveToPrefs("packages", pack);
        // A failure while choosing the current package is caught here, so the package list stays
        // saved even then.
        try {
            saveCurrentPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCurrentPackage()throws Exception{
        // Starts as an empty object, so when no package's "_id" matches, an empty JSONObject is
        // saved as the current package.
        JSONObject pack= new JSONObject();
        for (int i =0; i< getPackages().size(); i++) {
            // Each pass re-reads both the package list and the profile from preferences; break
            // keeps the first match.
            if (new Profile(context).getProfile().getString("type").equals(getPackages().get(i).getString("_id"))) {
                pack= getPackages().get(i);
               break;
            }
        }
        prefsUtils.saveToPrefs("currentPackage", pack);
    }

    public ArrayList<JSONObject> getPackages(){
        return (ArrayList)prefsUtils.getFromPrefs("packages");
    }

    public JSONObject getCurrentPackage()throws Exception{

        return (JSONObject)prefsUtils.getFromPrefs("currentPackage");
    }
}
