/*
 * Holds one JSON object in the public field passwordUpdated, set by the constructor.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class PasswordUpdated {
    public JSONObject passwordUpdated;
    public PasswordUpdated(JSONObject passwordUpdated){
        this.passwordUpdated=passwordUpdated;
    }
}
