/*
 * Bundles a JSON response with a profile picture URL and a name, all stored by the constructor in
 * public fields.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class ChatCreatedFromSalam {
    public JSONObject response;
    public String profilePicURL;
    public String name;
    public ChatCreatedFromSalam(JSONObject response,String profilePicURL, String name){
        this.response=response;
        this.profilePicURL=profilePicURL;
        this.name=name;
    }
}
