/*
 * Holds one JSON object, passed to the constructor, in a public field.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class AccountDeleted {
    public JSONObject jsonObject;
    public AccountDeleted(JSONObject jsonObject){
        this.jsonObject=jsonObject;
    }
}
