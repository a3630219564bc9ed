/*
 * Caches store item JSON objects in preferences under "storeItems" and returns them as a list. The
 * array constructor saves at once. The context-only constructor saves nothing, so getStoreItems
 * returns whatever an earlier save left.
 */
package com.torvevo.android.models;

import android.content.Context;
import android.util.Log;

import com.torvevo.android.utils.PrefsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItem {



    JSONArray storeItems;

    Context context;
    PrefsUtils prefsUtils;

    public StoreItem(JSONArray storeItems, Context context){
        this.storeItems =storeItems;
        this.context=context;
        prefsUtils = new PrefsUtils(context);
        setStoreItems(storeItems);
    }

    public StoreItem(Context context){
        this.context=context;
        prefsUtils = new PrefsUtils(context);
    }

    public ArrayList<JSONObject> getStoreItems(){

        // Raw cast back to the list type that setStoreItems saved; the element types are not
        // checked.
        return (ArrayList) prefsUtils.getFromPrefs("storeItems");
    }
    public void setStoreItems(JSONArray storeItems){
        this.storeItems = storeItems;

        ArrayList<JSONObject> storItem = new ArrayList<>();
        // Each element is fetched twice, once to log and once to add. A non-object element fails
        // both and is left out, so the saved list can be shorter than the array.
        for (int i =0; i < storeItems.length(); i++){
            try {
                Log.e("SAving", String.valueOf(storeItems.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                storItem.add(storeItems.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefsUtils.saveToPrefs("storeItems", storItem);
    }
}
