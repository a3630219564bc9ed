/*
 * Caches a list of feature JSON objects in preferences under "features" and reads it back, either
 * whole or filtered to featured entries. The array constructor writes the given array at once. The
 * context-only constructor writes nothing, so its getters return whatever an earlier write stored.
 */
package com.torvevo.android.models;

import android.content.Context;
import android.util.Log;

import com.torvevo.android.utils.PrefsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureSet {


    JSONArray featureSet;

    Context context;
    PrefsUtils prefsUtils;

    public FeatureSet(Context context, JSONArray featureSet){
        this.context=context;
        this.featureSet=featureSet;
        prefsUtils = new PrefsUtils(context);
        setFeatureSet(featureSet);
    }
    public FeatureSet(Context context){
        this.context=context;
        prefsUtils = new PrefsUtils(context);
    }

    public ArrayList<JSONObject> getFeatureSet(){

        // Raw cast back to the list type that setFeatureSet saved; the element types are not
        // checked.
        return (ArrayList) prefsUtils.getFromPrefs("features");
    }
    public void setFeatureSet(JSONArray featureSet){
        this.featureSet=featureSet;

        ArrayList<JSONObject> fSet = new ArrayList<>();
        // An element that is not an object prints a stack trace in both try blocks and is left
        // out. So the saved list can be shorter than the input: a three-entry array holding one
        // string saves two entries.
        for (int i =0; i < featureSet.length(); i++){
            try {
                Log.e("SAving", String.valueOf(featureSet.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                fSet.add(featureSet.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefsUtils.saveToPrefs("features", fSet);
    }

    public ArrayList<JSONObject> getFeaturedFeatureSet(){
        ArrayList aList= (ArrayList) prefsUtils.getFromPrefs("features");
        ArrayList newList = new ArrayList();
        for (int i =0; i < aList.size(); i++){
            // optBoolean with default false leaves out an entry that lacks "featured" or holds a
            // non-boolean there.
            if (((JSONObject)aList.get(i)).optBoolean("featured", false)){
                newList.add(aList.get(i));
            }
        }
        return newList;
    }
}
