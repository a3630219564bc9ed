/*
 * Holds one JSON response object in a public field.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class ChatCreated {
    public JSONObject response;
    public ChatCreated(JSONObject response){
        this.response=response;
    }
}
