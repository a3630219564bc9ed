/*
 * Holds one JSON object in the public field userBlocked.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class UserBlocked {
    public JSONObject userBlocked;
    public UserBlocked(JSONObject userBlocked){
        this.userBlocked=userBlocked;
    }
}
