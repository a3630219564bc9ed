/*
 * Holds one JSON profile object in the public field profile.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class OtherProfileRecieved {

    public JSONObject profile;
    public OtherProfileRecieved(JSONObject profile) {
        this.profile = profile;
    }
}
